package welrirex.analysis.data.object;

import welrirex.common.types.AnalysisFlowState;
import welrirex.common.types.AnalysisFlowType;

import java.sql.Timestamp;

/**
 * This object contains runtime run control information for the different type of analysis
 * flows associated to a particular run. Depending on type there can be different objects
 * of this type associated to the same AFANALYSISRUN. This also contains the run control transaction
 * identifier values for the different levels i.e. starting transaction number being analyzed 
 * (the id based on the run control type) and the progress/last transaction number analyzed.
 */
public class AnalysisFlowRunControlState {
	
	/**
	 * Attributes
	 */
	private long runControlID;
	/**
	 * All long ids default to 0 until set, and no setter checks them.
	 */
	private long afAnalysisRunID;
	/**
	 * runControlTypeID and runControlType are set separately. Nothing in this class keeps them
	 * consistent, so both must be updated together.
	 */
	private long runControlTypeID;
	private AnalysisFlowType runControlType;
	private long runControlTxnIDStart;
	private long runControlTxnIDEnd;
	/**
	 * Progress is not kept between start and end here. Any range rule for it has to be enforced by
	 * whoever sets these values.
	 */
	private long runControlTxnIDProgress;
	private long runControlTxnTotalCount;
	/**
	 * runControlState, runControlType and timeStamp stay null until their setters are called.
	 */
	private AnalysisFlowState runControlState;
	private Timestamp timeStamp;
	
	public long getRunControlID() {
		return runControlID;
	}
	public void setRunControlID(long runControlID) {
		this.runControlID = runControlID;
	}
	public long getAfAnalysisRunID() {
		return afAnalysisRunID;
	}
	public void setAfAnalysisRunID(long afAnalysisRunID) {
		this.afAnalysisRunID = afAnalysisRunID;
	}
	public long getRunControlTypeID() {
		return runControlTypeID;
	}
	public void setRunControlTypeID(long runControlTypeID) {
		this.runControlTypeID = runControlTypeID;
	}
	public AnalysisFlowType getRunControlType() {
		return runControlType;
	}
	public void setRunControlType(AnalysisFlowType runControlType) {
		this.runControlType = runControlType;
	}
	public long getRunControlTxnIDStart() {
		return runControlTxnIDStart;
	}
	public void setRunControlTxnIDStart(long runControlTxnIDStart) {
		this.runControlTxnIDStart = runControlTxnIDStart;
	}
	public long getRunControlTxnIDEnd() {
		return runControlTxnIDEnd;
	}
	public void setRunControlTxnIDEnd(long runControlTxnIDEnd) {
		this.runControlTxnIDEnd = runControlTxnIDEnd;
	}
	public long getRunControlTxnIDProgress() {
		return runControlTxnIDProgress;
	}
	public void setRunControlTxnIDProgress(long runControlTxnIDProgress) {
		this.runControlTxnIDProgress = runControlTxnIDProgress;
	}
	public long getRunControlTxnTotalCount() {
		return runControlTxnTotalCount;
	}
	public void setRunControlTxnTotalCount(long runControlTxnTotalCount) {
		this.runControlTxnTotalCount = runControlTxnTotalCount;
	}	
	public Timestamp getTimeStamp() {
		return timeStamp;
	}
	/**
	 * Keeps the caller's reference, and java.sql.Timestamp is mutable. A later change to that
	 * object by the caller shows through this getter.
	 */
	public void setTimeStamp(Timestamp timeStamp) {
		this.timeStamp = timeStamp;
	}
	public AnalysisFlowState getRunControlState() {
		return runControlState;
	} 
	public void setRunControlState(AnalysisFlowState runControlState) {
		this.runControlState = runControlState;
	}
	
}
