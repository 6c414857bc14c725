package welrirex.actions;

import welrirex.common.logger.WELRIREX_Logger;
import welrirex.common.logger.LoggerInterface;

import java.util.HashMap;
import java.util.Map;

// This class holds, per target state, the routing from a source basket to a target basket
public class CCRSWorkListRouter {

   /**
    * Maps a target state to its route table; each route table maps a basket prefix (the stereotype
    * before its first underscore) to the prefix of the next basket.
    */
   Map<String, Map<String, String>> stateActionTable = new HashMap<String, Map<String, String>>();
   Map<String, String> rurRouteTable = new HashMap<String, String>();
   Map<String, String> billingRouteTable = new HashMap<String, String>();
   Map<String, String> frtRouteTable = new HashMap<String, String>();
   Map<String, String> ivRouteTable = new HashMap<String, String>();

   private static final LoggerInterface logger = WELRIREX_Logger.singleton();
   
	/**
	 * Volatile is needed for the double-checked locking below, so that other threads never see a
	 * partly built router.
	 */
	private static volatile CCRSWorkListRouter singleton;
	

   /**
    * Instantiates a new work list router and fills its routing tables.
    */
   CCRSWorkListRouter() {
	        String methodName = "CCRSWorkListRouter";
			logger.traceEntry("Starting fci CCRSWorkListRouter", methodName);
			System.out.println("Starting fci CCRSWorkListRouter-052318-1400:CCRSWorkListRouter" );


	   // This section picks the next basket for each target state
      rurRouteTable.put("fpfrt", "fprur");
      rurRouteTable.put("tpfrt", "tprur");
      rurRouteTable.put("legalfrt", "legalrur");

      rurRouteTable.put("fpiv", "fprur");
      rurRouteTable.put("fpivfpfrt", "fprur");
      rurRouteTable.put("fpivtpfrt", "tprur");
      rurRouteTable.put("fpivlegalfrt", "legalrur");
      
      rurRouteTable.put("legalbilling", "legalrur");
      rurRouteTable.put("tpbilling", "tprur");

      // A null entry is looked up like a missing key: getClaimRoute returns null, so "fpfrt_x"
      // under billing_review has no route.
      billingRouteTable.put("fpfrt", null);
      billingRouteTable.put("tpfrt", "tpbilling");
      billingRouteTable.put("legalfrt", "legalbilling");
      billingRouteTable.put("fpiv", "tpbilling");

      billingRouteTable.put("fpivfpfrt", null);
      
      billingRouteTable.put("fpivtpfrt", "tpbilling");
      billingRouteTable.put("fpivlegalfrt", "legalbilling");
      billingRouteTable.put("tprur", "tpbilling");
      billingRouteTable.put("fprur", null);
      billingRouteTable.put("legalrur", "legalbilling");

      frtRouteTable.put("fprur", "fpfrt");
      frtRouteTable.put("tprur", "tpfrt");
      frtRouteTable.put("legalrur", "legalfrt");
      frtRouteTable.put("fpiv", "fpfrt");
      frtRouteTable.put("fpivfpfrt", "fpfrt");
      frtRouteTable.put("fpivtpfrt", "tpfrt");
      frtRouteTable.put("fpivlegalfrt", "legalfrt");
      frtRouteTable.put("legalbilling", "legalfrt");
      frtRouteTable.put("tpbilling", "tpfrt");

      ivRouteTable.put("fpfrt", "fpiv");
      ivRouteTable.put("tpfrt", "fpiv");
      ivRouteTable.put("legalfrt", "fpiv");
      ivRouteTable.put("fprur", "fpiv");
      ivRouteTable.put("tprur", "fpiv");
      ivRouteTable.put("legalrur", "fpiv");

      ivRouteTable.put("legalbilling", "fpiv");
      ivRouteTable.put("tpbilling", "fpiv");

      stateActionTable.put("rur_review", rurRouteTable);
      stateActionTable.put("billing_review", billingRouteTable);
      stateActionTable.put("iv_review", ivRouteTable);
      stateActionTable.put("frt_review", frtRouteTable);

   }

   /**
    * Gets the claim route. The part of the source basket stereotype before the first
    * underscore is looked up in the routing table of the target state; the result is
    * joined with the rest of the source stereotype, starting at that underscore.
    * For example, with target state "rur_review" and source basket "fpivtpfrt_x",
    * the method returns "tprur_x".
    *
    * @param targetState The target state for performing the task.
    * @param sourceBasketStereotype The stereotype of the basket from which the claim was pulled.
    * @return String - The basket stereotype for claim routing, or null when there is no route.
    */
   public String getClaimRoute(String targetState, String sourceBasketStereotype) {

      // An unknown target state leaves routeTable null and throws a NullPointerException. A source
      // stereotype without an underscore makes indexOf return -1, and substring then throws.
      Map<String, String> routeTable = stateActionTable.get(targetState);
		   // get the position of the first underscore in the basket stereotype
	      int cpacSep = sourceBasketStereotype.indexOf('_');
  
      // extract the claim prefix before the underscore
      String sourceBasketGeneric = sourceBasketStereotype.substring(0,cpacSep);
      // keep the remainder of the source stereotype, from the underscore on; no route gives null
      String targetBasketGeneric = routeTable.get(sourceBasketGeneric);
      String targetBasketStereotype = targetBasketGeneric == null ? null : targetBasketGeneric+
    		  sourceBasketStereotype.substring(cpacSep);
				System.out.println("getClaimRoute:Performing basket change from "+sourceBasketStereotype+" to targetbasket stereotype "+targetBasketStereotype );

      return targetBasketStereotype;
   }

   /**
    * Method singleton
    * @return CCRSWorkListRouter
    */
	public static CCRSWorkListRouter singleton() {
		// Lazily builds a single shared instance; the second check stops two threads that both saw
		// null from each building one.
		if (CCRSWorkListRouter.singleton == null) {
			synchronized (CCRSWorkListRouter.class) {
				if (CCRSWorkListRouter.singleton == null) {
					CCRSWorkListRouter.singleton = new CCRSWorkListRouter();
				}
			}
		}
		return CCRSWorkListRouter.singleton;
	}
}
