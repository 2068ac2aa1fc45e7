/*
 * Exercises the bar code parsers from the outside: getEncodingType sorts strings by their leading
 * digits, SSCC18BarCodeParser and PharmaSGTIN14BarCodeParser split valid codes into fields, and
 * both constructors throw BarCodeParserException on malformed input. Each parse test builds a
 * parser and then only reads getters, so the constructor has to do all the parsing and checking.
 */
package com.ibm.annap.barcode.parser;

import com.ibm.annap.barcode.parser.AbstractBarCodeParser.encodingTypes;
import com.ibm.annap.barcode.parser.AbstractBarCodeParser.packagingTypes;
import com.ibm.annap.barcode.parser.sgtin.PharmaSGTIN14BarCodeParser;
import com.ibm.annap.barcode.parser.sscc18.SSCC18BarCodeParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.TestCase;

/**
 * Runs from the project's root, where ndc_list.xml fills the NDC cache map.
 */
public class BarCodeParserTest extends TestCase {

	public void testEncodingType() {
		// A code starting 00 is SSCC and one starting 01 is SGTIN; a code starting 17, a single
		// digit and null all give UNKNOWN_ENCODING rather than throwing.
		assertEquals(encodingTypes.SSCC, AbstractBarCodeParser.getEncodingType("00306141411234567891"));
		assertEquals(encodingTypes.SGTIN, AbstractBarCodeParser.getEncodingType("0160312345678901211234"));
		assertEquals(encodingTypes.UNKNOWN_ENCODING, AbstractBarCodeParser.getEncodingType("17261231"));
		assertEquals(encodingTypes.UNKNOWN_ENCODING, AbstractBarCodeParser.getEncodingType("0"));
		assertEquals(encodingTypes.UNKNOWN_ENCODING, AbstractBarCodeParser.getEncodingType(null));
	}

	public void testSSCC18Parse() throws BarCodeParserException {
		// Parentheses around the leading 00 are accepted and dropped, as getBarcode shows; the 20
		// digits then split into packaging digit 3, prefix 0614141, serial 123456789 and check
		// digit 1.
		final SSCC18BarCodeParser parser = new SSCC18BarCodeParser("(00)306141411234567891");
		assertEquals("00306141411234567891", parser.getBarcode());
		assertEquals("3", parser.getPackagingTypeDigit());
		assertEquals("0614141", parser.getCompanyPrefix());
		assertEquals("123456789", parser.getSerialNumber());
		assertEquals(1, parser.getCheckDigit());
		// computeCheckDigit recomputes the digit from the rest of the code and agrees with the
		// stored 1 here.
		assertEquals(1, parser.computeCheckDigit());
		// The EPC puts the packaging digit in front of the serial: 3 followed by 123456789 gives
		// 3123456789.
		assertEquals("urn:epc:id:sscc:0614141.3123456789", parser.getEPC());
		// Packaging digit 3 maps to no named type, while digit 2 on the next line maps to PALLET.
		assertEquals(packagingTypes.UNKNOWN_PACKAGE, parser.getPackagingType());
		assertEquals("(00) 3 0614141 123456789 1", parser.getReadableFormat());
		assertEquals(packagingTypes.PALLET, new SSCC18BarCodeParser("00206141411234567894").getPackagingType());
	}

	public void testSSCC18Rejects() {
		// One digit short of 20.
		assertRejectedSSCC("0030614141123456789");
		// Starts with 01 instead of 00.
		assertRejectedSSCC("01306141411234567891");
		// Same digits as the parsed code except the last, 8 where computeCheckDigit gave 1.
		assertRejectedSSCC("00306141411234567898");
	}

	public void testSGTINLotThenSerial() throws BarCodeParserException {
		// After 01 and its 14 digits come 17 with six digits, 10 with a lot ended by ~, and 21
		// with a serial running to the end.
		final PharmaSGTIN14BarCodeParser parser = new PharmaSGTIN14BarCodeParser("01003516725276491726123110LOT7~21SER9");
		assertEquals("0", parser.getPackagingTypeDigit());
		// The NDC is the last eleven of the fourteen digits: 00351672527649 gives 51672527649.
		assertEquals("51672527649", parser.getNDC());
		assertEquals("261231", parser.getExpiryDate());
		assertEquals("LOT7", parser.getLotNumber());
		assertEquals("SER9", parser.getSerialNumber());
		assertEquals(packagingTypes.UNKNOWN_PACKAGE, parser.getPackagingType());
		// The item reference is packaging digit 0 followed by 52764, after company prefix 0351672.
		assertEquals("urn:epc:id:sgtin:0351672.052764.SER9", parser.getEPC());
	}

	public void testSGTINSerialThenLot() throws BarCodeParserException {
		// Serial 77 comes first and ends at ~; packaging digit 6 maps to CASE, and with no 17
		// element the expiry stays null.
		final PharmaSGTIN14BarCodeParser parser = new PharmaSGTIN14BarCodeParser("01603505804880132177~10LOT8");
		assertEquals("77", parser.getSerialNumber());
		assertEquals("LOT8", parser.getLotNumber());
		assertNull(parser.getExpiryDate());
		assertEquals(packagingTypes.CASE, parser.getPackagingType());
		assertEquals("urn:epc:id:sgtin:0350580.648801.77", parser.getEPC());
	}

	public void testSGTINSkipsFragmentsBeforeSecondElement() throws BarCodeParserException {
		// An unknown fragment or an empty one between ~ separators is skipped before the next
		// element, in either element order.
		assertEquals("SER9", new PharmaSGTIN14BarCodeParser("01003516725276491726123110LOT7~X~21SER9").getSerialNumber());
		assertEquals("SER9", new PharmaSGTIN14BarCodeParser("01003516725276491726123110LOT7~~21SER9").getSerialNumber());
		assertEquals("LOT8", new PharmaSGTIN14BarCodeParser("01603505804880132177~X~10LOT8").getLotNumber());
		assertEquals("LOT8", new PharmaSGTIN14BarCodeParser("01603505804880132177~~10LOT8").getLotNumber());
	}

	public void testSGTINRejects() {
		// 21 with an empty serial.
		assertRejectedSGTIN("010035167252764921");
		// Starts with 02 instead of 01.
		assertRejectedSGTIN("020035167252764921SER");
		// 30 where the valid codes have 10, 17 or 21.
		assertRejectedSGTIN("010035167252764930SER");
		// A lot with no ~ before the 21.
		assertRejectedSGTIN("010035167252764910LOT21SER");
		// Text after the serial following a ~.
		assertRejectedSGTIN("010035167252764921SER~1");
		assertRejectedSGTIN("010039999999999921SER");
		// 17 followed by four digits instead of six.
		assertRejectedSGTIN("0100351672527649172612");
	}

	public void testSampleProgram() {
		// System.out is swapped for a buffer and restored in finally, so a failing main cannot
		// leave later tests printing into it.
		final PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			SSCC18BarCodeParser.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("ndc = 12345678901"));
		assertTrue(printed.toString().contains("EPC URN = urn:epc:id:sgtin:0312345.667890.1234"));
	}

	private static void assertRejectedSSCC(final String barcode) {
		try {
			new SSCC18BarCodeParser(barcode);
			// fail throws AssertionFailedError, which the catch below does not take, so a code
			// that parses fails the test.
			fail("parsed " + barcode);
		} catch (BarCodeParserException expected) {
		}
	}

	private static void assertRejectedSGTIN(final String barcode) {
		try {
			new PharmaSGTIN14BarCodeParser(barcode);
			fail("parsed " + barcode);
		} catch (BarCodeParserException expected) {
		}
	}
}
