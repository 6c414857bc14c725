package welrirex.analysis.data.object;

import java.sql.Timestamp;

/**
 * Status of the latest Claims Analysis Flow run: its id, start, end and whether it succeeded.
 */
public class AnalysisFlowStatus {
	private long analysiRunId;
	private Timestamp runStart;
	private Timestamp runEnd;
	private boolean runSucceeded;

	public void setAnalysiRunId(long analysiRunId) {
		this.analysiRunId = analysiRunId;
	}
	public void setRunStart(Timestamp runStart) {
		this.runStart = runStart;
	}
	public Timestamp getRunEnd() {
		return runEnd;
	}
	public void setRunEnd(Timestamp runEnd) {
		this.runEnd = runEnd;
	}
	public boolean isRunSucceeded() {
		return runSucceeded;
	}
	public void setRunSucceeded(boolean runSucceeded) {
		this.runSucceeded = runSucceeded;
	}
}
