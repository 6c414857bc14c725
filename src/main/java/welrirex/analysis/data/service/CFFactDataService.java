/*
 * Reads and writes claim, claim line, event, inbasket, folio link and reference data with JDBC,
 * using one DataSource looked up by JNDI. Callers get the shared instance from singleton(), which
 * builds a new instance again for as long as the lookup has left fciDataSource null. Each data
 * method takes its own connection from fciDataSource and runs one prepared query, update or stored
 * procedure call. It maps the rows into a value, list, map or Claim, ClaimLine or Basket object,
 * and then closes its resources in a finally block through the close overloads. Most lookup
 * methods catch any Exception, log it and return a default, while the update methods, the two
 * invoice retrieval methods, getSystemProperty and getClaimLinesID pass the failure on to the
 * caller.
 */
package welrirex.analysis.data.service;

import welrirex.analysis.data.object.Claim;
import welrirex.analysis.data.object.ClaimLine;
import welrirex.common.logger.WELRIREX_Logger;
import welrirex.common.logger.LoggerInterface;

import com.ibm.fci.dao.folio.pojo.Basket;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Holds no per-call state. The only instance field is the DataSource, so one instance can serve
 * concurrent callers, each working on its own connection.
 */
public class CFFactDataService  
{

    /**
     * Shared logger used for trace entry and exit, trace messages and exception reports in every
     * method here.
     */
    private static final LoggerInterface logger = WELRIREX_Logger.singleton();
    /**
     * Passed to the logger by the static singleton(), which has no this to identify the caller.
     */
    private static final Class<CFFactDataService> thisClass = CFFactDataService.class;

    /**
     * Declared volatile so that the double-checked locking in singleton() hands other threads a
     * fully constructed instance and not a half-initialised one.
     */
    private static volatile CFFactDataService singleton;
    /**
     * Set only in the constructor. It is null when the JNDI lookup failed, and then every data
     * method dereferences null: methods that catch Exception log and return their default, the
     * others throw NullPointerException.
     */
    protected DataSource fciDataSource;

    /**
     * Private, so instances come only from singleton().
     */
    private CFFactDataService() 
    {
       
    String methodName = "CFFactDataService";
  
        try 
        {
            logger.traceEntry(this, methodName);
            // InitialContext reads the container's naming environment, and java:comp/env is the
            // component-local namespace where resource references such as the JDBC pool are bound.
            InitialContext ic = new InitialContext();
            // If this lookup fails, the exception is only logged and fciDataSource stays null.
            // The next call of singleton() then builds a new instance, so the lookup is retried.
            fciDataSource = (DataSource)ic.lookup("java:comp/env/jdbc/cfdb");

        } 

        catch (Exception e) 
        {
            logger.exception(this, methodName, e);

        } 
        finally 
        {
            logger.traceExit(this, methodName);
        }
    }


    /**
     * Retrieve an instance of this class.
     * 
     * @return an instance of this class.
     */
    public static CFFactDataService singleton()
    {
        final String methodName = "singleton";
        try
        {
            logger.traceEntry(thisClass, methodName);
            // The first check runs without the lock, so the common case of a ready instance costs
            // one volatile read.
            if (singleton == null || singleton.fciDataSource == null)
            {
                
                // The class monitor serialises construction, so two threads that both saw null do
                // not both run the JNDI lookup.
                synchronized (CFFactDataService.class)
                {
                    // Checked again inside the lock because another thread may have finished
                    // construction while this one waited. Example: thread A builds the instance,
                    // and thread B, once it gets the lock, finds a non-null DataSource and keeps
                    // A's instance.
                    if (singleton == null || singleton.fciDataSource == null)
                    {
                        singleton = new CFFactDataService();
                    }
                }
               
            }
            // This can still return an instance whose DataSource is null if the latest lookup also
            // failed, and the next call will then try again.
            return singleton;
        }
        finally
        {
            logger.traceExit(thisClass, methodName);
        }
    }

    /**
     * Hands a connection from the pool straight to the caller, who owns it and must close it; the
     * methods below never use this and open their own.
     */
    public Connection getConnection () throws SQLException{
        return fciDataSource.getConnection();
    }

    /*
     * Query string constants
     */
    private static final String SQL_GET_REFERENCE_OBJECT_ID = "SELECT OBJECT_ID FROM CFFACT.REFERENCE_KEY WHERE REMOTE_KEY =?";
    private static final String SQL_GET_TRANS_FROM_REFERENCE  = "SELECT TRANSACTION_ID FROM CFFACT.TRANSACTION_RECORDS WHERE TRANSACTION_REFERENCE = ?";
    private static final String SQL_GET_SYSTEM_PROPERTY = "SELECT VALUE FROM CFCONFIG.SYSTEM_PROPS WHERE STEREOTYPE= ?";
    private static final String SQL_GET_TRANSACTION_TYPE  = "SELECT STEREOTYPE FROM CFFACT.TRANSACTION_TYPE WHERE TRANSACTION_TYPE_ID = ?";
    private static final String SQL_GET_EVENT_TYPE  = "SELECT STEREOTYPE FROM CFFACT.EVENT_TYPE WHERE EVENT_TYPE_ID = ?";
    private static final String SQL_GET_CHANNEL_MAP = "SELECT CHANNEL_ID, STEREOTYPE FROM CFFACT.CHANNEL";
    /**
     * The LIKE with '%' appended to medical_ctr makes a prefix match: a va_cpac row with
     * medical_ctr '500' matches a party whose registered_number starts with '500', and visn_id
     * must also equal the identification reference_number.
     */
    private static final String SQL_GET_CPAC_NAME = "select p.party_id, p.registered_number,"
            + "i.reference_number, cp.cpac_name from cffact.party p"
            + " join cffact.identification i on p.party_id=i.party_id join cffolio.va_cpac cp on "
            + "i.reference_number = cp.visn_id and p.registered_number like CONCAT(cp.medical_ctr, '%')"
            + " where p.party_id = ? ";
    /**
     * Same join as the previous query, but the party is found as the one holding the 'station'
     * role on the given transaction. Under standard SQL the scalar subquery raises an error if
     * that role has more than one party.
     */
    private static final String SQL_GET_CLAIMLINE_CPAC_NAME = "select p.party_id, p.registered_number, i.reference_number, "
            + "cp.cpac_name  from cffact.party p join cffact.identification i on p.party_id=i.party_id"
            + " join cffolio.va_cpac cp on i.reference_number = cp.visn_id and "
            + "p.registered_number like concat(cp.medical_ctr,'%')" 
            + " where p.party_id = ("
            + "select party_id from cffact.transaction_role where transaction_id = ?"
            + " and txn_role_type_id = (select txn_role_type_id from cffact.transaction_role_type where stereotype = 'station'))";
    /**
     * The assessment type is resolved by its 'claim_va' stereotype inside the INSERT, so a caller
     * supplies only the value and the transaction id.
     */
    private static final String SQL_ADD_VALUE_ASSESSMENT = "INSERT INTO CFFACT.TRANSACTION_VALUE_ASSESSMENT (ASSESSED_VALUE,TRANSACTION_ID,VALUE_ASSESSMENT_TYPE_ID) VALUES (?, ?, (select VALUE_ASSESSMENT_TYPE_ID FROM CFFACT.VALUE_ASSESSMENT_TYPE WHERE STEREOTYPE='claim_va'))";
    /**
     * Removes only the link row that matches all three of folio key, object id and object type
     * stereotype, and leaves the object itself in place.
     */
    private static final String SQL_REMOVE_RELATED_OBJECT = "DELETE CFFOLIO.FOLIO_RELATED_OBJECT WHERE FOLIO_ID = (SELECT FOLIO_ID FROM CFFOLIO.FOLIO WHERE FOLIO_KEY = ?) AND OBJECT_ID = ? and OBJECT_TYPE_ID = (SELECT OBJECT_TYPE_ID FROM CFFACT.OBJECT_TYPE WHERE STEREOTYPE = ?)";
    /**
     * Lists the stereotypes of every folio property type made available to the fraud assessment
     * context named by its stereotype.
     */
    private static final String SQL_GET_CONTEXT_PROPERTIES = "SELECT STEREOTYPE FROM CFFOLIO.FOLIO_PROPERTY_TYPE WHERE FOLIO_PROPERTY_TYPE_ID = ANY (SELECT FOLIO_PROPERTY_TYPE_ID FROM CFFOLIO.CONTEXT_AVAILABLE_PROPERTIES WHERE CONTEXT_ID = (SELECT CONTEXT_ID FROM CFFACT.FRAUD_ASSESSMENT_CONTEXT WHERE STEREOTYPE = ?))";
    /**
     * Event type and description are both fixed to 'investigation_event', so the name is the only
     * bound parameter.
     */
    private static final String SQL_INSERT_CASE_EVENT = "INSERT INTO CFFACT.EVENT(EVENT_TYPE_ID, NAME, DESCRIPTION) VALUES((SELECT EVENT_TYPE_ID FROM CFFACT.EVENT_TYPE WHERE STEREOTYPE = 'investigation_event'), ?, 'investigation_event')";
    /**
     * Updates an existing property row only, and matches zero rows when the event has no property
     * of that type yet.
     */
    private static final String SQL_UPDATE_EVENT_PROPERTY = "UPDATE CFFACT.EVENT_PROPERTY SET VALUE = ? WHERE EVENT_ID = ? AND EVENT_PROPERTY_TYPE_ID = (select EVENT_PROPERTY_TYPE_ID from CFFACT.EVENT_PROPERTY_TYPE WHERE STEREOTYPE = ?)";
    private static final String SQL_UPDATE_EVENT_DESCRITPION = "UPDATE CFFACT.EVENT SET DESCRIPTION = ? WHERE EVENT_ID = ?";
    private static final String SQL_GET_INBASKET_ID = "SELECT INBASKET_ID FROM CFFOLIO.INBASKET WHERE STEREOTYPE = ?";
    private static final String SQL_GET_INBASKET_NAME = "SELECT NAME FROM CFFOLIO.INBASKET WHERE STEREOTYPE = ?";
    private static final String SQL_GET_INBASKET = "SELECT INBASKET_ID,NAME,DESCRIPTION FROM CFFOLIO.INBASKET WHERE STEREOTYPE = ?";
    
    /**
     * Parameter order used by the callers: 1 the record kind ("claim" or "claim_line"), 2 the
     * since-timestamp, 3 and 4 the transaction id range, 5 the result limit.
     */
    private static final String CALL_VA_RETRIEVE_INVOICES = "CALL cffact.VA_RETRIEVE_INVOICES(?, ?, ?, ?, ?)";
    /**
     * Finds claim line transactions through the 'claim_line' relationship, with the claim as
     * source and each line as target.
     */
    private static final String SQL_GET_CLAIM_LINES = "SELECT TRG_TRANSACTION_ID FROM CFFACT.TRANSACTION_TRANSACTION_RELATIONSHIP WHERE TRANSACTION_RELATIONSHIP_TYPE_ID=(SELECT TRANSACTION_RELATIONSHIP_TYPE_ID FROM CFFACT.TRANSACTION_RELATIONSHIP_TYPE WHERE STEREOTYPE='claim_line') AND SRC_TRANSACTION_ID = ?";
    /**
     * The second parameter is the role type stereotype, so the same query serves any transaction
     * role and not only stations.
     */
    private static final String SQL_GET_STATION_ID = "SELECT party_id FROM cffact.transaction_role" +
" WHERE transaction_id = ? and txn_role_type_id=(SELECT txn_role_type_id" +
" FROM CFFACT.TRANSACTION_ROLE_TYPE WHERE STEREOTYPE = ?)";
    
   /**
    * Account ids linked to a transaction through the account reference type named by the
    * stereotype.
    */
   private static final String SQL_GET_OHI_ACCOUNT_IDS = "select account_id from cffact.TRANSACTION_ACCOUNT_REFERENCE TAR " 
           + " where transaction_id = ? and TAR.account_ref_type_id=(select account_ref_type_id from cffact.TRANSACTION_ACCOUNT_REFERENCE_TYPE where stereotype=?)"; 

    /**
     * Returns the VALUE of the property row for the stereotype, or null when there is none;
     * SQLException is not caught and reaches the caller after the finally block has closed
     * everything.
     */
    public String getSystemProperty (String Stereotype) throws SQLException
    {
        
        String methodName = "getSystemProperty";
        Connection conn = null;
         PreparedStatement stmt = null;
         ResultSet rs   = null;
         String value = null;
  
           try 
           {
              logger.traceEntry(this,methodName );          
             conn = fciDataSource.getConnection();
             stmt = conn.prepareStatement(SQL_GET_SYSTEM_PROPERTY);
             stmt.setString(1, Stereotype);
              
             rs = stmt.executeQuery();
             // Only the first row is read, so if the stereotype has more than one row the result
             // depends on the database's row order.
             if(rs.next())
             {  
                 value = rs.getString("VALUE");
                
             }
           }    
           finally 
           {
               close(rs,stmt,conn);
               logger.traceExit(this,methodName);
           }
           return value;
           
    }

    /**
     * Runs the invoice procedure for claims from a fixed calendar date with zero for the id range
     * and limit, and moves through every result set it returns.
     */
    public void callStoreProc() throws Exception {

        Connection conn = null;
        CallableStatement cstmt = null;

        Timestamp ts = null;
        Calendar cal = Calendar.getInstance();
        // Only year, month and day are changed here. The hour,
        // minute, second and millisecond of the current moment carry over into the timestamp built
        // from it.
        cal.set(2018, Calendar.JANUARY, 1); // set the date

        long currentTime = cal.getTimeInMillis();
        
        try {
            conn = fciDataSource.getConnection();
            cstmt = conn.prepareCall(CALL_VA_RETRIEVE_INVOICES);

            // Built from the calendar's millisecond value, so it carries the default time zone of
            // the JVM.
            ts = new Timestamp(currentTime);
            // JDBC parameters are bound by index, so setting index 2 before index 1 makes no
            // difference.
            cstmt.setTimestamp(2, ts);
            cstmt.setString(1, "claim");
            cstmt.setLong(3, 0);
            cstmt.setLong(4, 0);
            cstmt.setLong(5, 0);

            // execute() returns true only when the first result is a ResultSet, so the loop is
            // skipped for a procedure that returns only update counts.
            boolean resultsAvailable = cstmt.execute();

            while (resultsAvailable)
            {
                ResultSet rs = cstmt.getResultSet();
                
                // getMoreResults() closes the current ResultSet by default, which is why the
                // finally block passes null for the result set.
                resultsAvailable = cstmt.getMoreResults();
            }
        } catch (SQLException e) {
           // The stack trace goes to standard error and not to the logger, and the exception is
           // then passed on to the caller unchanged.
           e.printStackTrace();
           throw e;

        } finally {
            close(null, cstmt, conn);
        }

    }


    
    /**
     * Calls the invoice procedure with kind "claim" and returns one Claim for each row of every
     * result set it yields, kept in result order. Example: two result sets of 3 and 2 rows give a
     * list of 5.
     */
    public List<Claim> getClaimsSinceLastTime (String context, Timestamp lasttime, 
                                               long txnIDStart, long txnIDEnd, long txnResultLimit) throws Exception 
    {

        CallableStatement cstmt = null;
        Connection conn = null;
        
        String methodName = "getClaimsSinceLastTime";
  
        try
        {
            conn = fciDataSource.getConnection();
            cstmt = conn.prepareCall(CALL_VA_RETRIEVE_INVOICES);

            logger.trace(this,methodName,"getClaimsSinceLastTime: " + lasttime);
            cstmt.setTimestamp(2, lasttime);
            cstmt.setString(1, "claim");
            cstmt.setLong(3, txnIDStart);
            cstmt.setLong(4, txnIDEnd);
            cstmt.setLong(5, txnResultLimit);
            
            boolean resultsAvailable = cstmt.execute ();
            List<Claim> claims = new ArrayList<Claim>();
                        
            while (resultsAvailable)
            {
                ResultSet rs = cstmt.getResultSet ();
                              
                // createClaimsFromResultSet reads the set to its end before getMoreResults() moves
                // on.
                claims.addAll(createClaimsFromResultSet (rs));
            
                resultsAvailable = cstmt.getMoreResults ();

            }
            // Closing here and again in finally is allowed, because JDBC makes close() on a closed
            // Statement do nothing.
            cstmt.close();
            logger.trace(this,methodName,"getClaimsSinceLastTime: " + claims.size());
            return claims;
        }
        
        catch (SQLException e)
        {
            // Only SQLException is logged here; other exceptions from the mapping were already
            // logged inside createClaimsFromResultSet and pass through the method unchanged.
            logger.exception(this,methodName,e);
             throw e;
        }
        finally
        {
            if(cstmt != null)
            {
                cstmt.close();
            }
            // The connection is closed on both the success and the error path, and any error while
            // closing is swallowed.
            close(conn);
        }

    }

    /**
     * Maps each row to a Claim by column label, and the labels must match the procedure's result
     * columns. A missing label throws SQLException, which is logged and rethrown, and the rows
     * already mapped are discarded. The ResultSet is not closed here.
     */
    private List<Claim> createClaimsFromResultSet (ResultSet rs) throws Exception
    {
        String methodName = "createClaimsFromResultSet";
        List<Claim> claims = new ArrayList<Claim>();
            
        try
        {
            while (rs.next ())
            {
                Claim claim = new Claim();

                // getLong returns 0 for SQL NULL and getString returns null, so an absent id and
                // an id of zero cannot be told apart in the Claim.
                claim.setTransaction_id(rs.getLong ("TRANSACTION_ID"));
                claim.setClaimID(rs.getString ("CLAIM_ID"));
                claim.setClaimType(rs.getString ("CLAIM_TYPE"));
                claim.setBillType(rs.getString ("BILL_TYPE"));
                claim.setChannelID(rs.getLong ("CHANNEL"));
                claim.setMedCtr(rs.getString ("MEDICAL_CTR"));
                claim.setStationID(rs.getLong ("STATION_ID"));
                claim.setvID(rs.getLong ("VETERAN_ID"));
                claim.setvName(rs.getString ("VETERAN_NAME"));
                claim.setvICN(rs.getString ("VETERAN_ICN"));
                claim.setDateOfService(rs.getString ("DATE_OF_SERVICE"));
                claim.setvSSN(rs.getString ("VETERAN_SSN"));
                claim.setBillingID(rs.getLong ("BILLING_ID"));
                claim.setBillingProvider(rs.getString ("BILLING_PROVIDER"));
                claim.setAttendingID(rs.getLong ("ATTENDING_ID"));
                claim.setAttendingProvider(rs.getString ("ATTENDING_PROVIDER"));
                claim.setRenderingID(rs.getLong ("RENDERING_ID"));
                claim.setRenderingProvider(rs.getString ("RENDERING_PROVIDER"));
                claim.setPriorityGroup(rs.getString ("PRIORITY_GROUP"));
                claim.setPreAuthorization(rs.getString ("PREAUTH_NUMBER"));
                claim.setPreauthID(rs.getLong("PREAUTH_ID"));
                claim.setReferralNumber(rs.getString ("REFERRAL_NUMBER"));
                claim.setReferralID(rs.getLong ("REFERRAL_ID"));
                claim.setSCSA(rs.getString ("SCSA"));
                claim.setEligibilityID(rs.getLong("ELIGIBILITY_ID"));
                claim.setSysKey(rs.getString ("SYSTEM_KEY"));
                
                claims.add(claim);
              
            }
        }
        catch (Exception e)
        {
            logger.exception(this,methodName,e);
            throw e;
        }
        
        return claims;
    }

    /**
     * Same flow as getClaimsSinceLastTime but with kind "claim_line", and the rows are mapped
     * inline into ClaimLine objects.
     */
    public List<ClaimLine> getClaimlinesSinceLastTime (String context, Timestamp lasttime, 
                                                     long txnIDStart, long txnIDEnd, long txnResultLimit) throws Exception 
    {
        String methodName = "getClaimlinesSinceLastTime";
        CallableStatement cstmt = null;
        Connection conn = null;

        try
        {
            conn = fciDataSource.getConnection();
            cstmt = conn.prepareCall(CALL_VA_RETRIEVE_INVOICES);

            logger.trace(this,methodName,"getClaimsSinceLastTime: " + lasttime);
            cstmt.setString(1, "claim_line");
            cstmt.setTimestamp(2, lasttime);
            cstmt.setLong(3, txnIDStart);
            cstmt.setLong(4, txnIDEnd);
            cstmt.setLong(5, txnResultLimit);
            boolean resultsAvailable = cstmt.execute();
            List<ClaimLine> claimlines = new ArrayList<ClaimLine>();
                        
            while (resultsAvailable)
            {
                ResultSet rs = cstmt.getResultSet ();
                // Each result set is read to its end before the statement moves to the next one.
                while (rs.next())
                {
                    ClaimLine claimline = new ClaimLine();
                    claimline.setTransaction_id(rs.getLong ("TRANSACTION_ID"));
                    claimline.setClaimLineID(rs.getString ("CLAIM_LINE_ID"));
                    claimline.setClaimID(rs.getString ("CLAIM_ID"));
                    claimline.setClaimType(rs.getString ("CLAIM_TYPE"));
                    claimline.setBilledAmount(rs.getString ("BILLED_AMOUNT"));
                    claimline.setBillType(rs.getString ("BILL_TYPE"));
                    claimline.setDateOfService(rs.getString ("DATE_OF_SERVICE"));
                    claimline.setDiagCodes(rs.getString ("DIAG_CODES"));
                    claimline.setMedCtr(rs.getString ("MEDICAL_CTR"));
                    claimline.setModifierCodes(rs.getString ("MODIFIER_CODES"));
                    claimline.setNumberOfUnits(rs.getString ("NUMBER_UNITS"));
                    claimline.setRenderingID(rs.getLong ("RENDERING_ID"));
                    claimline.setRenderingProvider(rs.getString ("RENDERING_PROVIDER"));
                    claimline.setProcedureCode(rs.getString ("PROCEDURE_CODE"));
                    claimline.setReferralNumber(rs.getString ("REFERRAL_NUMBER"));
                    claimline.setRevCode(rs.getString ("REV_CODE"));
                    claimline.setSCSA(rs.getString ("SCSA"));
                    claimline.setServideDateTo(rs.getString ("SERVICE_DATE_TO"));
                    claimline.setUnitLable(rs.getString ("UNIT_LABEL"));
                    claimline.setvICN(rs.getString ("VETERAN_ICN"));
                    claimline.setvID(rs.getLong ("VETERAN_ID"));
                    claimline.setvName(rs.getString ("VETERAN_NAME"));
                    claimline.setSysKey(rs.getString ("SYSTEM_KEY"));
                    
                    claimlines.add(claimline);
                }    

                resultsAvailable = cstmt.getMoreResults ();

            }
            cstmt.close();
            logger.trace(this,methodName,"getClaimsSinceLastTime: " + claimlines.size());
            return claimlines;
        }
        
        catch (SQLException e)
        {
            logger.exception(this,methodName,e);
             throw e;
        }
        finally
        {
            if(cstmt != null)
            {
                cstmt.close();
            }
            close(conn);
        }

    }
    
    /**
     * Every row is read and each overwrites transId, so the id of the last row returned is the
     * result. It is 0 when there is no row or a failure occurs, so callers cannot tell "not found"
     * from "error".
     */
    public Long getTransactionFromReference (String claimReference)
    {
        String methodName = "getTransactionFromReference";
        Long transId = 0L;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs   = null;

         try 
         {
            logger.traceEntry(this, methodName );       
            conn = fciDataSource.getConnection();
            stmt = conn.prepareStatement(SQL_GET_TRANS_FROM_REFERENCE);
            stmt.setString(1, claimReference);
            rs = stmt.executeQuery();
            while(rs.next())
            {  
                transId = rs.getLong("TRANSACTION_ID");
                logger.trace(this,methodName,"**** Result Set contains transaction Id = " + transId + " for claim = " + claimReference);
                    
            }
         } 
         catch (Exception e) 
         { 
            logger.exception(this, methodName, e);
            if (logger.isTraceEnabled())
            {
                logger.trace(this, methodName, "Unable to get transaction for reference=" + claimReference);
            }
         } 

         finally 
         {
            close(rs, stmt, conn);
            logger.traceExit(this, methodName);
         }
         
        return transId;
    }
    
    /**
     * Returns a list that is never null: it is empty when nothing matches, and on a failure
     * part-way through it holds the stereotypes read so far.
     */
    public ArrayList<String> getContextProperties(String fraudContext)
    {
        String methodName = "getContextProperties";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs   = null;
        ArrayList<String> properties = new ArrayList<String>();
       
        try 
        {
         logger.traceEntry(this, methodName );          
         conn = fciDataSource.getConnection();
         stmt = conn.prepareStatement(SQL_GET_CONTEXT_PROPERTIES);
         stmt.setString(1, fraudContext);
         rs = stmt.executeQuery();
         while(rs.next())
         {  
             properties.add(rs.getString("STEREOTYPE"));
         }
        } 
        catch (Exception e)
        {
            logger.exception(this, methodName, e);
            if (logger.isTraceEnabled())
            {
                logger.trace(this, methodName, "Unable to get context available properties for fraud context="+fraudContext);
            }
        } 
        finally 
        {
            close(rs, stmt, conn);
            logger.traceExit(this, methodName);
        }
    
        return properties;
    }
    
    /**
     * Returns the OBJECT_ID of the first matching row, or null both when the key is unknown and
     * when the query fails.
     */
    public Long getReferenceObjectId(String remoteKey)
    {
       String methodName = "getReferenceObjectId";
       Connection conn = null;
       PreparedStatement stmt = null;
       ResultSet rs = null;
       
       Long id = null;

       try
       {
            logger.traceEntry(this,methodName );          
             conn = fciDataSource.getConnection();
             stmt = conn.prepareStatement(SQL_GET_REFERENCE_OBJECT_ID);
             stmt.setString(1, remoteKey);
             rs = stmt.executeQuery();
             if (rs.next())
             {  
                 id = rs.getLong("OBJECT_ID");
             }
       }
       
       catch (Exception e)
            {
                logger.exception(this, methodName, e);
                if (logger.isTraceEnabled())
                {
                    logger.trace(this, methodName, "Unable to get object id for remote key="+ remoteKey );
                }
            }
       
       finally 
       {
            close(rs, stmt, conn);
            logger.traceExit(this, methodName);
       }   
       return id;
    }
    
    /**
     * Returns a Basket for the stereotype, or null when no row exists or the query itself fails.
     */
    public Basket getInBasket(String stereotype)
    {
        String methodName = "getInBasket";
         Connection conn = null;
         PreparedStatement stmt = null;
         ResultSet rs = null;
         
        String id = null;
        String name = null;
        String description = null;
        Basket basket = null;
 
          try 
          {
             logger.traceEntry(this,methodName );          
             conn = fciDataSource.getConnection();
             stmt = conn.prepareStatement(SQL_GET_INBASKET);
             stmt.setString(1, stereotype);
             rs = stmt.executeQuery();
             // A new Basket is made for each row, so with duplicate stereotypes only the last row
             // is kept.
             while(rs.next())
             {  
                basket = new Basket();
                id = rs.getString("INBASKET_ID");
                name = rs.getString("NAME"); 
                description = rs.getString("DESCRIPTION");
                basket.setName(name);
                basket.setDescription(description);
                // INBASKET_ID is read as a string and parsed. A null or non-numeric value throws
                // NumberFormatException, the catch logs it, and the Basket already made for that
                // row is returned without an id or stereotype.
                basket.setId(Long.parseLong(id));
             }
             // The stereotype is set once, after the loop, on the Basket that was kept.
             if (basket!= null)
             {
                basket.setStereotype(stereotype);
                logger.trace(this,methodName,  " in stereotype " + stereotype + " out=> " + basket.getId() + " " + basket.getName() + " " + basket.getStereotype());
             }
          }
          catch (Exception e)
            {
                logger.exception(this, methodName, e);
                if (logger.isTraceEnabled())
                {
                    logger.trace(this, methodName, "Unable to get properties for inbasket stereotype="+ stereotype + " " + e.getMessage());
                }
            }
          finally 
          {
               close(rs, stmt, conn);
               logger.traceExit(this, methodName);
          }   
          return basket;
     
    }
    
    /**
     * Returns the INBASKET_ID of the last matching row as a string, or null when none matches or
     * the query fails.
     */
    public String getInBasketID(String stereotype)
    {
        String methodName = "getInBasketID";
         Connection conn = null;
         PreparedStatement stmt = null;
         ResultSet rs = null;
         
        String id = null;
 
          try 
          {
             logger.traceEntry(this,methodName );          
             conn = fciDataSource.getConnection();
             stmt = conn.prepareStatement(SQL_GET_INBASKET_ID);
             stmt.setString(1, stereotype);
             rs = stmt.executeQuery();
             while(rs.next())
             {  
                 id = rs.getString("INBASKET_ID");
              
             }
          }

            catch (Exception e)
            {
                logger.exception(this, methodName, e);
                if (logger.isTraceEnabled())
                {
                    logger.trace(this, methodName, "Unable to get properties for inbasket stereotype="+ stereotype + e.getMessage());
                }
            }
          finally 
          {
               close(rs, stmt, conn);
               logger.traceExit(this, methodName);
          }   
          return id;
    }
    
    
    /**
     * Returns the NAME of the last matching row, or null when none matches or the query fails.
     */
    public String getInBasketName(String stereotype)
    {
        String methodName = "getInBasketName";
         Connection conn = null;
         PreparedStatement stmt = null;
         ResultSet rs = null;
         
        String name = null;
 
          try 
          {
             logger.traceEntry(this,methodName );          
             conn = fciDataSource.getConnection();
             stmt = conn.prepareStatement(SQL_GET_INBASKET_NAME);
             stmt.setString(1, stereotype);
             rs = stmt.executeQuery();
             while(rs.next())
             {  
                 name = rs.getString("NAME");
              
             }
          }

            catch (Exception e)
            {
                logger.exception(this, methodName, e);
                if (logger.isTraceEnabled())
                {
                    logger.trace(this, methodName, "Unable to get properties for inbasket stereotype="+ stereotype );
                }
            }
          finally 
          {
               close(rs, stmt, conn);
               logger.traceExit(this, methodName);
          }   
          return name;
    }

    /**
     * Inserts one 'claim_va' assessment row per call. value and transId are unboxed when bound, so
     * a null argument throws NullPointerException, which passes out of the method after the
     * finally block has closed everything.
     */
    public void addValueAsseessment (Integer value, Long transId) throws SQLException
    {
        String methodName = "addValueAssessment";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs   = null;
        
        
        try
        {
            logger.traceEntry(this,methodName );          
            conn = fciDataSource.getConnection();
            stmt = conn.prepareStatement(SQL_ADD_VALUE_ASSESSMENT);
            stmt.setInt(1, value);
            stmt.setLong(2, transId);
            // The update count is ignored; the INSERT either adds one row or throws.
            stmt.executeUpdate();
        }
        
        finally 
        {
            close(rs, stmt, conn);
            logger.traceExit(this,methodName);
        }
    }
    
    /**
     * Returns the target transaction ids of all claim lines of the given claim, or an empty list
     * when there are none. SQL errors reach the caller.
     */
    public List<Long> getClaimLinesID (long transaction_id) throws SQLException
    {
        String methodName = "getClaimLinesID";

        List<Long> claimLines = new ArrayList<Long>();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs   = null;
        
         try 
         {
            logger.traceEntry(this,methodName );          
            conn = fciDataSource.getConnection();
            stmt = conn.prepareStatement(SQL_GET_CLAIM_LINES);
            stmt.setLong(1, transaction_id);
            rs = stmt.executeQuery();
            while(rs.next())
            {  
                claimLines.add(rs.getLong("TRG_TRANSACTION_ID"));
            }
         } 
         finally 
         {
            close(rs, stmt, conn);
            logger.traceExit(this,methodName);
         }
       
        
        return claimLines;
    
    }
    
    /**
     * The bind order follows the SQL, not the parameter list: value first, then eventId, then the
     * property-type stereotype. A null eventId fails when unboxed.
     */
    public void updateEventProperty(Long eventId, String stereotype, String value) throws SQLException
    {
        String methodName = "updateEventProperty";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs   = null;
        
        
        try
        {
            logger.traceEntry(this,methodName );          
            conn = fciDataSource.getConnection();
            stmt = conn.prepareStatement(SQL_UPDATE_EVENT_PROPERTY);
            stmt.setString(1, value);
            stmt.setLong(2, eventId);
            stmt.setString(3, stereotype);
            // The row count is not checked, so an event without that property is left unchanged
            // and no error is raised.
            stmt.executeUpdate();
            
        }
            finally 
            {
                close(rs, stmt, conn);
                logger.traceExit(this,methodName);
            }
    }
    
    /**
     * Replaces the DESCRIPTION of one event; if no event has that id, nothing changes and no error
     * is raised.
     */
    public void updateEventDescription(Long eventId, String value) throws SQLException
    {
         String methodName = "updateEventDescription";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs   = null;
        
        
        try
        {
            logger.traceEntry(this,methodName );          
            conn = fciDataSource.getConnection();
            stmt = conn.prepareStatement(SQL_UPDATE_EVENT_DESCRITPION);
            stmt.setString(1, value);
            stmt.setLong(2, eventId);
            stmt.executeUpdate();
            
        }
            finally 
            {
                close(rs, stmt, conn);
                logger.traceExit(this,methodName);
            }
    }
    

    /**
     * Deletes the folio link for one object. A null objectId fails when unboxed, and SQL errors
     * reach the caller.
     */
    public void removeRelatedObject(String folioKey, Long objectId, String objectType) throws SQLException
    {
        String methodName = "removeRelatedObject";  
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs   = null;
        
        
        try
        {
            logger.traceEntry(this,methodName );          
            conn = fciDataSource.getConnection();
            stmt = conn.prepareStatement(SQL_REMOVE_RELATED_OBJECT);
            stmt.setString(1, folioKey);
            stmt.setLong(2, objectId);
            stmt.setString(3, objectType);
            stmt.executeUpdate();
            
        }
            finally 
            {
                close(rs, stmt, conn);
                logger.traceExit(this,methodName);
            }
    }
    
    /**
     * Inserts one investigation event row with the given name; the trace label used is
     * addCaseEvent, matching the SQL constant.
     */
    public void addInvestigationEvent (String name) throws SQLException
    {
        String methodName = "addCaseEvent";  
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs   = null;
        
        
        try
        {
            logger.traceEntry(this,methodName );          
            conn = fciDataSource.getConnection();
            stmt = conn.prepareStatement(SQL_INSERT_CASE_EVENT);
            stmt.setString(1, name);
            stmt.executeUpdate();
            
        }
            finally 
            {
                close(rs, stmt, conn);
                logger.traceExit(this,methodName);
            }
        
    }
    
    /**
     * Returns the stereotype of the transaction type id, from the last row read, or null when the
     * id is unknown or the query fails.
     */
    public String getTransactionType(long trnx_type_id)
    {
        String methodName = "getTransactionType";
         Connection conn = null;
         PreparedStatement stmt = null;
         ResultSet rs = null;
         
        String stereotype = null;
 
          try 
          {
             logger.traceEntry(this,methodName );          
             conn = fciDataSource.getConnection();
             stmt = conn.prepareStatement(SQL_GET_TRANSACTION_TYPE);
             stmt.setLong(1, trnx_type_id);
             rs = stmt.executeQuery();
             while(rs.next())
             {  
                 stereotype = rs.getString("STEREOTYPE");
              
             }
          }

            catch (Exception e)
            {
                logger.exception(this, methodName, e);
                if (logger.isTraceEnabled())
                {
                    logger.trace(this, methodName, "Unable to get transaction type for id ="+ trnx_type_id + " " + e.getMessage());
                }
            }
          finally 
          {
               close(rs, stmt, conn);
               logger.traceExit(this, methodName);
          }   
          return stereotype;
    }
    
    /**
     * Returns the stereotype of the event type id, or null when the id is unknown or the query
     * fails.
     */
    public String getEventType(long event_type_id)
    {
         String methodName = "getEventType";
         Connection conn = null;
         PreparedStatement stmt = null;
         ResultSet rs = null;
         
        String stereotype = null;
 
          try 
          {
             logger.traceEntry(this,methodName );          
             conn = fciDataSource.getConnection();
             stmt = conn.prepareStatement(SQL_GET_EVENT_TYPE);
             stmt.setLong(1, event_type_id);
             rs = stmt.executeQuery();
             while(rs.next())
             {  
                 stereotype = rs.getString("STEREOTYPE");
              
             }
          }

            catch (Exception e)
            {
                logger.exception(this, methodName, e);
                if (logger.isTraceEnabled())
                {
                    logger.trace(this, methodName, "Unable to get event type for id ="+ event_type_id + " " + e.getMessage());
                }
            }
          finally 
          {
               close(rs, stmt, conn);
               logger.traceExit(this, methodName);
          }   
        return stereotype;
    }
    
    /**
     * Returns the party id holding the given role on the transaction, taken from the first row, or
     * 0 when there is none or the query fails.
     */
    public long getStationId (long txnID,String stereotype)
    {
        String methodName = "getStationId";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
       
       long id = 0;

       try
       {
            logger.traceEntry(this,methodName );          
             conn = fciDataSource.getConnection();
             stmt = conn.prepareStatement(SQL_GET_STATION_ID);
             stmt.setLong(1, txnID);
             stmt.setString(2, stereotype);
             rs = stmt.executeQuery();
             if (rs.next())
             {  
                 // JDBC column labels are case-insensitive, so PARTY_ID matches the lower-case
                 // party_id selected in the SQL.
                 id = rs.getLong("PARTY_ID");
             }
       }
       
       catch (Exception e)
            {
                logger.exception(this, methodName, e);
                if (logger.isTraceEnabled())
                {
                    logger.trace(this, methodName, "Unable to get object id for stereotype="+ stereotype );
                }
            }
       
       finally 
       {
            close(rs, stmt, conn);
            logger.traceExit(this, methodName);
       }   
       return id;
    }

    
   /**
    * Returns the account ids linked to the transaction for the reference type. The result is null
    * if the failure comes before the list is created (connection, prepare or execute), and
    * otherwise holds the ids read before any failure, so callers must handle both null and partial
    * lists.
    */
   public List<Long> getTransactionOHIAccountReference(long transactionID, String ohiStereotype)
  {
      String methodName = "getTransactionOHIAccountReference";
       List<Long> accounts = null;
       long accountid = 0;
       Connection conn = null;
       PreparedStatement stmt = null;
       ResultSet rs   = null;
       
        try 
        {
            logger.traceEntry(this,methodName );          
            conn = fciDataSource.getConnection();
            stmt = conn.prepareStatement(SQL_GET_OHI_ACCOUNT_IDS);
            stmt.setLong(1, transactionID);
            stmt.setString(2, ohiStereotype);
            rs = stmt.executeQuery();
            accounts = new ArrayList<Long>();
            while(rs.next())
            {  
               accountid = rs.getLong("ACCOUNT_ID");
               
               accounts.add(Long.valueOf(accountid));
               
               logger.trace(this,methodName,"**** Result Set contains account Id = " + accountid + " for claim = " + transactionID);
      
            }
         } 
         catch (Exception e) 
         { 
            logger.exception(this, methodName, e);
            if (logger.isTraceEnabled())
            {
                logger.trace(this, methodName, "Unable to get accounts for transaction="+ transactionID);
            }
         } 

         finally 
         {
            close(rs, stmt, conn);
            logger.traceExit(this, methodName);
         }
         
        return accounts;
   } 
    
    
    /**
     * Builds a map from CHANNEL_ID to its stereotype for the whole CHANNEL table. The raw Map
     * return type holds Long keys and String values.
     */
    public Map getChannelMap()
    {
        String methodName = "getChannelMap";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
       
        long id = 0;
        String stereotype = null;
       
        Map<Long, String> channelMap =  new HashMap<Long, String>();
       
        try
        {
            logger.traceEntry(this,methodName );          
            conn = fciDataSource.getConnection();
            stmt = conn.prepareStatement(SQL_GET_CHANNEL_MAP);
            rs = stmt.executeQuery();
            // getFetchSize() reports the driver's fetch size hint, not how many rows the query
            // returned.
            logger.trace(this, methodName,"result size " + rs.getFetchSize());
          
            while (rs.next())
            {  
                id = rs.getLong("CHANNEL_ID");
                stereotype = rs.getString("stereotype");
                // A repeated CHANNEL_ID would overwrite the earlier entry; on failure the map
                // holds the rows read so far and is never null.
                channelMap.put(id, stereotype);
                logger.trace(this,methodName,"channel id, stereotype " + id + " " + stereotype);
            }
       }
       
       catch (Exception e)
            {
                logger.exception(this, methodName, e);
                if (logger.isTraceEnabled())
                {
                    logger.trace(this, methodName, "Unable to read CHANNEL table"); 
                }
            }
       
       finally 
       {
            close(rs, stmt, conn);
            logger.traceExit(this, methodName);
       }   
       return channelMap;
    }

    /**
     * Returns the CPAC name of the last row joined for the party, or null when nothing matches or
     * the query fails. The registered and reference numbers are read only to be traced.
     */
    public String getCpacName (long party_id)
    {   
        String methodName = "getCpacName";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
  
        String cpac = null;
        
        try
        {
            logger.traceEntry(this,methodName );  
            String regn = null;
            String refn = null;
            conn = fciDataSource.getConnection();
            stmt = conn.prepareStatement(SQL_GET_CPAC_NAME);
            stmt.setLong(1, party_id);
            rs = stmt.executeQuery();
            logger.trace(this, methodName,"result size " + rs.getFetchSize());
          
            while (rs.next())
            {  
                cpac = rs.getString("cpac_name");
                regn = rs.getString("registered_number");
                refn = rs.getString("reference_number");
                logger.trace(this,methodName,"cpac " + cpac + " " + regn + " " + refn);
             
            }
       }
       
       catch (Exception e)
            {
                logger.exception(this, methodName, e);
                if (logger.isTraceEnabled())
                {
                    logger.trace(this, methodName, "Unable to read CPAC table"); 
                }
                
            }
       
       finally 
       {
            close(rs, stmt, conn);
            logger.traceExit(this, methodName);
       }   
       return cpac;
    }
    
    /**
     * Resolves the station party of a claim line transaction and returns its CPAC name from the
     * last row. Any SQL error, including a station role held by more than one party, is logged,
     * and null is returned.
     */
    public String getClaimlineCpacName (long transactionId)
    {
        String methodName = "getClaimlineCpacName";
        logger.traceEntry(this,methodName );  
        
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        String cpac = null;

        try
        {
            logger.traceEntry(this,methodName );  
            String regn = null;
            String refn = null;
            conn = fciDataSource.getConnection();
            stmt = conn.prepareStatement(SQL_GET_CLAIMLINE_CPAC_NAME);
            stmt.setLong(1, transactionId);
            rs = stmt.executeQuery();
            while (rs.next())
            {  
                cpac = rs.getString("cpac_name");
                regn = rs.getString("registered_number");
                refn = rs.getString("reference_number");
                logger.trace(this,methodName,"cpac " + cpac + " " + regn + " " + refn);
             
            }
       }
       
       catch (Exception e)
            {
                logger.exception(this, methodName, e);
                if (logger.isTraceEnabled())
                {
                    logger.trace(this, methodName, "Unable to read CPAC table"); 
                }
                
            }
       
       finally 
       {
            close(rs, stmt, conn);
            logger.traceExit(this, methodName);
       }
       
       return cpac;

    }

    
 // Generic close method for closing result sets, statements and connections
    protected void close(ResultSet rs, Statement stmt, Connection conn) 
    {
        // Closes in the order result set, statement, connection, and each overload swallows its
        // own failure, so a failed close of one resource still lets the rest close.
        close(rs);
        close(stmt);
        close(conn);
    }

  // close method to close statements
  protected void close(Statement s) 
    {
      try 
      {
        // Null is allowed, so callers can pass resources that were never opened; catching
        // Throwable also swallows Errors thrown during close.
        if (s != null) s.close();
      } 
      catch (Throwable ign) { }
    }

// close method to close connections  
  protected void close(Connection c) 
  {
        try 
        {
            // The same null-tolerant, exception-swallowing pattern, applied to the connection.
            if (c != null) c.close();
        } 
         
        catch (Throwable ign) { }
    }

  // close method to close result sets
  protected void close(ResultSet rs) 
  {
        try 
        {
            // The same null-tolerant, exception-swallowing pattern, applied to the result set.
            if (rs != null) rs.close();
        } 
         
        catch (Throwable ign) { }
    }
 
}
