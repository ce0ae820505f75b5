/*
 * Renders a PDF report straight into the HTTP response. The supplied iText Document is bound to
 * the response stream, then opened. The PdfReportGenerator fills it, and the document is closed.
 * The generator also receives page events when it implements PdfPageEvent.
 */
package de.cyranix.web.export;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfPageEvent;
import com.lowagie.text.pdf.PdfWriter;

import de.cyranix.web.modules.ServletCommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PdfExportWriter extends ServletCommand {

    private Document doc;
    private PdfReportGenerator pdfReportGenerator;

    public PdfExportWriter(Document doc, PdfReportGenerator pdfReportGenerator) {
        this.doc = doc;
        this.pdfReportGenerator = pdfReportGenerator;
    }

    @Override
    protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        resp.setContentType("application/pdf");
        // The writer and page event are attached before doc.open(), because iText only writes
        // through writers bound before the document opens.
        PdfWriter writer = PdfWriter.getInstance(doc, resp.getOutputStream());
        if (pdfReportGenerator instanceof PdfPageEvent) {
            writer.setPageEvent((PdfPageEvent) pdfReportGenerator);
        }

        doc.open();

        pdfReportGenerator.formatDocument(doc);

        // Closing the document writes the rest of the PDF to the response stream.
        doc.close();
    }
}
