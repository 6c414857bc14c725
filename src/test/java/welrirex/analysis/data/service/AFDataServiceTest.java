/*
 * Exercises AFDataService against the in-memory database: run-control rows are created, updated
 * and read back by flow type and state, and the latest claims analysis flow run is reported. All
 * rows come from one builder with a fixed transaction range, so they differ only in run id, state,
 * progress and type.
 */
package welrirex.analysis.data.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import welrirex.TestDatabase;
import welrirex.analysis.data.object.AnalysisFlowRunControlState;
import welrirex.analysis.data.object.AnalysisFlowStatus;
import welrirex.common.types.AnalysisFlowState;
import welrirex.common.types.AnalysisFlowType;

import org.junit.jupiter.api.Test;

class AFDataServiceTest {
	/**
	 * The type id is stored as the enum ordinal plus one; the range is 100 to 300 over three
	 * transactions.
	 */
	private static AnalysisFlowRunControlState state(long runId, AnalysisFlowState status, long progress) {
		AnalysisFlowRunControlState state = new AnalysisFlowRunControlState();
		state.setAfAnalysisRunID(runId);
		state.setRunControlTypeID(AnalysisFlowType.CLAIM.ordinal() + 1);
		state.setRunControlTxnIDStart(100);
		state.setRunControlTxnIDEnd(300);
		state.setRunControlTxnIDProgress(progress);
		state.setRunControlTxnTotalCount(3);
		state.setRunControlState(status);
		return state;
	}

	@Test
	void runControlIsCreatedUpdatedAndTheFirstPendingRowRead() throws Exception {
		TestDatabase.reset();
		AFDataService svc = AFDataService.singleton();
		// Each create reports one row written.
		assertEquals(1, svc.createAnalysisFlowState(state(7, AnalysisFlowState.INITIAL, 100)));
		assertEquals(1, svc.createAnalysisFlowState(state(8, AnalysisFlowState.PENDING, 200)));
		// No row is COMPLETE yet, so the read gives null rather than an empty state.
		assertNull(svc.readAnalysisFlowState(AnalysisFlowType.CLAIM, AnalysisFlowState.COMPLETE));

		// The pause gives run 7's update a later time than run 8's creation, so while both are
		// pending, run 8 is the one read first.
		Thread.sleep(5);
		assertEquals(1, svc.updateAnalysisFlowState(state(7, AnalysisFlowState.PENDING, 150)));
		assertEquals(8, svc.readAnalysisFlowState(AnalysisFlowType.CLAIM, AnalysisFlowState.PENDING).getAfAnalysisRunID());
		// Once run 8 completes, run 7 is the only pending CLAIM row and comes back with its
		// updated progress 150 and the fixed end 300.
		assertEquals(1, svc.updateAnalysisFlowState(state(8, AnalysisFlowState.COMPLETE, 300)));
		AnalysisFlowRunControlState first = svc.readAnalysisFlowState(AnalysisFlowType.CLAIM, AnalysisFlowState.PENDING);
		assertEquals(7, first.getAfAnalysisRunID());
		assertEquals(150, first.getRunControlTxnIDProgress());
		assertEquals(300, first.getRunControlTxnIDEnd());
		assertEquals(AnalysisFlowState.PENDING, first.getRunControlState());
		// The type filters too, since no CLAIMLINE row exists yet.
		assertNull(svc.readAnalysisFlowState(AnalysisFlowType.CLAIMLINE, AnalysisFlowState.PENDING));
		// A state with nothing set writes no row and returns 0 instead of throwing.
		assertEquals(0, svc.createAnalysisFlowState(new AnalysisFlowRunControlState()));

		// Same run id 7 but CLAIMLINE type, so two rows now share the run id.
		AnalysisFlowRunControlState line = state(7, AnalysisFlowState.PENDING, 100);
		line.setRunControlTypeID(AnalysisFlowType.CLAIMLINE.ordinal() + 1);
		assertEquals(1, svc.createAnalysisFlowState(line));
		// The update matches the type as well as the run id: only the CLAIM row completes, while
		// the CLAIMLINE row keeps progress 100.
		assertEquals(1, svc.updateAnalysisFlowState(state(7, AnalysisFlowState.COMPLETE, 300)));
		assertEquals(100, svc.readAnalysisFlowState(AnalysisFlowType.CLAIMLINE, AnalysisFlowState.PENDING).getRunControlTxnIDProgress());
	}

	@Test
	void analysisFlowStatusIsTheLatestClaimFlowRun() throws Exception {
		TestDatabase.reset();
		// With no runs at all the status is null.
		assertNull(AFDataService.singleton().getAnalysisFlowStatus());
		// Both analysis elements carry the same flow name but belong to different assessment
		// contexts; run 3, the latest start, belongs to the other context and has no end.
		TestDatabase.sql("INSERT INTO CFFACT.FRAUD_ASSESSMENT_CONTEXT VALUES (1, 'revenueops'), (2, 'other')",
				"INSERT INTO CFCONFIG.ANALYSIS_ELEMENT VALUES (11, 1, 'CCRS Claims Analysis Flow'), (12, 2, 'CCRS Claims Analysis Flow')",
				"INSERT INTO CFAUDIT.ANALYSIS_RUN VALUES (1, 11, TIMESTAMP '2024-01-01 10:00:00', TIMESTAMP '2024-01-01 11:00:00', FALSE),"
						+ " (2, 11, TIMESTAMP '2024-02-01 10:00:00', TIMESTAMP '2024-02-03 11:00:00', TRUE),"
						+ " (3, 12, TIMESTAMP '2024-03-01 10:00:00', NULL, FALSE)");
		// Run 3 is passed over, and of runs 1 and 2 the later one, which succeeded, is returned.
		AnalysisFlowStatus status = AFDataService.singleton().getAnalysisFlowStatus();
		assertTrue(status.isRunSucceeded());
		// Timestamp.toString adds the .0 fraction that the expected text includes.
		assertEquals("2024-02-03 11:00:00.0", status.getRunEnd().toString());
	}
}
