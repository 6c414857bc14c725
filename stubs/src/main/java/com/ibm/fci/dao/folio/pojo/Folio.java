/* Stand-in for the FCI SDK (not served): written for this project from its callers, called members only. */
package com.ibm.fci.dao.folio.pojo;

import java.util.List;

public class Folio {
	private long id;
	private String key;
	private State state;
	private String assignee;
	private Basket basket;
	private List<Action> actions;
	private List<Property> properties;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }
	public State getState() { return state; }
	public void setState(State state) { this.state = state; }
	public String getAssignee() { return assignee; }
	public void setAssignee(String assignee) { this.assignee = assignee; }
	public Basket getBasket() { return basket; }
	public void setBasket(Basket basket) { this.basket = basket; }
	public List<Action> getActions() { return actions; }
	public List<Property> getProperties() { return properties; }
	public void setProperties(List<Property> properties) { this.properties = properties; }
}
