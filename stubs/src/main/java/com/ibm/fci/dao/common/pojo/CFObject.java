/* Stand-in for the FCI SDK (not served): written for this project from its callers, called members only. */
package com.ibm.fci.dao.common.pojo;

import java.io.Serializable;

public class CFObject implements Serializable {
}
