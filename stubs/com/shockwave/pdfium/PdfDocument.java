// Stand-in for com.shockwave.pdfium.PdfDocument (com.github.barteksc:pdfium-android: served, but its PDFium code is native
// and Android-only): holds the document as PDFBox read it.
package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;

/** An open PDF document, made by PdfiumCore.newDocument. */
public class PdfDocument {
    PDDocument document;
    ParcelFileDescriptor parcelFileDescriptor;

    PdfDocument() {
    }
}
