/*
 * Handles each JMS message by taking the name of the queue it arrived on and mapping it to one of
 * four analysis flow types. It then reloads the shared properties, reads the run parameters from
 * the message and runs the extract-invoice analysis flow for that type. Any thrown error is logged
 * and counted as a failure. Once run parameters have been read, a failed run is reported on the
 * output queue.
 */
package welrirex.analysis.mdb;

import welrirex.analysis.business.process.ExtractInoviceAnalysisFlowProcess;
import welrirex.analysis.business.process.ExtractInoviceAnalysisFlowProcessInterface;
import welrirex.common.logger.WELRIREX_Logger;
import welrirex.common.logger.LoggerInterface;
import welrirex.common.properites.CCRSProperties;
import welrirex.common.types.AnalysisFlowType;

import com.ibm.fci.analysis.message.AnalysisRunParameters;
import com.ibm.fci.mdb.util.MDBInput;
import com.ibm.fci.mdb.util.MDBOutput;

import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * Message listener implementation class for: CCRSAnalysisFlowMDB
 * 
 */

public class CCRSAnalysisFlowMDB implements MessageListener
{
	private static final LoggerInterface logger = WELRIREX_Logger.singleton();	

	public void onMessage(Message message)
	{
		String methodName = "onMessage";
		AnalysisRunParameters runParms = null; 
		boolean success = false;
		AnalysisFlowType flowType = null;
		
		try
		{
			logger.traceEntry(this, methodName);
			
			// get the destination queue name
			Destination dest = message.getJMSDestination();
			String destqueue = dest.toString();
			int startqn = destqueue.lastIndexOf("/");
			String queueName = destqueue.substring(startqn + 1);
			
			String[] temp;
			temp = destqueue.split("queue:///");
		    String queueName2 = temp[1];		    		
			
			logger.info(methodName + " running from " + destqueue + " " + queueName);

			// set the flow type based on the queue name
			if (queueName.equals("AF.CCRS.RO.CLAIMLINES"))
			{
				flowType = AnalysisFlowType.CLAIMLINE;
			}
			else if (queueName.equals("AF.CCRS.RO.CLAIMS"))
			{
				flowType = AnalysisFlowType.CLAIM;
			}
			else if (queueName.equals("AF.CCRS.RO.CLAIMS.PROCESSOR"))
			{
				flowType = AnalysisFlowType.CLAIM_PROCESSOR;
			}
			else if (queueName.equals("AF.CCRS.RO.CLAIMLINES.PROCESSOR"))
			{
				flowType = AnalysisFlowType.CLAIMLINE_PROCESSOR;
			}
		
			logger.info(methodName + " running flow type: " + flowType);		
			
			CCRSProperties props = CCRSProperties.singleton();
			// Reloading per message means each run uses the current property values.
			props.reload();
			
			// read incoming message input
			runParms = MDBInput.readRunParameters(message);
			// An unmatched queue name leaves flowType null, so the flow is skipped and, with
			// success still false, the run is reported as failed.
			if (flowType != null) // successfully determined flow type?
			{
				ExtractInoviceAnalysisFlowProcessInterface bp = new ExtractInoviceAnalysisFlowProcess();
				success = bp.runAnalysisFlow(runParms, flowType);
			}
			
			logger.traceExit(this, methodName);
		}
		catch (Throwable e)
		{
			logger.exception(this, methodName, e);
			success = false;
		}		
		finally
		{
			// did the run fail?
			if (runParms != null && !success)
			{
				// report the failed run on the output queue
				MDBOutput.sendRunResults(runParms, success);
			}
			
		}
	}

}
