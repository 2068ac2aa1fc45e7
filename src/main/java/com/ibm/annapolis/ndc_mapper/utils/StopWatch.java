/*
 * Measures wall-clock time between start() and a later end(): each call captures the current
 * instant, and elapsedMillis() subtracts the two, so both must be called before it.
 */
package com.ibm.annapolis.ndc_mapper.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * StopWatch -- utility class for checkpointing/profiling load times.
 *
 */
public class StopWatch {
	Calendar startCal;
	Calendar endCal;
	TimeZone tz = TimeZone.getTimeZone("EST");

	
	public StopWatch(){
		
	}
	
	public StopWatch(String tzoneStr){
		tz = TimeZone.getTimeZone(tzoneStr);		
	}	
	
	public void start() {
		this.startCal = Calendar.getInstance( tz);		
	}

	public void end() {
		this.endCal = Calendar.getInstance( tz);
	}

	/**
	 * The time zone does not change the result, because both Dates are absolute instants in
	 * milliseconds.
	 */
	public long elapsedMillis(){
		Date d_end = endCal.getTime();
		Date d_start = startCal.getTime();
		return d_end.getTime()-d_start.getTime();
	}
	
}
