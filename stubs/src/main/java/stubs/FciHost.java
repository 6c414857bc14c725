/*
 * Stand-in for the FCI host of this extension (the WebSphere container with IBM MQ and DB2), the start of
 * the analysis flows and the folio state change. It binds the names the code looks up, starts an embedded
 * ActiveMQ broker, attaches one CCRSAnalysisFlowMDB to each flow queue as the container would, and runs a
 * command:
 *   flow QUEUE RUN_ID LAST_RUN_TIME [CONTEXT]
 *   statechange FOLIO_ID FOLIO_KEY CURRENT_STATE BASKET TARGET_STATE [SAVED_INBASKET]
 * The database is the setting cfdb.url (an H2 URL); the schema is applied when the database is new.
 */
package stubs;

import welrirex.actions.StateChangeActionHandler;
import welrirex.analysis.mdb.CCRSAnalysisFlowMDB;
import welrirex.common.constants.Constants;
import welrirex.common.jms.JMSQueuingConstants;

import com.ibm.fci.analysis.message.AnalysisRunParameters;
import com.ibm.fci.dao.folio.pojo.Basket;
import com.ibm.fci.dao.folio.pojo.Folio;
import com.ibm.fci.dao.folio.pojo.Property;
import com.ibm.fci.dao.folio.pojo.PropertyType;
import com.ibm.fci.dao.folio.pojo.State;
import com.ibm.fci.folio.handler.ActionHandlerException;
import com.ibm.fci.folio.handler.IActionHandlerInput;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.h2.jdbcx.JdbcDataSource;
import org.h2.tools.RunScript;

public class FciHost {
	public static final List<String> FLOW_QUEUES = Arrays.asList("/AF.CCRS.RO.CLAIMS", "/AF.CCRS.RO.CLAIMS.PROCESSOR",
			"/AF.CCRS.RO.CLAIMLINES", "/AF.CCRS.RO.CLAIMLINES.PROCESSOR");
	private static final String REQUEST_QUEUE = "FCI.ANALYSIS.REQUEST";
	private static final Semaphore handled = new Semaphore(0);
	private static BrokerService broker;
	private static javax.jms.Connection jms;
	private static boolean databaseBound;

	/** Binds the database at java:comp/env/jdbc/cfdb, applying the schema when the database is new. */
	public static synchronized void bindDatabase() throws Exception {
		if (databaseBound) {
			return;
		}
		if (System.getProperty(Context.INITIAL_CONTEXT_FACTORY) == null) {
			System.setProperty(Context.INITIAL_CONTEXT_FACTORY, SharedContextFactory.class.getName());
		}
		JdbcDataSource dataSource = new JdbcDataSource();
		// H2 in DB2 compatibility mode, file-backed under target unless cfdb.url is set, stands in
		// for the host's DB2; NON_KEYWORDS=VALUE lets VALUE be used as a column name, as the
		// tests' SQL does.
		dataSource.setURL(System.getProperty("cfdb.url", "jdbc:h2:file:./target/cfdb;MODE=DB2;NON_KEYWORDS=VALUE"));
		try (Connection conn = dataSource.getConnection();
				ResultSet rs = conn.createStatement().executeQuery(
						"SELECT COUNT(*) FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = 'CFFACT'")) {
			rs.next();
			if (rs.getInt(1) == 0) {
				RunScript.execute(conn, new InputStreamReader(FciHost.class.getResourceAsStream("/cfdb_schema.sql"),
						StandardCharsets.UTF_8));
			}
		}
		new InitialContext().bind(Constants.FCI_CFDB_JNDI, dataSource);
		databaseBound = true;
	}

	/** Binds the database and the JMS names, starts the broker and attaches the flow workers. */
	public static synchronized void start() throws Exception {
		bindDatabase();
		if (broker != null) {
			return;
		}
		broker = new BrokerService();
		broker.setBrokerName("fci");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.start();
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://fci?create=false");
		factory.setTrustedPackages(Arrays.asList("com.ibm.fci", "java.lang", "java.util"));
		InitialContext ic = new InitialContext();
		ic.bind(JMSQueuingConstants.FCIQUEUECONNECTIONFACTORYREF, factory);
		ic.bind(JMSQueuingConstants.FCIANALYSISQUEUENAMEREF, new ActiveMQQueue(REQUEST_QUEUE));
		jms = factory.createConnection();
		for (String queue : FLOW_QUEUES) {
			Session session = jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
			CCRSAnalysisFlowMDB mdb = new CCRSAnalysisFlowMDB();
			session.createConsumer(session.createQueue(queue)).setMessageListener(message -> {
				try {
					mdb.onMessage(message);
				} finally {
					handled.release();
				}
			});
		}
		jms.start();
	}

	public static synchronized void stop() throws Exception {
		if (jms != null) {
			jms.close();
			broker.stop();
			jms = null;
			broker = null;
		}
	}

	/** Sends a run to a flow queue, waits until its worker has returned, and gives the requests FCI received. */
	public static List<String> flow(String queue, long runId, String lastRunTime, String context) throws Exception {
		if (!FLOW_QUEUES.contains(queue)) {
			throw new IllegalArgumentException("no analysis flow worker listens on " + queue + "; queues: " + FLOW_QUEUES);
		}
		start();
		AnalysisRunParameters runParms = new AnalysisRunParameters();
		runParms.setAnalysisRunID(runId);
		runParms.setLastRunTimeStamp(lastRunTime);
		runParms.setContext(context);
		Session session = jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
		try {
			session.createProducer(session.createQueue(queue)).send(session.createObjectMessage(runParms));
			handled.acquire();
			List<String> requests = new ArrayList<String>();
			MessageConsumer requestQueue = session.createConsumer(session.createQueue(REQUEST_QUEUE));
			for (Message request; (request = requestQueue.receive(300)) != null;) {
				requests.add(((TextMessage) request).getText());
			}
			return requests;
		} finally {
			session.close();
		}
	}

	/** Builds the folio and the input as FCI would, and runs the state change handler on them. */
	public static Folio stateChange(long folioId, String folioKey, String currentState, String basketStereotype,
			String targetState, String savedInbasket) throws Exception {
		bindDatabase();
		Folio folio = new Folio();
		folio.setId(folioId);
		folio.setKey(folioKey);
		folio.setState(new State(currentState));
		// The assignee is the local OS user, and the state and basket come from the arguments
		// rather than from the folio tables as in FCI.
		folio.setAssignee(System.getProperty("user.name"));
		Basket basket = new Basket();
		basket.setStereotype(basketStereotype);
		folio.setBasket(basket);
		folio.setProperties(new ArrayList<Property>());
		if (savedInbasket != null) {
			Property property = new Property();
			PropertyType type = new PropertyType();
			type.setStereotype(Constants.FOLIOINBASKETPROPERTY);
			property.setType(type);
			property.setValue(savedInbasket);
			folio.getProperties().add(property);
		}
		new StateChangeActionHandler().performAction(new IActionHandlerInput() {
			public Folio getFolio() { return folio; }
			public State getTargetState() { return new State(targetState); }
			public List<Property> getActionProperties() { return new ArrayList<Property>(); }
			public List<Property> getUserProperties() { return new ArrayList<Property>(); }
			// Gives null where FCI passes the id of its open transaction, and the action and user
			// property lists are always empty.
			public String getTransactionId() { return null; }
		});
		return folio;
	}

	public static void main(String[] args) throws Exception {
		try {
			if (args.length >= 4 && args[0].equals("flow")) {
				for (String request : flow(args[1], Long.parseLong(args[2]), args[3], args.length > 4 ? args[4] : Constants.REVENUEOPS)) {
					System.out.println("Request reached FCI: " + request);
				}
			} else if (args.length >= 6 && args[0].equals("statechange")) {
				try {
					Folio folio = stateChange(Long.parseLong(args[1]), args[2], args[3], args[4], args[5], args.length > 6 ? args[6] : null);
					Basket basket = folio.getBasket();
					String saved = null;
					for (Property property : folio.getProperties()) {
						if (property.getType().getStereotype().equals(Constants.FOLIOINBASKETPROPERTY)) {
							saved = property.getValue();
						}
					}
					System.out.println("Folio " + folio.getKey() + " basket: " + basket.getStereotype() + " name=" + basket.getName()
							+ " id=" + basket.getId() + ", assignee: " + folio.getAssignee() + ", saved in-basket: "
							+ saved);
				} catch (ActionHandlerException e) {
					System.out.println("ActionHandlerException: " + e.getMessage());
				}
			} else {
				System.err.println("usage: flow QUEUE RUN_ID LAST_RUN_TIME [CONTEXT]\n"
						+ "       statechange FOLIO_ID FOLIO_KEY CURRENT_STATE BASKET TARGET_STATE [SAVED_INBASKET]");
				System.exit(2);
			}
		} finally {
			stop();
		}
	}
}
