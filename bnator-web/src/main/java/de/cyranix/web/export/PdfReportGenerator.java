/*
 * Contract for filling an opened iText Document with report content.
 */
package de.cyranix.web.export;

import com.lowagie.text.Document;

public interface PdfReportGenerator {

    Document formatDocument(Document doc) throws Exception;

}
