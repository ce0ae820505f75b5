/*
 * Sorts BES log lines into categories. Each constant wraps an anonymous Matcher whose predicate
 * tests the line's service id, code and text, and matches() hands the line to it. The categories
 * are errors and warnings, hanging threads, dispatcher traffic, the steps of an enterprise
 * activation, SRP connection events and database version lines. Predicates call methods on the
 * getters' results with no null checks, so a null field that a predicate reaches throws
 * NullPointerException.
 */
package de.cyranix.logs.bes;

/**
 * <code>BESLogMatcher</code> uses {@link BESLogLine} to find a specific line in the BES logs.
 * 
 */
public enum BESLogMatcher{
	/**
	 * A code starting with "1" counts as an error and one starting with "2" as a warning, so
	 * "20460" qualifies. Text containing "No Re" matches whatever the code is, so every
	 * HANGING_THREADS line also matches here.
	 */
	ERRORS_OR_WARNINGS(new Matcher(){
		@Override
		public boolean matches(BESLogLine line) {
			return (line.getCode().startsWith(ERROR_LEVEL) || line.getCode().startsWith(WARN_LEVEL)) || line.getText().contains("No Re");
		}
	}),
	HANGING_THREADS(new Matcher(){
		@Override
		public boolean matches(BESLogLine line) {
			return line.getText().contains("No Re");
		}
	}),
	TRAFFIC(new Matcher(){
		@Override
		public boolean matches(BESLogLine line) {
			// Both tests are exact equality, so "030222" or "30222 " does not match.
			return line.getServiceId().equals("DISP") && line.getCode().equals("30222");
		}
	}),
	
	ENTERPRISE_ACTIVATION_STEP01_ACTIVATION(new Matcher(){
		@Override
		public boolean matches(BESLogLine line){
			return line.getServiceId().equals("MAGT")&&
					line.getCode().equals("40000")&&
					line.getText().contains("*** OTAKEYGEN *** receiving ACTIVATION request");
		}
	}),
	/**
	 * This matches any MAGT 40000 line containing "SendToDispatcher" anywhere, which is looser
	 * than the activation-request test above.
	 */
	ENTERPRISE_ACTIVATION_STEP01_USERNAME(new Matcher(){
		@Override
		public boolean matches(BESLogLine line){
			return line.getServiceId().equals("MAGT")&&
					line.getCode().equals("40000")&&
					line.getText().contains("SendToDispatcher");
		}
	}),
	ENTERPRISE_ACTIVATION_STEP02(new Matcher(){
		@Override
		public boolean matches(BESLogLine line){
			// Both words only need to appear somewhere, in either order and case-sensitively:
			// "Generating session key" matches, "Generating Key" does not.
			return line.getServiceId().equals("MAGT")&&
					line.getCode().equals("40000")&&
					line.getText().contains("Generating")&&
					line.getText().contains("key");
		}
	}),
	ENTERPRISE_ACTIVATION_STEP03(new Matcher(){
		@Override
		public boolean matches(BESLogLine line){
			return line.getServiceId().equals("MAGT")&&
					line.getCode().equals("40000")&&								
					  line.getText().contains("*** OTAKEYGEN *** Queuing service book data to Policy Server");
		}
	}),
	ENTERPRISE_ACTIVATION_STEP04(new Matcher(){
		@Override
		public boolean matches(BESLogLine line){
			// STEP04 and STEP05 differ only in "Receive Ack" versus "Success Ack", so a text
			// containing both would match both steps.
			return line.getServiceId().equals("POLC") &&
					line.getCode().equals("40000") &&
					line.getText().contains("Receive Ack") &&
					line.getText().contains("SET_IT_POLICY_COMMAND");
		}
	}),
	ENTERPRISE_ACTIVATION_STEP05(new Matcher(){
		@Override
		public boolean matches(BESLogLine line){
			return line.getServiceId().equals("POLC") &&
					line.getCode().equals("40000") &&
					line.getText().contains("Success Ack") &&
					line.getText().contains("SET_IT_POLICY_COMMAND");
		}
	}),
	ENTERPRISE_ACTIVATION_STEP06(new Matcher(){
		@Override
		public boolean matches(BESLogLine line){
			return line.getServiceId().equals("POLC") &&
					line.getCode().equals("40000") &&
					line.getText().contains("Sending service book data to device");
		}
	}),
	ENTERPRISE_ACTIVATION_STEP07(new Matcher(){
		@Override
		public boolean matches(BESLogLine line){
			return line.getServiceId().equals("POLC") &&
					line.getCode().equals("40000") &&
					line.getText().contains("UPDATE_SERVICE_DATA command Succeeded");
		}
	}),
	ENTERPRISE_ACTIVATION_STEP08(new Matcher(){
		@Override
		public boolean matches(BESLogLine line){
			return line.getServiceId().equals("MAGT")&&
					line.getCode().equals("40000")&&								
					line.getText().contains("*** OTAKEYGEN *** received packet was successfully decrypted");
		}
	}),
	ENTERPRISE_ACTIVATION_STEP09(new Matcher(){
		@Override
		public boolean matches(BESLogLine line){
			// Steps 09 to 11 match on service id and code alone and never examine the text.
			return line.getServiceId().equals("MAGT") &&
					line.getCode().equals("40753");
		}
	}),
	ENTERPRISE_ACTIVATION_STEP10(new Matcher(){
		@Override
		public boolean matches(BESLogLine line){
			return line.getServiceId().equals("SYNC") &&
					line.getCode().equals("46046");
		}
	}),
	ENTERPRISE_ACTIVATION_STEP11(new Matcher(){
		@Override
		public boolean matches(BESLogLine line){
			return line.getServiceId().equals("SYNC") &&
					line.getCode().equals("36023");
		}
	}),
	SRP_CONNECTION_ESTABLISHED(new Matcher(){
		@Override
		public boolean matches(BESLogLine line){
			// The SRP tests use startsWith, so the marker must open the text, and any leading
			// space stops the match.
			return line.getServiceId().equals("DISP") &&
			line.getCode().equals("30000") &&
			line.getText().startsWith("[SRP] Connection established");
		}
	}),
	SRP_CONNECTION_FAILED(new Matcher(){
		@Override
		public boolean matches(BESLogLine line){
			// Code "20460" starts with "2", so every failed-connection line also matches
			// ERRORS_OR_WARNINGS.
			return line.getServiceId().equals("DISP") &&
			line.getCode().equals("20460") &&
			line.getText().startsWith("[SRP] Connection failed");
		}
	}),
	SRP_PING_RECEIVED(new Matcher(){
		@Override
		public boolean matches(BESLogLine line){
			return line.getServiceId().equals("DISP") &&
					line.getCode().equals("40000") &&
					line.getText().startsWith("[SRP] PingResponse") && line.getText().contains("received");
		}
	}),
	SQL_SERVER_VERSION_40(new Matcher(){
		@Override
		public boolean matches(BESLogLine line){
			// The two spaces after "[ENV]" are part of the prefix. Service id and code are not
			// checked.
			return line.getText().startsWith("[ENV]  host version:");
		}
	}),
	SQL_SERVER_VERSION_41(new Matcher(){
		@Override
		public boolean matches(BESLogLine line){
			return line.getText().startsWith("[ENV] [DB]") && line.getText().contains("DBMS Name") && line.getText().contains("DBMS Version");
		}
	});

	/**
	 * These are compared with startsWith against the start of the code, not against the whole
	 * code.
	 */
	private final static String ERROR_LEVEL = "1";
	private final static String WARN_LEVEL = "2";
	
	/**
	 * Each constant sets this once through the private constructor.
	 */
	private Matcher matcher;
		
	private BESLogMatcher(Matcher matcher) {
		this.matcher = matcher;
	}
	
	public boolean matches(BESLogLine line){
		return matcher.matches(line);
	}
	
	/**
	 * Only the enum's own constants supply implementations, because the interface is private.
	 */
	private interface Matcher {
		public boolean matches(BESLogLine line);
	}
}
