/* Stand-in for the FCI SDK (not served): written for this project from its callers, called members only. */
package com.ibm.fci;

public enum ObjectType {
	TRANSACTION, TRANSACTION_TYPE, EVENT, EVENT_TYPE, ACCOUNT, PARTY
}
