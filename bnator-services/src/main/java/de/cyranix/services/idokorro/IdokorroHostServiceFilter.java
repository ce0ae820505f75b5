package de.cyranix.services.idokorro;

import de.cyranix.services.host.HostServicesFilter;

/**
 * Filter, der die Suche nach Idokorro-Servern ermöglicht
 */
public class IdokorroHostServiceFilter extends HostServicesFilter {

	/**
	 * Konstruktor; erstellt neuen Filter
	 */
	public IdokorroHostServiceFilter() {
		super();
		// Only servers whose distinguished name starts with the fixed prefix "Idokorro" pass this
		// filter.
		add(HostServicesFilter.dnStartsWith("Idokorro"));
	}

}
