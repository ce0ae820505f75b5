package de.cyranix.comm.actions.buac;

import de.cyranix.comm.actions.Result;

/**
 * The answer to a {@link BESUserAdminClientAction}: whether the admin client succeeded, with
 * either a message or the output lines of the admin client.
 */
public class BESUserAdminClientResult extends Result {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private String message;
	private String[] output;

	public BESUserAdminClientResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public BESUserAdminClientResult(boolean success, String[] output) {
		this.success = success;
		this.output = output;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public String[] getOutput() {
		return output;
	}

	public void setOutput(String[] output) {
		this.output = output;
	}
}
