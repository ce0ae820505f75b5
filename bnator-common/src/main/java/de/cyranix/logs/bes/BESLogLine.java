/*
 * Holds one parsed BES log line. The time goes to the LogLine superclass, and the service id,
 * code, thread id and text are set only by the constructor and read through the getters.
 */
package de.cyranix.logs.bes;

import de.cyranix.logs.LogLine;

import java.io.Serializable;
import java.util.Date;

/**
 * <code>BESLogLine</code> represents one line of the BES logs.
 * 
 */
public class BESLogLine extends LogLine implements Serializable {
	private static final long serialVersionUID = 2379493706193317356L;
	private String serviceId;
	private String code;
	private String threadId;
	private String text;
	
	public BESLogLine(String serviceId, String code, Date time, String threadId, String text){
		super(time);
		this.serviceId = serviceId; 
		this.code = code; 
		this.threadId = threadId; 
		this.text = text;
	}
		
	public String getCode(){
		return code;
	}
	
	public String getServiceId() {
		return serviceId;
	}
	
	public String getText() {
		return text;
	}
	
	public String getThreadId() {
		return threadId;
	}
	
	@Override
	public String toString(){
		// The fields are joined with no separator, so service id "DISP" and code "30222" appear as
		// "DISP30222", and a null field appears as "null".
		return super.toString() + serviceId + code + threadId + text;
	}
}
