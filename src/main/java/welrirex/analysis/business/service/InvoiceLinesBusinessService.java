/*
 * Turns claim lines recorded since the last analysis run into assessment results, in batches, and
 * keeps a run control record so that a later call resumes where an earlier one stopped. The
 * initial extract parses the last run time, fetches the claim lines since then and stores a record
 * spanning the first to the last transaction id. It then assesses up to the configured transaction
 * limit. Each next extract reads the PENDING record, fetches lines using its saved progress and
 * end ids, and assesses the next batch. Both extracts share the limit and the progress, start and
 * end ids with performAssessment through instance fields. Each marks the record COMPLETE and
 * returns false once progress reaches the end id, otherwise PENDING and true.
 */
package welrirex.analysis.business.service;

import welrirex.analysis.data.object.AnalysisFlowRunControlState;
import welrirex.analysis.data.object.ClaimLine;
import welrirex.analysis.data.service.AFDataService;
import welrirex.analysis.data.service.CFFactDataService;
import welrirex.common.logger.WELRIREX_Logger;
import welrirex.common.logger.LoggerInterface;
import welrirex.common.properites.CCRSProperties;
import welrirex.common.types.AnalysisFlowState;
import welrirex.common.types.AnalysisFlowType;

import com.ibm.fci.ObjectType;
import com.ibm.fci.analysis.message.AnalysisRunParameters;
import com.ibm.fci.analysis.message.AssessmentResult;
import com.ibm.fci.analysis.message.ResultDetails;
import com.ibm.fci.analysis.message.ResultProperty;
import com.ibm.fci.dao.common.pojo.ObjectRef;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class InvoiceLinesBusinessService implements InvoiceLinesBusinessServiceInterface{
	
	private static final LoggerInterface logger = WELRIREX_Logger.singleton();
	private CFFactDataService cffactsvc = CFFactDataService.singleton();
	private AFDataService afDataSvc     = AFDataService.singleton();
	/**
	 * Maximum claim lines assessed per call, re-read from ccrs.af.max.transactions on every
	 * extract. Zero means no limit, and a value that fails to parse leaves it at zero. A negative
	 * value makes performAssessment return before building the first result.
	 */
	private int transLimit        = 0;
	/**
	 * Transaction id of the last claim line assessed. performAssessment advances it line by line,
	 * and both extracts compare it with claimlinesLastid to choose COMPLETE or PENDING.
	 */
	private long claimlineProgressid = 0;
	/**
	 * End of the run window: the last fetched line's id on the initial call, and the record's
	 * stored end id on later calls.
	 */
	private long claimlinesLastid = 0;
	/**
	 * Count of lines fetched by the initial call, stored as the record's total count; only the
	 * initial extract sets it.
	 */
	private int claimlinesSize = 0;
	/**
	 * Start of the window: the first fetched line's id initially, and the stored progress id on
	 * later calls.
	 */
	private long claimlinesStartid = 0;

	public InvoiceLinesBusinessService() {
	}
	
	/**
	 * Reads the claim lines since the last run time, records the initial run
	 * control state and performs the assessment on them. The AssessmentResult
	 * objects are populated with the resultDetails property and the associated
	 * resultProperties and objectRefs.
	 * @param runParms
	 * @param assessments
	 * @return true if further claim lines remain to be processed
	 * @throws Exception
	 */
	@Override
	public boolean extractInitialInvoicelinesSet(AnalysisRunParameters runParms, List<AssessmentResult> assessments)throws Exception {
		final String methodName = "extractInitialInvoicelinesSet";
		boolean afcontinue = false;
		
		try {
			logger.traceEntry(this, "extractInitialInvoicelinesSet");
			logger.info("extractInitialInvoicelinesSet ==> Run parms Flow ID: " + runParms.getAnalysisFlowID() + " Run id: "+ runParms.getAnalysisRunID() + " Conext:" + runParms.getContext()
			 + " Pattern: " +runParms.getInteractionPattern() + " Last Time: " + runParms.getLastRunTimeStamp());
		
			/*
			 * Create time stamp 
			 */
			String lasttime = runParms.getLastRunTimeStamp();
		
			int msIndex = lasttime.indexOf(".");
			Date date = null;
			Calendar cal = Calendar.getInstance();
			// Timestamps with a fraction part, such as ss.SSS, need the millisecond pattern, with
			// the offset (XXX) when one follows. Without a '.', the plain seconds pattern is used.
			if (msIndex > 0){
				// Only the text from the '.' onward is tested, so the hyphens of the date part
				// never count as an offset sign. A suffix such as .123Z or .123+01:00 picks the
				// XXX pattern; a bare .123 does not.
				date=new SimpleDateFormat(lasttime.substring(msIndex).matches(".*[+Z-].*") ? "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" : "yyyy-MM-dd'T'HH:mm:ss.SSS").parse(lasttime);  						
			} else {
				// This pattern has no zone field, so the time is read in the default time zone. A
				// string that starts with '.' also lands here, because msIndex must be above zero.
				date=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(lasttime);  						
			}
			cal.setTime(date);
			Timestamp ts = null;
			CCRSProperties props = CCRSProperties.singleton();
			Boolean modifyRuntime = false;
			int calModifier = 0;
			// Optional whole number of days added to the parsed time; -2, for example, moves the
			// cut-off two days earlier. A value that is not a whole number is logged and counts as
			// zero, since calModifier keeps its initial 0.
			String dateModifier = props.getProperty("ccrs.af.lastruntime.modifier");
			if (dateModifier != null) {
				try {
					calModifier = Integer.valueOf(dateModifier);
					if (calModifier != 0) {
						modifyRuntime = true;
					}
				}catch (Exception e) {
					logger.exception(this, methodName, e);
				}
			} 
			// Both branches build the same Timestamp from cal; the modifier only changes cal
			// beforehand and adds trace output.
			if (modifyRuntime){
				logger.trace(this, methodName," Properties ccrs.af.lastruntime.modifier: " + dateModifier);
				cal.add(Calendar.DATE, calModifier);
				
				ts = new Timestamp(cal.getTimeInMillis());
				logger.trace(this, methodName,": modified claim time retrieved to : " + cal.getTime());
			} else {
				ts = new Timestamp(cal.getTimeInMillis());
			}

			String maxTrans = props.getProperty("ccrs.af.max.transactions");
			// Reset before parsing, so a missing or bad property means no limit rather than the
			// limit of an earlier call.
			transLimit = 0;
			if (maxTrans != null) {
				try {
					transLimit = Integer.parseInt(maxTrans);
					logger.trace(this, methodName,"Properties ccrs.af.max.transactions: " + transLimit);
				}catch (Exception e) {
					logger.exception(this, methodName, e);
				}
				
			} 
			
			// The id bounds and the limit passed here are all zero. transLimit is applied
			// afterwards in performAssessment, so the fetched list can be longer than the number
			// of lines assessed.
			List<ClaimLine> claimlines = cffactsvc.getClaimlinesSinceLastTime(runParms.getContext(),ts,
					0,0,0);
			// With no claim lines there is nothing to do. Otherwise the first and last lines'
			// transaction ids become the start and end of the run window.
			if (claimlines.isEmpty()) {
				// Returns false without creating any run control record.
				return afcontinue;
			}
			claimlinesSize = claimlines.size();
			claimlinesLastid = claimlines.get(claimlinesSize-1).getTransaction_id();
			claimlinesStartid = claimlines.get(0).getTransaction_id();
			// Progress begins at the start id. If performAssessment builds no result, progress
			// stays there.
			claimlineProgressid = claimlinesStartid;
			AnalysisFlowRunControlState runState = new AnalysisFlowRunControlState();
			runState.setAfAnalysisRunID(runParms.getAnalysisRunID());
			// INITIAL is only the state of the newly created record; the update after the
			// assessment replaces it with COMPLETE or PENDING.
			runState.setRunControlState(AnalysisFlowState.INITIAL);
			runState.setRunControlTxnIDStart(claimlinesStartid);
			runState.setRunControlTxnIDEnd(claimlinesLastid);
			runState.setRunControlTxnIDProgress(claimlineProgressid);
			runState.setRunControlTxnTotalCount(claimlinesSize);
			runState.setRunControlType(AnalysisFlowType.CLAIMLINE);
			// One-based position of CLAIMLINE among the AnalysisFlowType constants.
			runState.setRunControlTypeID(AnalysisFlowType.CLAIMLINE.ordinal()+1);
			int rc =afDataSvc.createAnalysisFlowState(runState);
			logger.info("extractInitialInvoicelinesSet ==> Claimlines run state size (before) =" + claimlinesSize + " progressid=" + claimlineProgressid
					+ " startid=" + claimlinesStartid + " lastid=" + claimlinesLastid);

			
			// performAssessment appends to the list it is given and returns that same list, so the
			// caller's list receives the results.
			assessments = performAssessment(claimlines,runParms, assessments);
			 // Example: five lines with ids 10 to 14 and a limit of 3 give progress 12, which is
			 // not 14, so the record goes PENDING and true is returned. With limit 0 all five are
			 // assessed, progress is 14 and the record is COMPLETE.
			 if (claimlineProgressid == claimlinesLastid) {
				 runState.setRunControlState(AnalysisFlowState.COMPLETE); 
					afcontinue = false;
								 
			 } else {
				 runState.setRunControlState(AnalysisFlowState.PENDING);
				afcontinue = true;
					 
			
			 }
			 // The progress reached by this batch is stored, so the next extract starts from it.
			 runState.setRunControlTxnIDProgress(claimlineProgressid);
			 rc =afDataSvc.updateAnalysisFlowState(runState);
				logger.info("extractInitialInvoicelinesSet ==> Claimlines run state size (after) =" + claimlinesSize + " progressid=" + claimlineProgressid
						+ " startid=" + claimlinesStartid + " lastid=" + claimlinesLastid + " runState id "+ runState.getRunControlID() + " update rc " + rc + "contnue= "+afcontinue);				
			
			logger.traceExit(this, methodName);

		} catch (ParseException e) {
			logger.exception(this, methodName, e);
			throw e;
		} catch (Exception e) {
			logger.exception(this, methodName, e);
			throw e;
		}
		return afcontinue;		
	}
	
	/**
	 * Resumes the batch held by the PENDING claim line record. Returns false when no such record
	 * exists or the end id is reached, and true while lines remain. On any exception the record is
	 * set back to PENDING and the exception is rethrown.
	 */
	@Override
	public boolean extractNextInvoicelineSet(AnalysisRunParameters runParms, List<AssessmentResult> assessments)throws Exception {	
		final String methodName = "extractNextInvoicelineSet";
		int assessmentSize = 0;
		AnalysisFlowRunControlState runControlState = null;
		logger.traceEntry(this, methodName);
		boolean afcontinue = false;

		try {
			CCRSProperties props = CCRSProperties.singleton();

		// Get the pending run control record
			runControlState = afDataSvc.readAnalysisFlowState(AnalysisFlowType.CLAIMLINE,AnalysisFlowState.PENDING);
			// No pending work: returns false without touching any record.
			if (runControlState == null) {
				return afcontinue;
			}	
			// Stored as INPROGRESS while this batch runs. It leaves that state at the end of the
			// method as COMPLETE or PENDING, or as PENDING through the catch block.
			runControlState.setRunControlState(AnalysisFlowState.INPROGRESS);
			afDataSvc.updateAnalysisFlowState(runControlState);
			
			// Same pattern choice and day shift as the initial extract.
			Timestamp ts = calculateLastRuntime(runParms);
			claimlinesStartid = runControlState.getRunControlTxnIDProgress();
			// The stored progress id is the transaction id of the last line assessed by the
			// previous call, so both start and progress resume from it.
			claimlineProgressid = runControlState.getRunControlTxnIDProgress();
			claimlinesLastid = runControlState.getRunControlTxnIDEnd();
			
			String maxTrans = props.getProperty("ccrs.af.max.transactions");
			transLimit = 0;
			if (maxTrans != null) {
				try {
					// The limit is both passed to the fetch below and enforced again in
					// performAssessment.
					transLimit = Integer.parseInt(maxTrans);
					logger.trace(this, methodName,"Properties ccrs.af.max.transactions: " + transLimit);
				}catch (Exception e) {
					logger.exception(this, methodName, e);
				}
				
			} 
			// get the next set of claim lines
			List<ClaimLine> claimlines = cffactsvc.getClaimlinesSinceLastTime(runParms.getContext(),ts,
					claimlineProgressid,claimlinesLastid,transLimit);


			assessments = performAssessment(claimlines,runParms, assessments);
			// Counts the whole list, entries placed there before this call included; it is used
			// only in the log line.
			assessmentSize = assessments.size();

			// If the fetch returns no lines, claimlineProgressid keeps the stored value. The
			// outcome then depends only on whether it already equals the end id.
			if (claimlineProgressid == claimlinesLastid) {
				 runControlState.setRunControlState(AnalysisFlowState.COMPLETE); 
				 afcontinue = false;
							 
			} else {
			 runControlState.setRunControlState(AnalysisFlowState.PENDING);
				 afcontinue = true;
				 
		
			}
			
			// update run state
			runControlState.setRunControlTxnIDProgress(claimlineProgressid);
			afDataSvc.updateAnalysisFlowState(runControlState);
			 
			logger.info("extractNextInvoicelineSet ==> Claimlines next assessment exit size=" + assessmentSize + " state="+ runControlState.getRunControlState()
					+ " progress tx id=" + claimlineProgressid +  " end tx id=" + claimlinesLastid + "contnue= "+afcontinue);
			logger.traceExit(this, methodName);
		} catch (Exception e) {
			logger.exception(this, methodName, e);
			// Back to PENDING with the saved progress, so that a later run resumes this batch.
			if (runControlState != null) {
				runControlState.setRunControlState(AnalysisFlowState.PENDING);
				afDataSvc.updateAnalysisFlowState(runControlState);
			}
			throw e;
		}
		return afcontinue;
	}

	/**
	 * Parses runParms' last run time with the same pattern rules and day shift as the initial
	 * extract and returns it as a Timestamp. A malformed modifier is only logged, while a
	 * ParseException is rethrown. A null last run time fails at indexOf with a
	 * NullPointerException.
	 */
	private Timestamp calculateLastRuntime(AnalysisRunParameters runParms) throws Exception {
		final String methodName = "calculateLastRuntime";
		try {
			String lasttime = runParms.getLastRunTimeStamp();
		
			Date date = null;
			logger.trace(this, methodName,"extractInvoices: processing claims retrieved since: " + lasttime);

			int msIndex = lasttime.indexOf(".");
			Calendar cal = Calendar.getInstance();
			if (msIndex > 0){
				date=new SimpleDateFormat(lasttime.substring(msIndex).matches(".*[+Z-].*") ? "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" : "yyyy-MM-dd'T'HH:mm:ss.SSS").parse(lasttime);
				
			} else {
				date=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(lasttime);
				
			}
			cal.setTime(date);
			Timestamp ts = null;
			CCRSProperties props = CCRSProperties.singleton();
			Boolean modifyRuntime = false;
			int calModifier = 0;
			String dateModifier = props.getProperty("ccrs.af.lastruntime.modifier");
			if (dateModifier != null) {
				try {
					calModifier = Integer.valueOf(dateModifier);
					if (calModifier != 0) {
						modifyRuntime = true;
					}
				}catch (Exception e) {
					logger.exception(this, methodName, e);
				}
			} 
			if (modifyRuntime){
				logger.trace(this, methodName,"Properties ccrs.af.lastruntime.modifier: " + dateModifier);
				// Calendar.add on DATE rolls over month and year boundaries as needed.
				cal.add(Calendar.DATE, calModifier);
				
				ts = new Timestamp(cal.getTimeInMillis());
				logger.trace(this, methodName,"extractInvoices: modified claim time retrieved to : " + cal.getTime());
			} else {
				ts = new Timestamp(cal.getTimeInMillis());
			}

			return ts;
		} catch (ParseException e) {
			
			throw e;
		}		
	}
	
	/**
	 * Maps the list of claim lines to AssessmentResult objects, up to the
	 * configured transaction limit.
	 * 
	 * @param claimlines
	 * @throws Exception
	 */
	private List<AssessmentResult> performAssessment(List<ClaimLine> claimlines, AnalysisRunParameters runParms, List<AssessmentResult> results)throws Exception {
		final String methodName = "performAssessment";
		
		try {
			logger.trace(this, methodName,"claims size " + claimlines.size());
			Iterator<ClaimLine> clIterator = claimlines.iterator();
			Set<ObjectRef> relatedBOs = null;
			long claimTransactionID = 0;
			CFFactDataService dataSvc = CFFactDataService.singleton();
			// The counter is checked before a line is built. With a limit of 3, lines one to three
			// are built, and the fourth sees 4 > 3 and returns.
			int transCounter = 1;
			while (clIterator.hasNext()){
				ClaimLine claimline = clIterator.next();
				if (transLimit != 0) {
					if (transCounter > transLimit)
					return results;
				}
				
				logger.trace(this, methodName,"==> Processing Claimline  Tx ID: " + claimline.getTransaction_id() + " Claimline ID "
						+ claimline.getClaimID() + " Claim type " + claimline.getClaimType() + "System key: " + claimline.getSysKey());
				
	
				AssessmentResult assessment_result = new AssessmentResult();
				String claimlineCPACName = null;
				assessment_result.setContext("revenueops_cl");
				assessment_result.setScore(getScore(claimline));
				// The focal id comes from the last segment of the system key, not from
				// getTransaction_id(). The same id is used for the CPAC name lookup below.
				claimTransactionID = getRefObjectID(claimline);
				assessment_result.setFocalObjectRef(new ObjectRef(claimTransactionID, ObjectType.TRANSACTION));		
	
				assessment_result.setValue(getValue(claimline));
				// The CPAC name may be null or empty. getName, getDescription and getInBasket each
				// handle that case, while alertName below simply takes whatever value is returned.
				claimlineCPACName = dataSvc.getClaimlineCpacName(claimTransactionID);
				assessment_result.setName(getName(claimline,claimlineCPACName));
				assessment_result.setDescription(getDescription(claimline,claimlineCPACName));
	
				ResultDetails result_details = new ResultDetails();
				assessment_result.setResultDetails(result_details);
					
				ResultProperty an = new ResultProperty();
				an.setPropertyType("alertName");
				an.setPropertyValue(claimlineCPACName);
				result_details.getResultProperties().add(an);
				
				ResultProperty st = new ResultProperty();
				st.setPropertyType("createState");
				st.setPropertyValue(getState(claimline));
				result_details.getResultProperties().add(st);
				
				ResultProperty ib = new ResultProperty();
				ib.setPropertyType("createBasket");
				ib.setPropertyValue(getInBasket(claimline,claimlineCPACName));
				result_details.getResultProperties().add(ib);
				
					ResultProperty cs = new ResultProperty();
				cs.setPropertyType("parentKey");
				cs.setPropertyValue(getSystemKey(claimline));
				result_details.getResultProperties().add(cs);
				
				ResultProperty cid = new ResultProperty();
				cid.setPropertyType("cf.caseprop.claim_id");
				cid.setPropertyValue(getDisplayID(claimline));
				result_details.getResultProperties().add(cid);
				
				ResultProperty ceid = new ResultProperty();
				ceid.setPropertyType("cf.caseprop.claim_extended_id");
				ceid.setPropertyValue(claimline.getClaimID());
				result_details.getResultProperties().add(ceid);
			
				ResultProperty clid = new ResultProperty();
				clid.setPropertyType("cf.caseprop.claim_line_id");
				clid.setPropertyValue(getLineDisplayID(claimline));
				result_details.getResultProperties().add(clid);
			
				ResultProperty cleid = new ResultProperty();
				cleid.setPropertyType("cf.caseprop.claim_line_extended_id");
				cleid.setPropertyValue(claimline.getClaimLineID());
				result_details.getResultProperties().add(cleid);
				
				ResultProperty ct = new ResultProperty();
				ct.setPropertyType("cf.caseprop.claim_type");
				ct.setPropertyValue(claimline.getClaimType());
				result_details.getResultProperties().add(ct);
				
				// Each optional property from here on is added only when its source field is
				// non-null and non-empty, so an absent field leaves no property rather than an
				// empty one.
				if (claimline.getMedCtr() != null) {
					if (!claimline.getMedCtr().isEmpty()) {
						ResultProperty mcid = new ResultProperty();
						mcid.setPropertyType("cf.caseprop.medical_ctr_id");
						mcid.setPropertyValue(claimline.getMedCtr());
						result_details.getResultProperties().add(mcid);
					}
				}
				
				if (claimline.getvName() != null) {
					if (!claimline.getvName().isEmpty()){
						ResultProperty vn = new ResultProperty();
						vn.setPropertyType("cf.caseprop.patient_name");
						vn.setPropertyValue(claimline.getvName());
						result_details.getResultProperties().add(vn);
					}
				}
				
				if (claimline.getvICN() != null) {
					if (!claimline.getvICN().isEmpty()){
						ResultProperty vicn = new ResultProperty();
						vicn.setPropertyType("cf.caseprop.patient_icn");
						vicn.setPropertyValue(claimline.getvICN());
						result_details.getResultProperties().add(vicn);
					}
				}
				
				if (claimline.getDateOfService() != null) {
					if (!claimline.getDateOfService().isEmpty()){
						ResultProperty dos = new ResultProperty();
						dos.setPropertyType("cf.caseprop.service_dt");
						dos.setPropertyValue(claimline.getDateOfService());
						result_details.getResultProperties().add(dos);
					}
				}
				
				if (claimline.getBillType() != null) {
					if (!claimline.getBillType().isEmpty()){
						ResultProperty bt = new ResultProperty();
						bt.setPropertyType("cf.caseprop.bill_type");
						bt.setPropertyValue(claimline.getBillType());
						result_details.getResultProperties().add(bt);
					}
				}
				
				if (claimline.getBilledAmount() != null) {
					if (!claimline.getBilledAmount().isEmpty()){
						ResultProperty ba = new ResultProperty();
						ba.setPropertyType("cf.caseprop.charge_amount");
						// Uses the truncated amount, not the raw field.
						ba.setPropertyValue(getBilledAmount(claimline));
						result_details.getResultProperties().add(ba);
					}
				}
				
				if (claimline.getNumberOfUnits() != null) {
					if (!claimline.getNumberOfUnits().isEmpty()){
						ResultProperty nu = new ResultProperty();
						nu.setPropertyType("cf.caseprop.service_units");
						nu.setPropertyValue(claimline.getNumberOfUnits());
						result_details.getResultProperties().add(nu);
					}
				}
				
				if (claimline.getUnitLable() != null) {
					if (!claimline.getUnitLable().isEmpty()){
						ResultProperty ul = new ResultProperty();
						ul.setPropertyType("cf.caseprop.unit_label");
						ul.setPropertyValue(claimline.getUnitLable());
						result_details.getResultProperties().add(ul);
					}
				}
				
				if (claimline.getRenderingProvider() != null) {
					if (!claimline.getRenderingProvider().isEmpty()){
						ResultProperty rp = new ResultProperty();
						rp.setPropertyType("cf.caseprop.rend_provider_nm");
						rp.setPropertyValue(claimline.getRenderingProvider());
						result_details.getResultProperties().add(rp);
					}
				}
			
				if (claimline.getReferralNumber() != null) {
					if (!claimline.getReferralNumber().isEmpty()){
						ResultProperty rn = new ResultProperty();
						rn.setPropertyType("cf.caseprop.ref_num");
						rn.setPropertyValue(claimline.getReferralNumber());
						result_details.getResultProperties().add(rn);
					}
				}
			
				if (claimline.getRevCode() != null) {
					if (!claimline.getRevCode().isEmpty()){
						ResultProperty rc = new ResultProperty();
						rc.setPropertyType("cf.caseprop.revenue_code");
						rc.setPropertyValue(claimline.getRevCode());
						result_details.getResultProperties().add(rc);
					}
				}
			
				if (claimline.getProcedureCode() != null) {
					if (!claimline.getProcedureCode().isEmpty()){
						ResultProperty pc = new ResultProperty();
						pc.setPropertyType("cf.caseprop.proc_code");
						pc.setPropertyValue(claimline.getProcedureCode());
						result_details.getResultProperties().add(pc);
					}
				}
			
				if (claimline.getModifierCodes() != null) {
					if (!claimline.getModifierCodes().isEmpty()){
						ResultProperty mc = new ResultProperty();
						mc.setPropertyType("cf.caseprop.modifier_code");
						mc.setPropertyValue(claimline.getModifierCodes());
						result_details.getResultProperties().add(mc);
					}
				}
			
				if (claimline.getDiagCodes() != null) {
					if (!claimline.getDiagCodes().isEmpty()){
						ResultProperty dc = new ResultProperty();
						dc.setPropertyType("cf.caseprop.diagnosis_code");
						dc.setPropertyValue(claimline.getDiagCodes());
						result_details.getResultProperties().add(dc);
					}
				}
			
				if (claimline.getServideDateTo() != null) {
					if (!claimline.getServideDateTo().isEmpty()){
						ResultProperty sdt = new ResultProperty();
						sdt.setPropertyType("cf.caseprop.service_dt_to");
						sdt.setPropertyValue(claimline.getServideDateTo());
						result_details.getResultProperties().add(sdt);
					}
				}
			

				
				// A new set is built for each line, holding at most the rendering provider
				// reference.
				relatedBOs = getBusinessObjects(claimline);
				
				result_details.getObjectRefs().addAll(relatedBOs);	
		
	
						
				results.add(assessment_result);
				// Set only after the result is in the list, so progress never points past a line
				// that failed.
				claimlineProgressid = claimline.getTransaction_id();
				transCounter++;
				
			}

		} catch (Exception e) {
			logger.exception(this, methodName, e);
			throw e;
		}		
		return results;
	}
	
	private BigDecimal getScore (ClaimLine claimline){
		final String methodName = "getScore";
		// Constant score of 1 for every line; the claim type is only logged.
		BigDecimal score = BigDecimal.valueOf(1L);
		logger.trace(this, methodName,"claim type " + claimline.getClaimType() + " score " + score);
		return score;
	}
	
	
	private String getSystemKey (ClaimLine claimline){
		final String methodName = "getSystemKey";
		logger.trace(this, methodName,"sys key " + claimline.getSysKey());
		return claimline.getSysKey();
	}
	
	/*
	 * @return in-basket name derived from the CPAC name
	 */
	private String getInBasket (ClaimLine claimline, String cpacName){
		final String methodName = "getInBasket";
		String claimType = claimline.getClaimType();
		String inbasket = null;
		if (( cpacName != null) && (!cpacName.isEmpty())){
			inbasket = "claimlines_"+cpacName;
		} else {
			inbasket = "claimlines";
			logger.severe("CPAC name is null for claimline id: " 
					+ claimline.getClaimLineID() + " IB will be "+ inbasket);
		}
		
	
		logger.trace(this, methodName,"claim type " + claimType + " ib " + inbasket);
		return inbasket;
	}
	
	
	/*
	 * @return claim status 
	 */
	private String getState (ClaimLine claimline){
		final String methodName = "getState";
		// Every line gets this same state, whatever its content.
		String claimState = "frt_review";		

		return claimState;
	}
	
	/*
	 * @return value of the assessment result
	 */
	private String getValue (ClaimLine claimline){
		final String methodName = "getValue";
		// Constant value for every line; the claim type is read only for the trace.
		String value = "ohi";
		String claimType = claimline.getClaimType();

	
		logger.trace(this, methodName,"claim type " + claimType + " " + value);
		return value;
	}
	
	/*
	 * @return name of the assessment result, the CPAC name if present
	 */
	private String getName (ClaimLine claimline, String cpacName){
		// Returns the CPAC name, or null when it is missing. getDescription calls this again, so a
		// missing name is logged as severe twice per line.
		final String methodName = "getName";
		String name = null;
		
		if (( cpacName != null) && (!cpacName.isEmpty())){
			name = cpacName;
		} else {
			logger.severe("CPAC name is null for claimline id: " 
					+ claimline.getClaimLineID() + " Name not set");
		}
		logger.trace(this, methodName, "medctr: " + claimline.getMedCtr() + " Name: " + name );
		return name;
	}
	
	/*
	 * @return display id  
	 */
	private String getLineDisplayID (ClaimLine claimline){
		final String methodName = "getLineDisplayID";
		String displayid = claimline.getClaimLineID();
		// Example: L7<>9 gives L7. When "<>" is absent or at position 0, the whole id is kept. A
		// null line id throws a NullPointerException here.
		int index = displayid.indexOf("<>");
		if (index > 0) {
			displayid = claimline.getClaimLineID().substring(0, index);
		} 
		logger.trace(this, methodName,"Claim id " + claimline.getClaimLineID() + " display id: " + displayid);
		return displayid;
	}
	
	/*
	 * @return display id  
	 */
	private String getDisplayID (ClaimLine claimline){
		final String methodName = "getDisplayID";
		String displayid = claimline.getClaimID();
		// Same rule as getLineDisplayID, applied to the claim id: C5<>2 gives C5.
		int index = claimline.getClaimID().indexOf("<>");
		if (index > 0) {
			displayid = claimline.getClaimID().substring(0, index);
		} 
		logger.trace(this, methodName,"Claim id " + claimline.getClaimID() + " display id: " + displayid);
		return displayid;
	}
	
	/**
	 * 
	 * @return description of the assessment result
	 */
	private String getDescription (ClaimLine claimline, String cpacName){
		final String methodName = "getDescription";		
		// Java string concatenation renders a null name as "null", so a line without a CPAC name
		// is described as "CCRS Claim for null".
		String folio_description_details = "CCRS Claim for "+ getName(claimline, cpacName);

		return folio_description_details;
	}
	
	/**
	 * returns the transaction id taken from the last segment of the system key
	 * 
	 */
	private long getRefObjectID(ClaimLine claimline){
		final String methodName = "getRefObjectID";
		String sysKey = claimline.getSysKey();
		char period = '.';
		// Example: A.B.123 yields 123. With no '.', lastIndexOf returns -1, so the whole key is
		// parsed. A non-numeric segment throws NumberFormatException, which aborts the batch
		// through performAssessment's catch.
		int idindex =  sysKey.lastIndexOf(period);
		String trid = sysKey.substring(idindex + 1);
		long objIDL = Long.parseLong(trid);
		
		
		logger.trace(this, methodName,"claimline sysKey" + claimline.getSysKey() + " Tx ID: " + objIDL );
		return objIDL;
	}
	

	
	/*
	 * returns a Set of related business objects to the assessment result
	 */
	private Set<ObjectRef> getBusinessObjects(ClaimLine claimline) {
		final String methodName = "getBusinessObjects";
		Set<ObjectRef> relatedBOs = new HashSet<ObjectRef>();
		// A rendering id of 0 means no provider, and then no reference is added.
		if (claimline.getRenderingID() != 0){
			relatedBOs.add(new ObjectRef(claimline.getRenderingID(), ObjectType.PARTY));
		}	
				
		return relatedBOs;
	}
	

	/*
	 * @return billed amount cut to at most 2 decimal places 
	 */
	private String getBilledAmount(ClaimLine claimline){
		final String methodName = "getBilledAmount";
		String billed = claimline.getBilledAmount();
		String billedAmount = claimline.getBilledAmount();
		int cents = billed.lastIndexOf(".");
		// Truncates rather than rounds: 12.3456 becomes 12.34, 12.3 stays 12.3 because of the
		// length cap, and 5 is unchanged. A leading '.' sits at index 0, so .5 is also left as it
		// is.
		if (cents > 0) {
			billedAmount = billed.substring(0, Math.min(cents+3, billed.length()));			
		} 
	
				
		logger.trace(this, methodName,"claimline billed amount " + billedAmount + " ETL value:" + billed);
		return billedAmount;
	}
	
}
