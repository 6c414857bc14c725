/* Stand-in for the FCI SDK (not served): written for this project from its callers, called members only. */
package com.ibm.fci.dao.folio.pojo;

/** The stereotype of a state, as a value. */
public class StereotypeType {
	private final String value;

	public StereotypeType(String value) { this.value = value; }

	public String getValue() { return value; }
}
