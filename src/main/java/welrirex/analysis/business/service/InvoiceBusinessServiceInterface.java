package welrirex.analysis.business.service;

import com.ibm.fci.analysis.message.AnalysisRunParameters;
import com.ibm.fci.analysis.message.AssessmentResult;

import java.util.List;

/**
 * Both methods declare plain Exception, so every caller must catch or rethrow it. The boolean
 * result's meaning is not fixed here.
 */
public interface InvoiceBusinessServiceInterface {
	/**
	 * Identify the first invoice available
	 */
	public boolean extractInitialInvoiceSet(AnalysisRunParameters runParameters, List<AssessmentResult> assessmentResults) throws Exception;    

	/**
	 * Identify the next invoice from the current seed
	 */
	public boolean extractNextInvoiceSet(AnalysisRunParameters runParameters, List<AssessmentResult> assessmentResults) throws Exception;
	
}
