/*
 * Writes a CSVData table as separator-joined text to a BufferedWriter that a subclass or setWriter
 * provides. createCSV first checks for data and a writer, then writes an optional header line and
 * one line per row. It flushes and closes the writer at the end, so a writer serves only one
 * createCSV call. I/O failures surface as CSVCreatorException.
 */
package de.cyranix.export.csv;

import java.io.BufferedWriter;
import java.io.IOException;

public class CSVCreator {

	protected String separator;
	protected CSVData csvData;
	protected BufferedWriter writer;

	/**
	 * Protected, so instances come from subclasses such as FileCSVCreator. The writer stays null
	 * until a subclass or setWriter assigns one.
	 */
	protected CSVCreator(String separator, CSVData data) {
		this.separator = separator;
		csvData = data;
	}

	public CSVData getData() {
		return csvData;
	}

	public void setData(CSVData data) {
		csvData = data;
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public BufferedWriter getWriter() {
		return writer;
	}

	public void setWriter(BufferedWriter writer) {
		this.writer = writer;
	}

	public void createCSV() throws CSVCreatorException {
		if (csvData == null || csvData.getData() == null) {
			throw new CSVCreatorException("No Data specified");
		}
		if (writer == null) {
			throw new CSVCreatorException("No Writer specified");
		}
		try {
			Object[] header = csvData.getHeader();
			// A null header skips the header line. A zero-length header still writes an empty
			// line, because newLine runs after the empty loop.
			if (header != null) {
				for (int i = 0; i < header.length; i++) {
					Object headerItem = header[i];
					String temp = headerItem.toString();
					writer.append(temp, 0, temp.length());
					// The separator goes only between items, so the items a, b, c with ";" give
					// a;b;c with no trailing separator.
					if(i < (header.length - 1)) {
						writer.append(this.separator, 0, this.separator.length());
					}
				}
				writer.newLine();
			}
			Object[][] data = csvData.getData();
			for(int i=0; i<data.length; i++){
				Object[] rowData = data[i];
				for(int j=0; j<rowData.length; j++) {
					Object object = rowData[j];
					// Each value is written as its toString text without any change.
					String temp = object.toString();
					writer.append(temp, 0, temp.length());
					if(j < (rowData.length - 1)) {
						writer.append(separator, 0, this.separator.length());
					}
				}
				writer.newLine();
			}
			writer.flush();
			writer.close();
		} catch (IOException e) {
			throw new CSVCreatorException("IOException writing to Writer", e);
		} finally {
			// Closing again here releases the writer even when writing failed part way; on success
			// the close at the end of the try has already run.
			try {
				writer.close();
			} catch (IOException e) {
				// already closed or failing; the original outcome is reported instead
			}
		}
	}
}
