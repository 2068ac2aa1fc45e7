/*
 * Parses an SSCC-18 barcode string. The constructor strips parentheses, hands the result to the
 * base class, then parseBarCode checks the length and application identifier and slices out the
 * check digit, company prefix, packaging type digit and serial number. It builds the EPC URN from
 * those parts and finally compares the stored check digit with the one computeCheckDigit derives.
 * Every failed check throws BarCodeParserException out of the constructor, so a constructed parser
 * has passed all of them. The getters, getPackagingType and getReadableFormat then read the parsed
 * parts back from base-class state.
 */
package com.ibm.annap.barcode.parser.sscc18;

import com.ibm.annap.barcode.parser.AbstractBarCodeParser;
import com.ibm.annap.barcode.parser.BarCodeParserException;
import com.ibm.annap.barcode.parser.Constants;
import com.ibm.annap.barcode.parser.sgtin.PharmaSGTIN14BarCodeParser;

import java.util.logging.Logger;

public class SSCC18BarCodeParser extends AbstractBarCodeParser {
	
	private static Logger theLogger = Logger.getLogger(SSCC18BarCodeParser.class.getName());


	/**
	 * Holds the text of a check-digit mismatch; only verifyCheckDigit sets it, just before it
	 * throws.
	 */
	private String errorMessage = null;
	
	/**
	 * Both parenthesis characters are removed wherever they occur, not only at the ends, so a
	 * display form such as (00)... shrinks to its digits before any length check; a null barcode
	 * fails inside removeChar with a NullPointerException.
	 */
	public SSCC18BarCodeParser(String inBarcode) throws BarCodeParserException {
		
		// Remove any perenthesis surrounding the barcode
		inBarcode = removeChar(inBarcode, '(');
		inBarcode = removeChar(inBarcode, ')');
		
		// Call super ...
		setBarcode(inBarcode);
		
		// Parsing happens during construction and after setBarcode, so any parse or check-digit
		// failure surfaces as an exception from new.
		parseBarCode();
		
	}
	
	protected void parseBarCode() throws BarCodeParserException {
		theLogger.entering(SSCC18BarCodeParser.class.getName(), "parseBarcode");
		
		String message = null;
		 
		// The length check comes first so that the fixed offsets used below are applied only to a
		// barcode of the expected length.
		if(barcode.length() != Constants.SSCC18Constants.SSCC18_LEN ) {
			message = "Unable to parse barcode." +
					"The barcode length "+ barcode.length() + " is not equal to" +
					" expected length=" + Constants.SSCC18Constants.SSCC18_LEN;
			theLogger.severe(message);
			throw new BarCodeParserException(message);
		}
		
		if(!barcode.substring(Constants.APP_ID_INDEX_START, Constants.APP_ID_PREFIX_INDEX_END).equals(Constants.SSCC18Constants.AI_SSCC )) {
			message = "Unable to parse barcode." +
					"The application identifier "+ barcode.substring(Constants.APP_ID_INDEX_START, Constants.APP_ID_PREFIX_INDEX_END) + " is not equal to" +
					" expected id=" + Constants.SSCC18Constants.AI_SSCC;
			theLogger.severe(message);
			throw new BarCodeParserException(message);
		}
		 
		
		// Character.getNumericValue gives -1 for a non-alphanumeric character and 10 or more for a
		// letter, so such a character can never equal the computed 0-9 digit, and verifyCheckDigit
		// rejects it.
		setCheckDigit( Character.getNumericValue(barcode.charAt(Constants.SSCC18Constants.SSCC18_LEN - Constants.SSCC18Constants.CHECK_DIGIT_LEN)));
		setCompanyPrefix(barcode.substring(Constants.SSCC18Constants.COMPANY_PREFIX_INDEX_START, Constants.SSCC18Constants.COMPANY_PREFIX_INDEX_END));
		setPackagingType(barcode.substring(Constants.SSCC18Constants.PACKAGING_TYPE_INDEX_START, Constants.SSCC18Constants.PACKAGING_TYPE_INDEX_END));
		setSerialNumber(barcode.substring(Constants.SSCC18Constants.SERIAL_NUMBER_INDEX_START, Constants.SSCC18Constants.SERIAL_NUMBER_INDEX_END));
		
		// set the EPC URI
		StringBuilder theEPC = new StringBuilder();
		// The URN is the prefix, the company prefix, a dot, then the packaging type digit followed
		// directly by the serial number with no separator. It is built before the check digit is
		// verified, but a mismatch still aborts construction.
		theEPC.append(Constants.SSCC18Constants.EPC_URN_PREFIX);
		theEPC.append(getCompanyPrefix());
		theEPC.append(".");
		theEPC.append(getPackagingTypeDigit());	// Extension Digit
		theEPC.append(getSerialNumber());
		setEPC(theEPC.toString());
		
		verifyCheckDigit(getCheckDigit());
		
		theLogger.exiting(SSCC18BarCodeParser.class.getName(), "parseBarcode");
	}

	/**
	 * Recomputes the digit from the barcode itself and throws if it differs from the argument,
	 * which parseBarCode supplies from the digit it just read.
	 */
	protected void verifyCheckDigit(int inCheckDigit) throws BarCodeParserException {
		theLogger.entering(SSCC18BarCodeParser.class.getName(), "verifyCheckDigit");
		
		int computedCheckDigit = computeCheckDigit();
		
		if(computedCheckDigit != inCheckDigit) {
			errorMessage = "The computed check digit = " + computedCheckDigit +
			        " is not equal to the passed in check digit " + inCheckDigit;
			theLogger.severe(errorMessage);
			throw new BarCodeParserException(errorMessage);
		}

		theLogger.exiting(SSCC18BarCodeParser.class.getName(), "verifyCheckDigit");

	}

	/**
	 * Classifies the sample with getEncodingType, hands it to the matching parser and prints its
	 * fields; a parse failure is only printed, not rethrown.
	 */
	public static void main(String[] args) {
		SSCC18BarCodeParser parser;
		try {
			
			String barcode = "0160312345678901211234";
			
			AbstractBarCodeParser.encodingTypes type =
				AbstractBarCodeParser.getEncodingType(barcode);
			
			
			if(type.equals(AbstractBarCodeParser.encodingTypes.SSCC)) {
					parser = new SSCC18BarCodeParser(barcode);
					System.out.println("companyCode = " + parser.getCompanyPrefix());
					System.out.println("serial number = " + parser.getSerialNumber());
					System.out.println("extension digit = " + parser.getPackagingTypeDigit());
					System.out.println("EPC URN = " + parser.getEPC());
			}
			else if(type.equals(AbstractBarCodeParser.encodingTypes.SGTIN)) {
					PharmaSGTIN14BarCodeParser parserSGTIN14 = new PharmaSGTIN14BarCodeParser(barcode);
					System.out.println("ndc = " + parserSGTIN14.getNDC());
					System.out.println("serial number = " + parserSGTIN14.getSerialNumber());
					System.out.println("lot  number = " + parserSGTIN14.getLotNumber());
					System.out.println("expiry date = " + parserSGTIN14.getExpiryDate());
					System.out.println("EPC URN = " + parserSGTIN14.getEPC());

			}
			
			else {
				System.out.println("Unknown encoding for barcode " + barcode);
			}

		} catch (BarCodeParserException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Compares the packaging type digit with the case and pallet filter constants; any other
	 * number gives UNKNOWN_PACKAGE, while a non-numeric or null digit makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public packagingTypes getPackagingType() {
		
		packagingTypes type = packagingTypes.UNKNOWN_PACKAGE;
		
		switch(Integer.parseInt(packagingTypeDigit)) {
			
		case Constants.SSCC18Constants.CASE_FILTER_VALUE:
			type = packagingTypes.CASE;
			break;
			
		case Constants.SSCC18Constants.PALLET_FILTER_VALUE:
			type = packagingTypes.PALLET;
			break;
			
		}
		
		return type;
	}
	
	
    /**
     * Applies the GS1 mod-10 weighting to the digits from the packaging type digit through the end
     * of the serial number.
     */
    public int computeCheckDigit() {
	
		theLogger.entering(SSCC18BarCodeParser.class.getName(), "computeCheckDigit");

	    int computedCheckDigit = -1;
 	    int evenCount = 0;
 	    int oddCount = 0;
 	    String partialBarcode = null;
 	    
 	    // Per GS1 Standard
 	    // GS1 Application Identifier and Supporting Syntax
 	    // Extract the Extension Digit Company Proffix, packaging type digit and Serial number...
    	partialBarcode = barcode.substring(Constants.SSCC18Constants.PACKAGING_TYPE_INDEX_START, Constants.SSCC18Constants.SERIAL_NUMBER_INDEX_END);
    	 
        
    	// Parity comes from the 1-based position counted from the left, so the loop direction does
    	// not change the sums; odd positions are later weighted by 3 and even ones by 1.
    	for(int position = partialBarcode.length(); position >=1; position--){
        	
        	if((position % 2) !=0) {
        		oddCount+= Character.getNumericValue(partialBarcode.charAt(position-1));
        	}
        	else {
        		evenCount+= Character.getNumericValue(partialBarcode.charAt(position-1));
        	}
        }
        
        // Example: digits 123 give odd = 1 + 3 = 4 and even = 2, so 3*4 + 2 = 14, 14 % 10 = 4 and
        // 10 - 4 = 6. The outer % 10 turns a weighted sum ending in 0 into digit 0 instead of 10.
        computedCheckDigit =  (10 - (( (3 * oddCount) + evenCount) %10)) % 10;
		
		theLogger.exiting(SSCC18BarCodeParser.class.getName(), "computedCheckDigit", computedCheckDigit);
		
		return computedCheckDigit;
    }

	/**
	 * Rebuilds a spaced display form from the parsed fields, led by the literal (00) application
	 * identifier.
	 */
	public String getReadableFormat() {
        return "(00) " + packagingTypeDigit + " " + companyPrefix + " " + serialNumber + " " + checkDigit;
	}
	
	// Check for any instances of the character "inRemoveChar" within the inString
	// Return a string after removing all the inRemoveChar instances...
	private static String removeChar(String inString, char inRemoveChar){
	   // Copies every character except inRemoveChar into a new string; an empty input gives an
	   // empty result, and a null input throws NullPointerException at inString.length().
	   String outString = "";
		
	   for (int i = 0; i < inString.length(); i++) {

	       if (inString.charAt(i) != inRemoveChar) {
	           outString += inString.charAt(i);
	          }
	   }
	        
	   return outString;

	}
}
