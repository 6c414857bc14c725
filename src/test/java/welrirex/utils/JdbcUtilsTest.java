/*
 * Checks JdbcUtils' queries against a test database. Before each test, the folios() fixture loads
 * three folios with their states, relationships, properties, in-baskets and one context through
 * TestDatabase.reset. Each test then adds the extra rows it needs with TestDatabase.sql. Reads are
 * checked through JdbcUtils getters, and writes are checked by reading the tables back with
 * TestDatabase.column, which gives each row's value as a string. Every test uses the one instance
 * from JdbcUtils.singleton().
 */
package welrirex.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import welrirex.TestDatabase;

import com.ibm.fci.dao.folio.pojo.Basket;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JdbcUtilsTest {
	private final JdbcUtils jdbc = JdbcUtils.singleton();

	@BeforeEach
	void folios() throws Exception {
		// Folio 100 (F-100, state frt_review, assignee alice, locked by bob) is parent of 101
		// through type 1 but only related to 102 through type 2, and the child and parent asserts
		// rely on that split.
		TestDatabase.reset("INSERT INTO CFFOLIO.FOLIO_STATE VALUES (1, 'frt_review'), (2, 'rur_review')",
				"INSERT INTO CFFOLIO.FOLIO VALUES (100, 'F-100', 1, 'alice', 10, 'bob'), (101, 'F-101', 2, NULL, 11, NULL),"
						+ " (102, 'F-102', 2, NULL, 11, NULL)",
				"INSERT INTO CFFOLIO.FOLIO_RELATIONSHIP_TYPE VALUES (1, 'parent_child'), (2, 'related')",
				"INSERT INTO CFFOLIO.FOLIO_RELATIONSHIP VALUES (100, 101, 1), (100, 102, 2)",
				"INSERT INTO CFFOLIO.FOLIO_PROPERTY_TYPE VALUES (1, 'cf.caseprop.inbasket'), (2, 'insurance_auto_referral_claim_subject')",
				"INSERT INTO CFFOLIO.FOLIO_PROPERTY VALUES (100, 1, 'tpfrt_ABC'), (100, 2, 'CLM-9'), (101, 1, 'fpfrt_ABC')",
				"INSERT INTO CFFACT.FRAUD_ASSESSMENT_CONTEXT VALUES (1, 'revenueops')",
				"INSERT INTO CFFOLIO.CONTEXT_AVAILABLE_PROPERTIES VALUES (1, 1), (1, 2)",
				"INSERT INTO CFFOLIO.INBASKET VALUES (10, 'tpfrt_ABC', 'TP FRT ABC', 'third party'), (11, 'tprur_ABC', 'TP RUR ABC', NULL)");
	}

	@Test
	void folioReads() throws Exception {
		TestDatabase.sql("INSERT INTO CFFOLIO.FOLIO_ACTION VALUES (5, 'route')",
				"INSERT INTO CFFOLIO.FOLIO_ACTION_HISTORY VALUES (1, 100), (2, 100), (3, 101)",
				"INSERT INTO CFFOLIO.FOLIO_ACTION_HISTORY_PROPERTY VALUES (1, 1, 'older'), (2, 1, 'newest'), (2, 2, 'other type'), (3, 1, 'other folio')");
		assertEquals("frt_review", jdbc.getFolioState("F-100"));
		assertNull(jdbc.getFolioState("F-999"));
		assertEquals("alice", jdbc.getFolioAssignee("F-100"));
		assertEquals(101L, jdbc.getFolioId("F-101"));
		// Takes the folio id as a string, not a key: 101's parent_child row names 100 as its
		// parent.
		assertEquals(100L, jdbc.getFolioParentId("101"));
		// Only 101 is expected, because 102 is joined to F-100 by the related type, not
		// parent_child.
		assertEquals(Arrays.asList(101L), jdbc.getFolioChildIds("F-100"));
		assertEquals("tpfrt_ABC", jdbc.getFolioProperty("F-100", "cf.caseprop.inbasket"));
		assertEquals("bob", jdbc.getFolioLockedByUser(100L));
		assertEquals("CLM-9", jdbc.getFolioClaimProperty(100L));
		// A folio without the claim property gives an empty string, not null.
		assertEquals("", jdbc.getFolioClaimProperty(101L));
		// Folio 100 has history rows 1 and 2, and row 2's 'newest' is expected over row 1's
		// 'older'; the row of the other property type and the other folio's row must not be
		// picked.
		assertEquals("newest", jdbc.getFolioActionHistoryProperty(100L, "reason"));
		// The action id comes back as a string.
		assertEquals("5", jdbc.getActionId("route"));
	}

	@Test
	void folioWrites() throws Exception {
		// Both transitions use in-basket 10, so the final check shows which single row the update
		// touched.
		TestDatabase.sql("INSERT INTO CFFOLIO.FOLIO_ALLOWED_TRANSITIONS VALUES (1, 2, 10), (2, 1, 10)");
		// Passing null clears the assignee, which the null read below confirms.
		jdbc.updateFolioAssignee(100L, null);
		jdbc.updateFolioInbasketId(100L, 11L);
		jdbc.updateFolioProperty(100L, "cf.caseprop.inbasket", "fpiv_ABC");
		jdbc.updateFolioTransistionBasketId(11L, 1L, 2L);
		assertNull(jdbc.getFolioAssignee("F-100"));
		assertEquals(Arrays.asList("11"), TestDatabase.column("SELECT INBASKET_ID FROM CFFOLIO.FOLIO WHERE FOLIO_ID = 100"));
		assertEquals("fpiv_ABC", jdbc.getFolioProperty("F-100", "cf.caseprop.inbasket"));
		// The property update is scoped to folio 100, so folio 101's property of the same type
		// keeps fpfrt_ABC.
		assertEquals("fpfrt_ABC", jdbc.getFolioProperty("F-101", "cf.caseprop.inbasket"));
		// Ordered by the from-state, the 1-to-2 row now holds 11 and the 2-to-1 row still holds
		// 10.
		assertEquals(Arrays.asList("11", "10"),
				TestDatabase.column("SELECT INBASKET_ID FROM CFFOLIO.FOLIO_ALLOWED_TRANSITIONS ORDER BY FOLIO_STATE_ID_FROM"));
	}

	@Test
	void inBasketLookups() {
		Basket basket = jdbc.getInBasket("tpfrt_ABC");
		assertEquals(10L, basket.getId());
		assertEquals("TP FRT ABC", basket.getName());
		assertEquals("tpfrt_ABC", basket.getStereotype());
		// An unknown stereotype yields null rather than an empty basket.
		assertNull(jdbc.getInBasket("legalfrt_ABC"));
		// The id is returned as a string here, unlike getInBasket's long.
		assertEquals("11", jdbc.getInBasketID("tprur_ABC"));
		assertEquals("TP RUR ABC", jdbc.getInBasketName("tprur_ABC"));
		assertNull(jdbc.getInBasketName("legalfrt_ABC"));
	}

	@Test
	void caseYearSequenceAndCurrentDateTime() throws Exception {
		// Seeds 2020 as the case year and draws one sequence value, so the sequence is past its
		// start before the reset.
		TestDatabase.sql("INSERT INTO SAMPLE.CASE_YEAR VALUES (2020)", "SELECT NEXT VALUE FOR SAMPLE.CASE_NUM_SEQ");
		assertEquals("2020", jdbc.getCaseYear());
		jdbc.updateCaseYear("2025");
		assertEquals("2025", jdbc.getCaseYear());
		assertEquals(String.valueOf(LocalDate.now().getYear()), jdbc.getCurrentYear());
		assertEquals(LocalDate.now().toString(), jdbc.getCurrentDate());
		// The database timestamp must lie within 60 seconds of the JVM clock.
		assertTrue(Math.abs(jdbc.getCurrentTimestamp().getTime() - System.currentTimeMillis()) < 60000);
		// The reset returns 0 and restarts the sequence, so the next draw gives 1.
		assertEquals(0, jdbc.resetCaseSeqNumber());
		assertEquals(Arrays.asList("1"), TestDatabase.column("SELECT NEXT VALUE FOR SAMPLE.CASE_NUM_SEQ"));
	}

	@Test
	void eventsAndValueAssessment() throws Exception {
		TestDatabase.sql("INSERT INTO CFFACT.EVENT_TYPE VALUES (3, 'investigation_event')",
				"INSERT INTO CFFACT.EVENT_PROPERTY_TYPE VALUES (1, 'status')",
				"INSERT INTO CFFACT.VALUE_ASSESSMENT_TYPE VALUES (1, 'claim_va'), (2, 'other_va')");
		// Should insert one event of type 3 named Case 1; its id is generated, so it is read back
		// on the next line.
		jdbc.addInvestigationEvent("Case 1");
		long eventId = Long.parseLong(TestDatabase.column("SELECT EVENT_ID FROM CFFACT.EVENT").get(0));
		TestDatabase.sql("INSERT INTO CFFACT.EVENT_PROPERTY VALUES (" + eventId + ", 1, 'open')");
		jdbc.updateEventDescription(eventId, "reviewed");
		jdbc.updateEventProperty(eventId, "status", "closed");
		// 250 is the assessed value and 500 the transaction id; the row must take type 1,
		// claim_va, not other_va.
		jdbc.addValueAsseessment(250, 500L);
		assertEquals(Arrays.asList("3 Case 1 reviewed"),
				TestDatabase.column("SELECT EVENT_TYPE_ID || ' ' || NAME || ' ' || DESCRIPTION FROM CFFACT.EVENT"));
		assertEquals(Arrays.asList("closed"), TestDatabase.column("SELECT VALUE FROM CFFACT.EVENT_PROPERTY"));
		assertEquals(Arrays.asList("250 500 1"), TestDatabase.column(
				"SELECT ASSESSED_VALUE || ' ' || TRANSACTION_ID || ' ' || VALUE_ASSESSMENT_TYPE_ID FROM CFFACT.TRANSACTION_VALUE_ASSESSMENT"));
	}

	@Test
	void relatedObjectRemoval() throws Exception {
		TestDatabase.sql("INSERT INTO CFFACT.OBJECT_TYPE VALUES (1, 'transaction'), (2, 'party')",
				"INSERT INTO CFFOLIO.FOLIO_RELATED_OBJECT VALUES (100, 500, 1), (100, 500, 2), (101, 500, 1)");
		// Removes only F-100's link to object 500 of type transaction, so its party link and folio
		// 101's link stay.
		jdbc.removeRelatedObject("F-100", 500L, "transaction");
		// An unknown folio key removes nothing and must not throw.
		jdbc.removeRelatedObject("F-999", 500L, "transaction");
		assertEquals(Arrays.asList("100 2", "101 1"), TestDatabase.column(
				"SELECT FOLIO_ID || ' ' || OBJECT_TYPE_ID FROM CFFOLIO.FOLIO_RELATED_OBJECT ORDER BY FOLIO_ID"));
	}

	@Test
	void lookups() throws Exception {
		TestDatabase.sql("INSERT INTO CFCONFIG.SYSTEM_PROPS VALUES ('CF.REST.APPSERVER.URL', 'https://fci.local')",
				"INSERT INTO CFCUSTOM.VENDORS VALUES ('Acme', 'a@acme.test'), ('Acme', 'b@acme.test')",
				"INSERT INTO CFFACT.REFERENCE_KEY VALUES (500, 'R-1')",
				"INSERT INTO CFFACT.TRANSACTION_RECORDS VALUES (500, 'CLM-9')");
		assertEquals("https://fci.local", jdbc.getSystemProperty("CF.REST.APPSERVER.URL"));
		assertNull(jdbc.getSystemProperty("missing"));
		// Acme has two rows, and the test expects the address inserted second.
		assertEquals("b@acme.test", jdbc.getContactInfo("Acme"));
		List<String> properties = jdbc.getContextProperties("revenueops");
		assertEquals(Arrays.asList("cf.caseprop.inbasket", "insurance_auto_referral_claim_subject"), properties);
		assertEquals(500L, jdbc.getReferenceObjectId("R-1"));
		assertNull(jdbc.getReferenceObjectId("R-2"));
		assertEquals(500L, jdbc.getTransactionFromReference("CLM-9"));
		// An unknown claim gives 0, whereas an unknown reference key gives null.
		assertEquals(0L, jdbc.getTransactionFromReference("CLM-0"));
	}
}
