/*
 * Turns claims recorded since the last run into assessment results, one per channel category, and
 * keeps batch progress in a stored run-control record so that a large claim set can be worked off
 * over several calls. extractInitialInvoiceSet fetches the claims, stores an INITIAL record
 * spanning the first to last transaction id, and assesses up to the configured transaction limit.
 * extractNextInvoiceSet takes a PENDING record, marks it INPROGRESS and assesses the next slice
 * from the saved progress id. Both share instance fields with performAssessment, which advances
 * claimProgressid claim by claim; comparing that id with claimsLastid decides between COMPLETE
 * (return false) and PENDING (return true, call again). assessClaim fills each result with a
 * score, an in-basket, case properties and related object references.
 */
package welrirex.analysis.business.service;

import welrirex.analysis.data.object.AnalysisFlowRunControlState;
import welrirex.analysis.data.object.Claim;
import welrirex.analysis.data.service.AFDataService;
import welrirex.analysis.data.service.CFFactDataService;
import welrirex.common.constants.Constants;
import welrirex.common.logger.WELRIREX_Logger;
import welrirex.common.logger.LoggerInterface;
import welrirex.common.properites.CCRSProperties;
import welrirex.common.types.AnalysisFlowState;
import welrirex.common.types.AnalysisFlowType;
import welrirex.common.types.ChannelType;

import com.ibm.fci.ObjectType;
import com.ibm.fci.analysis.message.AnalysisRunParameters;
import com.ibm.fci.analysis.message.AssessmentResult;
import com.ibm.fci.analysis.message.ResultDetails;
import com.ibm.fci.analysis.message.ResultProperty;
import com.ibm.fci.dao.common.pojo.ObjectRef;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The fields below carry one run's limit and transaction ids between the extract methods and
 * performAssessment, so their values depend on which extract method ran last on this instance.
 */
public class InvoiceBusinessService implements InvoiceBusinessServiceInterface {

	private static final LoggerInterface logger = WELRIREX_Logger
			.singleton();
	private CFFactDataService cffactsvc = CFFactDataService.singleton();
	private AFDataService afDataSvc = AFDataService.singleton();
	/**
	 * Maximum number of claims performAssessment handles per call; 0 means no limit. It is reread
	 * from ccrs.af.max.transactions on every extract call.
	 */
	private int transLimit = 0;
	/**
	 * Transaction id of the last claim fully handled by performAssessment. It is saved as the
	 * run's progress and compared with claimsLastid to decide whether more batches remain.
	 */
	private long claimProgressid = 0;
	/**
	 * Transaction id that ends the run's range: the last element of the fetched list on the
	 * initial call, the stored run end on later calls.
	 */
	private long claimsLastid=0;
	/**
	 * Set only by extractInitialInvoiceSet and stored as the run's total count.
	 */
	private int claimsSize=0;
	/**
	 * On the initial call this is the first fetched claim's id; on a resumed call it is the saved
	 * progress id.
	 */
	private long claimsStartid=0;
	
	
	/**
	 * Returns false when no claims exist since the last run time or when all of them fit in one
	 * batch, and true when a PENDING record is left for extractNextInvoiceSet. Results reach the
	 * caller through its own assessments list, because performAssessment adds to that list and
	 * returns it. Example: with 250 claims and a limit of 100, the first 100 are assessed, the
	 * 100th claim's id is saved as progress, and the method returns true.
	 */
	@Override
	public boolean extractInitialInvoiceSet(AnalysisRunParameters runParms, List<AssessmentResult> assessments)
			throws Exception {
		
		String methodName = "extractInitialInvoiceSet";
		int assessmentSize=0;
		String maxTrans=null;
		boolean afcontinue=false;

		try {

			logger.traceEntry(this, methodName);

			CCRSProperties props = CCRSProperties.singleton();
			logger.info(methodName + " ==> Run parms data: " + runParms.getAnalysisFlowID() + ":" + runParms.getAnalysisRunID() 
				+ ":" + runParms.getContext()   + ":" + runParms.getInteractionPattern()  + ":" + runParms.getLastRunTimeStamp()
				+ ":" +   runParms.getResponseEndpoint()) ; 
			
			
			// A ParseException here ends the call before any run-control record is written.
			Timestamp ts = this.calculateLastRuntime(runParms);
		
			// A limit of 0 means all transactions are processed.
			maxTrans = props.getProperty("ccrs.af.max.transactions");
			// Reset so that a value from an earlier call does not carry over. If the property is
			// absent or unparsable, 0 (no limit) is kept and the parse error is only logged.
			transLimit=0;

			if (maxTrans != null) {
				try {
					transLimit = Integer.parseInt(maxTrans);
					logger.trace(
							this,
							methodName,
							"Properties ccrs.af.max.transactions: "
									+ transLimit);
				} catch (Exception e) {
					logger.exception(this, methodName, e);
				}
			}
			
			
			// Called with zeros for progress, end and limit, unlike extractNextInvoiceSet, which
			// passes the saved range and limit. The cut to transLimit is made later, in
			// performAssessment.
			List<Claim> claims = cffactsvc.getClaimsSinceLastTime(
					runParms.getContext(), ts, 0,0,0);
			
			
			// With no claims there is nothing to do. Otherwise the last entry's transaction id
			// becomes the run end and the first entry's id becomes the start, and progress begins
			// at the start.
			if (claims.isEmpty())
			{
				return afcontinue;
			}
			claimsSize = claims.size();
			claimsLastid =  claims.get(claimsSize - 1).getTransaction_id();
			claimsStartid = claims.get(0).getTransaction_id();
			this.claimProgressid = claimsStartid;
			
			AnalysisFlowRunControlState runState = new AnalysisFlowRunControlState();
			runState.setAfAnalysisRunID(runParms.getAnalysisRunID());
			runState.setRunControlState(AnalysisFlowState.INITIAL);
			runState.setRunControlTxnIDStart(claimsStartid);
			runState.setRunControlTxnIDEnd(claimsLastid);
			runState.setRunControlTxnIDProgress(claimProgressid);
			runState.setRunControlTxnTotalCount(claimsSize);
			runState.setRunControlType(AnalysisFlowType.CLAIM);
			// Stored as the enum ordinal plus one; for example, an ordinal of 0 would be stored as
			// 1.
			runState.setRunControlTypeID(AnalysisFlowType.CLAIM
					.ordinal() + 1);
			
			// Written as INITIAL before any claim is assessed, so the range and total count are
			// stored even if assessment throws.
			int rc = this.afDataSvc.createAnalysisFlowState(runState);
		
			
			logger.info(methodName + " ==> Claims run state size=" + claimsSize
				+ " progressid=" + claimProgressid
				+ " startid="  + claimsStartid
				+ " lastid="  + claimsLastid) ; 

			
			// Maps channel ids to category names; getChannelType uses it to pick each claim's
			// channel.
			Map<Long, String> channelMap = this.cffactsvc.getChannelMap();
			
			// Updates claimProgressid after each claim it handles and stops once transLimit claims
			// are done.
			assessments = this.performAssessment(claims, runParms, channelMap,
					assessments);

			assessmentSize = assessments.size();
			
			// Equality means this batch reached the last claim of the range. Example: with limit 0
			// every claim is handled, so progress ends at claimsLastid and the run becomes
			// COMPLETE.
			if (claimProgressid == claimsLastid)
			{
				runState.setRunControlState(AnalysisFlowState.COMPLETE);
				afcontinue=false;
			}
			else
			{
				runState.setRunControlState(AnalysisFlowState.PENDING);
				// PENDING makes the record visible to extractNextInvoiceSet, which reads CLAIM
				// records by that state.
				afcontinue=true;
			}
			
			// If assessment throws, this update is skipped and an initial run keeps INITIAL. A
			// resumed run is set back to PENDING in extractNextInvoiceSet.
			runState.setRunControlTxnIDProgress(claimProgressid);
			
			rc = this.afDataSvc.updateAnalysisFlowState(runState);
			
			logger.info(methodName + " ==> Claims assessment exit size=" + assessmentSize
					+ " state="    + runState.getRunControlState()
					+ " progress tx id=" + claimProgressid
					+ " runState id "  + runState.getRunControlID()
					+ " update rc "  + rc
					+ " continue="  + afcontinue);

			logger.traceExit(this, methodName);
			
			return afcontinue;
			
			

		} catch (ParseException e) {
			logger.exception(this, methodName, e);
			throw e;
		
		} catch (Exception e) {
			logger.exception(this, methodName, e);
			throw e;
		}

	}
	
	/**
	 * Resumes a run left PENDING: it claims the record by setting INPROGRESS, reloads the progress
	 * and end ids from it, fetches the next slice with the limit and assesses it. Returns false
	 * when nothing is pending or when the slice reached the run end, and true when another call is
	 * needed. Results are appended to the caller's assessments list.
	 */
	@Override
	public boolean extractNextInvoiceSet(AnalysisRunParameters runParms, List<AssessmentResult> assessments)
			throws Exception {
		
		String methodName = "extractNextInvoiceSet";
		int assessmentSize=0;
		AnalysisFlowRunControlState runControlState=null;
		boolean afcontinue=false;
		

		try {

			logger.traceEntry(this, methodName);

			CCRSProperties props = CCRSProperties.singleton();
			
			//Check db for any records that exist with status pending.
			runControlState = this.afDataSvc.readAnalysisFlowState(AnalysisFlowType.CLAIM, AnalysisFlowState.PENDING);
			
			if (runControlState == null)
			{
				//No pending control state - nothing to do.
				return afcontinue;
			}

			//Set intermediate state so that another thread does not pick up
			runControlState.setRunControlState(AnalysisFlowState.INPROGRESS);
			
			this.afDataSvc.updateAnalysisFlowState(runControlState);
		
			
			Timestamp ts = this.calculateLastRuntime(runParms);
			
			// Start and progress both begin at the saved progress id, which is the last claim
			// handled by the previous batch.
			this.claimsStartid = runControlState.getRunControlTxnIDProgress();
			this.claimProgressid = runControlState.getRunControlTxnIDProgress();
			this.claimsLastid=runControlState.getRunControlTxnIDEnd();
			
			// A limit of 0 means all transactions are processed.
			String maxTrans = props.getProperty("ccrs.af.max.transactions");
			// Reset as in extractInitialInvoiceSet; an unparsable value leaves 0.
			transLimit=0;

			if (maxTrans != null) {
				try {
					transLimit = Integer.parseInt(maxTrans);
					logger.trace(
							this,
							methodName,
							"Properties ccrs.af.max.transactions: "
									+ transLimit);
				} catch (Exception e) {
					logger.exception(this, methodName, e);
				}
			}
			
			
			// Passes the saved progress id, end id and limit, so the query is bounded to the part
			// of the range that remains.
			List<Claim> claims = cffactsvc.getClaimsSinceLastTime(
					runParms.getContext(), ts, claimProgressid,claimsLastid,transLimit);
			
			Map<Long, String> channelMap = this.cffactsvc.getChannelMap();
			
			assessments = this.performAssessment(claims, runParms, channelMap,
					assessments);

			assessmentSize = assessments.size();
			
			// If the slice comes back empty, claimProgressid keeps the saved value, so the run
			// stays PENDING unless that value already equals the end.
			if (claimProgressid == claimsLastid)
			{
				runControlState.setRunControlState(AnalysisFlowState.COMPLETE);
				afcontinue=false;
			}
			else
			{
				runControlState.setRunControlState(AnalysisFlowState.PENDING);
				afcontinue=true;
			}
			runControlState.setRunControlTxnIDProgress(claimProgressid);
			
			this.afDataSvc.updateAnalysisFlowState(runControlState);
		
			
			logger.info(methodName + " ==> Claims next assessment exit size=" + assessmentSize
					+ " state="    + runControlState.getRunControlState()
					+ " progress tx id=" + claimProgressid
					+ " end tx id="  + claimsLastid
					+ " continue="  + afcontinue);

			logger.traceExit(this, methodName);
			
			return afcontinue;
			
			

		} catch (Exception e) {
			// If the failure came from reading the record, runControlState is still null and
			// nothing is rewritten.
			logger.exception(this, methodName, e);
			// Back to PENDING with the saved progress, so that a later run resumes this batch.
			if (runControlState != null)
			{
				runControlState.setRunControlState(AnalysisFlowState.PENDING);
				this.afDataSvc.updateAnalysisFlowState(runControlState);
			}
			throw e;
		}

	}
	
	/**
	 * Parses the run's last-run string into a Timestamp and shifts it by
	 * ccrs.af.lastruntime.modifier days. A null string throws NullPointerException at indexOf. An
	 * unparsable string throws ParseException, which is rethrown to the caller.
	 */
	private Timestamp calculateLastRuntime(AnalysisRunParameters runParms)
			throws Exception {

		String methodName = "calculateLastRuntime";

		try {

			String lasttime = runParms.getLastRunTimeStamp();
			Date date = null;
			logger.trace(this, methodName,
					"extractInvoices: processing claims retrieved since: "
							+ lasttime);
			
			// date format for ms may be of these forms:
			// 2016-05-23T17:00:39.751+00:00
            // 2016-05-23T17:00:39
			int msIndex = lasttime.indexOf(".");

			// The Calendar only applies the optional day shift; it receives the parsed instant
			// through setTime.
			Calendar cal = Calendar.getInstance();

			// Only the text from the dot onward is tested, so the hyphens in the date never select
			// the offset pattern. Example: "2016-05-23T17:00:39.751+00:00" leaves ".751+00:00",
			// which contains '+', so the XXX pattern is used.
			if (msIndex > 0) {
				// An offset such as "+00:00" or "Z" after the milliseconds is read with the time;
				// without one the time is read in the JVM's default zone.
				date = new SimpleDateFormat(lasttime.substring(msIndex).matches(".*[+Z-].*")
						? "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" : "yyyy-MM-dd'T'HH:mm:ss.SSS")
						.parse(lasttime);
			} else {
				// SimpleDateFormat.parse(String) ignores trailing text, so "2016-05-23T17:00:39Z"
				// is read as local time in the default zone, with the Z dropped.
				date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
						.parse(lasttime);
			}

			cal.setTime(date);

			Timestamp ts = null; 
			
			CCRSProperties props = CCRSProperties.singleton();

			Boolean modifyRuntime = false;
			int calModifier = 0;
			String dateModifier = props
					.getProperty("ccrs.af.lastruntime.modifier");

			// A non-numeric value is logged and ignored. A value of 0 also leaves the time
			// unchanged.
			if (dateModifier != null) {
				try {
					calModifier = Integer.valueOf(dateModifier);
					if (calModifier != 0) {
						modifyRuntime = true;
					}
				} catch (Exception e) {
					logger.exception(this, methodName, e);
				}
			}
			
			if (modifyRuntime)
			{
				logger.trace(
						this,
						methodName,
						"Properties ccrs.af.lastruntime.modifier: "
								+ dateModifier);
				
				// modify claim time extracted by x days.
				cal.add(Calendar.DAY_OF_MONTH, calModifier);

				// Example: a last run of 2016-05-23T17:00:39 with modifier -2 becomes
				// 2016-05-21T17:00:39; a positive value moves the time forward.
				ts = new Timestamp(cal.getTimeInMillis());

				logger.trace(
						this,
						methodName,
						"extractInvoices: modified claim time retrieved to : "
								+ cal.getTime());
			}
			else
			{
				// Without a modifier the parsed time is used unchanged.
				ts = new Timestamp(cal.getTimeInMillis());
			}

		
			return ts;
			
		} catch (ParseException e) {
			
			throw e;
			
		}
	}

	/**
	 * Performs assessment on claims in batch.
	 * 
	 * @param claims
	 * @param runParms
	 * @param channelMap
	 * @param results
	 * @return List<AssessmentResult>
	 * @throws Exception
	 */
	private List<AssessmentResult> performAssessment(List<Claim> claims,
			AnalysisRunParameters runParms, Map<Long, String> channelMap,
			List<AssessmentResult> results) throws Exception {

		// Adds to the caller's results list and returns that same object, so the extract methods'
		// assessments lists receive every result.
		String methodName = "performAssessment";

		try {
			// iterate over the invoices

			logger.trace(this, methodName, "claims size " + claims.size());

			AssessmentResult assessment_result = null;

			Iterator<Claim> clIterator = claims.iterator();
			// Counting starts at 1 and the check below runs before a claim is handled. So limit 3
			// handles claims 1 to 3 and returns on the 4th, leaving progress at claim 3's
			// transaction id.
			int transCounter = 1;

			while (clIterator.hasNext()) {
				Claim claim = clIterator.next();
				
				
				if ((transLimit != 0) && (transCounter > transLimit))
				{
					return results;
				}
				
				
				assessment_result = null;
				// Channel ids that are unmapped or unknown come back as OHI.
				ChannelType channelType = this.getChannelType(claim, channelMap);

				logger.info(methodName
						+ " ==> Processing Claim: Tx ID: " + claim.getTransaction_id()
								+ " Claim ID: " + claim.getClaimID()
								+ " Claim type: " + claim.getClaimType()
								+ " Channel id: " + claim.getChannelID()
								+ " Channel enum: " + channelType);

				// A combined category yields one result per component, in OHI, COPAY, LEGAL order.
				// Each component is assessed as a single type, so its score and in-basket follow
				// that component. Example: OHI_COPAY adds two results for the same transaction.
				switch (channelType) {
				case OHI:
					// handled
					assessment_result = this.assessClaim(claim, runParms,
							channelType);
					results.add(assessment_result);
					break;
				case COPAY:
					// handled
					assessment_result = this.assessClaim(claim, runParms,
							channelType);
					results.add(assessment_result);
					break;
				case LEGAL:
					assessment_result = this.assessClaim(claim, runParms,
							channelType);
					results.add(assessment_result);
					break;
				case OHI_COPAY:
					assessment_result = this.assessClaim(claim, runParms,
							ChannelType.OHI);
					results.add(assessment_result);
					assessment_result = this.assessClaim(claim, runParms,
							ChannelType.COPAY);
					results.add(assessment_result);
					break;
				case OHI_LEGAL:
					assessment_result = this.assessClaim(claim, runParms,
							ChannelType.OHI);
					results.add(assessment_result);
					assessment_result = this.assessClaim(claim, runParms,
							ChannelType.LEGAL);
					results.add(assessment_result);
					break;

				case COPAY_LEGAL:
					assessment_result = this.assessClaim(claim, runParms,
							ChannelType.COPAY);
					results.add(assessment_result);
					assessment_result = this.assessClaim(claim, runParms,
							ChannelType.LEGAL);
					results.add(assessment_result);
					break;
				case OHI_COPAY_LEGAL:
					assessment_result = this.assessClaim(claim, runParms,
							ChannelType.OHI);
					results.add(assessment_result);
					assessment_result = this.assessClaim(claim, runParms,
							ChannelType.COPAY);
					results.add(assessment_result);
					assessment_result = this.assessClaim(claim, runParms,
							ChannelType.LEGAL);
					results.add(assessment_result);
					break;
				// Any other channel adds no result, but progress below still moves past the claim.
				default:
					// ignore by default, may need more categories here!
					break;
				}
				
				// Set only after every result for this claim has been built. If assessClaim
				// throws, progress stays at the previous claim's id, while results already added
				// stay in the list.
				this.claimProgressid = claim.getTransaction_id();
				transCounter = transCounter + 1;

			}

			return results;
			
		} catch (Exception e) {
			logger.exception(this, methodName, e);
			throw e;
		}

	}

	/**
	 * Assesses a claim for the given channel and returns its assessment result.
	 * 
	 * @param claim
	 * @param runParms
	 * @param channelType
	 * @return AssessmentResult
	 * @throws Exception
	 */
	private AssessmentResult assessClaim(Claim claim,
			AnalysisRunParameters runParms, ChannelType channelType)
			throws Exception {

		// Builds one result. Its score and in-basket depend on channelType, its focal reference is
		// the claim's transaction, and its name, description and alertName come from the CPAC name
		// looked up for the claim's station.
		String methodName = "assessClaim";

		AssessmentResult assessment_result = new AssessmentResult();
		Set<ObjectRef> relatedBOs = null;

		logger.info(methodName
				+ " ==> Processing Claim instance : Tx ID: " + claim.getTransaction_id()
						+ " Claim ID: " + claim.getClaimID() + " Claim type: "
						+ claim.getClaimType() + " Channel id: "
						+ claim.getChannelID() + " Channel enum: "
						+ channelType + " Claim Key: " + claim.getSysKey());

	
		try {
			assessment_result.setScore(this.getScore(claim, channelType));
			assessment_result.setContext(runParms.getContext());

			// The focal object is the claim's own transaction id, the same id used for its
			// claim-line and OHI-account lookups.
			long transactionID = getRefObjectID(claim);
			assessment_result.setFocalObjectRef(new ObjectRef(transactionID,
					ObjectType.TRANSACTION));
			// Always "ohi", whatever the channel; see getValue.
			assessment_result.setValue(this.getValue(claim));

			ResultDetails result_details = new ResultDetails();
			assessment_result.setResultDetails(result_details);
			
		
			CFFactDataService dataSvc = CFFactDataService.singleton();
			// Looked up once per result, so a claim in a combined channel causes one lookup per
			// component.
			String cpacName = dataSvc.getCpacName(claim.getStationID());
			
			assessment_result.setName(this.getName(claim,cpacName));
			assessment_result.setDescription(this.getDescription(claim,cpacName));

			ResultProperty an = new ResultProperty();
			an.setPropertyType("alertName");
			an.setPropertyValue(cpacName);
			result_details.getResultProperties().add(an);
			
			ResultProperty sk = new ResultProperty();
			sk.setPropertyType("systemKey");
			sk.setPropertyValue(this.getSystemKey(claim));
			result_details.getResultProperties().add(sk);

			ResultProperty st = new ResultProperty();
			st.setPropertyType("createState");
			st.setPropertyValue(this.getState(claim));
			result_details.getResultProperties().add(st);

			// The same in-basket name is stored under two property types, this one and
			// createBasket below.
			ResultProperty ccrsib = new ResultProperty();
			ccrsib.setPropertyType("cf.caseprop.inbasket");
			ccrsib.setPropertyValue(this.getInBasket(claim, channelType, cpacName));
			result_details.getResultProperties().add(ccrsib);

			ResultProperty ib = new ResultProperty();
			ib.setPropertyType("createBasket");
			ib.setPropertyValue(this.getInBasket(claim, channelType,cpacName));
			result_details.getResultProperties().add(ib);
		
			
			ResultProperty cid = new ResultProperty();
			cid.setPropertyType("cf.caseprop.claim_id");
			// The display form of the claim id, with the "<>" suffix removed; the full id follows
			// as claim_extended_id.
			cid.setPropertyValue(this.getDisplayID(claim));
			result_details.getResultProperties().add(cid);
			
			ResultProperty ceid = new ResultProperty();
			ceid.setPropertyType("cf.caseprop.claim_extended_id");
			ceid.setPropertyValue(claim.getClaimID());
			result_details.getResultProperties().add(ceid);
	
			
			//Check that claim has a value before adding attributes
			if (claim.getBillType() != null)
				if (!claim.getBillType().isEmpty())
				{
					ResultProperty bt = new ResultProperty();
					bt.setPropertyType("cf.caseprop.bill_type");
					bt.setPropertyValue(claim.getBillType());
					result_details.getResultProperties().add(bt);
				}
			
			if (claim.getClaimType() != null)
				if (!claim.getClaimType().isEmpty())
				{
					ResultProperty ct = new ResultProperty();
					ct.setPropertyType("cf.caseprop.claim_type");
					ct.setPropertyValue(claim.getClaimType());
					result_details.getResultProperties().add(ct);
				}
			
			if (claim.getMedCtr() != null)
				if (!claim.getMedCtr().isEmpty())
				{
					ResultProperty mcid = new ResultProperty();
					mcid.setPropertyType("cf.caseprop.medical_ctr_id");
					mcid.setPropertyValue(claim.getMedCtr());
					result_details.getResultProperties().add(mcid);
				}
			
			if (claim.getvName() != null)
				if (!claim.getvName().isEmpty())
				{
					ResultProperty vn = new ResultProperty();
					vn.setPropertyType("cf.caseprop.patient_name");
					vn.setPropertyValue(claim.getvName());
					result_details.getResultProperties().add(vn);
				}
			
			if (claim.getvICN() != null)
				if (!claim.getvICN().isEmpty())
				{
					ResultProperty vicn = new ResultProperty();
					vicn.setPropertyType("cf.caseprop.patient_icn");
					vicn.setPropertyValue(claim.getvICN());
					result_details.getResultProperties().add(vicn);
				}
			
			if (claim.getDateOfService() != null)
				if (!claim.getDateOfService().isEmpty())
				{
					ResultProperty dos = new ResultProperty();
					dos.setPropertyType("cf.caseprop.service_dt");
					dos.setPropertyValue(claim.getDateOfService());
					result_details.getResultProperties().add(dos);
				}
			
			if (claim.getvSSN() != null)
				if (!claim.getvSSN().isEmpty())
				{
					ResultProperty vssn = new ResultProperty();
					vssn.setPropertyType("cf.caseprop.patient_ssn");
					vssn.setPropertyValue(claim.getvSSN());
					result_details.getResultProperties().add(vssn);
				}
			
			if (claim.getBillingProvider() != null)
				if (!claim.getBillingProvider().isEmpty())
				{
					ResultProperty bpr = new ResultProperty();
					bpr.setPropertyType("cf.caseprop.bill_provider_nm");
					bpr.setPropertyValue(claim.getBillingProvider());
					result_details.getResultProperties().add(bpr);
				}
			
			if (claim.getAttendingProvider() != null)
				if (!claim.getAttendingProvider().isEmpty())
				{
					ResultProperty ap = new ResultProperty();
					ap.setPropertyType("cf.caseprop.attend_provider_nm");
					ap.setPropertyValue(claim.getAttendingProvider());
					result_details.getResultProperties().add(ap);
				}
			
			if (claim.getRenderingProvider() != null)
				if (!claim.getRenderingProvider().isEmpty())
				{
					ResultProperty rp = new ResultProperty();
					rp.setPropertyType("cf.caseprop.rend_provider_nm");
					rp.setPropertyValue(claim.getRenderingProvider());
					result_details.getResultProperties().add(rp);
				}
			
			if (claim.getReferralNumber() != null)
				if (!claim.getReferralNumber().isEmpty())
				{
					ResultProperty rn = new ResultProperty();
					rn.setPropertyType("cf.caseprop.ref_num");
					rn.setPropertyValue(claim.getReferralNumber());
					result_details.getResultProperties().add(rn);
				}
			
			if (claim.getPreAuthorization() != null)
				if (!claim.getPreAuthorization().isEmpty())
				{
					ResultProperty pn = new ResultProperty();
					pn.setPropertyType("cf.caseprop.pre_auth_num");
					pn.setPropertyValue(claim.getPreAuthorization());
					result_details.getResultProperties().add(pn);
				}
			
			// Always non-null when called from performAssessment, which passes either its switch
			// value or a ChannelType constant.
			if (channelType != null)
			{
				ResultProperty cat = new ResultProperty();
				cat.setPropertyType("cf.caseprop.case_category");
				cat.setPropertyValue(channelType.toString());
				result_details.getResultProperties().add(cat);
			}
			
			if (claim.getPriorityGroup() != null)
				if (!claim.getPriorityGroup().isEmpty())
				{
					ResultProperty pg = new ResultProperty();
					pg.setPropertyType("cf.caseprop.priority_group");
					pg.setPropertyValue(claim.getPriorityGroup());
					result_details.getResultProperties().add(pg);
				}
			
			// Adds event, account and claim-line references. A SQLException from those lookups
			// propagates out through the catch below.
			relatedBOs = this.getBusinessObjects(claim, transactionID);
			result_details.getObjectRefs().addAll(relatedBOs);

			return assessment_result;

		} catch (Exception e) {
			// Logs the claim and channel ids, then rethrows, so performAssessment and the calling
			// extract method stop the batch.
			logger.exception(this, methodName,
					"Claim assessment failed for claim: " + claim.getClaimID() + " ch id="
							+ claim.getChannelID() + e.getMessage());
			throw e;
		}
	}

	/**
	 * map score depending on channel type applied to claim
	 * 
	 * @param claim
	 * @param channelType
	 * @return Score
	 */
	private BigDecimal getScore(Claim claim, ChannelType channelType) {

		String methodName = "getScore";

		// The default is the OHI score. Only OHI, COPAY and LEGAL have their own constants, and
		// performAssessment passes only these three.
		BigDecimal score = BigDecimal.valueOf(Constants.SCORE_OHI);

		// if categories need to be ordered use this
		switch (channelType) {
		case OHI:
			score = BigDecimal.valueOf(Constants.SCORE_OHI);
			break;
		case COPAY:
			score = BigDecimal.valueOf(Constants.SCORE_COPAY);
			break;
		case LEGAL:
			score = BigDecimal.valueOf(Constants.SCORE_LEGAL);
			break;
		default:
			// ignore by default
			score = BigDecimal.valueOf(Constants.SCORE_OHI);
			break;
		}

		logger.trace(this, methodName, "claim type "
				+ claim.getClaimType() + " channel id: "
				+ claim.getChannelID() + " channel enum: " + channelType
				+ " score " + score);

		return score;
	}

	/**
	 * The channel relates to the nature of the claim, i.e. Whether it's OHI
	 * (As an example), Copay or Litigation.
	 * 
	 * @param claim
	 * @param channelMap
	 * @return ChannelType
	 */
	private ChannelType getChannelType(Claim claim,
			Map<Long, String> channelMap) {

		String methodName = "getChannelType";

		// defaults to this type
		ChannelType channelType = ChannelType.OHI;

		// usual channel types are OHI, Copay and Litigation
		// Claim cat mapped to one or more scenarios
		// r_code channel 1=other health
		// other channel 1=other health

		// note Channel = Category
		// Categories could be any one or more of OHI, Copay or Legal. Set in
		// channelType.
		String claimCategory = null;
		
		try {
			// A missing id gives a null category and a NullPointerException; a name outside
			// ChannelType gives IllegalArgumentException. Both are logged, and the OHI default is
			// returned. Upper-casing lets a stored "copay" map to COPAY.
			claimCategory = channelMap.get(claim.getChannelID());
			channelType = ChannelType.valueOf(claimCategory.toUpperCase());
		} catch (Exception e) {
			logger.exception(this, methodName,
					"Channel Type could not be mapped to known values: id="
							+ claim.getClaimID() + " ch id=" + claim.getChannelID()
							+ " value=" + claimCategory + " because: "
							+ e.getMessage());
		}

		return channelType;
	}

	/**
	 * Specific system key crossing environments i.e. development to production.
	 * 
	 * @param claim
	 * @return String
	 */
	private String getSystemKey(Claim claim) {

		String methodName = "getSystemKey";
		logger.trace(this, methodName, "sys key " + claim.getSysKey());
		return claim.getSysKey();
	}

	/**
	 * Retrieve In basket name for the channel type, suffixed with the CPAC name
	 * when present.
	 * 
	 * @param claim
	 * @param channelType
	 * @param cpacName
	 * @return String
	 */
	private String getInBasket(Claim claim, ChannelType channelType, String cpacName) {

		String methodName = "getInBasket";
		String claimType = claim.getClaimType();
		String inbasket = "tpfrt";

		// Combined types fall to the default OHI basket, although performAssessment passes only
		// single types.
		switch (channelType) {
		case OHI:
			inbasket = "tpfrt";
			break;
		case COPAY:
			inbasket = "fpfrt";
			break;
		case LEGAL:
			inbasket = "legalfrt";
			break;
		default:
			// ignore by default
			inbasket = "tpfrt";
			break;
		}
		
		// Example: COPAY with a CPAC name of "X" gives "fpfrt_X". With a null or empty name, the
		// bare "fpfrt" is returned and a severe message is logged.
		if ((cpacName != null) && !cpacName.isEmpty())
		{
			inbasket = inbasket + "_" + cpacName;
		}
		else
		{
			logger.severe("CPAC name is null for claim id: " + claim.getClaimID() + " IB will " + inbasket);
		}
		

		logger.trace(this, methodName, "claim type " + claimType
				+ " channel=" + channelType + " ib=" + inbasket);

		
		return inbasket;
	}

	/**
	 * Retrieve Claim state.
	 * 
	 * @param claim
	 * @return String
	 */
	private String getState(Claim claim) {

		String methodName = "getState";

		// This value must match the configuration for the in basket
		String claimState = "frt_review";

		return claimState;
	}

	/**
	 * Retrieve claim value; always 'ohi'.
	 * 
	 * @param claim
	 * @return String
	 */
	private String getValue(Claim claim) {

		String methodName = "getValue";

		// This value must match the configuration for the in basket
		String value = "ohi";

		String claimType = claim.getClaimType();

		logger.trace(this, methodName, "claim type " + claimType + " "
				+ value);

		return value;
	}

	/**
	 * Retrieve 'name' of claim, which is the CPAC name when present.
	 * 
	 * @param claim
	 * @param cpacName
	 * @return String
	 */
	private String getName(Claim claim, String cpacName) {

		String methodName = "getName";

		String name = null;

		// Returns null when the CPAC name is null or empty. getDescription then builds "CCRS Claim
		// for null".
		if ((cpacName != null) && !cpacName.isEmpty())
		{
			name =  cpacName;
		}
		else
		{
			logger.severe("getName: CPAC name is null for claim id: " + claim.getClaimID());
		}

		logger.trace(this, methodName, "medctr: " + claim.getMedCtr()  + " Name: " + name);

		return name;
	}

	/**
	 * Retrieve external claim id, not the same as unique claim id.
	 * 
	 * @param claim
	 * @return String
	 */
	private String getDisplayID(Claim claim) {
		
		//Claim id here is expected in the following format : 12345<>1
		//In situations where there are two claims, within the same transaction
		//they therefore have a different <>
		
		String methodName = "getDisplayID";

		
		
		String displayid = claim.getClaimID();
		// A "<>" cuts the id only when at least one character precedes it: "12345<>1" gives
		// "12345", while an id that starts with "<>" or has none is returned whole. A null claim
		// id throws NullPointerException here.
		int index = displayid.indexOf("<>");
		
		if (index > 0)
		{
			displayid =  claim.getClaimID().substring(0,index);
		}
		
		logger.trace(this, methodName, "Claim id " + claim.getClaimID() + " display id: " + displayid);

		return displayid;
	}

	
	/**
	 * Retrieve description of claim.
	 * 
	 * @param claim
	 * @param cpacName
	 * @return String
	 */
	private String getDescription(Claim claim, String cpacName) {

		String methodName = "getDescription";

		// Calls getName a second time, so a missing CPAC name is logged again for the same result.
		String folio_description_details = "CCRS Claim for " + getName(claim, cpacName);

		return folio_description_details;
	}

	
	/**
	 * Retrieve transaction id of the claim.
	 * @param claim
	 * @return long
	 */
	private long getRefObjectID(Claim claim) {

		String methodName = "getRefObjectID";

		long objIDL = claim.getTransaction_id();

		logger.trace(this, methodName, "claim transaction id: "
				+ objIDL);

		return objIDL;
	}

	
	/**
	 * Retrieve related claim objects: OHI accounts, claim lines and relevant IDs e.g. preauth, referral etc
	 * @param claim
	 * @param transactionID
	 * @return Set<ObjectRef>
	 * @throws Exception
	 */
	private Set<ObjectRef> getBusinessObjects(Claim claim, long transactionID)
			throws Exception {

		String methodName = "getBusinessObjects";

		Set<ObjectRef> relatedBOs = null;

		try {

			relatedBOs = new HashSet<ObjectRef>();

			// A zero id marks an absent preauthorization, referral or eligibility; each one
			// present is added as an EVENT reference.
			if (claim.getPreauthID() != 0L) {
				relatedBOs.add(new ObjectRef(claim.getPreauthID(),
						ObjectType.EVENT));
			}

			if (claim.getReferralID() != 0L) {
				relatedBOs.add(new ObjectRef(claim.getReferralID(),
						ObjectType.EVENT));
			}

			if (claim.getEligibilityID() != 0L) {
				relatedBOs.add(new ObjectRef(claim.getEligibilityID(),
						ObjectType.EVENT));
			}

			// Account ids linked to the transaction under the "other health insurance" label. A
			// null or empty list adds nothing, and zero ids within the list are skipped.
			List<Long> ohiids = this.cffactsvc
					.getTransactionOHIAccountReference(transactionID,
							"other health insurance");
			
			if (ohiids == null) {
				logger.trace(this, methodName,
						"No OHI accounts found for " + transactionID);
			} else {
				logger.trace(this, methodName,
						"Number of OHI accounts: " + ohiids.size() + ":"
								+ ohiids.isEmpty());
				if (!ohiids.isEmpty()) {
					Iterator<Long> iter = ohiids.iterator();
					while (iter.hasNext()) {
						long accountId = iter.next();
						logger.trace(this, methodName, "OHI account: "
								+ accountId);
						if (accountId != 0L)
							relatedBOs.add(new ObjectRef(accountId,
									ObjectType.ACCOUNT));
					}
				}
			}

			// Claim lines are referenced as TRANSACTION objects, the same type as the focal claim
			// reference. Zero line ids are skipped.
			List<Long> claimLines = this.cffactsvc.getClaimLinesID(transactionID);
			if (claimLines == null) {
				logger.trace(this, methodName,
						"No claim lines found for " + transactionID);
			} else {
				logger.trace(this, methodName,
						"Number of claim lines: " + claimLines.size() + ":"
								+ claimLines.isEmpty());
				if (!claimLines.isEmpty()) {
					Iterator<Long> iter = claimLines.iterator();
					while (iter.hasNext()) {
						long lineId = iter.next();
						logger.trace(this, methodName, "Line: " + lineId);
						if (lineId != 0L)
							relatedBOs.add(new ObjectRef(lineId,
									ObjectType.TRANSACTION));
					}
				}
			}

		} catch (SQLException e) {
			// Only SQLException is caught here, logged and rethrown; other exceptions pass up
			// without being logged in this method.
			logger.exception(this, methodName, e);
			throw e;
		}

		return relatedBOs;
	}

}
