/* Plain stand-in for FCI's assignment store: FCI's own tables are not part of this project's stand-ins. */
package com.ibm.fci.dao.assignments;

import com.ibm.fci.dao.assignment.pojo.Assignment;
import com.ibm.fci.dao.utils.DAOException;
import com.ibm.fci.dao.utils.DAOInputException;

import java.sql.Connection;

public class AssignmentsController {
	public static void createAssignment(Connection conn, Object context, Assignment assignment, String creator)
			throws DAOException, DAOInputException {
		throw new DAOException("FCI assignments are not kept by this stand-in");
	}
}
