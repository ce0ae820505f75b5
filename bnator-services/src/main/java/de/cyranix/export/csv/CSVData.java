/*
 * Header and row table that CSVCreator writes; getData must not be null, a null getHeader omits
 * the header line.
 */
package de.cyranix.export.csv;

public interface CSVData {
	Object[][] getData();
	Object[] getHeader();
}
