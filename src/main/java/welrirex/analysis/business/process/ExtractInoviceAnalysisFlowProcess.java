/*
 * Runs one step of a chained invoice-extraction analysis flow. It traces the trigger message
 * objects, picks an invoice or invoice-line business service by flow type to fill a list of
 * assessment results, and sends those results as the run's response details. A finally block then
 * decides which follow-up analysis requests to submit: a claim run starts the claim-line flow, and
 * each kind of run can start or re-start its processor flow while the service reports more work.
 * Claim-line flow types first pass a gate that sleeps for a configurable persistence delay. The
 * logger and data services are shared singletons.
 */
package welrirex.analysis.business.process;

import welrirex.analysis.business.service.InvoiceBusinessService;
import welrirex.analysis.business.service.InvoiceBusinessServiceInterface;
import welrirex.analysis.business.service.InvoiceLinesBusinessService;
import welrirex.analysis.business.service.InvoiceLinesBusinessServiceInterface;
import welrirex.analysis.data.object.AnalysisFlowStatus;
import welrirex.analysis.data.service.AFDataService;
import welrirex.analysis.data.service.CFFactDataService;
import welrirex.common.jms.FCIAnalysisServiceRequester;
import welrirex.common.logger.WELRIREX_Logger;
import welrirex.common.logger.LoggerInterface;
import welrirex.common.properites.CCRSProperties;
import welrirex.common.types.AnalysisFlowType;

import com.ibm.fci.ObjectType;
import com.ibm.fci.analysis.message.AnalysisRunDetails;
import com.ibm.fci.analysis.message.AnalysisRunParameters;
import com.ibm.fci.analysis.message.AssessmentResult;
import com.ibm.fci.analysis.message.MessageObject;
import com.ibm.fci.dao.common.pojo.CFObject;
import com.ibm.fci.mdb.util.MDBOutput;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Coordinates high level flow to extract invoice information. Entry point from AF.
 */
public class ExtractInoviceAnalysisFlowProcess implements ExtractInoviceAnalysisFlowProcessInterface
{
    private static final LoggerInterface logger = WELRIREX_Logger.singleton();
	/**
	 * Looks up stereotype names for trigger objects whose type is transaction or event.
	 */
	private CFFactDataService cffactsvc = CFFactDataService.singleton();
	/**
	 * Supplies the last claim flow status that the claim-line gate reads.
	 */
	private AFDataService afDataSvc = AFDataService.singleton();
	
	/* (non-Javadoc)
	 * @see welrirex.analysis.business.process.ExtractInoviceAnalysisFlowProcessInterface#runAnalysisFlow(com.ibm.fci.analysis.message.AnalysisRunParameters, welrirex.common.types.AnalysisFlowType)
	 */
	public boolean runAnalysisFlow(AnalysisRunParameters runParms, AnalysisFlowType flowType) throws Exception
	{
		String methodName = "runAnalysisFlow";
		// Read in the finally block; it stays false if anything throws before the response is
		// sent, and that suppresses every follow-up request.
		boolean success = false;
		// Becomes true only when the business service added at least one assessment; no follow-up
		// request is submitted without it.
		boolean claimsprocessed = false; 
		// Holds the service's answer on whether more invoices or lines remain; it stays false for
		// a claim-line type whose gate returns false, and for a flow type no case handles.
		boolean afcontinue = false;
		try
		{
			logger.traceEntry(this, "runAnalysisFlow");
			
			// Debug messageData passed in
			List<MessageObject> md = runParms.getMessageData();
			String trxn_stereotype = null;
			String event_stereotype = null;
			// Each object is traced; only objects whose ObjectType prints exactly as the
			// upper-case names below cause a stereotype lookup, and those results are only traced.
			for(MessageObject messageObject:md)
			{
				long oid = messageObject.getObjectID();
				logger.trace(this, methodName, "Run Parm messageObjet oid: " + Long.toString(oid));
				ObjectType ot = messageObject.getObjectType();
				if (ot != null)
				{
					logger.trace(this, methodName, "Run Parm message object type: " + ot.toString());
				}
				CFObject od = messageObject.getObjectData();
				if (od != null)
				{
					logger.trace(this, methodName, "Run Parm message object data: " + od.toString());
				}
				// Determine if AF was triggered by transaction type 
				if (ot != null && ot.toString().equals("TRANSACTION_TYPE"))
				{
					trxn_stereotype = cffactsvc.getTransactionType(oid);
					logger.trace(this, methodName, "Run Parm messageObjet oid: " + Long.toString(oid) + " " + trxn_stereotype);
				}
				else if (ot != null && ot.toString().equals("EVENT_TYPE"))
				{
					event_stereotype = cffactsvc.getEventType(oid);
					logger.trace(this, methodName, "Run Parm messageObjet oid: " + Long.toString(oid) + " " + event_stereotype);
				}
			}
			// Trigger first analysis flow service worker
			AnalysisRunDetails runDetails = new AnalysisRunDetails();                          
			// The response carries the incoming run ID.
			runDetails.setAnalysisRunID(runParms.getAnalysisRunID());

			InvoiceLinesBusinessServiceInterface ivlbs = null;
			InvoiceBusinessServiceInterface ivbs = null;
			List<AssessmentResult> assessments =  new ArrayList<AssessmentResult>();
			// The two initial types extract a first set and the processor types extract the next
			// set; all four fill the same assessments list passed in by reference.
			switch (flowType)
			{
				case CLAIM:
					ivbs = new InvoiceBusinessService();
					afcontinue = ivbs.extractInitialInvoiceSet(runParms, assessments);
					break;
				case CLAIMLINE:
					// Run claim line only if claim flow is complete -- invoice set must be finished before processing of invoicelines
					boolean runClaimline = isClaimAnalysisFlowDone();
					if(runClaimline)
					{
						ivlbs = new InvoiceLinesBusinessService();
						afcontinue = ivlbs.extractInitialInvoicelinesSet(runParms, assessments);
					}
					break;
				case CLAIM_PROCESSOR:
					ivbs = new InvoiceBusinessService();
					afcontinue = ivbs.extractNextInvoiceSet(runParms, assessments);
					break;
				case CLAIMLINE_PROCESSOR:
					// Run claim processor claimline only if claim flow is complete -- invoice set must be finished before processing of invoicelines
					runClaimline = isClaimAnalysisFlowDone();
					if(runClaimline)
					{
						ivlbs = new InvoiceLinesBusinessService();
						afcontinue = ivlbs.extractNextInvoicelineSet(runParms, assessments);
					}
					break;
			}
			
			// Assessments are attached to the response and counted as processed only when the
			// service returned at least one.
			if (assessments != null && !assessments.isEmpty())
			{
				runDetails.getResultData().addAll(assessments);
				if(assessments.size() > 0)
				{
					claimsprocessed = true;
				}
			}
			//
			// Send result details FIRST .. it contains primary data from
			// execution
			//
			success = true;
			runDetails.setSuccess(success);
			// If sending throws, the catch resets success to false before the finally block runs,
			// so nothing is chained.
			MDBOutput.sendResponseDetails(runDetails);
			logger.traceExit(this, "runAnalysisFlow");
			return success;
		}
		catch (Exception e)
		{
			logger.exception(this, "runAnalysisFlow", e);
			success = false;
			// The exception propagates to the caller only after the finally block has run.
			throw e;
		}
		finally
		{
			// Failures while submitting follow-ups are logged and swallowed, so they cannot
			// replace the returned value or the rethrown exception.
			try
			{
				// Trigger Claim Line analysis flow only if claims were successfully processed
				CCRSProperties props = CCRSProperties.singleton();
				// A CLAIM run that produced assessments always starts the claim-line flow, whether
				// or not more claims remain.
				if(flowType.equals(AnalysisFlowType.CLAIM) && claimsprocessed && success)
				{
					FCIAnalysisServiceRequester rsvc = new FCIAnalysisServiceRequester();
					// For example, a CLAIM run with three assessments and afcontinue true submits
					// two requests: this claim-line request, then the claim continuation.
					rsvc.submitRequest("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + 
					   "<AnalysisRequest importPattern=\"batch\">" + 
					   "<messageData stereotype=\"dental_claim_line\" objectType=\"transaction_type\" />" +
		            "</AnalysisRequest>");
					logger.info("Triggered claim line analysis flow");
					
					// Trigger next AF service worker to continue processing claims if there are more left
					if(afcontinue)
					{
						// A non-empty property value replaces the built-in continuation request;
						// null or empty falls back to the inline XML.
						String msg = props.getProperty("ccrs.af.continueclaim.message");
						if (msg != null && !msg.isEmpty())
						{
							rsvc.submitRequest(msg);
						}
						else
						{
							rsvc.submitRequest("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + 
									   "<AnalysisRequest importPattern=\"batch\">" + 
									   "<messageData stereotype=\"process_claims\" objectType=\"event_type\" />" +
						            "</AnalysisRequest>");
						}
						logger.info("Triggered claim processor analysis flow to continue processing claims");
					}
				}
				else if(flowType.equals(AnalysisFlowType.CLAIM_PROCESSOR) && claimsprocessed && success && afcontinue)
				{
					String msg = props.getProperty("ccrs.af.continueclaim.message");
					FCIAnalysisServiceRequester rsvc = new FCIAnalysisServiceRequester();
					if (msg != null && !msg.isEmpty())
					{
						rsvc.submitRequest(msg);
					}
					else
					{
						rsvc.submitRequest("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + 
								   "<AnalysisRequest importPattern=\"batch\">" + 
								   "<messageData stereotype=\"process_claims\" objectType=\"event_type\" />" +
					            "</AnalysisRequest>");
					}
					logger.info("Triggered claim processor analysis flow to continue processing claims");
				}
				else if(flowType.equals(AnalysisFlowType.CLAIMLINE) && claimsprocessed && success && afcontinue)
				{
					String msg = props.getProperty("ccrs.af.continueclaimline.message");
					FCIAnalysisServiceRequester rsvc = new FCIAnalysisServiceRequester();
					if (msg != null && !msg.isEmpty())
					{
						rsvc.submitRequest(msg);
					}
					else
					{
						rsvc.submitRequest("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + 
								   "<AnalysisRequest importPattern=\"batch\">" + 
								   "<messageData stereotype=\"process_claimlines\" objectType=\"event_type\" />" +
					            "</AnalysisRequest>");
					}
					logger.info("Triggered claim line processor analysis flow to continue processing claim lines");
				}
				else if(flowType.equals(AnalysisFlowType.CLAIMLINE_PROCESSOR) && claimsprocessed && success && afcontinue)
				{
					String msg = props.getProperty("ccrs.af.continueclaimline.message");
					FCIAnalysisServiceRequester rsvc = new FCIAnalysisServiceRequester();
					if (msg != null && !msg.isEmpty())
					{
						rsvc.submitRequest(msg);
					}
					else
					{
						rsvc.submitRequest("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + 
								   "<AnalysisRequest importPattern=\"batch\">" + 
								   "<messageData stereotype=\"process_claimlines\" objectType=\"event_type\" />" +
					            "</AnalysisRequest>");
					}
					logger.info("Triggered claim line processor analysis flow to continue processing claim lines");
				}
			}
			catch (Exception e)
			{
				logger.exception(this, methodName, e);
			}
		}
	}
	
	
	
	/** 
	 * Gate run before the claim line analysis flow.
	 * 
	 * Logs whether the last claim flow ended within the recent window, then sleeps for the
	 * claim persistence delay so that claims from a previous claim flow can be persisted.
	 * 
	 * @return true if it is okay to proceed with claim line flow (currently always true)
	 */
	private boolean isClaimAnalysisFlowDone()
	{
		String methodName = "isClaimAnalysisFlowDone";
		logger.traceEntry(this, methodName);
		  
		CCRSProperties props = CCRSProperties.singleton();
		AnalysisFlowStatus flowStatus = null;
		// Nothing assigns this after its declaration, so even when an exception is caught below
		// the method returns true.
		boolean claimsRanOK = true;
		boolean isRecent = false; //  if claims just ran, then need to delay to wait for persistence to complete
		// Delay in milliseconds, 30 seconds by default, used when the property is absent or empty.
		int claimPersistenceDelay = 30000; // claim persistence delay time
		// An hour offset added to the current time; the default of -1 puts the base time one hour
		// in the past.
		int recentwindow = -1; // hours
		try
		{
			// Get claim persistence delay property
			String persistencedelay = props.getProperty("ccrs.af.persistencdelay");
			if(persistencedelay != null && !persistencedelay.isEmpty())
			{
				// A non-numeric value throws NumberFormatException, caught below, which skips both
				// the status check and the sleep; the method still returns true.
				claimPersistenceDelay = Integer.valueOf(persistencedelay);	
			}
			
			// Determine the recent window; by default minus 1 hour from current time.
			String recentWindow = props.getProperty("ccrs.af.recent.window");
			if(recentWindow != null && !recentWindow.isEmpty())
			{
				recentwindow = Integer.valueOf(recentWindow);	
			}
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			// Example: at 12:00 GMT with window -1 the base is 11:00, so a run end of 11:30 counts
			// as recent and one of 10:45 does not; a positive window moves the base into the
			// future.
			cal.add(Calendar.HOUR_OF_DAY, recentwindow);
			logger.trace(this, methodName, "Adjusted Claim AF base time in  GMT: " + cal.getTime() + " Time Zone =" + cal.getTimeZone());

			// get current time
			Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			logger.trace(this, methodName, "Current GMT: " + cal2.getTime() + " Time Zone =" + cal2.getTimeZone());
			
			// get last claim flow status
			flowStatus = afDataSvc.getAnalysisFlowStatus();
		    if(flowStatus != null)
		    {
			    if(flowStatus.getRunEnd() != null)
			    {
			    	Date baseTime = cal.getTime();
			    	// cal2 is reused here: it now holds the last run end instead of the current
			    	// time.
			    	cal2.setTimeInMillis(flowStatus.getRunEnd().getTime());
					logger.trace(this, methodName, "Last Claim flow status run end (GMT): " + cal2.getTime() + " " + cal2.getTimeZone());
					Date endTime = cal2.getTime();
					logger.info(methodName + " AF Claim base= " + baseTime + " AF end= " + endTime);

					// test to see if claim flow is recent
					isRecent = baseTime.before(endTime);
					logger.trace(this, methodName, "Claim flow is most recent = " + isRecent + " Claim flow status succeeded: " + flowStatus.isRunSucceeded());
			    }
			    else
			    {
			    	logger.trace(this, methodName, "Claim flow status run end is null ");
			    }
		    }
		    else
		    {
		    	logger.trace(this, methodName, "Claim flow status is null");
		    }
		    
		    
		    // Add time to allow claim to persist if needed  
			try 
			{	
				logger.trace(this, methodName, "sleeping for claim persistence delay: " + claimPersistenceDelay);
				// Blocks the worker thread on every call; a negative configured delay makes sleep
				// throw IllegalArgumentException, which the general catch logs.
				Thread.sleep(claimPersistenceDelay);
			}
			catch (InterruptedException e) 
			{
				logger.exception(this, methodName, e.getMessage());
				// Restores the interrupt flag that sleep cleared, so callers can still see the
				// interruption; the method then returns true as usual.
				Thread.currentThread().interrupt();
			}
			
			
		}
		catch (NumberFormatException e)
		{
			logger.exception(this, methodName, e);
		}
		catch (Exception e)
		{
			logger.exception(this, methodName, e);
		}
		
		logger.info(methodName + " Claim AF done=" + claimsRanOK);
		
		logger.traceExit(this, methodName);
		return claimsRanOK;
	}

}
