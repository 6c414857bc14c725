/*
 * Collects values shared across the application: a JNDI data source name, system-property keys,
 * task level and queue names, claim names, workflow states and actions, case property keys, role
 * and channel names, scores, an analysis request template, and runtime property keys, including
 * those the trust association interceptor reads. All fields are public static final literals and
 * the class has no methods. Such compile-time constants are inlined into the classes that read
 * them, so changing a value means recompiling those classes too.
 */
package welrirex.common.constants;

/**
 * Constants used across multiple classes.
 *
 * Note: These are not constants specific to an instance of a class.
 *
 */
public class Constants
{
	//--------------------------------------
	// Public Constants
	//--------------------------------------

	public static final String FCI_CFDB_JNDI = "java:comp/env/jdbc/cfdb";

	/**
	 * Holds a property key, not a URL; the URL is whatever value is stored under this key, and the
	 * J2C alias below works the same way.
	 */
	public static final String SYSPROP_REST_APPSERVER_URL = "CF.REST.APPSERVER.URL";

	public static final String SYSPROP_REST_APPSERVER_USER_ALIAS = "CF.REST.APPSERVER.J2CAlias";

	// Task levels and queue names
	public static final String REVENUEOPS = "revenueops";
	/**
	 * Every value in this group is distinct, so a task or queue name matches at most one of these
	 * constants.
	 */
	public static final String REVENUEOPS_CL = "revenueops_cl";
	public static final String FPFRT = "fpfrt";
	public static final String TPFRT = "tpfrt";
	public static final String LEGALFRT = "legalfrt";
	public static final String FPRUR = "fprur";
	public static final String TPRUR = "tprur";
	public static final String LEGALRUR = "legalrur";
	public static final String LEGALBILLING = "legalbilling";
	public static final String TPBILLING = "tpbilling";
	public static final String FPIV = "fpiv";

	//claim line
	public static final String CLAIMLINE = "claimlines";
	/**
	 * The two queue names differ only in their last segment, CLAIMLINES versus CLAIM.
	 */
	public static final String QUEUECLAIMLINE = "AF.CCRS.RO.CLAIMLINES";
	public static final String QUEUECLAIM = "AF.CCRS.RO.CLAIM";

	/**
	 * Each line name is the matching claim name plus "_line", for example "dental_claim" gives
	 * "dental_claim_line", for the dental, professional and institutional types.
	 */
	public static final String DENTALCLAIMLINE = "dental_claim_line";
	public static final String PROFESSIONALCLAIMLINE = "professional_claim_line";
	public static final String INSTITUTIONALCLAIMLINE = "institutional_claim_line";
	public static final String DENTALCLAIM = "dental_claim";
	public static final String PROFESSIONALCLAIM = "professional_claim";
	public static final String INSTITUTIONALCLAIM = "institutional_claim";


	// Place for each Folio Workflow Task
	public static final String RURState = "rur_review";
	/**
	 * Each state is its action below in lowercase plus "_review", for example RUR gives rur_review
	 * and BILLING gives billing_review, so the four actions pair one to one with the four states.
	 */
	public static final String FRTState = "frt_review";
	public static final String IVState = "iv_review";
	public static final String BillingState = "billing_review";

	// Actions for Folio Workflow Tasks
	public static final String RURStateAction = "RUR";
	public static final String BillingStateAction = "BILLING";
	public static final String IVStateAction = "IV";
	public static final String FRTStateAction = "FRT";

	// Mapping for the Folio Properties
	public static final String FOLIOATTENDPROVNMPROPERTY = "cf.caseprop.attend_provider_nm";
	/**
	 * Most case property keys share the prefix cf.caseprop.; systemKey, caseSearchFlag,
	 * createState, createBasket and parentKey carry no prefix.
	 */
	public static final String FOLIOSTATUSCODEPROPERTY = "cf.caseprop.status_code";
	public static final String FOLIOSYSTEMKEYPROPERTY = "systemKey";
	public static final String FOLIOCASESEARCHFLAGPROPERTY = "caseSearchFlag";
	public static final String FOLIOCREATESTATEPROPERTY = "createState";
	public static final String FOLIOCREATEBASKETPROPERTY = "createBasket";
	public static final String FOLIOPARENTKEYPROPERTY = "parentKey";
	public static final String FOLIOBILLPROVNMPROPERTY = "cf.caseprop.bill_provider_nm";
	public static final String FOLIOBILLTYPEPROPERTY = "cf.caseprop.bill_type";
	/**
	 * The key string is charge_amount; lookups go by this string, not by the constant's name.
	 */
	public static final String FOLIOBILLEDAMOUNTPROPERTY = "cf.caseprop.charge_amount";
	public static final String FOLIOCASECATPROPERTY = "cf.caseprop.case_category";
	public static final String FOLIOCLAIMIDPROPERTY = "cf.caseprop.claim_id";
	public static final String FOLIOCLAIMEXTENDEDIDPROPERTY = "cf.caseprop.claim_extended_id";
	public static final String FOLIOCLAIMLINEIDPROPERTY = "cf.caseprop.claim_line_id";
	public static final String FOLIOCLAIMLINEEXTENDEDIDPROPERTY = "cf.caseprop.claim_line_extended_id";
	public static final String FOLIOCLAIMTYPEPROPERTY = "cf.caseprop.claim_type";
	public static final String FOLIODIAGCODEPROPERTY = "cf.caseprop.diagnosis_code";
	public static final String FOLIOINBASKETPROPERTY = "cf.caseprop.inbasket";
	public static final String FOLIOLEGALINDPROPERTY = "cf.caseprop.legal_ind";
	public static final String FOLIOMODCODEPROPERTY = "cf.caseprop.modifier_code";
	public static final String FOLIOMEDCTRIDPROPERTY = "cf.caseprop.medical_ctr_id";
	public static final String FOLIOMILEAGEPROPERTY = "cf.caseprop.mileage";
	/**
	 * These three VET-named constants map to patient_name, patient_icn and patient_ssn keys.
	 */
	public static final String FOLIOVETNAMEPROPERTY = "cf.caseprop.patient_name";
	public static final String FOLIOVETICNPROPERTY = "cf.caseprop.patient_icn";
	public static final String FOLIOVETSSNPROPERTY = "cf.caseprop.patient_ssn";
	public static final String FOLIOPRIGROUPPROPERTY = "cf.caseprop.priority_group";
	public static final String FOLIOPROCCODEPROPERTY = "cf.caseprop.proc_code";
	public static final String FOLIOPLACEOFSVCPROPERTY = "cf.caseprop.place_of_service";
	public static final String FOLIOPREAUTHNUMPROPERTY = "cf.caseprop.pre_auth_num";
	public static final String FOLIOREFNUMBPROPERTY = "cf.caseprop.ref_num";
	public static final String FOLIORENDPROVNMPROPERTY = "cf.caseprop.rend_provider_nm";
	public static final String FOLIOREVCODEPROPERTY = "cf.caseprop.revenue_code";
	/**
	 * Pairs with the next key, service_dt and service_dt_to, which differ only in the "_to"
	 * suffix.
	 */
	public static final String FOLIODOSPROPERTY = "cf.caseprop.service_dt";
	public static final String FOLIOSERVICETODATEPROPERTY = "cf.caseprop.service_dt_to";
	public static final String FOLIOSCPERCENTPROPERTY = "cf.caseprop.sc_percent";
	public static final String FOLIONUMBEROFUNITSPROPERTY = "cf.caseprop.service_units";
	public static final String FOLIOUNITLABELPROPERTY = "cf.caseprop.unit_label";

	public static final String SERVICEFACITILYROLE = "service_facility";
	public static final String STATIONROLE = "station";

	/**
	 * The reference is written out with spaces while the channel is the short form ohi; ohi_copay
	 * joins the ohi and copay channel values with an underscore.
	 */
	public static final String TRANSACTION_ACCOUNT_REFERENCE_OHI = "other health insurance";
	public static final String CHANNEL_OTHER_HEALTH_INSURANCE = "ohi";
	public static final String CHANNEL_COPAY	 = "copay";
	public static final String CHANNEL_OHICOPAY	 = "ohi_copay";
	/**
	 * The three scores are the distinct ints 1, 2 and 3, and they are the only int constants in
	 * the class.
	 */
	public static final int SCORE_OHI = 1;
	public static final int SCORE_COPAY = 2;
	public static final int SCORE_LEGAL = 3;

	// Analysis Services and the CCRS analysis flow.
	public static final String ANALYSISFLOWCLAIMLINE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><AnalysisRequest importPattern=\"batch\"><messageData stereotype=\"dental_claim_line\" objectType=\"transaction_type\" /></AnalysisRequest>";

	//--------------------------------------
	// Runtime Properties
	//--------------------------------------
	public static final String FOLIOCASESEARCHFLAGPROPERTYVALUE = "relate";

	// AutoFlow variables
	public static final String RUNTIMECASESEARCHFLAGVALUE = "ccrs.af.casesearchflag.value";
	/**
	 * Keys under the ccrs.af. prefix name AutoFlow settings; only the key strings live here, and
	 * the values are whatever is configured under them.
	 */
	public static final String RUNTIMEAFMAXTRANSACTIONS = "ccrs.af.max.transactions";
	public static final String RUNTIMELASTRUNTIMEMODIFIER = "ccrs.af.lastruntime.modifier";
	public static final String RUNTIMEPOLLCOUNT = "ccrs.af.pollcount";
	public static final String RUNTIMEPOLLDELAY = "ccrs.af.polldelay";
	/**
	 * The key is spelled persistencdelay, so a configured property is found only under that exact
	 * spelling.
	 */
	public static final String RUNTIMEPERSISTENCEDELAY = "ccrs.af.persistencdelay";
	public static final String RUNTIMERECENTWINDOW = "ccrs.af.recent.window";

	// Trust Association Interceptor(TAI)variables
	public static final String RUNTIMETAIDEFAULTUSER = "ccrs.tai.default.username";
	/**
	 * CCRSTrustAssociationInterceptor.initialize reads all three TAI keys, and it consults the
	 * default username only when the test-mode key is present.
	 */
	public static final String RUNTIMETAITESTMODE = "ccrs.tai.testmode";
	public static final String RUNTIMETAIIAMUSERHEADER = "ccrs.tai.iam.userheader";
	/**
	 * Used as a header name, not a property key: initialize falls back to it when
	 * ccrs.tai.iam.userheader is not set.
	 */
	public static final String IAMHTTP_ADSAMACCOUNTNAME = "adSamAccountName";

	/**
	 * Neither < nor > is a regex metacharacter, so passing this two-character value to
	 * String.split matches it literally.
	 */
	public static final String TOKENDELIMETER = "<>";

	/**
	 * TASK_TYPE_xyz and PARAM_xyz hold the same text, so they compare equal as strings.
	 */
	public static final String TASK_TYPE_xyz = "xyz";

	public static final String PROP_xyz = "";

	// -----------------------------------
	// Parameter Constants
	// -----------------------------------
	public static final String PARAM_xyz = "xyz";
}
