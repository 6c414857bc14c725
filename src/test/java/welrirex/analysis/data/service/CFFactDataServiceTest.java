/*
 * Covers the lookups, batch reads and writes of CFFactDataService against rows seeded in the
 * in-memory database. Each test starts from the shared party, station and CPAC rows and adds the
 * tables it reads. The batch reads are checked for their time cutoff, id bounds, limit and order.
 * The writes are checked by querying the tables afterwards.
 */
package welrirex.analysis.data.service;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import welrirex.TestDatabase;
import welrirex.analysis.data.object.Claim;
import welrirex.analysis.data.object.ClaimLine;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CFFactDataServiceTest {
	private final CFFactDataService svc = CFFactDataService.singleton();

	@BeforeEach
	void facts() throws Exception {
		// Parties 10 and 11 share identification V1 but differ in code. Transaction 500 has party
		// 10 as station and party 11 as service facility, while 600 has party 11 as station.
		TestDatabase.reset("INSERT INTO CFFACT.CHANNEL VALUES (1, 'ohi'), (2, 'ohi_copay')",
				"INSERT INTO CFFACT.PARTY VALUES (10, 'ABC12'), (11, 'XABC')",
				"INSERT INTO CFFACT.IDENTIFICATION VALUES (10, 'V1'), (11, 'V1')",
				"INSERT INTO CFFOLIO.VA_CPAC VALUES ('V1', 'ABC', 'CPAC North')",
				"INSERT INTO CFFACT.TRANSACTION_ROLE_TYPE VALUES (1, 'station'), (2, 'service_facility')",
				"INSERT INTO CFFACT.TRANSACTION_ROLE VALUES (500, 10, 1), (500, 11, 2), (600, 11, 1)");
	}

	/**
	 * Reduces a list of claims or claim lines to transaction ids; any row that is not a Claim is
	 * cast to ClaimLine.
	 */
	private static long[] ids(List<?> rows) {
		return rows.stream().mapToLong(r -> r instanceof Claim ? ((Claim) r).getTransaction_id() : ((ClaimLine) r).getTransaction_id()).toArray();
	}

	@Test
	void referenceLookups() throws Exception {
		TestDatabase.sql("INSERT INTO CFFACT.TRANSACTION_ACCOUNT_REFERENCE_TYPE VALUES (1, 'other health insurance'), (2, 'primary')",
				"INSERT INTO CFFACT.TRANSACTION_ACCOUNT_REFERENCE VALUES (500, 900, 1), (500, 901, 1), (500, 902, 2), (501, 903, 1)",
				"INSERT INTO CFFACT.TRANSACTION_RELATIONSHIP_TYPE VALUES (1, 'claim_line'), (2, 'other')",
				"INSERT INTO CFFACT.TRANSACTION_TRANSACTION_RELATIONSHIP VALUES (500, 501, 1), (500, 502, 1), (500, 503, 2)",
				"INSERT INTO CFFACT.TRANSACTION_TYPE VALUES (4, 'dental_claim_line')",
				"INSERT INTO CFFACT.EVENT_TYPE VALUES (6, 'process_claims')");
		// Channel ids come back as Long keys.
		Map<?, ?> channels = svc.getChannelMap();
		assertEquals("ohi_copay", channels.get(2L));
		assertEquals(2, channels.size());
		// The two parties differ only in code, so the null for party 11 shows that the CPAC match
		// depends on the party code, not just the identification.
		assertEquals("CPAC North", svc.getCpacName(10));
		assertNull(svc.getCpacName(11));
		// The claim line lookup goes through the station-role party: 500 reaches party 10, while
		// 600 reaches party 11 and so gives null. The service_facility role on 500 is ignored.
		assertEquals("CPAC North", svc.getClaimlineCpacName(500));
		assertNull(svc.getClaimlineCpacName(600));
		// Only the named reference type counts: 902 is another type and 903 belongs to another
		// transaction.
		assertEquals(Arrays.asList(900L, 901L), svc.getTransactionOHIAccountReference(500, "other health insurance"));
		// 503 is linked by another relationship type, so it is left out.
		assertEquals(Arrays.asList(501L, 502L), svc.getClaimLinesID(500));
		assertEquals("dental_claim_line", svc.getTransactionType(4));
		assertEquals("process_claims", svc.getEventType(6));
		// Event type 4 is not seeded (4 exists only as a transaction type), so the result is null.
		assertNull(svc.getEventType(4));
		assertEquals(10, svc.getStationId(500, "station"));
		// A transaction with no station role gives 0, not null or an exception.
		assertEquals(0, svc.getStationId(501, "station"));
	}

	@Test
	void invoicesComeThroughTheProcedure() throws Exception {
		// Claims are inserted with 104 first, so the result order proves a sort by transaction id.
		TestDatabase.sql("INSERT INTO CFFACT.VA_CLAIM (TRANSACTION_ID, RECORDED, CLAIM_ID, CHANNEL, STATION_ID, SYSTEM_KEY) VALUES"
				+ " (104, TIMESTAMP '2024-01-07 00:00:00', 'C4', 2, 10, 'k.104'), (101, TIMESTAMP '2024-01-01 00:00:00', 'C1', 1, 10, 'k.101'),"
				+ " (102, TIMESTAMP '2024-01-05 00:00:00', 'C2', 1, 10, 'k.102'), (103, TIMESTAMP '2024-01-06 00:00:00', 'C3', 1, 10, 'k.103')",
				"INSERT INTO CFFACT.VA_CLAIM_LINE (TRANSACTION_ID, RECORDED, CLAIM_LINE_ID, CLAIM_ID, BILLED_AMOUNT, RENDERING_ID, SYSTEM_KEY) VALUES"
				+ " (201, TIMESTAMP '2024-01-01 00:00:00', 'L1', 'C1', '12.345', 30, 'k.201'), (202, TIMESTAMP '2024-01-09 00:00:00', 'L2', 'C1', '5', 0, 'k.202')");
		Timestamp jan1 = Timestamp.valueOf("2024-01-01 00:00:00");
		Timestamp jan5 = Timestamp.valueOf("2024-01-05 00:00:00");

		// The arguments are cutoff, low id, high id and limit, with 0 meaning no bound. 102 is
		// recorded exactly at the jan5 cutoff and is kept, while 101, recorded before it, is
		// dropped.
		List<Claim> claims = svc.getClaimsSinceLastTime("revenueops", jan5, 0, 0, 0);
		assertEquals(Arrays.toString(new long[] { 102, 103, 104 }), Arrays.toString(ids(claims)));
		assertEquals("C4", claims.get(2).getClaimID());
		assertEquals(2, claims.get(2).getChannelID());
		// Bounds 101 and 103 give 102 and 103, so the low id is exclusive and the high id
		// inclusive.
		assertEquals(Arrays.toString(new long[] { 102, 103 }), Arrays.toString(ids(svc.getClaimsSinceLastTime("revenueops", jan1, 101, 103, 0))));
		// Limit 2 keeps the first two ids in order.
		assertEquals(Arrays.toString(new long[] { 101, 102 }), Arrays.toString(ids(svc.getClaimsSinceLastTime("revenueops", jan1, 0, 0, 2))));

		List<ClaimLine> lines = svc.getClaimlinesSinceLastTime("revenueops", Timestamp.valueOf("2024-01-02 00:00:00"), 0, 0, 0);
		assertEquals(Arrays.toString(new long[] { 202 }), Arrays.toString(ids(lines)));
		assertEquals(Arrays.toString(new long[] { 201 }), Arrays.toString(ids(svc.getClaimlinesSinceLastTime("revenueops", jan1, 0, 201, 0))));
		assertEquals("L2", lines.get(0).getClaimLineID());
		// The billed amount comes back as the stored text.
		assertEquals("5", lines.get(0).getBilledAmount());

		// Counting sessions before and after the call shows that callStoreProc closes the
		// connection it opens.
		String sessions = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS";
		List<String> before = TestDatabase.column(sessions);
		assertDoesNotThrow(svc::callStoreProc);
		assertEquals(before, TestDatabase.column(sessions));
	}

	@Test
	void folioAndEventCalls() throws Exception {
		// Seeds folio F-100 in basket 10 with transaction 500 related to it, the revenueops
		// context with the inbasket property, and the event, property and assessment types that
		// the writes look up by name.
		TestDatabase.sql("INSERT INTO CFCONFIG.SYSTEM_PROPS VALUES ('a', 'b')",
				"INSERT INTO CFFACT.TRANSACTION_RECORDS VALUES (500, 'CLM-9')",
				"INSERT INTO CFFACT.REFERENCE_KEY VALUES (500, 'R-1')",
				"INSERT INTO CFFACT.FRAUD_ASSESSMENT_CONTEXT VALUES (1, 'revenueops')",
				"INSERT INTO CFFOLIO.FOLIO_PROPERTY_TYPE VALUES (1, 'cf.caseprop.inbasket')",
				"INSERT INTO CFFOLIO.CONTEXT_AVAILABLE_PROPERTIES VALUES (1, 1)",
				"INSERT INTO CFFOLIO.INBASKET VALUES (10, 'tpfrt_ABC', 'TP FRT ABC', NULL)",
				"INSERT INTO CFFOLIO.FOLIO VALUES (100, 'F-100', 1, NULL, 10, NULL)",
				"INSERT INTO CFFACT.OBJECT_TYPE VALUES (1, 'transaction')",
				"INSERT INTO CFFOLIO.FOLIO_RELATED_OBJECT VALUES (100, 500, 1)",
				"INSERT INTO CFFACT.EVENT_TYPE VALUES (3, 'investigation_event')",
				"INSERT INTO CFFACT.EVENT_PROPERTY_TYPE VALUES (1, 'status')",
				"INSERT INTO CFFACT.VALUE_ASSESSMENT_TYPE VALUES (1, 'claim_va')");
		assertEquals("b", svc.getSystemProperty("a"));
		// The claim reference and the reference key resolve to transaction 500 through different
		// tables.
		assertEquals(500L, svc.getTransactionFromReference("CLM-9"));
		assertEquals(500L, svc.getReferenceObjectId("R-1"));
		assertEquals(new ArrayList<String>(Arrays.asList("cf.caseprop.inbasket")), svc.getContextProperties("revenueops"));
		assertEquals(10L, svc.getInBasket("tpfrt_ABC").getId());
		// getInBasketID gives the id as text, unlike getInBasket.
		assertEquals("10", svc.getInBasketID("tpfrt_ABC"));
		assertEquals("TP FRT ABC", svc.getInBasketName("tpfrt_ABC"));

		// The event id is generated by the database, so it is read back before the property row it
		// needs is inserted.
		svc.removeRelatedObject("F-100", 500L, "transaction");
		svc.addInvestigationEvent("Case 2");
		long eventId = Long.parseLong(TestDatabase.column("SELECT EVENT_ID FROM CFFACT.EVENT").get(0));
		// updateEventProperty changes an existing property row, so the test seeds one with the
		// value open.
		TestDatabase.sql("INSERT INTO CFFACT.EVENT_PROPERTY VALUES (" + eventId + ", 1, 'open')");
		svc.updateEventDescription(eventId, "reviewed");
		svc.updateEventProperty(eventId, "status", "closed");
		svc.addValueAsseessment(75, 500L);
		// Removing the folio's link to 500 leaves FOLIO_RELATED_OBJECT empty.
		assertEquals(Arrays.asList(), TestDatabase.column("SELECT OBJECT_ID FROM CFFOLIO.FOLIO_RELATED_OBJECT"));
		// The joined name, new description and new property value show that all three writes hit
		// the same event.
		assertEquals(Arrays.asList("Case 2 reviewed closed"), TestDatabase.column(
				"SELECT NAME || ' ' || DESCRIPTION || ' ' || VALUE FROM CFFACT.EVENT E JOIN CFFACT.EVENT_PROPERTY P ON E.EVENT_ID = P.EVENT_ID"));
		// The assessment is stored against transaction 500 with the value 75.
		assertEquals(Arrays.asList("75"), TestDatabase.column("SELECT ASSESSED_VALUE FROM CFFACT.TRANSACTION_VALUE_ASSESSMENT"));
	}
}
