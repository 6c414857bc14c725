/*
 * Wraps a data source found through JNDI in one lazily created shared instance and offers one
 * method per SQL statement for reading and changing folio, in-basket, event, transaction and
 * case-numbering rows. Each database method follows the same path: get a connection from the data
 * source, prepare or create a statement, bind parameters, run it, read the needed columns, then
 * release the result set, statement and connection through the close helpers in a finally block.
 * No connection or statement is kept between calls; the only shared state is the singleton and its
 * data source. Some methods pass SQLException on to the caller, while others log any exception and
 * return their default value: null, an empty string, zero or a possibly empty list.
 */
package welrirex.utils;

import welrirex.common.logger.WELRIREX_Logger;
import welrirex.common.logger.LoggerInterface;

import com.ibm.fci.dao.folio.pojo.Basket;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.sql.DataSource;

public class JdbcUtils {
	/**
	 * Shared by the database methods, which call traceEntry at the start and traceExit inside
	 * finally, so the exit trace is written even when a statement throws.
	 */
	private static final LoggerInterface logger = WELRIREX_Logger.singleton();
	/**
	 * Passed to the logger from the static singleton() method, where no instance is available as
	 * this.
	 */
	private static final Class<JdbcUtils> thisClass = JdbcUtils.class;
	/**
	 * Declared volatile so a thread that reads it outside the synchronized block in singleton()
	 * sees a fully constructed instance, as double-checked locking in Java requires.
	 */
	private static volatile JdbcUtils singleton;
	
	/**
	 * Assigned once by the constructor; it is null when the JNDI lookup failed, and singleton()
	 * treats that as a reason to build a new instance. Every database method, and getConnection,
	 * takes its connection from it.
	 */
	protected DataSource fciDataSource;

	
	/**
	 * The folio key is turned into a state id by a scalar subquery; with = such a subquery raises
	 * an error if more than one folio row has the key.
	 */
	private static final String SQL_GET_FOLIO_STATE = "SELECT STEREOTYPE FROM CFFOLIO.FOLIO_STATE WHERE FOLIO_STATE_ID = (SELECT FOLIO_STATE_ID FROM CFFOLIO.FOLIO WHERE FOLIO_KEY = ?)";
	/**
	 * Selects every relationship row whose source is the folio with the given key and whose type
	 * has stereotype 'parent_child'. getFolioChildIds reads TRG_FOLIO_ID from each row.
	 */
	private static final String SQL_GET_FOLIO_CHILDREN = "SELECT * FROM CFFOLIO.FOLIO_RELATIONSHIP WHERE " +
			"SRC_FOLIO_ID = (SELECT FOLIO_ID FROM CFFOLIO.FOLIO WHERE FOLIO_KEY = ?) AND " +
			"FOLIO_RELATIONSHIP_TYPE_ID = (SELECT FOLIO_RELATIONSHIP_TYPE_ID FROM CFFOLIO.FOLIO_RELATIONSHIP_TYPE WHERE STEREOTYPE = 'parent_child')";
	/**
	 * Bound with a folio key, not a folio id; the inner select turns the key into FOLIO_ID before
	 * ASSIGNEE is read.
	 */
	private static final String SQL_GET_FOLIO_ASSIGNEE = "SELECT ASSIGNEE FROM CFFOLIO.FOLIO WHERE FOLIO_ID = (SELECT FOLIO_ID FROM CFFOLIO.FOLIO WHERE FOLIO_KEY = ?)";
	private static final String SQL_GET_FOLIO_ID = "SELECT FOLIO_ID FROM CFFOLIO.FOLIO WHERE FOLIO_KEY = ?";
	/**
	 * Matches on TRG_FOLIO_ID alone with no filter on relationship type, so any relationship that
	 * targets the folio is a match.
	 */
	private static final String SQL_GET_PARENT_FOLIO_ID = "SELECT SRC_FOLIO_ID FROM CFFOLIO.FOLIO_RELATIONSHIP WHERE TRG_FOLIO_ID = ?";
	private static final String SQL_GET_FOLIO_ACTION_ID = "SELECT FOLIO_ACTION_ID FROM CFFOLIO.FOLIO_ACTION WHERE STEREOTYPE = ?";
	private static final String SQL_UPDATE_FOLIO_ASSIGNEE = "UPDATE CFFOLIO.FOLIO SET ASSIGNEE = ? WHERE FOLIO_ID = ?";
	private static final String SQL_UPDATE_FOLIO_INBASKET = "UPDATE CFFOLIO.FOLIO SET INBASKET_ID = ? WHERE FOLIO_ID = ?";
	/**
	 * Each run advances SAMPLE.CASE_NUM_SEQ and returns the new value as a one-row result.
	 */
	private static final String SQL_GET_CASE_SEQ = "VALUES NEXTVAL FOR SAMPLE.CASE_NUM_SEQ";
	/**
	 * Has no WHERE clause; getCaseYear reads only the first row returned.
	 */
	private static final String SQL_GET_CASE_YEAR = "SELECT CASE_YEAR FROM SAMPLE.CASE_YEAR";
	/**
	 * The year comes from the database clock; since the FROM table is SAMPLE.CASE_YEAR, the query
	 * returns one row per row of that table and none when it is empty.
	 */
	private static final String SQL_GET_CURRENT_YEAR = "SELECT YEAR(CURRENT_DATE) FROM SAMPLE.CASE_YEAR";
	/**
	 * Has no WHERE clause, so every row of SAMPLE.CASE_YEAR gets the new year.
	 */
	private static final String SQL_UPDATE_CASE_YEAR= "UPDATE SAMPLE.CASE_YEAR SET CASE_YEAR = ?";
	/**
	 * RESTART without a value makes the sequence start again at its defined start value, so the
	 * next getCaseSeqNumber call returns that value.
	 */
	private static final String SQL_RESET_CASE_SEQ= "ALTER SEQUENCE SAMPLE.CASE_NUM_SEQ RESTART";
	/**
	 * SYSIBM.SYSDUMMY1 holds a single row, so this select yields exactly one current date.
	 */
	private static final String SQL_GET_CURRENT_DATE = "SELECT CURRENT_DATE FROM SYSIBM.SYSDUMMY1";
	private static final String SQL_GET_CURRENT_TIMESTAMP = "SELECT CURRENT_TIMESTAMP FROM SYSIBM.SYSDUMMY1";
	/**
	 * Both ids come from subqueries, so the caller passes a folio key and a property-type
	 * stereotype instead of numeric ids.
	 */
	private static final String SQL_GET_FOLIO_PROPERTY_VALUE = "SELECT VALUE FROM CFFOLIO.FOLIO_PROPERTY WHERE " +
			"FOLIO_ID = (SELECT FOLIO_ID FROM CFFOLIO.FOLIO WHERE FOLIO_KEY = ?) AND " +
			"FOLIO_PROPERTY_TYPE_ID = (SELECT FOLIO_PROPERTY_TYPE_ID FROM CFFOLIO.FOLIO_PROPERTY_TYPE WHERE STEREOTYPE = ?)";
	private static final String SQL_GET_REFERENCE_OBJECT_ID =  "SELECT OBJECT_ID FROM CFFACT.REFERENCE_KEY WHERE REMOTE_KEY =?";
	/**
	 * Takes the numeric FOLIO_ID directly, unlike the read by key. As an UPDATE it only changes an
	 * existing property row and inserts nothing when none matches.
	 */
	private static final String SQL_UPDATE_FOLIO_PROPERTY = "UPDATE CFFOLIO.FOLIO_PROPERTY SET VALUE = ? WHERE FOLIO_ID = ? AND " +
			"FOLIO_PROPERTY_TYPE_ID = (select FOLIO_PROPERTY_TYPE_ID from CFFOLIO.FOLIO_PROPERTY_TYPE WHERE STEREOTYPE = ?)";
	private static final String SQL_GET_TRANS_FROM_REFERENCE = "SELECT TRANSACTION_ID FROM CFFACT.TRANSACTION_RECORDS WHERE TRANSACTION_REFERENCE = ?";
	/**
	 * Same lookup as SQL_GET_FOLIO_PROPERTY_VALUE but by numeric folio id, with parameters in
	 * stereotype-then-id order.
	 */
	private static final String SQL_GET_FOLIO_CLAIM_PROPERTY = "SELECT VALUE FROM CFFOLIO.FOLIO_PROPERTY WHERE " +
			"FOLIO_PROPERTY_TYPE_ID = (SELECT FOLIO_PROPERTY_TYPE_ID FROM CFFOLIO.FOLIO_PROPERTY_TYPE WHERE STEREOTYPE = ?) AND " +
			"FOLIO_ID = ?";
	private static final String SQL_GET_SYSTEM_PROPERTY = "SELECT VALUE FROM CFCONFIG.SYSTEM_PROPS WHERE STEREOTYPE= ?";
	private static final String SQL_GET_CONTACT_INFO = "SELECT EMAIL FROM CFCUSTOM.VENDORS WHERE COMPANY_name = ?";
	/**
	 * The assessment type is fixed to stereotype 'claim_va' inside the statement; only the value
	 * and the transaction id are bound.
	 */
	private static final String SQL_ADD_VALUE_ASSESSMENT = "INSERT INTO CFFACT.TRANSACTION_VALUE_ASSESSMENT (ASSESSED_VALUE,TRANSACTION_ID,VALUE_ASSESSMENT_TYPE_ID) "
			+ "VALUES (?, ?, (select VALUE_ASSESSMENT_TYPE_ID FROM CFFACT.VALUE_ASSESSMENT_TYPE WHERE STEREOTYPE='claim_va'))";
	/**
	 * Deletes the link between a folio given by key and an object of a type given by stereotype.
	 * If a subquery finds nothing it yields NULL, the comparison is not true, and no row is
	 * deleted.
	 */
	private static final String SQL_REMOVE_RELATED_OBJECT = "DELETE CFFOLIO.FOLIO_RELATED_OBJECT WHERE " +
					"FOLIO_ID = (SELECT FOLIO_ID FROM CFFOLIO.FOLIO WHERE FOLIO_KEY = ?) AND " +
					"OBJECT_ID = ? and " +
					"OBJECT_TYPE_ID = (SELECT OBJECT_TYPE_ID FROM CFFACT.OBJECT_TYPE WHERE STEREOTYPE = ?)";
	/**
	 * = ANY lets the inner select return several property-type ids, one per property made
	 * available to the context; the outer select turns each into its stereotype.
	 */
	private static final String SQL_GET_CONTEXT_PROPERTIES = "SELECT STEREOTYPE FROM CFFOLIO.FOLIO_PROPERTY_TYPE WHERE " +
			"FOLIO_PROPERTY_TYPE_ID = ANY " +
			"(SELECT FOLIO_PROPERTY_TYPE_ID FROM CFFOLIO.CONTEXT_AVAILABLE_PROPERTIES WHERE " +
			"CONTEXT_ID = (SELECT CONTEXT_ID FROM CFFACT.FRAUD_ASSESSMENT_CONTEXT WHERE STEREOTYPE = ?))";
	/**
	 * Event type and DESCRIPTION are both fixed to 'investigation_event'; only NAME is bound.
	 */
	private static final String SQL_INSERT_CASE_EVENT = "INSERT INTO CFFACT.EVENT(EVENT_TYPE_ID, NAME, DESCRIPTION) " +
			"VALUES((SELECT EVENT_TYPE_ID FROM CFFACT.EVENT_TYPE WHERE STEREOTYPE = 'investigation_event')," +
			" ?, 'investigation_event')";
	/**
	 * Updates only an existing event property row; the property type is resolved from its
	 * stereotype by subquery.
	 */
	private static final String SQL_UPDATE_EVENT_PROPERTY = "UPDATE CFFACT.EVENT_PROPERTY SET VALUE = ? WHERE EVENT_ID = ? AND " +
			"EVENT_PROPERTY_TYPE_ID = (select EVENT_PROPERTY_TYPE_ID from CFFACT.EVENT_PROPERTY_TYPE WHERE STEREOTYPE = ?)";
	private static final String SQL_UPDATE_EVENT_DESCRITPION = "UPDATE CFFACT.EVENT SET DESCRIPTION = ? WHERE EVENT_ID = ?";
	private static final String SQL_GET_FOLIO_LOCKED_BY_USER = "SELECT LOCKED_BY FROM CFFOLIO.FOLIO WHERE FOLIO_ID = ?";
	private static final String SQL_GET_INBASKET_ID = "SELECT INBASKET_ID FROM CFFOLIO.INBASKET WHERE STEREOTYPE = ?";
	private static final String SQL_GET_INBASKET_NAME = "SELECT NAME FROM CFFOLIO.INBASKET WHERE STEREOTYPE = ?";
	private static final String SQL_GET_INBASKET = "SELECT INBASKET_ID,NAME,DESCRIPTION FROM CFFOLIO.INBASKET WHERE STEREOTYPE = ?";
	/**
	 * Every allowed-transition row with the given from/to state pair is pointed at the new
	 * in-basket.
	 */
	private static final String SQL_UPDATE_FOLIO_ALLOWED_TRANSITIONS_BASKET = "UPDATE CFFOLIO.FOLIO_ALLOWED_TRANSITIONS SET INBASKET_ID = ?" +
			" WHERE FOLIO_STATE_ID_FROM = ? AND FOLIO_STATE_ID_TO = ?";
	/**
	 * Gathers the values of the given property type from all action-history entries of one folio
	 * and keeps only the entry with the highest history id, through order by desc and limit 1.
	 */
	private static final String SQL_GET_FOLIO_ACTION_HISTORY_PROPERTY = "select VALUE from cffolio.folio_action_history_property where " +
			"folio_action_history_id in " +
			"(select folio_action_history_id from cffolio.folio_action_history where folio_id = ? ) " +
			"and folio_action_history_property_type_id = ? order by folio_action_history_id desc limit 1";
	
	/**
	 * If the JNDI lookup fails, the exception is only logged and fciDataSource stays null. The
	 * next call of singleton() then builds a new instance, so the lookup is retried.
	 */
	private JdbcUtils() {
		final String methodName = "JdbcUtils";
		try {
			logger.traceEntry(this, methodName);
			// Names under java:comp/env are resolved in the calling component's environment, so
			// the jdbc/cfdb resource reference has to be declared for the component that loads
			// this class.
			InitialContext ic = new InitialContext();
			fciDataSource = (DataSource) ic.lookup("java:comp/env/jdbc/cfdb");
		} catch (Exception e) {
			logger.exception(this,methodName,e);
		} finally {
			logger.traceExit(this, methodName);
		}		
	}

	public static JdbcUtils singleton(){
		final String methodName ="singleton";
		try{
			logger.traceEntry(thisClass, methodName);
			// The first check runs without the lock to keep the usual path cheap. It also rebuilds
			// the instance when the current one holds no data source.
			if(singleton == null || singleton.fciDataSource == null){
				synchronized(JdbcUtils.class){
					// Checked again under the class lock so that two threads which both saw a
					// missing or unusable instance build only one new instance.
					if(singleton == null || singleton.fciDataSource == null){
						singleton = new JdbcUtils();
					}
				}
			}
			// The returned instance has a null fciDataSource when the lookup in the constructor
			// failed.
			return singleton;
		} finally{		
			logger.traceExit(thisClass, methodName);		}		
	}	

	/**
	 * Returns a connection from the configured data source.
	 */
	public Connection getConnection() throws SQLException {
		// The caller owns the returned connection and must close it; this class does not track it.
		return fciDataSource.getConnection();
	}	
	
	/**
	 * Returns VALUE from the first CFCONFIG.SYSTEM_PROPS row with the given stereotype, or null
	 * when none exists. An SQLException reaches the caller after the resources have been closed.
	 */
	public String getSystemProperty(String Stereotype) throws SQLException{
		final String methodName = "getSystemProperty";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String value = null;
		try{
		logger.traceEntry(this, methodName);
		conn = fciDataSource.getConnection();
    	stmt = conn.prepareStatement(SQL_GET_SYSTEM_PROPERTY);
    	stmt.setString(1, Stereotype);
    	rs = stmt.executeQuery();
    	         
			if(rs.next()) {
      	value = rs.getString("VALUE");
   		}
    	return value;
		} finally{
			close(rs,stmt,conn);
			logger.traceExit(this, methodName);
		}
	}

	/**
	 * Loops over all vendor rows with that company name and returns the last EMAIL read, so with
	 * duplicate names the result depends on row order; null when nothing matches.
	 */
	public String getContactInfo(String company) throws SQLException{
		final String methodName = "getContactInfo";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String value = null;
		try{
		
		logger.traceEntry(this, methodName);
		logger.info("RDAAH:"+this.getClass().getSimpleName()+":" +methodName+" for Company="+company);
		conn = fciDataSource.getConnection();
    	stmt = conn.prepareStatement(SQL_GET_CONTACT_INFO);
    	stmt.setString(1, company);
    	rs = stmt.executeQuery();
    	         
			while(rs.next()) {
      	value = rs.getString(1);
   		}
    	return value;
		} finally{
			close(rs,stmt,conn);
			logger.traceExit(this, methodName);
		}
	}

	/**
	 * A plain Statement is enough because nothing is bound; execute then getResultSet gives the
	 * single row, and the date is returned in the driver's string form.
	 */
	public String getCurrentDate() throws SQLException {
		final String methodName ="getCurrentDate";
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String value = null;
		try{
		logger.traceEntry(this, methodName);
		conn = fciDataSource.getConnection();
		stmt = conn.createStatement();
		stmt.execute(SQL_GET_CURRENT_DATE);
		rs = stmt.getResultSet();
		if(rs.next()) {
			value = rs.getString(1);
		}
		return value;
		}finally {			
			close(rs,stmt,conn);
			logger.traceExit(this, methodName);
		}
	}
	
	/**
	 * Same steps as getCurrentDate, but the value is read as a java.sql.Timestamp, so it reflects
	 * the database server's clock rather than the JVM's.
	 */
	public Timestamp  getCurrentTimestamp() throws SQLException {
		final String methodName ="getCurrentTimestamp";
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Timestamp value = null;
		try{
		logger.traceEntry(this, methodName);
		conn = fciDataSource.getConnection();
		stmt = conn.createStatement();
		stmt.execute(SQL_GET_CURRENT_TIMESTAMP);
		rs = stmt.getResultSet();
		if(rs.next()) {
			value = rs.getTimestamp(1);
		}
		return value;
		}finally {			
			close(rs,stmt,conn);
			logger.traceExit(this, methodName);
		}
	}

	/**
	 * Each call uses up one sequence value even if the caller discards it. Returns 0 only when no
	 * row comes back.
	 */
	public int getCaseSeqNumber() throws SQLException {
		final String methodName ="getCaseSeqNumber";
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		int value = 0;
		try{
		logger.traceEntry(this, methodName);
		conn = fciDataSource.getConnection();
		stmt = conn.createStatement();
		stmt.execute(SQL_GET_CASE_SEQ);
		rs = stmt.getResultSet();
		if(rs.next()) {
			value = rs.getInt(1);
		}
		return value;
		}finally {			
			close(rs,stmt,conn);
			logger.traceExit(this, methodName);
		}
	}
	
	/**
	 * Always returns 0 when it succeeds; the value says nothing about the restart, and a failure
	 * surfaces as SQLException.
	 */
	public int resetCaseSeqNumber() throws SQLException {
		final String methodName ="resetCaseSeqNumber";
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		int value = 0;
		try{
		logger.traceEntry(this, methodName);
		conn = fciDataSource.getConnection();
		stmt = conn.createStatement();
		stmt.execute(SQL_RESET_CASE_SEQ);
		return value;
		}finally {			
			close(rs,stmt,conn);
			logger.traceExit(this, methodName);
		}
	}
	
	/**
	 * Returns the stored year as a string, or null when SAMPLE.CASE_YEAR is empty.
	 */
	public String getCaseYear() throws SQLException {
		final String methodName ="getCaseYear";
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String value = null;
		try{
		logger.traceEntry(this, methodName);
		conn = fciDataSource.getConnection();
		stmt = conn.createStatement();
		stmt.execute(SQL_GET_CASE_YEAR);
		rs = stmt.getResultSet();
		if(rs.next()) {
			value = rs.getString(1);
		}
		return value;
		}finally {			
			close(rs,stmt,conn);
			logger.traceExit(this, methodName);
		}
	}
	
	/**
	 * Overwrites the year in every row of SAMPLE.CASE_YEAR. Nothing is returned, and an
	 * SQLException reaches the caller.
	 */
	public void updateCaseYear(String year) throws SQLException {
		final String methodName ="updateCaseYear";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
		logger.traceEntry(this, methodName);
		conn = fciDataSource.getConnection();
		stmt = conn.prepareStatement(SQL_UPDATE_CASE_YEAR);
		stmt.setString(1, year);
		stmt.executeUpdate();
		}finally {			
			close(rs,stmt,conn);
			logger.traceExit(this, methodName);
		}
	}
	
	/**
	 * Returns the database's current year as a string, but null when SAMPLE.CASE_YEAR has no rows,
	 * because that table drives the select.
	 */
	public String getCurrentYear() throws SQLException {
		final String methodName ="getCurrentYear";
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String value = null;
		try{
		logger.traceEntry(this, methodName);
		conn = fciDataSource.getConnection();
		stmt = conn.createStatement();
		stmt.execute(SQL_GET_CURRENT_YEAR);
		rs = stmt.getResultSet();
		if(rs.next()) {
			value = rs.getString(1);
		}
		return value;
		}finally {			
			close(rs,stmt,conn);
			logger.traceExit(this, methodName);
		}
	}
	
	/**
	 * Reads the property with the fixed claim stereotype for a numeric folio id. The result starts
	 * as "", so a missing row or any caught exception gives "" rather than null; with several rows
	 * the last one read wins. A null folioId throws NullPointerException when unboxed for setLong,
	 * and that is logged and caught like any other exception.
	 */
	public String getFolioClaimProperty(Long folioId){
		final String methodName = "getFolioClaimProperty";
		String claimStereotype = "insurance_auto_referral_claim_subject";
		String claimReference = "";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
	try{
		logger.traceEntry(this, methodName);
		conn = fciDataSource.getConnection();
		stmt = conn.prepareStatement(SQL_GET_FOLIO_CLAIM_PROPERTY);
		stmt.setString(1, claimStereotype);
		stmt.setLong(2, folioId);
		rs = stmt.executeQuery();
		while(rs.next()) {
			claimReference = rs.getString("VALUE");
		}
	}catch (Exception e) {
		logger.exception(this,methodName,e);
		if(logger.isTraceEnabled()){
			logger.trace(this, methodName, "Unable to get properties for folio=" + folioId);
		}
	} finally{		
		close(rs,stmt,conn);
		logger.traceExit(this, methodName);
	}
	return claimReference;	
	}

	/**
	 * Returns 0 when no transaction matches the reference or an exception is caught. With several
	 * matches each id is logged and the last one read is returned.
	 */
	public Long getTransactionFromReference(String claimReference){
		final String methodName = "getTransactionFromReference";
		Long transId = 0L;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
	try{
		logger.traceEntry(this, methodName);
		conn = fciDataSource.getConnection();
		stmt = conn.prepareStatement(SQL_GET_TRANS_FROM_REFERENCE);
		stmt.setString(1, claimReference);
		rs = stmt.executeQuery();
		while(rs.next()) {
			transId = rs.getLong("TRANSACTION_ID");
			logger.info("**** Result Set contains transaction Id = " + transId + " for claim = "+claimReference );
		}
	}catch (Exception e) {
		logger.exception(this,methodName,e);
		if(logger.isTraceEnabled()){
			logger.trace(this, methodName, "Unable to get transaction for reference=" + claimReference);
		}
	} finally{		
		close(rs,stmt,conn);
		logger.traceExit(this, methodName);
	}
	return transId;	
	}



/**
 * Returns the property-type stereotypes for a fraud-assessment context in the order the database
 * yields them. The list is created before the try, so a failure part way through returns the names
 * collected so far, possibly none.
 */
public ArrayList<String> getContextProperties(String fraudContext){
	final String methodName = "getContextProperties";
	Connection conn = null;
	PreparedStatement stmt = null;
	ResultSet rs = null;
	ArrayList<String> properties = new ArrayList<String>();
	
try{
	logger.traceEntry(this, methodName);
	conn = fciDataSource.getConnection();
	stmt = conn.prepareStatement(SQL_GET_CONTEXT_PROPERTIES);
	stmt.setString(1, fraudContext);
	rs = stmt.executeQuery();
	while(rs.next()) {
		properties.add(rs.getString("STEREOTYPE"));
	}
}catch(Exception e){
	logger.exception(this,methodName,e);
	if(logger.isTraceEnabled()){
		logger.trace(this, methodName, "Unable to get context available properties for fraud context=" + fraudContext);
	}
} finally {
	close(rs,stmt,conn);
	logger.traceExit(this, methodName);
}

return properties;


}	

	
	/**
	 * Takes a folio key and a property-type stereotype and returns the first matching VALUE, or
	 * null when nothing matches or an exception was logged.
	 */
	public String getFolioProperty(String folioKey, String propertyType){
		final String methodName = "getFolioProperty";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String value = null;
		
try{
    logger.traceEntry(this, methodName);
        conn = fciDataSource.getConnection();
        stmt = conn.prepareStatement(SQL_GET_FOLIO_PROPERTY_VALUE);
        stmt.setString(1, folioKey);
        stmt.setString(2, propertyType);
        rs = stmt.executeQuery();
        if(rs.next()) {
                value = rs.getString("VALUE");
        }

}
catch(Exception e){

    logger.exception(this,methodName,e);
       if(logger.isTraceEnabled()){
        logger.trace(this, methodName, "Unable to get property value for property type=" + propertyType + " for folio with folio key=" + folioKey);
        }
} finally{
        close(rs,stmt,conn);

        logger.traceExit(this, methodName);
}
return value;

}
	
	/**
	 * A null result can mean an unknown key, a state id with no state row, or a logged exception;
	 * the caller cannot tell these apart.
	 */
	public String getFolioState(String folioKey) {
		final String methodName = "getFolioState";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String state = null;
		
		try{
        logger.traceEntry(this, methodName);
  
            conn = fciDataSource.getConnection();
        
            stmt = conn.prepareStatement(SQL_GET_FOLIO_STATE);
            stmt.setString(1, folioKey);
            rs = stmt.executeQuery();

              if(rs.next()) {
                        state = rs.getString("STEREOTYPE");
              }

		}
		catch(Exception e){

			logger.exception(this,methodName,e);
			   if(logger.isTraceEnabled()){
					logger.trace(this, methodName, "Unable to get state for folio with folio key= " + folioKey);
				}
		} finally{
			close(rs,stmt,conn);

			logger.traceExit(this, methodName);
		}
		return state;
	}

	/**
	 * Also returns null when the folio exists but its ASSIGNEE column is NULL.
	 */
	public String getFolioAssignee(String folioKey) {
		final String methodName = "getFolioAssignee";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String assignee = null;

		try{
        logger.traceEntry(this, methodName);
  
            conn = fciDataSource.getConnection();
        
            stmt = conn.prepareStatement(SQL_GET_FOLIO_ASSIGNEE);
            stmt.setString(1, folioKey);
            rs = stmt.executeQuery();

              if(rs.next()) {
                        assignee = rs.getString("ASSIGNEE");
              }

		}
		catch(Exception e){

			logger.exception(this,methodName,e);
			   if(logger.isTraceEnabled()){
					logger.trace(this, methodName, "Unable to get assignee for folio with folio key= " + folioKey);
				}
		} finally{
			close(rs,stmt,conn);

			logger.traceExit(this, methodName);
		}
		return assignee;
	}
	
	/**
	 * Collects one TRG_FOLIO_ID per parent_child relationship. An unknown key gives an empty list,
	 * and an exception inside the loop returns the ids read up to that point.
	 */
	public List<Long> getFolioChildIds(String folioKey) {
		final String methodName = "getFolioChildIds";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Long> ids = new ArrayList<Long>();
		
		try{
        logger.traceEntry(this, methodName);
  
            conn = fciDataSource.getConnection();
        
            stmt = conn.prepareStatement(SQL_GET_FOLIO_CHILDREN);
            stmt.setString(1, folioKey);
            rs = stmt.executeQuery();

              while(rs.next()) {
                        ids.add(rs.getLong("TRG_FOLIO_ID"));
              }

		}
		catch(Exception e){

			logger.exception(this,methodName,e);
			   if(logger.isTraceEnabled()){
					logger.trace(this, methodName, "Unable to get child folio ids for folio with folio key=" + folioKey);
				}
		} finally{
			close(rs,stmt,conn);

			logger.traceExit(this, methodName);
		}
		return ids;

	}
	
	/**
	 * Returns a boxed Long so that null can stand for an unknown key or a logged failure.
	 */
	public Long getFolioId(String folioKey) {
		final String methodName = "getFolioId";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Long id = null;
		
		try{
        logger.traceEntry(this, methodName);

            conn = fciDataSource.getConnection();

            stmt = conn.prepareStatement(SQL_GET_FOLIO_ID);
            stmt.setString(1, folioKey);
            rs = stmt.executeQuery();

              if(rs.next()) {
            	  	  id = rs.getLong("FOLIO_ID");
              }

		}
		catch(Exception e){

			logger.exception(this,methodName,e);
			   if(logger.isTraceEnabled()){
					logger.trace(this, methodName, "Unable to get folio id for folio with folio key=" + folioKey);
				}
		} finally{
			close(rs,stmt,conn);

			logger.traceExit(this, methodName);
		}
		return id;

	}
	
	/**
	 * Binds the string to TRG_FOLIO_ID and returns the source id of the first relationship found,
	 * or null when none exists or an exception was logged.
	 */
	public Long getFolioParentId(String folioKey) {
		final String methodName = "getFolioParentId";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Long id = null;
		
		try{
        logger.traceEntry(this, methodName);

            conn = fciDataSource.getConnection();

            stmt = conn.prepareStatement(SQL_GET_PARENT_FOLIO_ID);
            stmt.setString(1, folioKey);
            rs = stmt.executeQuery();

              if(rs.next()) {
                        id = rs.getLong("SRC_FOLIO_ID");
              }

		}
		catch(Exception e){

			logger.exception(this,methodName,e);
			   if(logger.isTraceEnabled()){
					logger.trace(this, methodName, "Unable to get folio id for folio with folio key=" + folioKey);
				}
		} finally{
			close(rs,stmt,conn);

			logger.traceExit(this, methodName);
		}
		return id;

	}
	
	/**
	 * Returns the OBJECT_ID mapped to the remote key from the first row, or null when there is
	 * none or an exception was logged.
	 */
	public Long getReferenceObjectId(String remoteKey) {
		final String methodName = "getReferenceObjectId";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Long id = null;
		
		try{
        logger.traceEntry(this, methodName);

            conn = fciDataSource.getConnection();

            stmt = conn.prepareStatement(SQL_GET_REFERENCE_OBJECT_ID);
            stmt.setString(1, remoteKey);
            rs = stmt.executeQuery();

              if(rs.next()) {
                        id = rs.getLong("OBJECT_ID");
              }

		}
		catch(Exception e){

			logger.exception(this,methodName,e);
			   if(logger.isTraceEnabled()){
					logger.trace(this, methodName, "Unable to get object id for remote key=" + remoteKey);
				}
		} finally{
			close(rs,stmt,conn);

			logger.traceExit(this, methodName);
		}
		return id;

	}
	
	/**
	 * Unlike the lookups that catch exceptions, this one lets SQLException reach the caller. The
	 * numeric FOLIO_ACTION_ID is returned as its decimal string, so 42 becomes "42".
	 */
	public String getActionId(String stereotype) throws SQLException {
		final String methodName = "getActionId";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Long id = null;
		
		 try {
	            logger.traceEntry(this, methodName);

	            conn = fciDataSource.getConnection();

	            stmt = conn.prepareStatement(SQL_GET_FOLIO_ACTION_ID);
	            stmt.setString(1, stereotype);
	            rs = stmt.executeQuery();

	              if(rs.next()) {
	            	  	  id = rs.getLong("FOLIO_ACTION_ID");
	              }
	            
	            return id.toString();

	        } finally {            
	            close(rs,stmt,conn);

	            logger.traceExit(this, methodName);
	        }
	}
	
	/**
	 * Returns LOCKED_BY for the folio id. Null covers both a NULL column and an id with no folio
	 * row, and SQLException reaches the caller.
	 */
	public String getFolioLockedByUser(Long folioId) throws SQLException {
		final String methodName = "getFolioLockedByUser";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String user = null;
		
		 try {
	            logger.traceEntry(this, methodName);

	            conn = fciDataSource.getConnection();

	            stmt = conn.prepareStatement(SQL_GET_FOLIO_LOCKED_BY_USER);
	            stmt.setLong(1, folioId);
	            rs = stmt.executeQuery();

	              if(rs.next()) {
	            	  	  user = rs.getString("LOCKED_BY");
	              }
	            
	            return user;

	        } finally {            
	            close(rs,stmt,conn);

	            logger.traceExit(this, methodName);
	        }

	}
	
	/**
	 * The folio id is unboxed by setLong, so a null id throws NullPointerException before the
	 * update runs. The update count is ignored.
	 */
	public void updateFolioAssignee(Long folioId, String assignee ) throws SQLException {
		final String methodName = "updateFolioAssignee";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		 try {
	            logger.traceEntry(this, methodName);

	            conn = fciDataSource.getConnection();

	            stmt = conn.prepareStatement(SQL_UPDATE_FOLIO_ASSIGNEE);
	            stmt.setString(1, assignee);
	            stmt.setLong(2, folioId);
	            stmt.executeUpdate();

	            logger.info("SCAH:"+"Setting folio assignee to null" + " : " + folioId );
	        } finally {            
	            close(rs,stmt,conn);

	            logger.traceExit(this, methodName);
	        }

	}
	
	/**
	 * All three ids are unboxed for setLong, so none may be null. Every allowed-transition row for
	 * the from/to pair is changed, and the ignored update count means no signal is given when no
	 * row matched.
	 */
	public void updateFolioTransistionBasketId(Long targetBasketId,Long fromStateId,Long toStateId) throws SQLException {
		final String methodName = "updateFolioTransistionBasketId";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		 try {
	            logger.traceEntry(this, methodName);

	            conn = fciDataSource.getConnection();

	            stmt = conn.prepareStatement(SQL_UPDATE_FOLIO_ALLOWED_TRANSITIONS_BASKET);
	            stmt.setLong(1, targetBasketId);
	            stmt.setLong(2, fromStateId);
	            stmt.setLong(3, toStateId);
	            stmt.executeUpdate();

	            logger.info("SCAH:"+"Set target basket: " + targetBasketId +" from "+fromStateId+ " to "+toStateId );
	        } finally {            
	            close(rs,stmt,conn);

	            logger.traceExit(this, methodName);
	            logger.info("SCAH:"+"Setting target basket: " +"finally" );
	          }

	}
	
	/**
	 * Moves one folio, by numeric id, into an in-basket; both ids are unboxed and must not be
	 * null.
	 */
	public void updateFolioInbasketId(Long folioId, Long inbasketid ) throws SQLException {
		final String methodName = "updateFolioInbasketId";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		 try {
	            logger.traceEntry(this, methodName);

	            conn = fciDataSource.getConnection();

	            stmt = conn.prepareStatement(SQL_UPDATE_FOLIO_INBASKET);
	            // The statement lists INBASKET_ID first, so the basket id binds to parameter 1 and
	            // the folio id to parameter 2, the reverse of the method's argument order.
	            stmt.setLong(1, inbasketid);
	            stmt.setLong(2, folioId);
	            stmt.executeUpdate();

	            logger.info("SCAH:"+"Setting target basket: " + inbasketid );
	        } finally {            
	            close(rs,stmt,conn);

	            logger.traceExit(this, methodName);
	            logger.info("SCAH:"+"Setting target basket: " +"finally" );	        }

	}
	
	/**
	 * The statement binds value, folio id and stereotype in that order, which differs from the
	 * argument order folioId, stereotype, value.
	 */
	public void updateFolioProperty(Long folioId, String stereotype, String value ) throws SQLException {
		final String methodName = "updateFolioProperty";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		 try {
	            logger.traceEntry(this, methodName);

	            conn = fciDataSource.getConnection();

	            stmt = conn.prepareStatement(SQL_UPDATE_FOLIO_PROPERTY);
	            stmt.setString(1, value);
	            stmt.setLong(2, folioId);
	            stmt.setString(3, stereotype);
	            stmt.executeUpdate();

	        } finally {            
	            close(rs,stmt,conn);

	            logger.traceExit(this, methodName);
	        }

	}
	
	/**
	 * Creates a new Basket for each matching row, so with duplicate stereotypes the last row wins.
	 * The id column is read as a string and parsed with Long.parseLong; a NULL or non-numeric id
	 * throws NumberFormatException, which is logged, and the basket built so far is returned with
	 * name and description but no id or stereotype.
	 */
	public Basket getInBasket(String stereotype){
		final String methodName = "getInBasket";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String id = null;
		String name = null;
		String description = null;
		Basket basket =  null;
		
	try{
		logger.traceEntry(this, methodName);
		conn = fciDataSource.getConnection();
		stmt = conn.prepareStatement(SQL_GET_INBASKET);
		stmt.setString(1, stereotype);
		rs = stmt.executeQuery();
		while(rs.next()) {
			basket = new Basket();
			id =  rs.getString("INBASKET_ID"); 
			name = rs.getString("NAME"); 
			description = rs.getString("DESCRIPTION"); 

			basket.setName(name);
			basket.setDescription(description);
			basket.setId(Long.parseLong(id));

		}		
		
		// The stereotype is not in the select list, so it is copied from the argument onto the
		// basket; this is skipped when no row matched and null is returned.
		if (basket != null){ basket.setStereotype(stereotype); 
			logger.info("getInBasket in stereotype "+stereotype+" out=> " + basket.getId() + " "+ basket.getName() + " "+ basket.getStereotype());
		}		

	}catch (Exception e) {
		logger.exception(this,methodName,e);
		if(logger.isTraceEnabled()){
			logger.trace(this, methodName, "Unable to get properties for inbasket stereotype=" + stereotype);
			logger.info("getInBasket "+"Unable to get properties for inbasket stereotype=" + stereotype+" "+e.getMessage());
		}
	} finally{		
		close(rs,stmt,conn);
		logger.traceExit(this, methodName);
	}
	return basket;	
	}	
	
	/**
	 * Returns the id in string form from the last matching row, or null when none matches or an
	 * exception was logged.
	 */
	public String getInBasketID(String stereotype){
		final String methodName = "getInBasketID";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String id = null;
		
	try{
		logger.traceEntry(this, methodName);
		conn = fciDataSource.getConnection();
		stmt = conn.prepareStatement(SQL_GET_INBASKET_ID);
		stmt.setString(1, stereotype);
		rs = stmt.executeQuery();
		while(rs.next()) {
			id =  rs.getString("INBASKET_ID"); 

		}		

	}catch (Exception e) {
		logger.exception(this,methodName,e);
		if(logger.isTraceEnabled()){
			logger.trace(this, methodName, "Unable to get properties for inbasket stereotype=" + stereotype);
			logger.info("getInBasketID "+"Unable to get properties for inbasket stereotype=" + stereotype+" "+e.getMessage());
		}
	} finally{		
		close(rs,stmt,conn);
		logger.traceExit(this, methodName);
	}
	return id;	
	}	
	
	/**
	 * Returns NAME from the last matching in-basket row, or null when none matches or an exception
	 * was logged.
	 */
	public String getInBasketName(String stereotype){
		final String methodName = "getInBasketName";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String name = null;
		
	try{
		logger.traceEntry(this, methodName);
		conn = fciDataSource.getConnection();
		stmt = conn.prepareStatement(SQL_GET_INBASKET_NAME);
		stmt.setString(1, stereotype);
		rs = stmt.executeQuery();
		while(rs.next()) {
			name =  rs.getString("NAME"); 
		}		
		

	}catch (Exception e) {
		logger.exception(this,methodName,e);
		if(logger.isTraceEnabled()){
			logger.trace(this, methodName, "Unable to get properties for inbasket stereotype=" + stereotype);
			logger.info("getInBasketName "+"Unable to get properties for inbasket stereotype=" + stereotype+" "+e.getMessage());}
	} finally{		
		close(rs,stmt,conn);
		logger.traceExit(this, methodName);
	}
	return name;	
	}

	/**
	 * Returns the newest action-history property value for a numeric folio id, or null when there
	 * is none or an exception was logged.
	 */
	public String getFolioActionHistoryProperty(Long folioId, String stereotype) {
		final String methodName = "getFolioActionHistoryProperty";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String value = null;
		try {
			logger.traceEntry(this, methodName);
			conn = fciDataSource.getConnection();
	        stmt = conn.prepareStatement(SQL_GET_FOLIO_ACTION_HISTORY_PROPERTY);
			stmt.setLong(1, folioId);
			// The property type id is the constant 1. With order by desc and limit 1 the loop
			// reads at most one row, the value from the entry with the highest history id.
			stmt.setLong(2, 1l);
			rs = stmt.executeQuery();
			
			while(rs.next()) {
				  value = rs.getString("VALUE");
			}
			logger.info("getFolioActionHistoryProperty"+"action history reason is "+value);
		} catch (Exception e) {
			logger.exception(this,methodName,e);
				if(logger.isTraceEnabled()){
					logger.exception(this,methodName,e);
				}
		}
		
		finally {
			
			close(rs,stmt,conn);
			logger.traceExit(this, methodName);
		}
		return value;

	}
	/**
	 * Inserts one 'claim_va' assessment for the transaction. Both arguments are unboxed for setInt
	 * and setLong, so neither may be null.
	 */
	public void addValueAsseessment(Integer value, Long transId) throws SQLException {
		final String methodName = "addValueAssessment";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		 try {
	            logger.traceEntry(this, methodName);

	            conn = fciDataSource.getConnection();

	            stmt = conn.prepareStatement(SQL_ADD_VALUE_ASSESSMENT);
	            stmt.setInt(1, value);
	            stmt.setLong(2, transId);
	            stmt.executeUpdate();

	        } finally {            
	            close(rs,stmt,conn);

	            logger.traceExit(this, methodName);
	        }

	}
	
	/**
	 * Binds in the same order as updateFolioProperty: value, event id, then the stereotype, which
	 * a subquery turns into a property type. Only existing rows change.
	 */
	public void updateEventProperty(Long eventId, String stereotype, String value ) throws SQLException {
		final String methodName = "updateEventProperty";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		 try {
	            logger.traceEntry(this, methodName);

	            conn = fciDataSource.getConnection();

	            stmt = conn.prepareStatement(SQL_UPDATE_EVENT_PROPERTY);
	            stmt.setString(1, value);
	            stmt.setLong(2, eventId);
	            stmt.setString(3, stereotype);
	            stmt.executeUpdate();

	        } finally {            
	            close(rs,stmt,conn);

	            logger.traceExit(this, methodName);
	        }

	}
	
	/**
	 * Replaces DESCRIPTION of one event; the update count is ignored, so an unknown id changes
	 * nothing and raises no error.
	 */
	public void updateEventDescription(Long eventId, String value ) throws SQLException {
		final String methodName = "updateEventDescription";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		 try {
	            logger.traceEntry(this, methodName);

	            conn = fciDataSource.getConnection();

	            stmt = conn.prepareStatement(SQL_UPDATE_EVENT_DESCRITPION);
	            stmt.setString(1, value);
	            stmt.setLong(2, eventId);
	            stmt.executeUpdate();

	        } finally {            
	            close(rs,stmt,conn);

	            logger.traceExit(this, methodName);
	        }

	}
	
	/**
	 * The delete count is ignored, so a missing folio, object or type leads to no deletion and no
	 * error.
	 */
	public void removeRelatedObject(String folioKey, Long objectId, String objectType ) throws SQLException {
		final String methodName = "removeRelatedObject";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		 try {
	            logger.traceEntry(this, methodName);

	            conn = fciDataSource.getConnection();

	            stmt = conn.prepareStatement(SQL_REMOVE_RELATED_OBJECT);
	            stmt.setString(1, folioKey);
	            stmt.setLong(2, objectId);
	            stmt.setString(3, objectType);
	            stmt.executeUpdate();

	        } finally {            
	            close(rs,stmt,conn);

	            logger.traceExit(this, methodName);
	        }

	}
	
	/**
	 * Inserts a new event whose type and description are fixed by the statement. Generated keys
	 * are not requested, so the new EVENT_ID is not returned to the caller.
	 */
	public void addInvestigationEvent(String name) throws SQLException {
		final String methodName = "addCaseEvent";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		 try {
	            logger.traceEntry(this, methodName);

	            conn = fciDataSource.getConnection();

	            stmt = conn.prepareStatement(SQL_INSERT_CASE_EVENT);
	            stmt.setString(1, name);
	            stmt.executeUpdate();

	        } finally {            
	            close(rs,stmt,conn);

	            logger.traceExit(this, methodName);
	        }

	}

	/**
	 * Closes in reverse order of opening, result set then statement then connection, so each
	 * resource is released before the one it came from. Each step accepts null.
	 */
	protected void close (ResultSet rs, Statement stmt, Connection conn){
		close(rs);
		close(stmt);
		close(conn);
	}

	/**
	 * Catches any Throwable, so a failing close never replaces the exception from the try block it
	 * runs after.
	 */
	protected void close (Statement s){
		try { if (s!=null) s.close(); } catch (Throwable t){}
	}

	/**
	 * Null is skipped so that a finally block can pass a connection that was never obtained
	 * because getConnection threw.
	 */
	protected void close (Connection c){
		try{ if (c!=null) c.close(); } catch (Throwable t){}
	}

	/**
	 * Called first by the three-argument close, before the statement that produced the result set
	 * is closed.
	 */
	protected void close (ResultSet rs){
		try{ if (rs!=null) rs.close(); } catch (Throwable t){}
	}


}
