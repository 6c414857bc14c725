package welrirex.actions;

import welrirex.common.logger.WELRIREX_Logger;
import welrirex.common.logger.LoggerInterface;
import welrirex.utils.JdbcUtils;

import com.ibm.fci.dao.folio.pojo.Basket;
import com.ibm.fci.dao.folio.pojo.Folio;
import com.ibm.fci.dao.folio.pojo.Property;
import com.ibm.fci.folio.handler.ActionHandlerException;
import com.ibm.fci.folio.handler.IActionHandler;
import com.ibm.fci.folio.handler.IActionHandlerInput;

import java.util.List;

/**
 * Extension point for taking custom actions when state changes.  This class takes
 * the folio input, retrieves the basket stereotype, and deciphers from the basket
 * name what claim is to be routed to what basket.
 */
public class StateChangeActionHandler extends ActionHandler implements IActionHandler  {
	
	private static final String SQL_GET_TARGET_BASKET = "SELECT INBASKET_ID, NAME FROM CFFOLIO.INBASKET WHERE STEREOTYPE = ?";
	private static final LoggerInterface logger = WELRIREX_Logger.singleton();
	
	
public void performAction(IActionHandlerInput input) throws ActionHandlerException {

	 String methodName = "performAction";
	 logger.traceEntry("Starting fci stateactionhandler", methodName);
	 logger.info("Starting fci stateactionhandler-061118-1700:"+methodName); 
	 CCRSWorkListRouter worklistRouter = CCRSWorkListRouter.singleton();
 
		try {
			 
			// retrieve the input information from the task
				Folio folio = input.getFolio();
				String currentState = folio.getState().getStereotype();
				String targetState = input.getTargetState().getStereotypeType().getValue();
				List<Property>actionProperties=input.getActionProperties();
				List<Property>userProperties=input.getUserProperties();
				 
				traceActions("actions",folio.getActions());
				traceProperties("action Properties",actionProperties);
				traceProperties("user properties",userProperties);
				traceProperties("folio properties",folio.getProperties());
 				// log informational message into the system log 
				logger.info("SCAH:Performing state change from "+currentState+" to "+targetState+" on folio id="+
						folio.getId()+" key="+folio.getKey()  ); 
				// Unassign claim from the owner
	            folio.setAssignee(null);
	            
 				 
	             Basket basket = folio.getBasket();
	             String  currBasketStereotype =basket.getStereotype();
	             String sourceBasketStereotype = currBasketStereotype;

	             // Saves the frt basket stereotype so that a later move out of an IV basket can
	             // route back to the matching line. For example, saved "tpfrt_x" with the claim
	             // later in an "fpiv" basket gives the token "fpivtpfrt_x", which rur_review
	             // routes to "tprur_x".
	             if ( currentState.equals("frt_review")) {
	            	 setProperty( folio,  "cf.caseprop.inbasket", currBasketStereotype);
	 	  			 logger.info("Setting Folio inbasket property to: "+currBasketStereotype);
	             }
	  			// If the claim sits in an IV basket, route it using the inbasket
	  			// stereotype saved in the folio properties
	  			
	  			
	  			if ( currBasketStereotype.startsWith("fpiv") ) {
	  			
	  			// The suffix then comes from the saved property, not from the current IV basket.
	  			// Without a saved property the IV basket's own stereotype is routed, with prefix
	  			// "fpiv".
	  			Property inbasketProperty = getProperty(folio, "cf.caseprop.inbasket");
	              if (inbasketProperty  != null ) {
	            	  sourceBasketStereotype  = "fpiv"+inbasketProperty.getValue();
	    			  logger.info("Using Folio IV routing token: "+sourceBasketStereotype );
	              }
		  			
	    		}
	  		  		
 	            String targetBasketStereotype = worklistRouter.getClaimRoute(targetState, sourceBasketStereotype);
				// if there is a target basket stereotype, move  the folio to that basket
	             Basket targetBasket = null;
				if(targetBasketStereotype != null) {
  					logger.info("SCAH:Performing basket change from "+currBasketStereotype+" to targetbasket stereotype "+targetBasketStereotype );
 
					// The target basket is looked up by stereotype; if nothing is found, the folio
					// stays in its current basket.
					targetBasket = JdbcUtils.singleton().getInBasket(targetBasketStereotype);
				} else {
  					logger.info("SCAH: No route found for basket "+currBasketStereotype +"to target state "+targetState );

				}
	             

				if (targetBasket != null) {
					// Move the folio to this basket
					folio.setBasket(targetBasket);

					logger.info("SCAH:Set target basket attributes  "+targetBasket.getStereotype()+" name  "+targetBasket.getName()+" id "+targetBasket.getId()+" on folio id="+
							folio.getId()+" key="+folio.getKey()  ); 
				} else {
					logger.info("SCAH:Getting target basket attributes failed for stereotype: "+targetBasketStereotype); 
				}
 
				logger.traceExit("Leaving fci stateactionhandler",
						methodName);
				
		} catch (Exception e) {
		
			logger.info("performAction::Exception in performAction: "+e.toString() );
			logger.exception(this, methodName, e);
			// Any failure is rethrown with only its message text. Changes already made to the
			// folio, such as the cleared assignee or the saved inbasket property, are not undone
			// here.
			throw new ActionHandlerException(e.toString() );
		}

		
		} 
	 
 
	 	   }
