/* Stand-in for the FCI SDK (not served): written for this project from its callers, called members only. */
package com.ibm.fci.dao.folio.pojo;

public class PropertyType {
	private String stereotype;

	public String getStereotype() { return stereotype; }
	public void setStereotype(String stereotype) { this.stereotype = stereotype; }
}
