/*
 * Lists the two claim types, CLAIM and CLAIMLINE, with no fields or behaviour.
 */
package welrirex.common.types;

public enum ClaimType {
	CLAIM,
	CLAIMLINE
}
