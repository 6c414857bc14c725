/* Plain stand-in for FCI's transaction manager: FCI's own transactions are not part of this project's stand-ins. */
package com.ibm.fci.dao.generic;

import com.ibm.fci.dao.utils.DAOException;

import java.sql.Connection;

public class TransactionManager {
	private static final TransactionManager instance = new TransactionManager();

	public static TransactionManager getInstance() { return instance; }

	public Connection getConnection(String transactionId) throws DAOException {
		throw new DAOException("no FCI transaction " + transactionId + " in this stand-in");
	}
}
