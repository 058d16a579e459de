/*
 * Supplies an image string; getImage returns an empty string.
 */
package br.gov.tordetra.lannotix.models;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import util.StringLookup;

public class FakePersonImage {
    /**
     * Reads the stream in 8192-byte chunks until read returns -1. It then decodes all collected
     * bytes at once with the charset name from StringLookup; the stream is not closed here.
     */
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        while (true) {
            int read = inputStream.read(buffer);
            if (read == -1) {
                return byteArrayOutputStream.toString(StringLookup.get("", ""));
            }
            byteArrayOutputStream.write(buffer, 0, read);
        }
    }

    public String getImage() {
        return "";
    }
}
