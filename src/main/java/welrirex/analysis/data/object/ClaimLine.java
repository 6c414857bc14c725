/*
 * Holds one claim line record as a mutable bean whose getters and setters store and return each
 * value as given, with no parsing or validation. It repeats several of Claim's fields under the
 * same names and types but declares them itself, holding no reference to a Claim object.
 */
package welrirex.analysis.data.object;

/**
 * Only the implicit no-argument constructor exists, so a new instance starts with long fields at 0
 * and String fields at null until each setter is called.
 */
public class ClaimLine {
	private long transaction_id;
	private String sysKey;
	private long vID;
	private String vName;
	private String claimLineID;
	private String claimID;
	private String medCtr;
	private String statusCode;
	private String dateOfService;
	private String vICN;
	private String claimType;
	private String billType;
	private long renderingID;
	private String renderingProvider;
	private long servicefacID;
	private String referralNumber;
	private String SCSA;
	/**
	 * Quantities and amounts are kept as strings, so no arithmetic, rounding or range check
	 * happens here; a value such as "12.50" stays exactly as the caller set it.
	 */
	private String numberOfUnits;
	private String unitLable;
	private String billedAmount;
	/**
	 * Diagnosis codes and modifier codes each sit in a single string; this class does not split
	 * them, so any separator inside is left for the code that reads them.
	 */
	private String diagCodes;
	private String revCode;
	private String modifierCodes;
	private String procedureCode;
	/**
	 * The field's spelling is carried into its accessors, getServideDateTo and setServideDateTo,
	 * so changing the spelling means renaming both methods and every caller, not just the field.
	 */
	private String servideDateTo;
	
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
	public String getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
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
	public String getRenderingProvider() {
		return renderingProvider;
	}
	public void setRenderingProvider(String renderingProvider) {
		this.renderingProvider = renderingProvider;
	}
	public long getRenderingID() {
		return renderingID;
	}
	public void setRenderingID(long renderingID) {
		this.renderingID = renderingID;
	}
	public long getServicefacID() {
		return servicefacID;
	}
	public void setServicefacID(long servicefacID) {
		this.servicefacID = servicefacID;
	}
	public String getReferralNumber() {
		return referralNumber;
	}
	public void setReferralNumber(String referralNumber) {
		this.referralNumber = referralNumber;
	}
	public String getSCSA() {
		return SCSA;
	}
	/**
	 * The parameter differs from the field only by the case of its first letter, which lets the
	 * unqualified assignment reach the field; naming the parameter SCSA would turn this into a
	 * self-assignment.
	 */
	public void setSCSA(String sCSA) {
		SCSA = sCSA;
	}
	public String getNumberOfUnits() {
		return numberOfUnits;
	}
	public void setNumberOfUnits(String numberOfUnits) {
		this.numberOfUnits = numberOfUnits;
	}
	public String getUnitLable() {
		return unitLable;
	}
	public void setUnitLable(String unitLable) {
		this.unitLable = unitLable;
	}
	public String getBilledAmount() {
		return billedAmount;
	}
	public void setBilledAmount(String billedAmount) {
		this.billedAmount = billedAmount;
	}
	public String getDiagCodes() {
		return diagCodes;
	}
	public void setDiagCodes(String diagCodes) {
		this.diagCodes = diagCodes;
	}
	public String getRevCode() {
		return revCode;
	}
	public void setRevCode(String revCode) {
		this.revCode = revCode;
	}
	public String getModifierCodes() {
		return modifierCodes;
	}
	public void setModifierCodes(String modifierCodes) {
		this.modifierCodes = modifierCodes;
	}
	public String getProcedureCode() {
		return procedureCode;
	}
	public void setProcedureCode(String procedureCode) {
		this.procedureCode = procedureCode;
	}
	public String getServideDateTo() {
		return servideDateTo;
	}
	public void setServideDateTo(String servideDateTo) {
		this.servideDateTo = servideDateTo;
	}
	/**
	 * These accessors come last though the field is declared near the top, which has no effect;
	 * the identifier is a String, so text with letters or leading zeros is kept exactly as set.
	 */
	public String getClaimLineID() {
		return claimLineID;
	}
	public void setClaimLineID(String claimLineID) {
		this.claimLineID = claimLineID;
	}
	
}
