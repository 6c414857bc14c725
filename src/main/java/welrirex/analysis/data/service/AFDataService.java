/*
 * Reads and writes analysis flow run records through a pooled DataSource found by JNDI, shared
 * through a lazily created singleton. getAnalysisFlowStatus polls the latest run of one named
 * analysis flow. The create, update and read methods store and fetch run-control rows keyed by
 * analysis run id and control type id. Each method opens its own connection, binds parameters to
 * one of the fixed SQL strings, and releases the result set, statement and connection in finally.
 * The write methods log failures and return 0, while readAnalysisFlowState logs and rethrows.
 */
package welrirex.analysis.data.service;

import welrirex.analysis.data.object.AnalysisFlowRunControlState;
import welrirex.analysis.data.object.AnalysisFlowStatus;
import welrirex.common.logger.WELRIREX_Logger;
import welrirex.common.logger.LoggerInterface;
import welrirex.common.types.AnalysisFlowState;
import welrirex.common.types.AnalysisFlowType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * This service provide data base access to read analysis flow status
 */
public class AFDataService {
	 private final static LoggerInterface logger = WELRIREX_Logger.singleton();
     private final static Class<AFDataService> thisClass = AFDataService.class;
     /**
      * Volatile so a thread passing the unlocked check in singleton() sees a fully constructed
      * instance published by another thread.
      */
     private static volatile AFDataService singleton;
	 
	/**
	 * Data source including connection pooling & connection re-use handling
	 */
	protected DataSource fciDataSource;
	
	/**
	 * Picks the runs whose run_start equals the latest run_start among runs of the element named
	 * 'CCRS Claims Analysis Flow' in the context with stereotype 'revenueops'; the outer filter is
	 * by start time alone.
	 */
	private static final String SQL_POLL_CLAIMFLOW = "select analysis_run_id, run_start, run_end, run_succeeded\n" + 
			"from cfaudit.ANALYSIS_RUN ar \n" + 
			"where ar.run_start=\n" + 
			"(select max(run_start) from cfaudit.ANALYSIS_RUN ar join cfconfig.ANALYSIS_ELEMENT ae on ar.analysis_element_id=ae.analysis_element_id\n" + 
			"where ae.context_id=(select context_id from cffact.FRAUD_ASSESSMENT_CONTEXT where stereotype='revenueops')\n" + 
			"and ae.name='CCRS Claims Analysis Flow') ";
	
	/**
	 * Eight placeholders in this column order; createAnalysisFlowState binds them 1 to 8, with the
	 * timestamp last.
	 */
	private static final String SQL_INSERT_AF_STATE = "INSERT INTO \"CFAUDIT\".\"VA_AF_RUN_CONTROL\" (AF_ANALYSIS_RUN_ID,RUN_CONTROL_TYPE_ID,RUN_CONTROL_TXN_ID_START,RUN_CONTROL_TXN_ID_END,RUN_CONTROL_TXN_ID_PROGRESS,RUN_CONTROL_TXN_TOTAL_COUNT,RUN_CONTROL_STATUS,TIMESTAMP) VALUES (?,?,?,?,?,?,?,?)";
	/**
	 * Only progress, status and timestamp change; the start, end and total count set at insert
	 * stay as they were.
	 */
	private static final String SQL_UPDATE_AF_STATE = "UPDATE  \"CFAUDIT\".\"VA_AF_RUN_CONTROL\" SET RUN_CONTROL_TXN_ID_PROGRESS=?, RUN_CONTROL_STATUS=?,TIMESTAMP=? WHERE AF_ANALYSIS_RUN_ID = ? AND RUN_CONTROL_TYPE_ID = ?";
	private static final String SQL_READ_AF_STATE = "SELECT  RUN_CONTROL_ID,AF_ANALYSIS_RUN_ID,RUN_CONTROL_TYPE_ID,RUN_CONTROL_TXN_ID_START,RUN_CONTROL_TXN_ID_END,RUN_CONTROL_TXN_ID_PROGRESS,RUN_CONTROL_TXN_TOTAL_COUNT,RUN_CONTROL_STATUS,TIMESTAMP from \"CFAUDIT\".\"VA_AF_RUN_CONTROL\" WHERE AF_ANALYSIS_RUN_ID = ? and RUN_CONTROL_TYPE_ID = ? ";
	private static final String SQL_READ_LAST_AF_STATE = "SELECT  RUN_CONTROL_ID,AF_ANALYSIS_RUN_ID,RUN_CONTROL_TYPE_ID,RUN_CONTROL_TXN_ID_START,RUN_CONTROL_TXN_ID_END,RUN_CONTROL_TXN_ID_PROGRESS,RUN_CONTROL_TXN_TOTAL_COUNT,RUN_CONTROL_STATUS,TIMESTAMP from \"CFAUDIT\".\"VA_AF_RUN_CONTROL\" WHERE  RUN_CONTROL_TYPE_ID = ? and RUN_CONTROL_STATUS = ? order by timestamp,run_control_id desc FETCH FIRST 1 ROWS ONLY";
	/**
	 * Earliest row for one control type and status: ascending by timestamp, then by
	 * run_control_id, first row only.
	 */
	private static final String SQL_READ_FIRST_AF_STATE = "SELECT  RUN_CONTROL_ID,AF_ANALYSIS_RUN_ID,RUN_CONTROL_TYPE_ID,RUN_CONTROL_TXN_ID_START,RUN_CONTROL_TXN_ID_END,RUN_CONTROL_TXN_ID_PROGRESS,RUN_CONTROL_TXN_TOTAL_COUNT,RUN_CONTROL_STATUS,TIMESTAMP from \"CFAUDIT\".\"VA_AF_RUN_CONTROL\" WHERE RUN_CONTROL_TYPE_ID = ? and RUN_CONTROL_STATUS = ? order by timestamp,run_control_id asc FETCH FIRST 1 ROWS ONLY";
	
	/**
	 * If the JNDI lookup fails, the exception is only logged and fciDataSource stays null; the
	 * next call of singleton() then builds a new instance, so the lookup is retried.
	 */
	private AFDataService() {
		final String methodName= "AFDataService";
		try {
			logger.traceEntry(this, methodName);
			InitialContext ic = new InitialContext();
			fciDataSource = (DataSource) ic.lookup("java:comp/env/jdbc/cfdb");
		} catch (Exception e) {
			logger.exception(this, methodName, e);
		} finally {
			logger.traceExit(this, methodName);
		}
	}
	
	public static AFDataService singleton() {
		final String methodName = "singleton";
		try {
			logger.traceEntry(thisClass, methodName);
		// The instance is rebuilt both when absent and when its lookup left no data source. The
		// second check inside the lock stops two threads that both saw null from each building
		// one.
		if (singleton == null || singleton.fciDataSource == null) {
			synchronized (CFFactDataService.class) {
				if (singleton == null || singleton.fciDataSource == null) {
					singleton = new AFDataService();
				}
			}
		}
		return singleton;
		} finally {
			logger.traceExit(thisClass, methodName);
		}

	}
	
	/**
	 * Depends on a successful lookup in the constructor; the caller owns the returned connection
	 * and must close it.
	 */
	public Connection getConnection() throws SQLException {
		  return  fciDataSource.getConnection();
	}
	
	/**
	 * Retrieve the status of the Claims Analysis Flow, end time and whether it
	 * completed successfully
	 * 
	 * @return the status of the latest run, or null if none was found or the query failed
	 */
	public AnalysisFlowStatus getAnalysisFlowStatus() {

		final String methodName = "getAnalysisFlowStatus";

		// get database connection
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		AnalysisFlowStatus afStatus = null;
		try {
			logger.traceEntry(this, methodName);
			// A failure here, including a missing data source, reaches the catch below, so the
			// method returns null instead of throwing.
			conn = fciDataSource.getConnection();
			stmt = conn.prepareStatement(SQL_POLL_CLAIMFLOW);
			rs = stmt.executeQuery();
			// Only the first row is mapped; when no run matches, afStatus stays null.
			if (rs.next()) {
				afStatus= new AnalysisFlowStatus();
				afStatus.setAnalysiRunId(rs.getLong("analysis_run_id"));
				afStatus.setRunStart(rs.getTimestamp("run_start"));
				afStatus.setRunEnd(rs.getTimestamp("run_end"));
				// JDBC returns false from getBoolean for SQL NULL, and null from getTimestamp, so
				// an unset run_end or run_succeeded shows up that way.
				afStatus.setRunSucceeded(rs.getBoolean("run_succeeded"));
			}
			

		} catch (Exception e) {
			logger.exception(this, methodName, e);
			if (logger.isTraceEnabled()) {
				logger.trace(this, methodName, "Unable to get flow status");
			}
		} finally {
			// Each close helper accepts null, so this works even when the failure came before the
			// statement or result set existed.
			close(rs, stmt, conn);
			logger.traceExit(this, methodName);
		}

		return afStatus;
	}
	
	/**
	 * Inserts one run-control row and returns the executeUpdate count: 1 on success, 0 when an
	 * exception was caught and logged.
	 */
	public int createAnalysisFlowState(AnalysisFlowRunControlState runState) {
		final String methodName = "createAnalysisFlowState";

		// get database connection
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int rc =0;
		// The stored timestamp comes from the application clock at call time, not from the
		// database.
		Calendar cal = Calendar.getInstance();
		try {
			logger.traceEntry(this, methodName);
			conn = fciDataSource.getConnection();
			stmt = conn.prepareStatement(SQL_INSERT_AF_STATE);
			stmt.setLong(1, runState.getAfAnalysisRunID());
			stmt.setLong(2, runState.getRunControlTypeID());
			stmt.setLong(3, runState.getRunControlTxnIDStart());
			stmt.setLong(4, runState.getRunControlTxnIDEnd());
			stmt.setLong(5, runState.getRunControlTxnIDProgress());
			stmt.setLong(6, runState.getRunControlTxnTotalCount());
			// Stored as the enum constant name; readAnalysisFlowState maps it back with valueOf,
			// so renaming a constant makes older rows unreadable.
			stmt.setString(7, runState.getRunControlState().name());
			Timestamp ts = new Timestamp(cal.getTimeInMillis());
			stmt.setTimestamp(8, ts);
			rc = stmt.executeUpdate();

		} catch (Exception e) {
			logger.exception(this, methodName, e);
			if (logger.isTraceEnabled()) {
				logger.trace(this, methodName, "Unable to get flow status");
			}
		} finally {
			close(rs, stmt, conn);
			logger.traceExit(this, methodName);
		}

		return rc;
	}
	
	/**
	 * Matches on AF_ANALYSIS_RUN_ID and RUN_CONTROL_TYPE_ID, so only the row of that run and flow
	 * type is updated. Returns the number of rows changed: 0 when none match or when the update
	 * fails, because exceptions are only logged.
	 */
	public int updateAnalysisFlowState(AnalysisFlowRunControlState runState) {
		final String methodName = "updateAnalysisFlowState";

		// get database connection
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int rc =0;
		Calendar cal = Calendar.getInstance();
		try {
			logger.traceEntry(this, methodName);
			conn = fciDataSource.getConnection();
			stmt = conn.prepareStatement(SQL_UPDATE_AF_STATE);
			stmt.setLong(1, runState.getRunControlTxnIDProgress());
			stmt.setString(2, runState.getRunControlState().name());
			// Refreshed on every update, so the timestamp ordering used by readAnalysisFlowState
			// reflects the latest change, not the insert time.
			Timestamp ts = new Timestamp(cal.getTimeInMillis());
			stmt.setTimestamp(3, ts);
			stmt.setLong(4, runState.getAfAnalysisRunID());
			stmt.setLong(5, runState.getRunControlTypeID());
			rc = stmt.executeUpdate();
			

		} catch (Exception e) {
			logger.exception(this, methodName, e);
			if (logger.isTraceEnabled()) {
				logger.trace(this, methodName, "Unable to get flow status");
			}
		} finally {
			close(rs, stmt, conn);
			logger.traceExit(this, methodName);
		}

		return rc;
	}
	
	/**
	 * Returns the earliest row for the flow type and status, or null if none exists. Unlike the
	 * other methods, it rethrows failures to the caller.
	 */
	public AnalysisFlowRunControlState readAnalysisFlowState(AnalysisFlowType flowType, AnalysisFlowState state) throws Exception {

		final String methodName = "readAnalysisFlowState";
		logger.traceEntry(this, methodName);

		// get database connection
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		AnalysisFlowRunControlState runControl = null;
		try {
			logger.traceEntry(this, methodName);
			conn = fciDataSource.getConnection();
			stmt = conn.prepareStatement(SQL_READ_FIRST_AF_STATE);
			// The type id is the ordinal plus one: the first AnalysisFlowType constant (ordinal 0)
			// matches type id 1, so reordering the constants changes which rows match.
			stmt.setLong(1, flowType.ordinal()+1);
			stmt.setString(2, state.name());
			rs = stmt.executeQuery();
			// FETCH FIRST 1 ROWS ONLY limits the result, so this body runs at most once.
			while (rs.next()) {
				runControl = new AnalysisFlowRunControlState();
				runControl.setRunControlID(rs.getLong("RUN_CONTROL_ID"));
				runControl.setAfAnalysisRunID(rs.getLong("AF_ANALYSIS_RUN_ID"));
				runControl.setRunControlTypeID(rs.getLong("RUN_CONTROL_TYPE_ID"));
				runControl.setRunControlTxnIDStart(rs.getLong("RUN_CONTROL_TXN_ID_START"));
				runControl.setRunControlTxnIDEnd(rs.getLong("RUN_CONTROL_TXN_ID_END"));
				runControl.setRunControlTxnIDProgress(rs.getLong("RUN_CONTROL_TXN_ID_PROGRESS"));
				runControl.setRunControlTxnTotalCount(rs.getLong("RUN_CONTROL_TXN_TOTAL_COUNT"));
				// valueOf throws on a null or unknown status string; the catch below logs and
				// rethrows that exception.
				AnalysisFlowState afState = AnalysisFlowState.valueOf(rs.getString("RUN_CONTROL_STATUS"));
				runControl.setRunControlState(afState);
				Timestamp ts = rs.getTimestamp("TIMESTAMP");
				runControl.setTimeStamp(ts);
				logger.trace(this, methodName, 
						new StringBuilder("Flow Type ordinal ")
					    .append(flowType.ordinal())
					    .append(" RUN_CONTROL_ID ")
					    .append(runControl.getRunControlID())
					    .append(" AF_ANALYSIS_RUN_ID ")
					    .append(runControl.getAfAnalysisRunID())
					    .append(" RUN_CONTROL_TXN_ID_PROGRESS ")
					    .append(runControl.getRunControlTxnIDProgress())
					    .append(" RUN_CONTROL_TXN_ID_START ")
					    .append(runControl.getRunControlTxnIDStart())
					    .append(" RUN_CONTROL_TXN_ID_END ")
					    .append(runControl.getRunControlTxnIDEnd())
					    .toString());
			}

		} catch (Exception e) {
			logger.exception(this, methodName, e);
			if (logger.isTraceEnabled()) {
				logger.trace(this, methodName, "Unable to read Run Control table");
			}
			// Rethrown after logging; the finally block still closes the resources before the
			// exception leaves.
			throw e;
		} finally {
			close(rs, stmt, conn);
			logger.traceExit(this, methodName);
		}

		return runControl;
	}
	
	/**
	 * Closes in reverse order of opening: result set, then statement, then connection.
	 */
	protected void close(ResultSet rs, Statement s, Connection c) {
		close(rs);
		close(s);
		close(c);
	}

	/**
	 * Throwable is swallowed so that a failing close inside a finally block cannot hide the
	 * caller's result or its original exception.
	 */
	protected void close(Statement s) {
		try {
			if (s != null) {
				s.close();
			}
		} catch (Throwable t) {
			// Don't worry, it's just a close!
		}
	}

	protected void close(Connection c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (Throwable t) {
			// Don't worry, it's just a close!
		}
	}

	protected void close(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (Throwable t) {
			// Don't worry, it's just a close!
		}
	}

}
