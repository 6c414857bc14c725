package welrirex.actions;

import welrirex.common.logger.WELRIREX_Logger;
import welrirex.common.logger.LoggerInterface;

import com.ibm.fci.dao.assignment.pojo.Assignment;
import com.ibm.fci.dao.assignments.AssignmentsController;
import com.ibm.fci.dao.folio.pojo.Action;
import com.ibm.fci.dao.folio.pojo.Folio;
import com.ibm.fci.dao.folio.pojo.Property;
import com.ibm.fci.dao.folio.pojo.PropertyType;
import com.ibm.fci.dao.generic.TransactionManager;
import com.ibm.fci.dao.utils.DAOException;
import com.ibm.fci.dao.utils.DAOInputException;
import com.ibm.fci.folio.handler.IActionHandlerInput;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Base class with folio property and task helpers for action handlers; every property lookup
 * matches on the stereotype of the property's type.
 */
public abstract class ActionHandler   {
	private static final LoggerInterface logger = WELRIREX_Logger.singleton();
	
	/**
	 * Gets the value of a claim-level property.
	 * @param folio The polymorphic object holding claim data.
	 * @param propType The stereotype of the property for which to search.
	 * @return The value of the property if found; null if not found.
	 */
	String getPropertyValue(Folio folio, String propType) {
		 String methodName = "getPropertyValue";
			String value = null;
			try {
				logger.traceEntry(this,methodName);
				
				// A null result means either that no property has this stereotype or that the
				// property's value is null; callers cannot tell which.
				Property property = getProperty(folio, propType);
				if (property != null) {
					value = property.getValue();
				}

				return value;
			}

			finally {
				logger.traceExit(this, methodName);
			}
	}
	
	/**
	 * Gets the first folio property whose stereotype starts with the given prefix.
	 * @param folio The polymorphic object holding the folio data.
	 * @param propType The stereotype prefix to match.
	 * @return The property. Returns null if no property matches.
	 */
	Property getDispositionCodeProperty(Folio folio, String propType) {
		 String methodName = "getDispositionCodeProperty";
			try {
				logger.traceEntry(this,methodName);

				// find the property
				List<Property> properties = folio.getProperties();

				Property property;

				// Matches by prefix, so "ab" also matches "abc"; the first match in list order
				// wins. Unlike getProperty, a null property list is not checked and fails with a
				// NullPointerException.
				for (int i = 0; i < properties.size(); i++) {
					property = properties.get(i);

					if (property.getType().getStereotype().startsWith(propType)) {
						return property;
					}
				}

				return null;
			}

			finally {
				logger.traceExit(this, methodName);
			}
	}
	
	/**
	 * Gets a property of a given type from a folio.
	 * @param folio The polymorphic object holding the folio data.
	 * @param propType The stereotype of the property to be returned.
	 * @return The property. Returns null if the property is not found.
	 */
	Property getProperty(Folio folio, String propType) {
		 String methodName = "getProperty";
		try {
			logger.traceEntry(this,methodName);

			// find the property
			Property property = getProperty(folio.getProperties(), propType);

			return property;
		}

		finally {
			logger.traceExit(this, methodName);
		}
	}
	
	/**
	 * Searches a list of properties for a property of a given type.
	 * @param properties The list of properties to search.
	 * @param propType The stereotype of the property to be returned.
	 * @return The property. Returns null if the property is not found.
	 */
	Property getProperty(List<Property> properties, String propType) {
		 String methodName = "getProperty";
		try {
			logger.traceEntry(this,methodName);

			// find the property
			if (properties != null) {
				Property property;

				for (int i = 0; i < properties.size(); i++) {
					property = properties.get(i);

					// Exact match; if several properties share the stereotype, only the first is
					// returned. A null list returns null.
					if (property.getType().getStereotype().equals(propType)) {
						return property;
					}
				}
			}

			return null;
		}

		finally {
			logger.traceExit(this, methodName);
		}
	}
	
	/**
	 * Sets the value of a claim-level property.
	 * @param folio The polymorphic object holding claim data.
	 * @param propType The stereotype of the property.
	 * @param propValue The value to be set.
	 */
	void setProperty(Folio folio, String propType, String propValue) {
		 String methodName = "setProperty";
			try {
				Property folioProperty = null;
				logger.traceEntry(this,methodName);

				// if there is no property list yet, create it
				if (folio.getProperties() == null) {
					List<Property> props = new ArrayList<Property>();
					folio.setProperties(props);
				}

				// see if the property is already in the list
				else {
					folioProperty = getProperty(folio, propType);
				}

				// if the property was not found, create it
				if (folioProperty == null) {
					Property property = new Property();
					PropertyType propertyType = new PropertyType();
					propertyType.setStereotype(propType);
					property.setType(propertyType);

					property.setValue(propValue);
					folio.getProperties().add(property);
				}

				// set the property value
				else {
					folioProperty.setValue(propValue);
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}

			finally {
				logger.traceExit(this, methodName);
			}
	}
	
	/**
	 * Creates an assignment (task) for a claim.
	 * @param taskType The stereotype of the task.
	 * @param taskText The text of the task.
	 * @param assignee The assignee for the task.
	 * @param required Whether this is a required task.
	 * @param input The input holding the FCI/FUM environment variables.
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	void createTask(String taskType, String taskText, String assignee,  boolean required, IActionHandlerInput input) throws DAOException, DAOInputException {
		 String methodName = "createTask";
			try {
				logger.traceEntry(this,methodName);

 				Assignment task = new Assignment();
				task.setAssignee(assignee);
				task.setFolioId(input.getFolio().getId());
				task.setMandatory(required);
				task.setText(taskText);
				task.setType(taskType);

				// The connection belongs to the caller's transaction, so the task is written as
				// part of that transaction, with "System" as creator.
				Connection conn = TransactionManager.getInstance().getConnection(input.getTransactionId());
				AssignmentsController.createAssignment(conn, null, task,"System");
	        }


	        finally {
 	        	logger.traceExit(this, methodName);
	        }
			 

	    }
	
	/**
	 * Converts a string to an XML timestamp.
	 * @param timestamp The timestamp as a string.
	 * @return The timestamp in XML format.
	 * @throws DatatypeConfigurationException
	 */
	XMLGregorianCalendar getDateTime(String timestamp) throws DatatypeConfigurationException {
        // Only the date before the first 'T' is parsed, so a "<date>T<time>" string gives a
        // date-only calendar; a string without 'T' is parsed whole.
        String[] parts = timestamp.split("T");
        
        return DatatypeFactory.newInstance().newXMLGregorianCalendar(parts[0]);
	}
	
	 
	
	/**
	 * Method traceProperties
	 * @param action
	 * @param properties
	 */
	   public void traceProperties(String action, List<Property> properties) {
		   String methodName="traceProperties";
		  
		  try {
				logger.traceEntry(this,methodName);

		    
		    
			Property  property= null;
	    	// Writes to standard output; a null list prints a note instead of failing.
	    	if (properties != null) { 
	    		System.out.println("SCAH traceProperties: "+action+"  size => "+properties.size());
	    		for (int i=0; i < properties.size(); i++) {		    		   
		    		property = properties.get(i);
		    	    System.out.println("SCAH traceProperties :" + action+"  type: "+property.getType().getStereotype());  
		    	    System.out.println("SCAH traceProperties: " + action+"  value: "+property.getValue());  
		       }
	    	} else
	    	{     
	    		System.out.println("SCAH traceProperties: properties are null=> " + action);  

	    	}
		    
		  } finally {
              logger.traceExit(this, methodName);
          }
	   	}

	   /**
		 * Method traceActions
		 * @param action
		 * @param actions
		 */
		   public void traceActions(String action, List<Action> actions) {
			   String methodName="traceActions";
			  
			  try {
					logger.traceEntry(this,methodName);

			    
			    
				Action  currentAction= null;
		    	// A null list prints a note instead of failing.
		    	if (actions != null) { 
		    		for (int i=0; i < actions.size(); i++) {		    		   
			    		currentAction = actions.get(i);
			    	    System.out.println("SCAH traceActions :" + action+"  type: "+currentAction.getName());  
			       }
		    	} else
		    	{     
		    		System.out.println("SCAH traceActions: actions are null=> " + action);  

		    	}
			    
			  } finally {
	              logger.traceExit(this, methodName);
	          }
		   	}

 }
