/*
 * Checks that NdcToIdentityUri turns a ten-digit NDC, a serial and a packaging digit into an SGTIN
 * URN from the NDC cache, and that it returns null when the NDC is unknown or the JNDI lookup
 * fails. It also checks the sample main's log output.
 */
package com.ibm.annapolis.ndc_mapper;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import junit.framework.TestCase;

/**
 * Runs from the project's root, where ndc_list.xml and All_Elements.xml fill the NDC cache map.
 */
public class NdcToIdentityUriTest extends TestCase {

	public void testSplits() {
		final NdcToIdentityUri mapper = new NdcToIdentityUri("ndc_list.xml");
		assertEquals("urn:epc:id:sgtin:0351672.152764.S1", mapper.ndcToIdentityUri("5167252764", "S1", "1"));
		assertEquals("urn:epc:id:sgtin:0350580.348801.S2", mapper.ndcToIdentityUri("5058048801", "S2", "3"));
		// The company prefix length follows the NDC's entry: 030002 with 6322730 and 0351672 with
		// 152764 both make 13 digits, with the packaging digit first in the item reference.
		assertEquals("urn:epc:id:sgtin:030002.6322730.S3", mapper.ndcToIdentityUri("0002322730", "S3", "6"));
		assertNull(mapper.ndcToIdentityUri("9999999999", "S4", "1"));
	}

	public void testNoCacheGivesNull() {
		// An initial context factory that cannot be loaded makes the cache lookup fail; the
		// property is cleared in finally so later tests get the normal factory.
		System.setProperty("java.naming.factory.initial", "no.such.ContextFactory");
		try {
			assertNull(new NdcToIdentityUri("ndc_list.xml").ndcToIdentityUri("5167252764", "S1", "1"));
		} finally {
			System.clearProperty("java.naming.factory.initial");
		}
	}

	public void testSampleProgram() {
		final List<String> logged = new ArrayList<>();
		final Handler handler = new Handler() {
			@Override
			public void publish(final LogRecord record) {
				logged.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		final Logger logger = Logger.getLogger(NdcToIdentityUri.class.getName());
		logger.addHandler(handler);
		try {
			NdcToIdentityUri.main(new String[0]);
		} finally {
			// The logger is shared for the JVM's lifetime, so the handler is removed even if main
			// throws.
			logger.removeHandler(handler);
		}
		assertTrue(logged.contains("ndc  was NOT found"));
		assertTrue(logged.contains("ndc 351672527648 was NOT found"));
	}
}
