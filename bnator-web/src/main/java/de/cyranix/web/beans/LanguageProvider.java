/*
 * Exposes a locale and an integer language type for reading and writing.
 */
package de.cyranix.web.beans;

import java.util.Locale;

public interface LanguageProvider
{
	public void setLocale(Locale locale);

	public Locale getLocale();
	
	public void setLanguageType(int languageType);
	
	public int getLanguageType();
}
