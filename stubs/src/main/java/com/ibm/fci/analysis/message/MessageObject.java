/* Stand-in for the FCI SDK (not served): written for this project from its callers, called members only. */
package com.ibm.fci.analysis.message;

import com.ibm.fci.ObjectType;
import com.ibm.fci.dao.common.pojo.CFObject;

import java.io.Serializable;

public class MessageObject implements Serializable {
	private long objectID;
	private ObjectType objectType;
	private CFObject objectData;

	public long getObjectID() { return objectID; }
	public void setObjectID(long objectID) { this.objectID = objectID; }
	public ObjectType getObjectType() { return objectType; }
	public void setObjectType(ObjectType objectType) { this.objectType = objectType; }
	public CFObject getObjectData() { return objectData; }
}
