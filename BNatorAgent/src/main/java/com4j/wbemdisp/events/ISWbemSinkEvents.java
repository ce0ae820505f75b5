/*
 * Declares the four callbacks of a COM event sink for com4j. Each method is bound by @DISPID to
 * the dispatch ID that its event arrives under, and a listener subclass overrides the events it
 * needs.
 */
package com4j.wbemdisp.events;

import com4j.DISPID;
import com4j.IID;
import com4j.wbemdisp.ISWbemNamedValueSet;
import com4j.wbemdisp.ISWbemObject;
import com4j.wbemdisp.ISWbemObjectPath;
import com4j.wbemdisp.WbemErrorEnum;

@IID("{75718CA0-F029-11D1-A1AC-00C04FB6C223}")
public abstract class ISWbemSinkEvents {
	@DISPID(1)
	public void onObjectReady(
			ISWbemObject objWbemObject,
			ISWbemNamedValueSet objWbemAsyncContext) {
		// Every callback throws unless it is overridden, so a subclass must override each event it
		// expects to receive.
		throw new UnsupportedOperationException();
	}

	@DISPID(2)
	public void onCompleted(
			WbemErrorEnum iHResult,
			ISWbemObject objWbemErrorObject,
			ISWbemNamedValueSet objWbemAsyncContext) {
		throw new UnsupportedOperationException();
	}

	@DISPID(3)
	public void onProgress(
			int iUpperBound,
			int iCurrent,
			java.lang.String strMessage,
			ISWbemNamedValueSet objWbemAsyncContext) {
		throw new UnsupportedOperationException();
	}

	@DISPID(4)
	public void onObjectPut(
			ISWbemObjectPath objWbemObjectPath,
			ISWbemNamedValueSet objWbemAsyncContext) {
		throw new UnsupportedOperationException();
	}
}
