package de.cyranix.web.export;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Report generator that writes the page number, centred in the bottom margin, on every page it
 * is registered for as the writer's page event.
 */
public abstract class PageNumberedReportGenerator extends PdfPageEventHelper implements PdfReportGenerator {

    private Locale locale;

    public PageNumberedReportGenerator(Locale locale) {
        this.locale = locale;
    }

    /**
     * The font the page numbers are written in.
     */
    public abstract Font getPageNumberFont();

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        Rectangle page = document.getPageSize();
        Phrase number = new Phrase(NumberFormat.getIntegerInstance(locale).format(writer.getPageNumber()), getPageNumberFont());
        ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, number,
                (page.getLeft() + page.getRight()) / 2, page.getBottom() + document.bottomMargin() / 2, 0);
    }
}
