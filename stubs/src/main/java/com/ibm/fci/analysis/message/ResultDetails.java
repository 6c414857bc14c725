/* Stand-in for the FCI SDK (not served): written for this project from its callers, called members only. */
package com.ibm.fci.analysis.message;

import com.ibm.fci.dao.common.pojo.ObjectRef;

import java.util.ArrayList;
import java.util.List;

public class ResultDetails {
	private final List<ResultProperty> resultProperties = new ArrayList<ResultProperty>();
	private final List<ObjectRef> objectRefs = new ArrayList<ObjectRef>();

	public List<ResultProperty> getResultProperties() { return resultProperties; }
	public List<ObjectRef> getObjectRefs() { return objectRefs; }
}
