/*
 * Checked exception thrown for missing data or writer and for I/O failures while creating or
 * writing a CSV.
 */
package de.cyranix.export.csv;

public class CSVCreatorException extends Exception {

	private static final long serialVersionUID = 3256721792801583160L;

	public CSVCreatorException() {
	}

	public CSVCreatorException(String message, Throwable cause) {
		super(message, cause);
	}

	public CSVCreatorException(String message) {
		super(message);
	}

	public CSVCreatorException(Throwable cause) {
		super(cause);
	}

}
