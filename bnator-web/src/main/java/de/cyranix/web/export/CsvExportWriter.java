/*
 * Streams the rows of a TableGenerator to the HTTP response as a downloadable CSV file with
 * semicolon separators. It writes one header line in the session's locale, then one line per row
 * with one field per cell.
 */
package de.cyranix.web.export;

import com.generationjava.io.CsvWriter;

import de.cyranix.export.TableCell;
import de.cyranix.export.TableGenerator;
import de.cyranix.export.TableRow;
import de.cyranix.web.modules.ServletCommand;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CsvExportWriter extends ServletCommand {

    private TableGenerator<?, ?> tableGenerator;

    public CsvExportWriter(TableGenerator<?, ?> tableGenerator) {
        this.tableGenerator = tableGenerator;
    }

    @Override
    protected void execute(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.setContentType("text/csv");
        resp.addHeader("Content-disposition", "attachment; filename=userlist.csv");

        // The content type and header are set before the response writer is obtained, because a
        // servlet response ignores a content type set after getWriter.
        CsvWriter writer = new CsvWriter(resp.getWriter());
        writer.setFieldDelimiter(';');
        writer.writeLine(tableGenerator.getHeaders(getSessionBean(req).getLocale()));

        for (TableRow<?> row : tableGenerator.getRows()) {
            for (TableCell cell : row.getCells()) {
                String content = cell.getContent();
                // A null cell is written as an empty field, so the field is still there and later
                // cells stay under their headers.
                if (content == null) {
                    content = "";
                }
                writer.writeField(content);
            }
            // Ends the current record, so the next row starts on a new line.
            writer.endBlock();
        }
    }
}
