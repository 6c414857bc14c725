package welrirex.analysis.business.service;

import com.ibm.fci.analysis.message.AnalysisRunParameters;
import com.ibm.fci.analysis.message.AssessmentResult;

import java.util.List;

/**
 * Method names differ in plural: InvoicelinesSet for the initial call, InvoicelineSet for the
 * next. Implementations must match each spelling exactly. Both methods throw plain Exception.
 */
public interface InvoiceLinesBusinessServiceInterface {
		
	/**
	 * Identify the first invoiceline available
	 */
	public boolean extractInitialInvoicelinesSet(AnalysisRunParameters runParameters,List<AssessmentResult> assessmentResults) throws Exception;    

	/**
	 * Identify the next invoiceline from the current seed
	 */
	public boolean extractNextInvoicelineSet(AnalysisRunParameters runParameters,List<AssessmentResult> assessmentResults) throws Exception;

}
