/* Stand-in for the FCI SDK (not served): written for this project from its callers, called members only. */
package com.ibm.fci.folio.handler;

/** A custom action FCI runs on a folio. */
public interface IActionHandler {
	void performAction(IActionHandlerInput input) throws ActionHandlerException;
}
