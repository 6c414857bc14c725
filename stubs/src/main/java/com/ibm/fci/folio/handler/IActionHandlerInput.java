/* Stand-in for the FCI SDK (not served): written for this project from its callers, called members only. */
package com.ibm.fci.folio.handler;

import com.ibm.fci.dao.folio.pojo.Folio;
import com.ibm.fci.dao.folio.pojo.Property;
import com.ibm.fci.dao.folio.pojo.State;

import java.util.List;

/** What FCI hands an action handler: the folio, the state it moves to, and the action's properties. */
public interface IActionHandlerInput {
	Folio getFolio();
	State getTargetState();
	List<Property> getActionProperties();
	List<Property> getUserProperties();
	String getTransactionId();
}
