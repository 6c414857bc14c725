/*
 * Enumerates four analysis flow kinds: claim and claim line, each with a processor variant.
 */
package welrirex.common.types;

public enum AnalysisFlowType {
	CLAIM,
	CLAIMLINE,
	CLAIM_PROCESSOR,
	CLAIMLINE_PROCESSOR;
}
