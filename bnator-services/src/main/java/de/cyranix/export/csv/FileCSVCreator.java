/*
 * Binds a CSVCreator to a file path, creating the file if absent and opening a FileWriter that
 * replaces any existing content.
 */
package de.cyranix.export.csv;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileCSVCreator extends CSVCreator {

	public FileCSVCreator(String filepath, String separator, CSVData data) throws CSVCreatorException {
		super(separator, data);
		try {
			File file = new File(filepath);
			// If the file is absent and createNewFile returns false, writer stays null and
			// createCSV later throws "No Writer specified".
			if(file.exists() || file.createNewFile()) {
				writer = new BufferedWriter(new FileWriter(file));
			}
		} catch (IOException e) {
			throw new CSVCreatorException("Can not create FileWriter");
		}
	}

}
