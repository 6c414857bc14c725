/*
 * Lists OHI, COPAY and LEGAL and every non-empty combination of them.
 */
package welrirex.common.types;

public enum ChannelType {
	OHI,
	COPAY,
	LEGAL,
	OHI_COPAY,
	OHI_LEGAL,
	COPAY_LEGAL,
	OHI_COPAY_LEGAL
}
