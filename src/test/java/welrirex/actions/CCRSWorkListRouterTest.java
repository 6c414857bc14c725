/*
 * Checks how CCRSWorkListRouter.getClaimRoute maps a target review state and a basket stereotype
 * to the stereotype of the basket to move to, including its null and exception cases.
 */
package welrirex.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class CCRSWorkListRouterTest {
	private final CCRSWorkListRouter router = CCRSWorkListRouter.singleton();

	@Test
	void routesEachTargetStateKeepingTheSuffix() {
		// The part from the first underscore on is carried over unchanged and only the prefix
		// changes, so even fpivtpfrt_ABC routes to tprur_ABC.
		assertEquals("tprur_ABC", router.getClaimRoute("rur_review", "tpfrt_ABC"));
		assertEquals("tprur_ABC", router.getClaimRoute("rur_review", "fpivtpfrt_ABC"));
		assertEquals("legalbilling_ABC", router.getClaimRoute("billing_review", "legalrur_ABC"));
		assertEquals("fpiv_ABC", router.getClaimRoute("iv_review", "tpfrt_ABC"));
		// Only the first underscore splits, so A_B is kept whole.
		assertEquals("tpfrt_A_B", router.getClaimRoute("frt_review", "tpbilling_A_B"));
	}

	@Test
	void noRouteGivesNull() {
		// A null result, not an exception, marks a pairing with no route.
		assertNull(router.getClaimRoute("billing_review", "fpfrt_ABC"));
		assertNull(router.getClaimRoute("billing_review", "fpbilling_ABC"));
	}

	@Test
	void failsForUnknownStateOrStereotypeWithoutUnderscore() {
		// An unrouted state such as closed ends in a NullPointerException, and a stereotype
		// without an underscore ends in a StringIndexOutOfBoundsException, so callers need a known
		// state and an underscore.
		assertThrows(NullPointerException.class, () -> router.getClaimRoute("closed", "tpfrt_ABC"));
		assertThrows(StringIndexOutOfBoundsException.class, () -> router.getClaimRoute("rur_review", "tpfrt"));
	}
}
