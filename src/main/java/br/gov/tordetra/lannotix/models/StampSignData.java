/*
 * Mutable holder for one stamp-signing job: the file, the page number, a stamp position from
 * PageOffsetCalculator, and credentials. The constructor sets only the stamp data, file and page.
 * The pin and access token are filled in later through setters.
 */
package br.gov.tordetra.lannotix.models;

import app.detect.PageOffsetCalculator;

import java.io.File;

public class StampSignData {
    private File file;
    int page;
    /**
     * The pin and access token default to empty strings rather than null, so reading a credential
     * before its setter runs returns an empty string.
     */
    private String pin = "";
    private String accessToken = "";
    private PageOffsetCalculator.ScrollOffset stampData;

    public StampSignData(PageOffsetCalculator.ScrollOffset stampData, File file, int page) {
        this.stampData = stampData;
        this.file = file;
        this.page = page;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public File getFile() {
        return file;
    }

    public int getPage() {
        return page;
    }

    public String getPin() {
        return pin;
    }

    public PageOffsetCalculator.ScrollOffset getStampData() {
        return stampData;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setStampData(PageOffsetCalculator.ScrollOffset stampData) {
        this.stampData = stampData;
    }
}
