/*
 * Groups BES log lines by the name taken from each line's BESLogInfo, keeping one list per name in
 * arrival order. addLine fills the map, the count and emptiness checks read it, and toString
 * summarises each group in map order.
 */
package de.cyranix.comm.bes;

import de.cyranix.comm.agent.LogEntries;
import de.cyranix.logs.bes.BESLogLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BESLogEntries implements LogEntries<BESLogInfo, BESLogLine> {

	private static final long serialVersionUID = -6287316749881947608L;
	
	/**
	 * addLine never leaves an empty list here, so an empty map means no entries.
	 */
	private Map<String, List<BESLogLine>> lineMap = new HashMap<String, List<BESLogLine>>();
		
	/**
	 * Returns the live map, so callers' changes alter this object.
	 */
	public Map<String, List<BESLogLine>> getLines() {
		return lineMap;
	}
	
	public void clearLogEntries() {
		lineMap.clear();
	}

	public void addLine(BESLogInfo info, BESLogLine logline) {
		
		// Appends to the name's existing list or starts a new one; lines for a, a, b give
		// {a:[1,2], b:[1]} and a count of 3.
		if(lineMap.containsKey(info.getBesname())){
			List<BESLogLine> lines = lineMap.get(info.getBesname());
			lines.add(logline);
		} else {
			ArrayList<BESLogLine> templines = new ArrayList<BESLogLine>();
			templines.add(logline);
			lineMap.put(info.getBesname(), templines);
		}
		
	}


	public boolean hasLogEntries() {
		return !lineMap.isEmpty();
	}

	public int getLogEntriesCount() {
		int count = 0;
		for(List<BESLogLine> linelist : lineMap.values()){
			count += linelist.size();
		}
		return count;
	}
	
	public String toString(){
		
		StringBuilder sb = new StringBuilder();
		
		for (String besname : lineMap.keySet()) {
		
			List <BESLogLine> lines = lineMap.get(besname);
			
			sb.append(besname);		
			sb.append(": ");	
			sb.append(lines.size());
			sb.append(" lines");
			
			if (lines.size() > 0) {
				sb.append(" from " + lines.get(0).getTime() + " to " + lines.get(lines.size()-1).getTime());				
			}
		}
		
		return sb.toString();
	}

}
