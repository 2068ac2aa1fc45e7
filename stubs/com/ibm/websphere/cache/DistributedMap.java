package com.ibm.websphere.cache;

import java.util.Map;

/**
 * Stand-in for the application server's dynamic cache map, which the server hands out by JNDI
 * name. The mapper calls only java.util.Map's members on it.
 */
public interface DistributedMap extends Map {
}
