/* Stand-in for the FCI SDK (not served): written for this project from its callers, called members only. */
package com.ibm.fci.mdb.util;

import com.ibm.fci.analysis.message.AnalysisRunParameters;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

public class MDBInput {
	/** The run parameters travel as the object of an ObjectMessage. */
	public static AnalysisRunParameters readRunParameters(Message message) throws JMSException {
		return (AnalysisRunParameters) ((ObjectMessage) message).getObject();
	}
}
