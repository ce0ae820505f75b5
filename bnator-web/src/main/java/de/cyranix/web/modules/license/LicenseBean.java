package de.cyranix.web.modules.license;

/**
 * Enthält die benötigten Daten für das Zugreifen auf die Lizenz.
 */
public class LicenseBean
{
	/**
	 * Defaults describe the first license page, so a fresh bean shows the international license
	 * contract.
	 */
	private boolean secondLicense = false;
	private String licenseFile = "license_contract_international.html";

	/**
	 * Fragt ab ob es sich um die zweite Lizenz handelt
	 * 
	 * @return true, wenn die zweite Lizenz angezeigt wird, false in allen
	 *         anderen Fällen
	 */
	public boolean isSecondLicense()
	{
		return this.secondLicense;
	}

	/**
	 * Setzt, ob es sich um die zweite Lizenz handelt
	 * 
	 * @param secondsLicense true, wenn es die zweite Lizenz ist
	 */
	public void setSecondLicense( final boolean secondsLicense )
	{
		// The parameter name differs from the field but both mean the same flag.
		this.secondLicense = secondsLicense;
	}

	/**
	 * Gibt den Namen der anzuzeigenden Lizenz zurück
	 * 
	 * @return den Namen der Lizenzdatei relativ zum Root der<br />
	 *         Webapplication
	 */
	public String getLicenseFile()
	{
		return this.licenseFile;
	}

	/**
	 * Setzt den Namen der anzuzeigenden Lizenz
	 * 
	 * @param licenseFile den Namen relativ zum Rootverzeichnis der Webapplication
	 */
	public void setLicenseFile( final String licenseFile )
	{
		// The name is used as given, relative to the web application root; no check that the file
		// exists.
		this.licenseFile = licenseFile;
	}

}
