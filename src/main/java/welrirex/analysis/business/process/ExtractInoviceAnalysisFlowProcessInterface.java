package welrirex.analysis.business.process;

import welrirex.common.types.AnalysisFlowType;

import com.ibm.fci.analysis.message.AnalysisRunParameters;

/**
 * Coordinates high level flow to extract invoice information. Entry point from AF.
 */
public interface ExtractInoviceAnalysisFlowProcessInterface
{
	/**
	 * Main analysis flow
	 * <p>
	 * 
	 * @param runParms
	 *            parameter data passed to this analysis worker
	 * @param flowType
	 *            type of analysis flow to run
	 * @return true if successful
	 */
	public abstract boolean runAnalysisFlow(AnalysisRunParameters runParms, AnalysisFlowType flowType) throws Exception;
}
