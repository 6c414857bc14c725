/*
 * A serializable Principal holding a changeable name; each getName call prints the name to
 * standard output before returning it.
 */
package welrirex.common.constants.authentication;

import java.io.Serializable;
import java.security.Principal;

public class CCRSIAMPrincipal implements Principal, Serializable{
	private String name;
	
	public CCRSIAMPrincipal(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		System.out.println("CCRSIAMPrincipal: get name " + name);
		return this.name;
	}

	/**
	 * Replaces the name set at construction, so later getName calls return this value.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	
}
