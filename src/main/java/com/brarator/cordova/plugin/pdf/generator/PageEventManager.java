package com.brarator.cordova.plugin.pdf.generator;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

/**
 * Writes the page number at the end of each page, in the "footer" box registered on the writer.
 */
public class PageEventManager extends PdfPageEventHelper {

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        Rectangle footer = writer.getBoxSize("footer");
        // Centred on the page, on the bottom line of the box, below the 70pt bottom margin.
        ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
                new Phrase("Page " + writer.getPageNumber()),
                (document.left() + document.right()) / 2, footer.getBottom(), 0);
    }
}
