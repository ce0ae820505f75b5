/*
 * Mutable holder for one name, which BESLogEntries.addLine uses to choose the list a line joins.
 */
package de.cyranix.comm.bes;

public class BESLogInfo {
	
	private String besname;
	
	public BESLogInfo(String besname){
		this.besname = besname;
	}
	
	public String getBesname() {
		return besname;
	}

	public void setBesname(String host) {
		this.besname = host;
	}

}
