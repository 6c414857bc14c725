/*
 * Enumerates five analysis flow states; declaration order fixes each constant's ordinal value.
 */
package welrirex.common.types;

public enum AnalysisFlowState {
	INITIAL,
	PENDING,
	INPROGRESS,
	COMPLETE,
	FAILED;
}
