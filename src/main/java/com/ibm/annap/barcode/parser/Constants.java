/*
 * Holds the fixed AI codes, lengths, substring offsets and filter digits the barcode parsers use
 * to cut a scanned string into fields. The top-level values locate the leading two-character AI,
 * and each nested class holds the offsets for one encoding; every start/end pair is a
 * String.substring range, start included and end excluded.
 */
package com.ibm.annap.barcode.parser;

public class Constants {

	public static final int APPLICATION_IDENTIFIER_LEN = 2;
	public static final int APP_ID_INDEX_START = 0;
	/**
	 * substring(0, 2) yields the leading AI, which getEncodingType compares with AI_SSCC and
	 * AI_SGTIN.
	 */
	public static final int APP_ID_PREFIX_INDEX_END = 2;
	
	public class PharmaSGTIN14Constants {

		public static final int APPLICATION_IDENTIFIER_LEN = 2;

		// Separator placed after a variable length element (serial number or lot number)
		public static final String VARIABLE_ELEMENT_FIELD_SEPERATOR = "~";
		
		public static final int CHECK_DIGIT_LEN = 1;
		public static final String AI_SGTIN = "01";
		public static final String AI_SERIAL_NUMBER = "21";
		public static final String AI_EXPIRY = "17";
		public static final String AI_LOT_NO = "10";

		/**
		 * validateBarcode rejects anything shorter, so the fixed reads up to NDC_INDEX_END +
		 * AI_LENGTH = 18 stay in bounds.
		 */
		public static final int PHARMA_SGTIN14_MIN_LEN = 19;
		
		//The minimum length of the next field after expiry date AI.
		public static final int AFTER_EXPIRY_DATE_AI_MIN_LEN = 9;
		
		public static final int AI_SGTIN_INDEX_START = 0;
		public static final int AI_SGTIN_INDEX_END = 2;

		public static final int PACKAGING_TYPE_INDEX_START = 2;
		public static final int PACKAGING_TYPE_INDEX_END = 3;

		/**
		 * The NDC is characters 5 through 15, and the following AI is read at 16 and 17.
		 */
		public static final int NDC_INDEX_START = 5;
		public static final int NDC_INDEX_END = 16;

		public static final int SERIAL_NUMBER_MIN_LENGTH = 1;
		public static final int SERIAL_NUMBER_MAX_LENGTH = 20;
		
		//AI:17 length = 2, data len = 6
		public static final int EXPIRY_DATE_LENGTH = 6;
		
		/**
		 * lotNumberHelper throws outside 1..20, while serialNumberHelper only logs an out-of-range
		 * serial length.
		 */
		public static final int LOT_NUMBER_MIN_LENGTH = 1;
		public static final int LOT_NUMBER_MAX_LENGTH = 20;
		
		public static final int AI_LENGTH = APPLICATION_IDENTIFIER_LEN;

		/**
		 * getPackagingType parses the digit at index 2; any unlisted digit gives UNKNOWN_PACKAGE.
		 */
		public static final int UNIT_FILTER_VALUE = 1;
		public static final int CASE_FILTER_VALUE = 6;
		public static final int PALLET_FILTER_VALUE = 3;
		public static final int SLEEVE_FILTER_VALUE = 4;

		// name of XML file which contains the list of valid NDCs
		public static final String VALID_NDC_LIST = "ndc_list.xml";
	}

	public class SSCC18Constants {

		public static final int CASE_FILTER_VALUE = 0;
		public static final int PALLET_FILTER_VALUE = 2;
		public static final int CHECK_DIGIT_LEN = 1;
		public static final int SSCC18_LEN = 20;
		public static final String AI_SSCC = "00";

		public static final int PACKAGING_TYPE_INDEX_START = 2;
		public static final int PACKAGING_TYPE_INDEX_END = 3;
		public static final int COMPANY_PREFIX_INDEX_START = 3;
		public static final int COMPANY_PREFIX_INDEX_END = 10;
		/**
		 * Serial covers 10 through 18, leaving index 19 of the 20-character code outside every
		 * range here.
		 */
		public static final int SERIAL_NUMBER_INDEX_START = 10;
		public static final int SERIAL_NUMBER_INDEX_END = 19;

		public static final String EPC_URN_PREFIX = "urn:epc:id:sscc:";
	}

}
