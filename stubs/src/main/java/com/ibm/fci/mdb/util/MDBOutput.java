/* Stand-in for the FCI SDK (not served): written for this project from its callers, called members only. */
package com.ibm.fci.mdb.util;

import com.ibm.fci.analysis.message.AnalysisRunDetails;
import com.ibm.fci.analysis.message.AnalysisRunParameters;
import com.ibm.fci.analysis.message.AssessmentResult;
import com.ibm.fci.analysis.message.ResultProperty;

/** Prints what FCI would receive. */
public class MDBOutput {
	/**
	 * Only prints the run id and flag to standard output, whereas FCI's MDBOutput sends the run
	 * result back to FCI.
	 */
	public static void sendRunResults(AnalysisRunParameters runParms, boolean success) {
		System.out.println("FCI run results: run " + runParms.getAnalysisRunID() + " success=" + success);
	}

	public static void sendResponseDetails(AnalysisRunDetails details) {
		System.out.println("FCI response details: run " + details.getAnalysisRunID() + " success=" + details.isSuccess()
				+ " results=" + details.getResultData().size());
		for (AssessmentResult r : details.getResultData()) {
			System.out.println("  result name=" + r.getName() + " score=" + r.getScore() + " value=" + r.getValue()
					+ " context=" + r.getContext() + " focal=" + r.getFocalObjectRef() + " description=" + r.getDescription());
			for (ResultProperty p : r.getResultDetails().getResultProperties()) {
				System.out.println("    property " + p.getPropertyType() + "=" + p.getPropertyValue());
			}
			System.out.println("    objectRefs " + r.getResultDetails().getObjectRefs());
		}
	}
}
