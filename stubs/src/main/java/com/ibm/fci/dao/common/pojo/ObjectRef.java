/* Stand-in for the FCI SDK (not served): written for this project from its callers, called members only. */
package com.ibm.fci.dao.common.pojo;

import com.ibm.fci.ObjectType;

import java.io.Serializable;
import java.util.Objects;

public class ObjectRef implements Serializable {
	private final long objectID;
	private final ObjectType objectType;

	public ObjectRef(long objectID, ObjectType objectType) {
		this.objectID = objectID;
		this.objectType = objectType;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ObjectRef && ((ObjectRef) o).objectID == objectID && ((ObjectRef) o).objectType == objectType;
	}

	@Override
	public int hashCode() {
		return Objects.hash(objectID, objectType);
	}

	@Override
	public String toString() {
		return objectType + ":" + objectID;
	}
}
