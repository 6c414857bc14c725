/* Stand-in for the FCI SDK (not served): written for this project from its callers, called members only. */
package com.ibm.fci.dao.assignment.pojo;

public class Assignment {
	private String assignee;
	private long folioId;
	private boolean mandatory;
	private String text;
	private String type;

	public void setAssignee(String assignee) { this.assignee = assignee; }
	public void setFolioId(long folioId) { this.folioId = folioId; }
	public void setMandatory(boolean mandatory) { this.mandatory = mandatory; }
	public void setText(String text) { this.text = text; }
	public void setType(String type) { this.type = type; }
}
