/*
 * Holds one claim record as a mutable bean. Each private field has a matching getter and setter
 * that store and return the value exactly as given, with no validation, conversion or cross-field
 * checks, so callers fill it field by field and read it back the same way.
 */
package welrirex.analysis.data.object;

/**
 * Only the implicit no-argument constructor exists, so a new instance has every long field at 0
 * and every String field at null until its setter is called; a reader cannot tell an unset numeric
 * identifier from one set to 0.
 */
public class Claim {
	private long transaction_id;
	private String sysKey;
	private long vID;
	private String vSSN;
	private String vName;
	private String claimID;
	private String medCtr;
	/**
	 * Dates are kept as plain strings; no format is parsed or enforced here, so any comparison or
	 * sorting on this value is textual unless the caller converts it first.
	 */
	private String dateOfService;
	private String vICN;
	private String claimType;
	private String billType;
	/**
	 * Each provider role (billing, attending, rendering) is stored as a numeric identifier plus a
	 * separate string, and the two are set independently, so nothing here keeps them consistent
	 * with each other.
	 */
	private long billingID;
	private String billingProvider;
	private long attendingID;
	private String attendingProvider;
	private String referralNumber;
	private String priorityGroup;
	private String SCSA;
	private long renderingID;
	private String renderingProvider;
	private String preAuthorization;
	private long preauthID;
	private long referralID;
	private long eligibilityID;
	private long channelID;
	private long stationID;
	
	public long getTransaction_id() {
		return transaction_id;
	}
	public void setTransaction_id(long transaction_id) {
		this.transaction_id = transaction_id;
	}
	public String getSysKey() {
		return sysKey;
	}
	public void setSysKey(String sysKey) {
		this.sysKey = sysKey;
	}
	public long getvID() {
		return vID;
	}
	public void setvID(long vID) {
		this.vID = vID;
	}
	public String getvSSN() {
		return vSSN;
	}
	public void setvSSN(String vSSN) {
		this.vSSN = vSSN;
	}
	public String getvName() {
		return vName;
	}
	public void setvName(String vName) {
		this.vName = vName;
	}
	public String getClaimID() {
		return claimID;
	}
	public void setClaimID(String claimID) {
		this.claimID = claimID;
	}
	public String getMedCtr() {
		return medCtr;
	}
	public void setMedCtr(String medCtr) {
		this.medCtr = medCtr;
	}
	public String getDateOfService() {
		return dateOfService;
	}
	public void setDateOfService(String dateOfService) {
		this.dateOfService = dateOfService;
	}
	public String getvICN() {
		return vICN;
	}
	public void setvICN(String vICN) {
		this.vICN = vICN;
	}
	public String getClaimType() {
		return claimType;
	}
	public void setClaimType(String claimType) {
		this.claimType = claimType;
	}
	public String getBillType() {
		return billType;
	}
	public void setBillType(String billType) {
		this.billType = billType;
	}
	
	/**
	 * These provider accessors sit apart from the matching identifier accessors below; the order
	 * has no effect, and each method still reads or writes only its own field.
	 */
	public String getBillingProvider() {
		return billingProvider;
	}
	public void setBillingProvider(String billingProvider) {
		this.billingProvider = billingProvider;
	}
	public String getAttendingProvider() {
		return attendingProvider;
	}
	public void setAttendingProvider(String attendingProvider) {
		this.attendingProvider = attendingProvider;
	}
	public long getBillingID() {
		return billingID;
	}
	public void setBillingID(long billingID) {
		this.billingID = billingID;
	}
	public long getAttendingID() {
		return attendingID;
	}
	public void setAttendingID(long attendingID) {
		this.attendingID = attendingID;
	}
	public String getReferralNumber() {
		return referralNumber;
	}
	public void setReferralNumber(String referralNumber) {
		this.referralNumber = referralNumber;
	}
	public String getPriorityGroup() {
		return priorityGroup;
	}
	public void setPriorityGroup(String priorityGroup) {
		this.priorityGroup = priorityGroup;
	}
	public String getSCSA() {
		return SCSA;
	}
	/**
	 * The parameter differs from the field only in the case of its first letter, so the
	 * unqualified assignment still reaches the field; renaming the parameter to SCSA would make
	 * the line assign the parameter to itself and leave the field unchanged.
	 */
	public void setSCSA(String sCSA) {
		SCSA = sCSA;
	}
	public long getRenderingID() {
		return renderingID;
	}
	public void setRenderingID(long renderingID) {
		this.renderingID = renderingID;
	}
	public String getRenderingProvider() {
		return renderingProvider;
	}
	public void setRenderingProvider(String renderingProvider) {
		this.renderingProvider = renderingProvider;
	}
	public String getPreAuthorization() {
		return preAuthorization;
	}
	public void setPreAuthorization(String preAuthorization) {
		this.preAuthorization = preAuthorization;
	}
	public long getPreauthID() {
		return preauthID;
	}
	public void setPreauthID(long preauthID) {
		this.preauthID = preauthID;
	}
	public long getReferralID() {
		return referralID;
	}
	public void setReferralID(long referralID) {
		this.referralID = referralID;
	}
	public long getEligibilityID() {
		return eligibilityID;
	}
	public void setEligibilityID(long eligibilityID) {
		this.eligibilityID = eligibilityID;
	}
	public long getChannelID() {
		return channelID;
	}
	public void setChannelID(long channelID) {
		this.channelID = channelID;
	}
	public long getStationID() {
		return stationID;
	}
	/**
	 * As with every other field, there is no constructor argument for this value, so calling its
	 * setter is the only way to fill it.
	 */
	public void setStationID(long stationID) {
		this.stationID = stationID;
	}

	
	
}
