/*
 * Checks that StopWatch reports at least the 50 ms slept between start and end, with an upper
 * bound of 5000 ms.
 */
package com.ibm.annapolis.ndc_mapper.utils;

import junit.framework.TestCase;

public class StopWatchTest extends TestCase {

	public void testElapsedMillis() throws InterruptedException {
		final StopWatch watch = new StopWatch();
		watch.start();
		Thread.sleep(50);
		watch.end();
		final long elapsed = watch.elapsedMillis();
		assertTrue("elapsed " + elapsed, elapsed >= 50 && elapsed < 5000);
	}
}
