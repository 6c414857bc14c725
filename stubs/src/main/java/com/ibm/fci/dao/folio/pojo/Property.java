/* Stand-in for the FCI SDK (not served): written for this project from its callers, called members only. */
package com.ibm.fci.dao.folio.pojo;

public class Property {
	private PropertyType type;
	private String value;

	public PropertyType getType() { return type; }
	public void setType(PropertyType type) { this.type = type; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
}
