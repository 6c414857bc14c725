/* Stand-in for the FCI SDK (not served): written for this project from its callers, called members only. */
package com.ibm.fci.analysis.message;

import java.util.ArrayList;
import java.util.List;

public class AnalysisRunDetails {
	private long analysisRunID;
	private boolean success;
	private final List<AssessmentResult> resultData = new ArrayList<AssessmentResult>();

	public long getAnalysisRunID() { return analysisRunID; }
	public void setAnalysisRunID(long analysisRunID) { this.analysisRunID = analysisRunID; }
	public boolean isSuccess() { return success; }
	public void setSuccess(boolean success) { this.success = success; }
	public List<AssessmentResult> getResultData() { return resultData; }
}
