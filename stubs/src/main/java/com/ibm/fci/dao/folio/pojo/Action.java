/* Stand-in for the FCI SDK (not served): written for this project from its callers, called members only. */
package com.ibm.fci.dao.folio.pojo;

public class Action {
	private String name;

	public String getName() { return name; }
}
