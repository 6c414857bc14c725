/* Stand-in for the FCI SDK (not served): written for this project from its callers, called members only. */
package com.ibm.fci.analysis.message;

public class ResultProperty {
	private String propertyType;
	private String propertyValue;

	public String getPropertyType() { return propertyType; }
	public void setPropertyType(String propertyType) { this.propertyType = propertyType; }
	public String getPropertyValue() { return propertyValue; }
	public void setPropertyValue(String propertyValue) { this.propertyValue = propertyValue; }
}
