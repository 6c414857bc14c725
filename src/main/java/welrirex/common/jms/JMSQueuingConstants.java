/*
 * JNDI names that FCIAnalysisServiceRequester looks up for its queue and its connection factory.
 */
package welrirex.common.jms;

public class JMSQueuingConstants {
	
	final static public String FCIANALYSISQUEUENAMEREF="/FCI.ANALYSIS.REQUEST";
	final static public String FCIQUEUECONNECTIONFACTORYREF="jms/CounterFraudCF";

}
