/* Stand-in for the FCI SDK (not served): written for this project from its callers, called members only. */
package com.ibm.fci.dao.folio.pojo;

/** A folio state: the state a folio is in, or the one it moves to. */
public class State {
	private final String stereotype;

	public State(String stereotype) { this.stereotype = stereotype; }

	public String getStereotype() { return stereotype; }
	public StereotypeType getStereotypeType() { return new StereotypeType(stereotype); }
}
