/* Stand-in for the FCI SDK (not served): written for this project from its callers, called members only. */
package com.ibm.fci.dao.utils;

public class DAOInputException extends Exception {
	public DAOInputException(String message) { super(message); }
}
