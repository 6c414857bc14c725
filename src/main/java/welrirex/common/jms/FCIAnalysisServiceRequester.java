/*
 * Sends one text message to a JMS queue per call. submitRequest looks up the connection factory
 * and the queue through an InitialContext, using the JNDI names in JMSQueuingConstants. It then
 * opens a connection, a session and a sender, sends the text, and closes all of them again in its
 * finally block. Nothing is kept between calls, so each request does a fresh lookup and opens a
 * new connection. Lookup and send failures are logged through the shared logger and then rethrown
 * to the caller.
 */
package welrirex.common.jms;

import welrirex.common.logger.WELRIREX_Logger;
import welrirex.common.logger.LoggerInterface;

import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class FCIAnalysisServiceRequester {
	private static final LoggerInterface logger=WELRIREX_Logger.singleton();
	public void submitRequest(String message) throws Exception {
	        final String methodname = "submitRequest";
	        
	        
	        Queue fciAsyncSvcQueue = null;     
	        QueueConnection queueConnection = null;
	        QueueSender queueSender = null;
	        QueueSession queueSession = null;
	        Context ic = null;
	        
	        try {
	        	Hashtable env = new Hashtable();
				env.put(Context.INITIAL_CONTEXT_FACTORY, "com.ibm.websphere.naming.WsnInitialContextFactory");
				env.put(Context.PROVIDER_URL,"corbaloc:iiop:localhost:2809");
	        	ic=new InitialContext();
	            //Lookup for the queue connection factory
	            QueueConnectionFactory fciQueueConnectionFactory =(QueueConnectionFactory)ic.lookup(JMSQueuingConstants.FCIQUEUECONNECTIONFACTORYREF);
	            logger.info("fciQueueConnectionFactory: "+JMSQueuingConstants.FCIQUEUECONNECTIONFACTORYREF);


	            //lookup for the Queue
	            fciAsyncSvcQueue = (Queue)ic.lookup(JMSQueuingConstants.FCIANALYSISQUEUENAMEREF);
	            logger.info("FCI Analysis Queue after context lookup: "+fciAsyncSvcQueue);

	            queueConnection = fciQueueConnectionFactory.createQueueConnection();
	            // The session is non-transacted with AUTO_ACKNOWLEDGE, so the send takes effect on
	            // its own and no commit step is needed before closing.
	            queueSession = queueConnection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
	            
	            queueSender = queueSession.createSender(fciAsyncSvcQueue);

	            //Send Analysis Request to the Queue
	            TextMessage txtMsg=queueSession.createTextMessage();
				txtMsg.setText(message);

	            // Once send returns, the message belongs to the provider, and closing the sender,
	            // session and connection below does not withdraw it.
	            queueSender.send(txtMsg);
	            logger.info("submitRequest: "+ message);

	        } catch (NamingException e) {
	            // Each handler logs the failure type and its message, then rethrows the same
	            // exception, so the caller still sees the original failure.
	            logger.exception(this,methodname, "submitRequest failed due to NamingException" + e.getMessage());
	            throw e;
	        } catch (JMSException e) {
	            logger.exception(this,methodname, "submitRequest failed due to JMSException" + e.getMessage());
	            throw e;
	        } catch (RuntimeException e) {
	            logger.exception(this,methodname, "submitRequest failed due to RuntimeException" + e.getMessage());
	            throw e;
	        } finally {
	            // Resources are closed in reverse order of creation. A failure while closing is
	            // only logged here, so it never replaces an exception already thrown from the try
	            // block.
	            try {
	                if (queueSender != null) {
	                	queueSender.close();
	                }
	                if(queueSession !=null){
	                	queueSession.close();
	                }
	                if (queueConnection != null) {
	                	queueConnection.close();
	                }
	                if (ic != null) {
	                	ic.close();
	                }
	            } catch (JMSException | NamingException e) {
	                logger.exception(this,methodname, "submitRequest failed due to JMSException" + e.getMessage());
	            }
	        }
	    }
	}
