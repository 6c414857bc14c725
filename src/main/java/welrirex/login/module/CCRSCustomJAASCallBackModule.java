/*
 * A JAAS login module that authenticates a user from an HTTP request header instead of a password.
 * initialize stores the subject, the callback handler and the shared state. login runs the
 * WebSphere callbacks and takes the user name from the HTTP_ADSAMACCOUNTNAME header. It succeeds
 * only when that header is non-empty and the callbacks yielded neither a name nor a credential
 * token. On success it looks the user up in the registry and places credential properties in the
 * shared state for later modules. commit then adds a CCRSIAMPrincipal for that name, relying on
 * the flag that login set.
 */
package welrirex.login.module;

import welrirex.common.authentication.CCRSIAMPrincipal;
import welrirex.common.logger.WELRIREX_Logger;
import welrirex.common.logger.LoggerInterface;

import com.ibm.websphere.security.CustomRegistryException;
import com.ibm.websphere.security.EntryNotFoundException;
import com.ibm.websphere.security.UserRegistry;
import com.ibm.websphere.security.WSSecurityException;
import com.ibm.websphere.security.auth.callback.WSCredTokenCallbackImpl;
import com.ibm.websphere.security.auth.callback.WSRealmNameCallbackImpl;
import com.ibm.websphere.security.cred.WSCredential;
import com.ibm.wsspi.security.auth.callback.WSAppContextCallback;
import com.ibm.wsspi.security.auth.callback.WSServletRequestCallback;
import com.ibm.wsspi.security.registry.RegistryHelper;

import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;
import javax.servlet.http.HttpServletRequest;

public class CCRSCustomJAASCallBackModule implements LoginModule {

	/**
	 * The shared-state map from initialize. login reads WSCredential from it and writes the
	 * credential properties into it.
	 */
	protected Map<String, ?> _sharedState;
	protected Subject _subject = null;
	protected CallbackHandler _callbackHandler;
	protected CCRSIAMPrincipal iamPrincipal;
	/**
	 * Set to a placeholder in initialize, overwritten by login with the header value, and used by
	 * commit to build the principal.
	 */
	private String username;
	/**
	 * Outcome of the last login, read by commit to decide whether to add a principal. It stays
	 * false until a login succeeds.
	 */
	private boolean loginSucceeded = false;
	WSCredential credential = null;
	private static final LoggerInterface logger=WELRIREX_Logger.singleton();
	
	
	@Override
	public void initialize(Subject subject, CallbackHandler callbackHandler,
			Map<String, ?> sharedState, Map<String, ?> options) {
		final String methodName = "initialize";
		logger.traceEntry(this, methodName);
		
		_sharedState = sharedState;
		_subject = subject;
		_callbackHandler = callbackHandler;
		
		
		username = "ruruser"; // Just a fake username
	}

	@Override
	public boolean login() throws LoginException {
		final String methodName = "login";
		logger.traceEntry(this, methodName);
		
		boolean success = false;

		// fields to hold credentials
		HttpServletRequest request = null;
		Map appContext = null;
		String realm = null;

		// initialize WebSphere callback objects for use
		NameCallback nameCallback = null;
		WSCredTokenCallbackImpl wsCredTokenCallback = null;
		WSServletRequestCallback wsServletRequestCallback = null;
		WSAppContextCallback wsAppContextCallback = null;
		WSRealmNameCallbackImpl wsRealmNameCallback = null;
	
		// callbacks to be populated by the callback handler
		Callback[] callbacks = new Callback[6];
		// Each callback is kept in its own variable as well as in the array, so login can read
		// back what the handler filled in. The PasswordCallback is offered but never read.
		callbacks[0] = nameCallback =  new NameCallback("Username: ");
		callbacks[1] = new PasswordCallback("Password: ", false);
		callbacks[2] = wsCredTokenCallback = new WSCredTokenCallbackImpl("Credential Token: ");
		callbacks[3] = wsServletRequestCallback = new WSServletRequestCallback("HttpServletRequest: ");
		callbacks[4] = wsAppContextCallback = new WSAppContextCallback("ApplicationContextCallback: ");
		callbacks[5] = wsRealmNameCallback = new WSRealmNameCallbackImpl("Realm name:");

			
		try {
			// A value stored under WSCredential must be a WSCredential, or this cast throws
			// ClassCastException, which is not caught in login.
			credential = (WSCredential) _sharedState.get("WSCredential");
					
			// Actually call to acquire the credentials and get them populated where they need to be. 
			try {
				// The handler fills only the callbacks it supports. If it throws, the exception is
				// swallowed, and the code below checks each value it reads for null instead.
				_callbackHandler.handle(callbacks);
			} catch (Exception e) {
				// Ignore: Missing callbacks will throw exceptions but are processed downstream...
			}
								
			// Read the user name from the HTTP request header. It is taken only for a login that
			// brings no user name or credential token of its own (the trust association's); other
			// logins are left to the modules that check their credentials.
			if (wsServletRequestCallback != null){
				request = wsServletRequestCallback.getHttpServletRequest();
				if (request != null){
					logger.info("wsServletRequestCallback not null headers="+request.getHeaderNames());	
					Enumeration<String> headers = request.getHeaderNames();
					for(Enumeration<String> e = headers;e.hasMoreElements();)
						logger.info("header: "+e.nextElement());
				}
				// A missing request gives a null user name, which fails the check below.
				username = (request != null) ? request.getHeader("HTTP_ADSAMACCOUNTNAME") : null;
				logger.info("HTTP_ADSAMACCOUNTNAME ="+username);
				// Success needs a non-empty header and no user name or credential token from the
				// handler. For example, header value abc with no name and no token succeeds, but
				// the same header alongside a supplied user name fails.
				if (username !=null && !username.isEmpty() && nameCallback.getName() == null && wsCredTokenCallback.getCredToken() == null){
					success = true;
				}
				else{
					success = false;
				}
			}
			
			// Can also get custom properties but not sure yet what is there.
			if (wsAppContextCallback != null){
				// The application context and the realm read here are only logged, and neither
				// affects success.
				appContext = wsAppContextCallback.getContext();
				logger.info("wsAppContextCallback not null name="+appContext);
			}
			
			// Can also get realm if available.
			if (wsRealmNameCallback != null){
				realm = wsRealmNameCallback.getRealmName();
				logger.info("wsRealmNameCallback not null name="+realm);
			}
			
			// Credential properties (cache key, unique id, realm, groups, security name) are
			// handed to the following login modules through the shared state map.
			Map<String, Hashtable> mySharedState = (Map<String, Hashtable>)_sharedState;
			// Holds the WebSphere credential properties. When success is false it gets only the
			// cache key, because the registry block below is skipped.
			Hashtable<String, Object> customProperties = new Hashtable<String,Object>();
					
			// getting subject from the login
			Set<Principal> principals = _subject.getPrincipals();
			// Principals already on the subject are only logged, and this loop does not change
			// them.
			if (principals !=null && !principals.isEmpty()){
				Iterator<Principal> itprin = principals.iterator();
				logger.info("login principals "+principals.size());
				while (itprin.hasNext()) {
					Principal principal = itprin.next();
					logger.info("login principal "+principal.getName());
					
				}
			}
			else{
				logger.info("login no principals ");
			}
							
			// The cache key is the user name prefixed with CCRS, so header value abc gives
			// CCRSabc.
			customProperties.put("com.ibm.wsspi.security.cred.cacheKey", "CCRS"+username);

			// Registry lookups run only after a successful header check, so a failed check never
			// queries the registry.
			UserRegistry reg = RegistryHelper.getUserRegistry(null);
        	if(reg!=null && success){
		        // The unique id fetched here is reused below to get the security name, so both
		        // come from the same registry entry.
		        String uniqueid = reg.getUniqueUserId(username);
	        	logger.info("registry unique id "+uniqueid);
				customProperties.put("com.ibm.wsspi.security.cred.uniqueId", uniqueid);
				String regrealm = reg.getRealm();
				logger.info("registry realm  "+regrealm);
				customProperties.put("com.ibm.wsspi.security.cred.realm", regrealm);
				List<String> groups = reg.getGroupsForUser(username);
		        // Groups are added only when the registry returns a list. A null result leaves the
		        // groups key out.
		        if (groups != null){
		        	logger.info("registry group size  "+groups.size());
		        	Iterator<String> git = groups.iterator();
		        	while (git.hasNext()){
		        		logger.info(git.next());
		        	}
		        	customProperties.put("com.ibm.wsspi.security.cred.groups", groups);
		        }
				String securityName = reg.getUserSecurityName(uniqueid);
				logger.info("registry securityName = "+securityName);
				
				customProperties.put("com.ibm.wsspi.security.cred.securityName", securityName);
        	}
			// Published under the WebSphere propertiesObject key for the following modules,
			// whether success is true or false, provided nothing threw earlier in the try block.
			mySharedState.put("com.ibm.wsspi.security.cred.propertiesObject", customProperties);
		}
		catch (EntryNotFoundException e) {
			// A registry lookup failure becomes a failed login instead of propagating, and the put
			// above is skipped, so no properties are published.
			e.printStackTrace();
			logger.exception(this, methodName, e);
			success = false;
		} catch (CustomRegistryException e) {
			e.printStackTrace();
			logger.exception(this, methodName, e);
			success = false;
		} catch (RemoteException e) {
			e.printStackTrace();
			logger.exception(this, methodName, e);
			success = false;
		
		} catch (WSSecurityException e) {
			// This exception also ends as a failed login rather than being rethrown.
			logger.exception(this, methodName, e);
			success = false;

		}
		
		// Stored for commit, which runs later as a separate call and has no other way to learn
		// this outcome.
		loginSucceeded = success;
		logger.info("login success: "+success);
		
		logger.traceExit(this, methodName);
		return success;
	}
	

	@Override
	public boolean commit() throws LoginException {
		final String methodName = "commit";
		logger.traceEntry(this, methodName);
		
		// Nothing is added when this module's login failed.
		boolean succeeded = loginSucceeded;
		// After a failed login, commit returns false and leaves the subject untouched.
		if (!succeeded) {
			return succeeded;
		}
		iamPrincipal = new CCRSIAMPrincipal(username);
		// Set.contains compares with equals, so a principal that is already present as an equal
		// object is not added a second time.
		if (!_subject.getPrincipals().contains(iamPrincipal)) {
			_subject.getPrincipals().add(iamPrincipal);
			logger.info("IAMPrincipal added to subject "+iamPrincipal.getName());
			
		}
		
		return succeeded;
	}

	@Override
	public boolean abort() {
		// Returns true and resets nothing, so loginSucceeded and username keep the values that
		// login gave them.
		final String methodName = "abort";
		logger.traceEntry(this, methodName);
		return true;
	}

	@Override
	public boolean logout() {
		// Returns true without removing the principal that commit added to the subject.
		final String methodName = "logout";
		logger.traceEntry(this, methodName);
		return true;
	}

}
