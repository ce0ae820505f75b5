package de.cyranix.utils;

import de.cyranix.services.LanguageService;

import java.text.DecimalFormat;

public class NumberFormater {

	/**
	 * Formats a number of byte to a String. Generates 1 decimal points (0.0)
	 *
	 * @param bytes
	 * @return a String with the byte representation
	 */
	public static String formatByteToString(long bytes) {
		double temp = bytes;
		int count = 0;
		// Divides at most 4 times, so TB is the largest unit. Exactly 1024 stays as 1024.0 B; 1536
		// gives 1.5 KB.
		while ((temp > 1024) && (count < 4)) {
			temp /= 1024;
			count++;
		}
		// create a number format with 1 decimal point
		DecimalFormat numberFormat = new DecimalFormat("##0.0");
		String result = numberFormat.format(temp);
		switch (count) {
			case 0:
				return result + " B";
			case 1:
				return result + " KB";
			case 2:
				return result + " MB";
			case 3:
				return result + " GB";
			case 4:
				return result + " TB";
			// This is never reached, because count is always between 0 and 4.
			default:
				return "0 B";
		}
	}

	/**
	 * Formats a number of byte to a String. Generates 1 decimal points (0.0);
	 * plain bytes get two spaces before the unit (like <code>X.Y  B</code>)
	 *
	 * @param bytes
	 * @return a String with the byte representation
	 */
	public static String formatByteToStringNonHtml(long bytes) {
		double temp = bytes;
		int count = 0;
		// Same scaling as formatByteToString; only the padding for plain bytes differs.
		while ((temp > 1024) && (count < 4)) {
			temp /= 1024;
			count++;
		}
		// create a number format with 1 decimal point
		DecimalFormat numberFormat = new DecimalFormat("##0.0");
		String result = numberFormat.format(temp);
		switch (count) {
			case 0:
				return result + "  B";
			case 1:
				return result + " KB";
			case 2:
				return result + " MB";
			case 3:
				return result + " GB";
			case 4:
				return result + " TB";
			default:
				return "0 B";
		}
	}

	/**
	 * Return a string representing the @info
	 *
	 * @param info flag set
	 * <pre>
	 * 1: Below Storage Limit
	 * 2: Issue warning
	 * 4: prohibit send
	 * 8: no checking
	 * 16: mailbox disabled
	 * </pre>
	 * @return the localized text, or an empty string for other values
	 */
	public static String getStorageLimit(int language, long info) {
		// The value must match exactly one listed flag. Combined flags such as 3, or values beyond
		// the int range, fall through to an empty string.
		switch ((int) info) {
			case 0:
				return "";
			case 1:
				return LanguageService.getString(language, "detail.user.storageinfo.belowlimit", new Object[0]);
			case 2:
				return LanguageService.getString(language, "detail.user.storageinfo.issuewarning", new Object[0]);
			case 4:
				return LanguageService.getString(language, "detail.user.storageinfo.prohibitsend", new Object[0]);
			case 8:
				return LanguageService.getString(language, "detail.user.storageinfo.nochecking", new Object[0]);
			case 16:
				return LanguageService.getString(language, "detail.user.storageinfo.mailboxdisabled", new Object[0]);
		}
		return "";
	}

}
