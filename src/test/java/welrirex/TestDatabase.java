package welrirex;

import welrirex.common.constants.Constants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import stubs.FciHost;

/** The database the host binds (cfdb.url: in-memory H2 in DB2 mode), emptied and loaded by each test. */
public final class TestDatabase {
	private TestDatabase() {
	}

	public static Connection connect() throws Exception {
		FciHost.bindDatabase();
		return ((DataSource) new InitialContext().lookup(Constants.FCI_CFDB_JNDI)).getConnection();
	}

	/** Empties every table, then runs the statements. */
	public static void reset(String... statements) throws Exception {
		try (Connection conn = connect(); Statement stmt = conn.createStatement()) {
			List<String> tables = new ArrayList<String>();
			ResultSet rs = stmt.executeQuery("SELECT TABLE_SCHEMA || '.' || TABLE_NAME FROM INFORMATION_SCHEMA.TABLES"
					+ " WHERE TABLE_SCHEMA IN ('CFFACT', 'CFFOLIO', 'CFAUDIT', 'CFCONFIG', 'CFCUSTOM', 'SAMPLE')");
			while (rs.next()) {
				tables.add(rs.getString(1));
			}
			for (String table : tables) {
				stmt.execute("TRUNCATE TABLE " + table);
			}
		}
		sql(statements);
	}

	public static void sql(String... statements) throws Exception {
		try (Connection conn = connect(); Statement stmt = conn.createStatement()) {
			for (String statement : statements) {
				stmt.execute(statement);
			}
		}
	}

	/** The first column of each row of the query, as text. */
	public static List<String> column(String query) throws Exception {
		List<String> values = new ArrayList<String>();
		try (Connection conn = connect(); ResultSet rs = conn.createStatement().executeQuery(query)) {
			while (rs.next()) {
				values.add(rs.getString(1));
			}
		}
		return values;
	}
}
