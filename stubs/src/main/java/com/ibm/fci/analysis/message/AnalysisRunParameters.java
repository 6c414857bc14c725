/* Stand-in for the FCI SDK (not served): written for this project from its callers, called members only. */
package com.ibm.fci.analysis.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnalysisRunParameters implements Serializable {
	private long analysisFlowID;
	private long analysisRunID;
	private String context;
	private String interactionPattern;
	private String lastRunTimeStamp;
	private String responseEndpoint;
	private final List<MessageObject> messageData = new ArrayList<MessageObject>();

	public long getAnalysisFlowID() { return analysisFlowID; }
	public long getAnalysisRunID() { return analysisRunID; }
	public void setAnalysisRunID(long analysisRunID) { this.analysisRunID = analysisRunID; }
	public String getContext() { return context; }
	public void setContext(String context) { this.context = context; }
	public String getInteractionPattern() { return interactionPattern; }
	public String getLastRunTimeStamp() { return lastRunTimeStamp; }
	public void setLastRunTimeStamp(String lastRunTimeStamp) { this.lastRunTimeStamp = lastRunTimeStamp; }
	public String getResponseEndpoint() { return responseEndpoint; }
	public List<MessageObject> getMessageData() { return messageData; }
}
