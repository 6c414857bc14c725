/* Stand-in for the FCI SDK (not served): written for this project from its callers, called members only. */
package com.ibm.fci.folio.handler;

public class ActionHandlerException extends Exception {
	public ActionHandlerException(String message) { super(message); }
}
