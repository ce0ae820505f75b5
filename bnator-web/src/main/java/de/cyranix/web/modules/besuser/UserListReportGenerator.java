/*
 * Builds a PDF user list report with iText. formatDocument adds, in this order, a header table, a
 * blank spacer paragraph and the user table. The header table holds a logo and a title block; the
 * user table takes its header row from the TableGenerator's headers and its body from its rows.
 * Fonts and cell colors are created once in the constructor and shared by both table builders. The
 * small font also serves as the page number font for the page-numbered base class.
 */
package de.cyranix.web.modules.besuser;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import de.cyranix.export.TableCell;
import de.cyranix.export.TableGenerator;
import de.cyranix.export.TableRow;
import de.cyranix.services.LanguageService;
import de.cyranix.utils.TimesHelper;
import de.cyranix.web.export.PageNumberedReportGenerator;

import java.awt.Color;
import java.io.IOException;
import java.net.URL;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * This generator creates user list report in pdf format.
 */
public class UserListReportGenerator extends PageNumberedReportGenerator {
  /**
   * logo image file name
   */
  private static final String logoFileName = "logo.gif";

  /**
   * log4j logger
   */
  private final Logger logger = Logger.getLogger(UserListReportGenerator.class);

  /**
   * header title name
   */
  private String header;

  /**
   * locale to use
   */
  private Locale locale;

  /**
   * table data to generate from
   */
  private TableGenerator<?, ?> tableGenerator;

  /**
   * the additional header line title information
   */
  private String addedHeaderTitle;

  /**
   * the font used for small texts
   */
  private Font smallFont;

  /**
   * font for header texts
   */
  private Font titleFont;

  /**
   * color used for table cell borders
   */
  private Color cellBorder;

  /**
   * backgroun color used for table cells
   */
  private Color cellBackground;

  /**
   * color used to highlight table cells
   */
  private Color cellBackgroundHighlight;

  /**
   * width of the tables in percent of the page width
   */
  int tablePercentageWidth;

  /**
   * Creating the non-embedded Helvetica base font with Cp1252 encoding may throw DocumentException
   * or IOException, which reach the caller unchanged.
   */
  public UserListReportGenerator(String header, Locale locale, TableGenerator<?, ?> tableGenerator, String addedHeaderTitle) throws DocumentException, IOException {
    super(locale);
    this.header = header;
    this.locale = locale;
    this.tableGenerator = tableGenerator;
    this.addedHeaderTitle = addedHeaderTitle;

    BaseFont baseFont = BaseFont.createFont("Helvetica", "Cp1252", false);
    this.smallFont = new com.lowagie.text.Font(baseFont, 10, com.lowagie.text.Font.UNDEFINED, Color.BLACK);
    this.titleFont = new com.lowagie.text.Font(baseFont, 14, com.lowagie.text.Font.BOLD, Color.BLACK);
    this.cellBorder = new Color(168, 179, 186);
    this.cellBackground = new Color(200, 212, 219);
    this.cellBackgroundHighlight = new Color(246, 249, 250);
    this.tablePercentageWidth = 100;
  }

  /**
   * A DocumentException from any add is logged and rethrown, so the document may already hold the
   * parts added before the failure. On success, the same document instance that was passed in is
   * returned.
   */
  public Document formatDocument(final Document doc) throws DocumentException {
    Document document = doc;

    try {
      document.add(getHeaderTable());
      // The whitespace-only paragraph puts vertical space between the header table and the user
      // table.
      document.add(new Paragraph("    "));
      document.add(getUserTable());
    } catch (DocumentException e) {
      logger.error("<UserListReportGenerator> error creating PDF", e);
      throw e;
    }
    
    return document;
  }

  /**
   * Creates the report header table
   *
   * @return table header
   */
  private PdfPTable getHeaderTable() {
    // The two leading line breaks push the title down beside the logo. StringBuffer appends a null
    // addedHeaderTitle as the text "null". The second line joins the localized created-on label
    // with the current day.
    StringBuffer header = new StringBuffer();
    header.append("\n");
    header.append("\n");
    header.append("Report: ");
    header.append(this.header);
    header.append(" ");
    header.append(addedHeaderTitle);
    header.append("\n");
    header.append(LanguageService.getString(locale, "reporting.header.createdon"));
    header.append(": ");
    header.append(TimesHelper.getDayString(new GregorianCalendar()));
    Paragraph title = new Paragraph(header.toString(), titleFont);

    PdfPCell logoCell = new PdfPCell();
    logoCell.setBorder(0);

    try {
      // The logo is resolved relative to this class's package. If it is absent or fails to load,
      // the cell stays empty and the report is still built.
      URL url = getClass().getResource(logoFileName);
      if (url != null) {
        Image img = Image.getInstance(url);
        logoCell.setImage(img);
      }
    } catch (IOException e) {
      logger.error("UserListReportGenerator: could not load logo");
    } catch (BadElementException e) {
      logger.error("UserListReportGenerator: could not load logo");
    }

    // The relative widths 0.4 and 1.6 give the logo column one fifth (20%) of the table width and
    // the title column four fifths.
    float[] widths = {0.4f, 1.6f};
    PdfPTable titleTable = new PdfPTable(widths);
    titleTable.setWidthPercentage(tablePercentageWidth);

    PdfPCell titleTableHeader = new PdfPCell(title);
    titleTableHeader.setBorder(0);
    titleTableHeader.setPaddingLeft(50);

    titleTable.addCell(logoCell);
    titleTable.addCell(titleTableHeader);

    return titleTable;
  }

  /**
   * Creates the user table for the pdf report
   *
   * @return the user table
   */
  private PdfPTable getUserTable() {
    PdfPTable table = null;
    PdfPCell cell = null;

    String[] headers = tableGenerator.getHeaders(locale);
    // There is one column per header. setHeaderRows(1) marks the first row as a header row, which
    // iText repeats at the top of each page when the table spans several pages.
    table = new PdfPTable(headers.length);
    table.setWidthPercentage(tablePercentageWidth);
    table.setHeaderRows(1);
    for (String header : headers) {
      cell = new PdfPCell(new Paragraph(header, titleFont));
      cell.setBorderWidth(0);
      table.addCell(cell);
    }

    // i is the zero-based row index and drives the alternating background in formatRowCell.
    int i = 0;
    for (TableRow row : tableGenerator.getRows()) {
      TableCell[] cells = row.getCells();
      for (int j = 0; j < cells.length; j++) {
        // Null content becomes an empty cell, so the cell is still added and later cells keep
        // their columns.
        String content = cells[j].getContent();
        if (content == null) {
          content = "";
        }
	// Table rows values (content)
        cell = new PdfPCell(new Paragraph(content,smallFont));
        // formatRowCell sets top and bottom borders first; the branches below then replace them
        // for the first and last cell, which adds the outer side borders. Reversing this order
        // would drop the side borders. In a one-cell row, the j == 0 branch wins.
        formatRowCell(cell, i);

        if (j == 0) {
          cell.setBorder(Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
        } else if (j == cells.length - 1) {
          cell.setBorder(Rectangle.RIGHT | Rectangle.TOP | Rectangle.BOTTOM);
        }
        table.addCell(cell);
      }
      i++;
    }
    return table;
  }

  /**
   * Even row indexes get cellBackground and odd ones get cellBackgroundHighlight; for example, row
   * 3 gives 3 % 2 = 1, so it is highlighted. The cell passed in is changed in place and returned.
   */
  private PdfPCell formatRowCell(PdfPCell cell, int i) {
    cell.setBorderColor(cellBorder);
    cell.setBorderWidth(0.5f);

    if (i%2 == 0) {
      cell.setBackgroundColor(cellBackground);
    } else {
      cell.setBackgroundColor(cellBackgroundHighlight);
    }
    cell.setBorder(Rectangle.TOP | Rectangle.BOTTOM);

    return cell;
  }

  /**
   * Page numbers use the same 10-point font as the table body.
   */
  @Override
  public Font getPageNumberFont() {
    return smallFont;
  }
}
