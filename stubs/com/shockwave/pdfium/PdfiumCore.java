// Stand-in for com.shockwave.pdfium.PdfiumCore (com.github.barteksc:pdfium-android: served, but its PDFium code is native
// and Android-only): opens the document with PDFBox and answers its page count.
package com.shockwave.pdfium;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.FileInputStream;
import java.io.IOException;

/** Opens PDF documents, counts their pages and closes them. */
public class PdfiumCore {

    public PdfiumCore(Context ctx) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        PdfDocument document = new PdfDocument();
        document.parcelFileDescriptor = fd;
        document.document = PDDocument.load(new FileInputStream(fd.getFileDescriptor()), password == null ? "" : password);
        return document;
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
        } catch (IOException e) {
            // nothing left to free
        }
        if (doc.parcelFileDescriptor != null) {
            try {
                doc.parcelFileDescriptor.close();
            } catch (IOException e) {
                // already closed
            }
            doc.parcelFileDescriptor = null;
        }
    }
}
