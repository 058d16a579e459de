/*
 * Holder for what one signing step needs: stamp data, a certificate id, a temporary file, the name
 * of the file to sign and a CachedFileProvider. Every value is set once by the constructor without
 * checks, so any of them may be null, and the class only exposes getters.
 */
package br.gov.tordetra.lannotix.models;

import app.detect.CachedFileProvider;

import java.io.File;

public class AttachedSignInfo {

    private StampSignData stampSignData;
    private Long certId;
    private File tempFile;
    private String nameFileToBeSigned;
    private CachedFileProvider pdfDownloadUtils;

    public AttachedSignInfo(StampSignData stampSignData, Long certId, File tempFile, String nameFileToBeSigned, CachedFileProvider pdfDownloadUtils) {
        this.stampSignData = stampSignData;
        this.certId = certId;
        this.tempFile = tempFile;
        this.nameFileToBeSigned = nameFileToBeSigned;
        this.pdfDownloadUtils = pdfDownloadUtils;
    }

    public Long getCertId() {
        return certId;
    }

    public String getNameFileToBeSigned() {
        return nameFileToBeSigned;
    }

    public CachedFileProvider getPdfDownloadUtils() {
        return pdfDownloadUtils;
    }

    public StampSignData getStampSignData() {
        return stampSignData;
    }

    public File getTempFile() {
        return tempFile;
    }

}
