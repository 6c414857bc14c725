/*
 * Runs claim and claim line analysis flows end to end through FciHost.flow. Each run is checked
 * three ways: the follow-up request messages it returns, the results it prints, and the
 * run-control row it leaves in CFAUDIT.VA_AF_RUN_CONTROL. A first run over more transactions than
 * one batch leaves its row PENDING, a run on the matching processor queue resumes it, and a failed
 * resume leaves it pending. The output field holds the console text of the latest captured call,
 * so each assertion on it refers to the flow call just before.
 */
package welrirex.analysis.mdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import welrirex.TestDatabase;
import welrirex.common.properites.CCRSProperties;

import com.ibm.fci.analysis.message.AnalysisRunParameters;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.activemq.command.ActiveMQObjectMessage;
import org.apache.activemq.command.ActiveMQQueue;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.FciHost;

/** Runs through the host example, which attaches the worker to the flow queues; batch size 2 (test settings). */
class CCRSAnalysisFlowMDBTest {
	/**
	 * The request a claim run returns to start the claim line flow.
	 */
	private static final String CLAIM_LINE_REQUEST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><AnalysisRequest importPattern=\"batch\">"
			+ "<messageData stereotype=\"dental_claim_line\" objectType=\"transaction_type\" /></AnalysisRequest>";
	private String output;

	@BeforeEach
	void facts() throws Exception {
		TestDatabase.reset("INSERT INTO CFFACT.CHANNEL VALUES (1, 'ohi'), (2, 'ohi_copay'), (3, 'legal')",
				"INSERT INTO CFFACT.PARTY VALUES (10, 'ABC12')", "INSERT INTO CFFACT.IDENTIFICATION VALUES (10, 'V1')",
				"INSERT INTO CFFOLIO.VA_CPAC VALUES ('V1', 'ABC', 'North')",
				"INSERT INTO CFFACT.TRANSACTION_ROLE_TYPE VALUES (1, 'station')",
				"INSERT INTO CFFACT.TRANSACTION_ROLE VALUES (5001, 10, 1), (5002, 10, 1), (5003, 10, 1)",
				"INSERT INTO CFFACT.TRANSACTION_ACCOUNT_REFERENCE_TYPE VALUES (1, 'other health insurance')",
				"INSERT INTO CFFACT.TRANSACTION_ACCOUNT_REFERENCE VALUES (1001, 900, 1)",
				"INSERT INTO CFFACT.TRANSACTION_RELATIONSHIP_TYPE VALUES (1, 'claim_line')",
				"INSERT INTO CFFACT.TRANSACTION_TRANSACTION_RELATIONSHIP VALUES (1001, 2001, 1)");
	}

	/** Claims 1001 (ohi_copay, with a preauthorization) and 1002.. (legal). */
	private static void claims(int count) throws Exception {
		// Transaction ids are "100" followed by i, so counts up to nine give 1001 to 1009. Claim
		// ids carry a <>1 suffix, and only the first claim has channel 2 and preauthorization
		// 7001.
		StringBuilder rows = new StringBuilder();
		for (int i = 1; i <= count; i++) {
			rows.append(i > 1 ? ", " : "").append("(100" + i + ", TIMESTAMP '2024-05-01 09:00:00', '1234" + i + "<>1', "
					+ (i == 1 ? 2 : 3) + ", 10, " + (i == 1 ? 7001 : 0) + ", 'claims.100" + i + "')");
		}
		TestDatabase.sql("INSERT INTO CFFACT.VA_CLAIM (TRANSACTION_ID, RECORDED, CLAIM_ID, CHANNEL, STATION_ID, PREAUTH_ID, SYSTEM_KEY) VALUES " + rows);
	}

	/** Runs the call with the console captured in output, as MDBOutput prints what FCI receives. */
	private <T> T captured(Callable<T> call) throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			return call.call();
		} finally {
			// The real stream is restored in finally even if the call throws, and the captured
			// text is echoed to it so it still shows in the build log.
			System.setOut(console);
			output = out.toString();
			console.print(output);
		}
	}

	/**
	 * Returns the request messages the flow sends on, with the context always revenueops.
	 */
	private List<String> flow(String queue, long runId, String lastRunTime) throws Exception {
		return captured(() -> FciHost.flow(queue, runId, lastRunTime, "revenueops"));
	}

	/**
	 * Formats the run's control row as state, id range, progress and total, for example COMPLETE
	 * 1001-1002 at 1002 of 2.
	 */
	private static List<String> runControl(long runId) throws Exception {
		return TestDatabase.column("SELECT RUN_CONTROL_STATUS || ' ' || RUN_CONTROL_TXN_ID_START || '-' || RUN_CONTROL_TXN_ID_END || ' at '"
				+ " || RUN_CONTROL_TXN_ID_PROGRESS || ' of ' || RUN_CONTROL_TXN_TOTAL_COUNT FROM CFAUDIT.VA_AF_RUN_CONTROL WHERE AF_ANALYSIS_RUN_ID = " + runId);
	}

	@Test
	void claimFlowGivesOneResultPerChannelAndRequestsClaimLines() throws Exception {
		claims(2);
		// Two claims fit in one batch, so the only request is the claim line one.
		assertEquals(Arrays.asList(CLAIM_LINE_REQUEST), flow("/AF.CCRS.RO.CLAIMS", 1, "2024-01-01T00:00:00"));
		// The two claims give three results, with claim 1001 showing both the tpfrt_North and
		// fpfrt_North inbaskets.
		assertTrue(output.contains("run 1 success=true results=3"), output);
		assertTrue(output.contains("result name=North score=1 value=ohi context=revenueops focal=TRANSACTION:1001"), output);
		assertTrue(output.contains("property cf.caseprop.inbasket=tpfrt_North"), output);
		assertTrue(output.contains("property cf.caseprop.inbasket=fpfrt_North"), output);
		assertTrue(output.contains("score=3 value=ohi context=revenueops focal=TRANSACTION:1002"), output);
		// The <>1 suffix of the stored claim id is not in the property.
		assertTrue(output.contains("property cf.caseprop.claim_id=12341"), output);
		assertTrue(output.contains("property cf.caseprop.case_category=COPAY"), output);
		assertTrue(output.contains("EVENT:7001") && output.contains("ACCOUNT:900") && output.contains("TRANSACTION:2001"), output);
		// The range covers the batch, and progress stops at its last id.
		assertEquals(Arrays.asList("COMPLETE 1001-1002 at 1002 of 2"), runControl(1));
	}

	@Test
	void claimRunOverTheBatchSizeIsResumedByTheProcessor() throws Exception {
		// Three claims exceed the batch of two, so the run also returns a process_claims request
		// and leaves its row pending at 1002.
		claims(3);
		List<String> requests = flow("/AF.CCRS.RO.CLAIMS", 1, "2024-01-01T00:00:00");
		assertEquals(2, requests.size());
		assertTrue(requests.get(1).contains("stereotype=\"process_claims\""), requests.get(1));
		assertEquals(Arrays.asList("PENDING 1001-1003 at 1002 of 3"), runControl(1));

		// The processor run picks up run 1's pending row, handles 1003 and completes it.
		assertEquals(Collections.emptyList(), flow("/AF.CCRS.RO.CLAIMS.PROCESSOR", 2, "2024-01-01T00:00:00"));
		assertTrue(output.contains("run 2 success=true results=1"), output);
		assertTrue(output.contains("focal=TRANSACTION:1003"), output);
		assertEquals(Arrays.asList("COMPLETE 1001-1003 at 1003 of 3"), runControl(1));

		// With no pending row left, a further processor run succeeds with nothing to do.
		assertEquals(Collections.emptyList(), flow("/AF.CCRS.RO.CLAIMS.PROCESSOR", 3, "2024-01-01T00:00:00"));
		assertTrue(output.contains("run 3 success=true results=0"), output);
	}

	@Test
	void claimLineRunGivesLineResultsAndIsResumedByTheProcessor() throws Exception {
		// The three lines share claim 12341<>1, and only 2001 has a rendering id.
		TestDatabase.sql("INSERT INTO CFFACT.VA_CLAIM_LINE (TRANSACTION_ID, RECORDED, CLAIM_LINE_ID, CLAIM_ID, CLAIM_TYPE, BILLED_AMOUNT,"
				+ " RENDERING_ID, SYSTEM_KEY) VALUES (2001, TIMESTAMP '2024-05-01 09:00:00', 'L1<>1', '12341<>1', 'dental_claim_line', '120.456', 10, 'lines.5001'),"
				+ " (2002, TIMESTAMP '2024-05-01 09:00:00', 'L2<>1', '12341<>1', 'dental_claim_line', '80', 0, 'lines.5002'),"
				+ " (2003, TIMESTAMP '2024-05-01 09:00:00', 'L3<>1', '12341<>1', 'dental_claim_line', '7.1', 0, 'lines.5003')");
		List<String> requests = flow("/AF.CCRS.RO.CLAIMLINES", 4, "2024-01-01T00:00:00");
		assertEquals(1, requests.size());
		assertTrue(requests.get(0).contains("stereotype=\"process_claimlines\""), requests.get(0));
		assertTrue(output.contains("run 4 success=true results=2"), output);
		// The focal transaction 5001 matches the line's system key, not its transaction id 2001,
		// and the context gets a _cl suffix.
		assertTrue(output.contains("result name=North score=1 value=ohi context=revenueops_cl focal=TRANSACTION:5001"), output);
		assertTrue(output.contains("property createBasket=claimlines_North"), output);
		// 120.456 becomes 120.45, cut to two decimals rather than rounded; the newline makes the
		// match cover the whole value.
		assertTrue(output.contains("property cf.caseprop.charge_amount=120.45\n"), output);
		assertTrue(output.contains("property cf.caseprop.claim_line_id=L1\n"), output);
		assertTrue(output.contains("objectRefs [PARTY:10]"), output);
		// Two of the three lines ran, so the row stays PENDING at 2002 until the processor run
		// finishes 2003.
		assertEquals(Arrays.asList("PENDING 2001-2003 at 2002 of 3"), runControl(4));

		assertEquals(Collections.emptyList(), flow("/AF.CCRS.RO.CLAIMLINES.PROCESSOR", 5, "2024-01-01T00:00:00"));
		assertTrue(output.contains("run 5 success=true results=1"), output);
		assertTrue(output.contains("focal=TRANSACTION:5003"), output);
		assertEquals(Arrays.asList("COMPLETE 2001-2003 at 2003 of 3"), runControl(4));
	}

	@Test
	void lastRunTimeOffsetIsKept() throws Exception {
		claims(1);
		// The cutoff's clock time is later than the claim's recorded time, yet the claim still
		// gives results, so the +05:00 offset is applied rather than dropped.
		assertEquals(Arrays.asList(CLAIM_LINE_REQUEST), flow("/AF.CCRS.RO.CLAIMS", 1, "2024-05-01T12:00:00.000+05:00"));
		assertTrue(output.contains("run 1 success=true results=2"), output);
	}

	@Test
	void runsWithNothingNewReportNothingToDo() throws Exception {
		claims(1);
		// A cutoff after every row gives no requests and no results.
		assertEquals(Collections.emptyList(), flow("/AF.CCRS.RO.CLAIMS", 6, "2030-01-01T00:00:00"));
		assertTrue(output.contains("run 6 success=true results=0"), output);
		assertEquals(Collections.emptyList(), flow("/AF.CCRS.RO.CLAIMLINES", 7, "2030-01-01T00:00:00"));
		assertTrue(output.contains("run 7 success=true results=0"), output);
		// A run with nothing to do writes no run-control row.
		assertEquals(Collections.emptyList(), runControl(6));
	}

	@Test
	void failedResumedRunsStayPending() throws Exception {
		claims(3);
		TestDatabase.sql("INSERT INTO CFFACT.VA_CLAIM_LINE (TRANSACTION_ID, RECORDED, CLAIM_LINE_ID, CLAIM_ID, SYSTEM_KEY) VALUES"
				+ " (2001, TIMESTAMP '2024-05-01 09:00:00', 'L1', 'C1', 'lines.5001'), (2002, TIMESTAMP '2024-05-01 09:00:00', 'L2', 'C1', 'lines.5002'),"
				+ " (2003, TIMESTAMP '2024-05-01 09:00:00', 'L3', 'C1', 'lines.x')", "UPDATE CFFACT.VA_CLAIM SET CLAIM_ID = NULL WHERE TRANSACTION_ID = 1003");
		flow("/AF.CCRS.RO.CLAIMS", 1, "2024-01-01T00:00:00");
		flow("/AF.CCRS.RO.CLAIMS.PROCESSOR", 2, "2024-01-01T00:00:00");
		assertTrue(output.contains("run 2 success=false"), output);
		// The failed resume leaves run 1's row at 1002 instead of advancing it.
		assertEquals(Arrays.asList("PENDING 1001-1003 at 1002 of 3"), runControl(1));

		flow("/AF.CCRS.RO.CLAIMLINES", 3, "2024-01-01T00:00:00");
		flow("/AF.CCRS.RO.CLAIMLINES.PROCESSOR", 4, "2024-01-01T00:00:00");
		assertTrue(output.contains("run 4 success=false"), output);
		// The same holds for the claim line run 3, which stays at 2002.
		assertEquals(Arrays.asList("PENDING 2001-2003 at 2002 of 3"), runControl(3));
	}

	@Test
	void runOfAnotherQueueIsReportedFailed() throws Exception {
		FciHost.start();
		AnalysisRunParameters runParms = new AnalysisRunParameters();
		runParms.setAnalysisRunID(7);
		ActiveMQObjectMessage message = new ActiveMQObjectMessage();
		// A queue outside the flow queues is rejected. The run id from the message parameters
		// still appears in the single failure line, and nothing else is printed.
		message.setJMSDestination(new ActiveMQQueue("/AF.CCRS.RO.OTHER"));
		message.setObject(runParms);
		captured(() -> {
			new CCRSAnalysisFlowMDB().onMessage(message);
			return null;
		});
		assertEquals("FCI run results: run 7 success=false", output.trim());
	}

	@Test
	void continuationRequestsComeFromTheSettingsWhenSet() throws Exception {
		claims(3);
		// The settings file is edited in place on the classpath and its original bytes are
		// restored in finally, so later tests see the normal settings.
		Path file = Paths.get(CCRSProperties.class.getResource("/ccrs_analysisflow.properties").toURI());
		byte[] original = Files.readAllBytes(file);
		try {
			Files.write(file, "ccrs.af.max.transactions=2\nccrs.af.continueclaim.message=<AnalysisRequest importPattern=\"next\"/>\n".getBytes());
			// The configured continuation text replaces the built-in process_claims request as the
			// second message.
			assertEquals(Arrays.asList(CLAIM_LINE_REQUEST, "<AnalysisRequest importPattern=\"next\"/>"),
					flow("/AF.CCRS.RO.CLAIMS", 8, "2024-01-01T00:00:00"));
		} finally {
			Files.write(file, original);
		}
	}
}
