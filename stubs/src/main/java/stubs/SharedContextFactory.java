/*
 * Stand-in for WebSphere naming: every InitialContext made with this factory
 * (java.naming.factory.initial=stubs.SharedContextFactory) binds into and looks up from one shared map.
 */
package stubs;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class SharedContextFactory implements InitialContextFactory {
	private static final Map<String, Object> names = new ConcurrentHashMap<String, Object>();

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
		return new InitialContext(true) {
			@Override
			public Object lookup(String name) throws NamingException {
				Object bound = names.get(name);
				if (bound == null) {
					throw new NameNotFoundException(name);
				}
				return bound;
			}

			@Override
			public void bind(String name, Object object) {
				names.put(name, object);
			}
		};
	}
}
