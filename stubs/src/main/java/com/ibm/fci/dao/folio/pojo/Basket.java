/* Stand-in for the FCI SDK (not served): written for this project from its callers, called members only. */
package com.ibm.fci.dao.folio.pojo;

public class Basket {
	private long id;
	private String name;
	private String description;
	private String stereotype;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public void setDescription(String description) { this.description = description; }
	public String getStereotype() { return stereotype; }
	public void setStereotype(String stereotype) { this.stereotype = stereotype; }
}
