/*
 * Drives StateChangeActionHandler through FciHost.stateChange against four seeded inbaskets. It
 * checks which basket the folio ends up in, its assignee, and the inbasket property it saves.
 * Every call uses folio 100 named F-100; only the remaining arguments vary.
 */
package welrirex.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import welrirex.TestDatabase;

import com.ibm.fci.dao.folio.pojo.Folio;
import com.ibm.fci.folio.handler.ActionHandlerException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.FciHost;

/** Through the host example, which builds the folio and the input as FCI would and calls performAction. */
class StateChangeActionHandlerTest {
	@BeforeEach
	void inBaskets() throws Exception {
		// The basket ids and names let the tests check that the moved folio carries the whole
		// basket row, not only its stereotype.
		TestDatabase.reset("INSERT INTO CFFOLIO.INBASKET VALUES (1, 'tpfrt_X', 'TP FRT X', NULL), (2, 'tprur_X', 'TP RUR X', NULL),"
				+ " (3, 'fpiv_X', 'IV X', NULL), (4, 'fprur_X', 'FP RUR X', NULL)");
	}

	/**
	 * Reads the saved inbasket back through the handler's own property lookup, so it sees what
	 * performAction stored.
	 */
	private static String savedInbasket(Folio folio) {
		return new StateChangeActionHandler().getPropertyValue(folio, "cf.caseprop.inbasket");
	}

	@Test
	void frtReviewFolioMovesToItsRurBasketUnassignedKeepingItsFrtBasket() throws Exception {
		Folio folio = FciHost.stateChange(100, "F-100", "frt_review", "tpfrt_X", "rur_review", null);
		assertEquals("tprur_X", folio.getBasket().getStereotype());
		assertEquals(2L, folio.getBasket().getId());
		assertEquals("TP RUR X", folio.getBasket().getName());
		// The move clears the assignee, so the folio waits unassigned in its new basket.
		assertNull(folio.getAssignee());
		// The property keeps the basket the folio left, and later iv_review moves route by it.
		assertEquals("tpfrt_X", savedInbasket(folio));
	}

	@Test
	void ivBasketFolioIsRoutedByItsSavedInbasket() throws Exception {
		// From an iv basket the route follows the saved inbasket, tpfrt_X to tprur_X; with none
		// saved it uses the fp prefix, giving fprur_X.
		assertEquals("tprur_X", FciHost.stateChange(100, "F-100", "iv_review", "fpiv_X", "rur_review", "tpfrt_X").getBasket().getStereotype());
		assertEquals("fprur_X", FciHost.stateChange(100, "F-100", "iv_review", "fpiv_X", "rur_review", null).getBasket().getStereotype());
	}

	@Test
	void routeToAnUnknownBasketLeavesTheFolioInItsBasket() throws Exception {
		// tpfrt_X would route to a billing basket that is not seeded, and fpfrt_X has no billing
		// route at all; in both cases the folio keeps its basket instead of failing.
		assertEquals("tpfrt_X", FciHost.stateChange(100, "F-100", "frt_review", "tpfrt_X", "billing_review", null).getBasket().getStereotype());
		assertEquals("fpfrt_X", FciHost.stateChange(100, "F-100", "frt_review", "fpfrt_X", "billing_review", null).getBasket().getStereotype());
	}

	@Test
	void unknownTargetStateRaisesActionHandlerException() {
		// The router's NullPointerException for an unknown state surfaces as
		// ActionHandlerException.
		assertThrows(ActionHandlerException.class, () -> FciHost.stateChange(100, "F-100", "frt_review", "tpfrt_X", "closed", null));
	}
}
