package localjndi;

import com.ibm.websphere.cache.DistributedMap;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * Stand-in for the application server's JNDI naming, chosen by stubs/jndi.properties. Every
 * lookup of a name returns the same in-memory DistributedMap for as long as the JVM runs.
 */
public class CacheContextFactory implements InitialContextFactory {

	private static final Map<String, DistributedMap> maps = new ConcurrentHashMap<>();

	@SuppressWarnings("serial")
	static class CacheMap extends ConcurrentHashMap implements DistributedMap {
	}

	@Override
	public Context getInitialContext(final Hashtable<?, ?> environment) throws NamingException {
		return new InitialContext(true) {
			@Override
			public Object lookup(final String name) {
				return maps.computeIfAbsent(name, n -> new CacheMap());
			}
		};
	}
}
