package welrirex.analysis.data.object;

import java.sql.Date;

/**
 * Status of the latest Claims Analysis Flow run: its id, start, end and whether it succeeded.
 */
public class AnalysisFlowStatus {
	private long analysiRunId;
	private Date runStart;
	private Date runEnd;
	private boolean runSucceeded;

	public void setAnalysiRunId(long analysiRunId) {
		this.analysiRunId = analysiRunId;
	}
	public void setRunStart(Date runStart) {
		this.runStart = runStart;
	}
	public Date getRunEnd() {
		return runEnd;
	}
	public void setRunEnd(Date runEnd) {
		this.runEnd = runEnd;
	}
	public boolean isRunSucceeded() {
		return runSucceeded;
	}
	public void setRunSucceeded(boolean runSucceeded) {
		this.runSucceeded = runSucceeded;
	}
}
