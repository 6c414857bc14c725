/* Stand-in for the FCI SDK (not served): written for this project from its callers, called members only. */
package com.ibm.fci.analysis.message;

import com.ibm.fci.dao.common.pojo.ObjectRef;

import java.math.BigDecimal;

public class AssessmentResult {
	private BigDecimal score;
	private String context;
	private ObjectRef focalObjectRef;
	private String value;
	private String name;
	private String description;
	private ResultDetails resultDetails;

	public BigDecimal getScore() { return score; }
	public void setScore(BigDecimal score) { this.score = score; }
	public String getContext() { return context; }
	public void setContext(String context) { this.context = context; }
	public ObjectRef getFocalObjectRef() { return focalObjectRef; }
	public void setFocalObjectRef(ObjectRef focalObjectRef) { this.focalObjectRef = focalObjectRef; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public ResultDetails getResultDetails() { return resultDetails; }
	public void setResultDetails(ResultDetails resultDetails) { this.resultDetails = resultDetails; }
}
