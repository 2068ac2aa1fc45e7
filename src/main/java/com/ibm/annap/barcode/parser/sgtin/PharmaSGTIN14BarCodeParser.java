package com.ibm.annap.barcode.parser.sgtin;

import com.ibm.annap.barcode.parser.AbstractBarCodeParser;
import com.ibm.annap.barcode.parser.BarCodeParserException;
import com.ibm.annap.barcode.parser.Constants;
import com.ibm.annapolis.ndc_mapper.NdcToIdentityUri;

import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Parses an SGTIN barcode in this order: AI 01, the packaging digit, the NDC, an optional expiry
 * (17), then lot (10) and serial (21) in either order. "~" ends whichever variable length element
 * comes first.
 */
public class PharmaSGTIN14BarCodeParser extends AbstractBarCodeParser {

	private static Logger theLogger = Logger.getLogger(PharmaSGTIN14BarCodeParser.class.getName());

	private String lotNumber = null;
	private String expiryDate = null;
	/**
	 * Holds the text of the most recent failure; each new failure overwrites it.
	 */
	private String errorMessage = null;
	/**
	 * Reused as a cursor for whichever AI was read last.
	 */
	private String nextAI = null;
	
	/**
	 * Parsing runs in the constructor, so an instance exists only if the whole barcode, including
	 * the EPC lookup, parsed.
	 */
	public PharmaSGTIN14BarCodeParser(final String barcode) throws BarCodeParserException {
		this.setBarcode(barcode);
		this.parseBarCode();
	}

	/** 
	 * Check digit verification is not performed for this encoding.
	 * 
	 */
	@Override
	protected void verifyCheckDigit(final int inCheckDigit) throws BarCodeParserException {
		 
	}

	/** 
	 * This method parses the scanned barcode and populates the various sub parts of the barcode
	 * For ex: Packaging type, NDC, Serial number, Lot number, Expiry date and the EPC
	 * @throws BarCodeParserException 
	 */
	@Override
	protected void parseBarCode() throws BarCodeParserException {
		// make sure valid barcode before we try to parse
		this.validateBarcode();

		// extract out packaging type from barcode
		this.setPackagingType(this.barcode.substring(Constants.PharmaSGTIN14Constants.PACKAGING_TYPE_INDEX_START,
																					Constants.PharmaSGTIN14Constants.PACKAGING_TYPE_INDEX_END));
 
		// extract out NDC
		this.setNDC(this.barcode.substring(Constants.PharmaSGTIN14Constants.NDC_INDEX_START,
				Constants.PharmaSGTIN14Constants.NDC_INDEX_END));
		
		//Expect AI 17, 10 or 21 after the NDC
		this.nextAI = this.barcode.substring(Constants.PharmaSGTIN14Constants.NDC_INDEX_END, Constants.PharmaSGTIN14Constants.NDC_INDEX_END + Constants.PharmaSGTIN14Constants.AI_LENGTH);

		// validateBarcode guarantees at least 19 characters, so reading the AI at 16-17 cannot run
		// past the end.
		if (this.nextAI.equals(Constants.PharmaSGTIN14Constants.AI_EXPIRY))  {

			// With the NDC ending at 16, the date occupies 18 to 24 and the next AI starts at 24.
			final int expiryDateStartIndex = Constants.PharmaSGTIN14Constants.NDC_INDEX_END + Constants.PharmaSGTIN14Constants.AI_LENGTH;
			final int expiryDateEndIndex = expiryDateStartIndex + Constants.PharmaSGTIN14Constants.EXPIRY_DATE_LENGTH;
			this.expiryDateHelper(expiryDateStartIndex, expiryDateEndIndex);			
			
			//an AI must follow the expiry date
			if (this.barcode.length() - expiryDateEndIndex < Constants.APPLICATION_IDENTIFIER_LEN) {
				this.errorMessage = "No AI exists after expiry date. Serial Number always expected! Barcode =" + this.barcode;
				PharmaSGTIN14BarCodeParser.theLogger.severe(this.errorMessage);
				throw new BarCodeParserException(this.errorMessage);
			}
			
			this.nextAI = this.barcode.substring(expiryDateEndIndex, expiryDateEndIndex + Constants.PharmaSGTIN14Constants.AI_LENGTH);
			
			if (this.nextAI.equals(Constants.PharmaSGTIN14Constants.AI_LOT_NO) ) {
				// The helpers receive the index where the current AI starts and add its two
				// characters themselves.
				this.lotAndSerialHelper(expiryDateEndIndex);
			} else if (this.nextAI.equals(Constants.PharmaSGTIN14Constants.AI_SERIAL_NUMBER)) {
				this.serialAndLotHelper(expiryDateEndIndex);
			} else {
				this.errorMessage = "Unexpected Application Identifier " + this.nextAI +
										" Expected AI Lot#" + Constants.PharmaSGTIN14Constants.AI_LOT_NO
										+ " or AI Serial# " + Constants.PharmaSGTIN14Constants.AI_SERIAL_NUMBER ;
				PharmaSGTIN14BarCodeParser.theLogger.severe(this.errorMessage);
				throw new BarCodeParserException(this.errorMessage);
			}
		}
		else if (this.nextAI.equals(Constants.PharmaSGTIN14Constants.AI_LOT_NO) ) {
			this.lotAndSerialHelper(Constants.PharmaSGTIN14Constants.NDC_INDEX_END);
		} else if (this.nextAI.equals(Constants.PharmaSGTIN14Constants.AI_SERIAL_NUMBER)) {
			this.serialAndLotHelper(Constants.PharmaSGTIN14Constants.NDC_INDEX_END);
		} else {
			this.errorMessage = "Application identifier supplied " + this.nextAI +
					" is not one of the expected AI(s). Expiry(" + Constants.PharmaSGTIN14Constants.AI_EXPIRY + ") or LOT#(" + Constants.PharmaSGTIN14Constants.AI_LOT_NO + ")"
					+ " or Serial#(" + Constants.PharmaSGTIN14Constants.AI_SERIAL_NUMBER + ")";
			PharmaSGTIN14BarCodeParser.theLogger.severe(this.errorMessage);
			throw new BarCodeParserException(this.errorMessage);
		}
		
		// use the NDC to EPC mapper to compute the epc URN
		String epc;
		// A new mapper is built from the NDC list file on every parse.
		final NdcToIdentityUri ndcParser = new NdcToIdentityUri(Constants.PharmaSGTIN14Constants.VALID_NDC_LIST);
		epc = ndcParser.ndcToIdentityUri(this.getNDC(), this.getSerialNumber(), this.getPackagingTypeDigit());

		// getEPC() in this message is still null, because it is set only in the else branch.
		if (epc == null) {
			throw new BarCodeParserException("NdcToIdentityUri returned a NULL EPC. Please check error logs for more information."
														+ "\n ndc = " + this.getNDC() 
														+ "\n serial number = " + this.getSerialNumber()
														+ "\n lot  number = " + this.getLotNumber()
														+ "\n expiry date = " + this.getExpiryDate()
														+ "\n EPC URN = " + this.getEPC());
		} else {
			this.setEPC(epc);
		}
	}
	
	/**
	 * @return the lot number
	 */
	public String getLotNumber() {
		return lotNumber;
	}

	/**
	 * 
	 * @param lotNumber
	 */
	private void setLotNumber(final String lotNumber) {
		PharmaSGTIN14BarCodeParser.theLogger.log(Level.FINE, "Setting Lot# to " + lotNumber);

		this.lotNumber = lotNumber;
	}
	
	/**
	 * @return the expiry date as encoded in the barcode (6 characters)
	 */
	public String getExpiryDate() {
		return expiryDate;
	}

	/**
	 * 
	 * @param expiryDate
	 */
	private void setExpiryDate(final String expiryDate) {
		PharmaSGTIN14BarCodeParser.theLogger.log(Level.FINE, "Setting Expiry to " + expiryDate);

		this.expiryDate = expiryDate;
	}

	/**
	 * Checks that the barcode is present, long enough and starts with the SGTIN AI.
	 * @throws BarCodeParserException 
	 */
	private void validateBarcode() throws BarCodeParserException {
		// Null is checked first and the length before substring(0, 2), so malformed input fails
		// with BarCodeParserException instead of a runtime exception.
		if (this.barcode == null) {
			this.errorMessage = "The passed in barcode is null!";

			PharmaSGTIN14BarCodeParser.theLogger.severe(this.errorMessage);

			throw new BarCodeParserException(this.errorMessage);
		}

		// make sure barcode length is appropriate
		if (this.barcode.length() < Constants.PharmaSGTIN14Constants.PHARMA_SGTIN14_MIN_LEN) {

			this.errorMessage = "The barcode should contain atleast AI(" + Constants.PharmaSGTIN14Constants.AI_SGTIN + ") + AI("
											+ Constants.PharmaSGTIN14Constants.AI_SERIAL_NUMBER + ")." +
											"The barcode lenght " + this.barcode.length()
												+ " is less than " + " expected minimum length=" + Constants.PharmaSGTIN14Constants.PHARMA_SGTIN14_MIN_LEN;

			PharmaSGTIN14BarCodeParser.theLogger.severe(this.errorMessage);

			throw new BarCodeParserException(this.errorMessage);
		}

		// make sure appplication identifier is correct
		final String AI_Identifier = this.barcode.substring(Constants.APP_ID_INDEX_START,
				Constants.APP_ID_PREFIX_INDEX_END);

		if (!AI_Identifier.equals(Constants.PharmaSGTIN14Constants.AI_SGTIN)) {
			this.errorMessage = "Unable to parse barcode." + "The application identifier " + AI_Identifier 
									+ " is not equal to" + " expected SGTIN AI=" + Constants.PharmaSGTIN14Constants.AI_SGTIN;
			PharmaSGTIN14BarCodeParser.theLogger.severe(this.errorMessage);
			throw new BarCodeParserException(this.errorMessage);
		}
	}
	
	private void expiryDateHelper(final int expiryDateStartIndex, final int expiryDateEndIndex) throws BarCodeParserException {
		if (this.barcode.length() < expiryDateEndIndex) {
			this.errorMessage = "The expiry date needs " + Constants.PharmaSGTIN14Constants.EXPIRY_DATE_LENGTH
										+ " characters. Barcode =" + this.barcode;
			PharmaSGTIN14BarCodeParser.theLogger.severe(this.errorMessage);
			throw new BarCodeParserException(this.errorMessage);
		}
		this.setExpiryDate(this.barcode.substring(expiryDateStartIndex, expiryDateEndIndex));
	}

	private void lotNumberHelper(final int LotNumberStartIndex, final int LotNumberEndIndex) throws BarCodeParserException {

		// This is negative when the separator lies before the start; the range check then throws
		// before substring is reached.
		final int len = LotNumberEndIndex - LotNumberStartIndex;

		// Unlike the serial number, an out-of-range lot number is fatal; "10~" with an empty lot
		// throws.
		if ((len > Constants.PharmaSGTIN14Constants.LOT_NUMBER_MAX_LENGTH)
				|| len < Constants.PharmaSGTIN14Constants.LOT_NUMBER_MIN_LENGTH) {
			this.errorMessage = "The length of a lot number has to be between "
										+ Constants.PharmaSGTIN14Constants.LOT_NUMBER_MIN_LENGTH + " and " + Constants.PharmaSGTIN14Constants.LOT_NUMBER_MAX_LENGTH;

			PharmaSGTIN14BarCodeParser.theLogger.severe(this.errorMessage);

			throw new BarCodeParserException(this.errorMessage);

		}

		this.setLotNumber(this.barcode.substring(LotNumberStartIndex, LotNumberEndIndex));

		return;
	}
		
	private void serialNumberHelper(final int SerialNumberStartIndex, final int SerialNumberEndIndex) throws BarCodeParserException {

		final int len = SerialNumberEndIndex - SerialNumberStartIndex;

		// an out-of-range length is only logged, the serial number is still set
		if ((len > Constants.PharmaSGTIN14Constants.SERIAL_NUMBER_MAX_LENGTH)
				|| len < Constants.PharmaSGTIN14Constants.SERIAL_NUMBER_MIN_LENGTH) {

			this.errorMessage = "The length of a serial number has to be between "
										+ Constants.PharmaSGTIN14Constants.SERIAL_NUMBER_MIN_LENGTH + " and " + Constants.PharmaSGTIN14Constants.SERIAL_NUMBER_MAX_LENGTH
										+ " The passed in lenght is " + len;

			PharmaSGTIN14BarCodeParser.theLogger.severe(this.errorMessage);
		}

		this.setSerialNumber(this.barcode.substring(SerialNumberStartIndex, SerialNumberEndIndex));

		return;
	}
	
	private void lotAndSerialHelper(final int previousElementEndIndex) throws BarCodeParserException {
		// The lot number is variable length, so a field separator must end it
		// before the serial number can be located.

		int LotNumberStartIndex = previousElementEndIndex + Constants.PharmaSGTIN14Constants.AI_LENGTH;
		// indexOf scans from the start of the whole barcode, so the first "~" anywhere ends the
		// lot. A lot that contains "~" is cut short.
		final int fieldSepIndex = this.barcode.indexOf(Constants.PharmaSGTIN14Constants.VARIABLE_ELEMENT_FIELD_SEPERATOR);
		
		int LotNumberEndIndex = -1;
		
		if (fieldSepIndex == -1) {
			this.errorMessage = "No Field Separator found after variable length element lot number. "
										+ " No way to determine Serial number !. Passed in barcode = " + this.barcode;

			PharmaSGTIN14BarCodeParser.theLogger.severe(this.errorMessage);
		
			throw new BarCodeParserException(this.errorMessage);
		} 
		
		//Get the lot number first!
		LotNumberEndIndex = fieldSepIndex;
		
		this.lotNumberHelper(LotNumberStartIndex, LotNumberEndIndex);

		/* Validate that an AI exists immediately after the field separator! */
		if (this.barcode.length() - (LotNumberEndIndex + 1) < Constants.APPLICATION_IDENTIFIER_LEN) {
			this.errorMessage = "Field Seperator exists, but no AI exists afterwards! Barcode =" + this.barcode;
			
			PharmaSGTIN14BarCodeParser.theLogger.severe(this.errorMessage);
			
			throw new BarCodeParserException(this.errorMessage);
		}
		
		//check its an AI, we know we need only serial number after the lot number so lets be keen for that!
		this.nextAI = this.barcode.substring(fieldSepIndex + 1, fieldSepIndex + 1 + Constants.PharmaSGTIN14Constants.AI_LENGTH);
		
		if (this.nextAI == null || !this.nextAI.equals(Constants.PharmaSGTIN14Constants.AI_SERIAL_NUMBER)) {
			this.errorMessage = "Unexpected Application Identifier " + this.nextAI +
									" Expected AI Serial# " + Constants.PharmaSGTIN14Constants.AI_SERIAL_NUMBER ;
			PharmaSGTIN14BarCodeParser.theLogger.severe(this.errorMessage);
			
			//Scan the remaining separated elements for the serial number AI
			final StringTokenizer tokenizer = new StringTokenizer(this.barcode.substring(fieldSepIndex + 1, this.barcode.length()), 
																						Constants.PharmaSGTIN14Constants.VARIABLE_ELEMENT_FIELD_SEPERATOR);
			
			// Tracks the separator in front of the current token, so the serial start can be
			// computed as an index in the full barcode.
			int newFieldSepIndex = fieldSepIndex;
			
			while (tokenizer.hasMoreTokens()) {
			
				// StringTokenizer yields no empty tokens, so consecutive separators are passed
				// over.
				final String nextToken = tokenizer.nextToken();
				
				PharmaSGTIN14BarCodeParser.theLogger.finest("NEXT TOKEN " + nextToken);
				
				// The separator in front of this token, past any skipped fragments and separators.
				newFieldSepIndex = this.barcode.indexOf(nextToken, newFieldSepIndex + 1) - 1;
				
				// Fragments too short to hold an AI are ignored.
				if (nextToken == null || nextToken.length() < Constants.APPLICATION_IDENTIFIER_LEN) {
					continue;
				}
				
				this.nextAI = nextToken.substring(0, Constants.PharmaSGTIN14Constants.AI_LENGTH);

				if (this.nextAI.equalsIgnoreCase(Constants.PharmaSGTIN14Constants.AI_SERIAL_NUMBER)) {
					
					final int SerialNumberStartIndex = newFieldSepIndex + 1 + Constants.APPLICATION_IDENTIFIER_LEN;
					
					final int SerialNumberEndIndex = this.barcode.length();
					
					this.serialNumberHelper(SerialNumberStartIndex, SerialNumberEndIndex);
					
					
				} else {
					
					// Steps to the separator after this token. For example, from 30 past an
					// 8-character token it moves to 39, so a serial token there starts at 39 + 1 +
					// 2 = 42.
					newFieldSepIndex = newFieldSepIndex + nextToken.length() + 1;
					
				}
			} //while tokens
			
		} else {
			
			// The serial runs to the end of the barcode, so anything after it becomes part of the
			// serial number.
			final int SerialNumberStartIndex = fieldSepIndex + 1 + Constants.APPLICATION_IDENTIFIER_LEN;
	
			// assume nothing after serial# so EndIndex is the length of the barcode
			final int SerialNumberEndIndex = this.barcode.length();
			
			this.serialNumberHelper(SerialNumberStartIndex, SerialNumberEndIndex);
		}
	}

	/**
	 * Get the packaging type as a packagingTypes enum
	 * 
	 * @return
	 */
	@Override
	public packagingTypes getPackagingType() {
		
		// packagingTypeDigit is always set once construction succeeds. A non-digit character makes
		// parseInt throw NumberFormatException instead of reaching default.
		switch (Integer.parseInt(this.packagingTypeDigit)) {

			case Constants.PharmaSGTIN14Constants.UNIT_FILTER_VALUE:
				return packagingTypes.UNIT;

			case Constants.PharmaSGTIN14Constants.PALLET_FILTER_VALUE:
				return packagingTypes.PALLET;

			case Constants.PharmaSGTIN14Constants.CASE_FILTER_VALUE:
				return packagingTypes.CASE;

			case Constants.PharmaSGTIN14Constants.SLEEVE_FILTER_VALUE:
				return packagingTypes.SLEEVE;

				default:
					return packagingTypes.UNKNOWN_PACKAGE;			

		}
	}
	
	/**
	 * helper method for segregating the Serial# and Lot#
	 * @param previousElementEndIndex
	 * @throws BarCodeParserException 
	 */
	private void serialAndLotHelper(final int previousElementEndIndex) throws BarCodeParserException {
		//Assume atleast serial# is set.  No validation for that here!
		int SerialNumberStartIndex = previousElementEndIndex + Constants.PharmaSGTIN14Constants.AI_LENGTH;
		int SerialNumberEndIndex = -1;
		boolean fieldSepExists = false;

		// As with the lot, the first "~" anywhere in the barcode ends the serial.
		final int fieldSepIndex = this.barcode.indexOf(Constants.PharmaSGTIN14Constants.VARIABLE_ELEMENT_FIELD_SEPERATOR);
		
		// With no separator the serial runs to the end and lotNumber stays null.
		if (fieldSepIndex == -1) {
			PharmaSGTIN14BarCodeParser.theLogger.warning("No Field seperator found after serial number. " +
														"No other element encoded after serial number.");
			
			SerialNumberEndIndex = this.barcode.length();
		} else {
			SerialNumberEndIndex = fieldSepIndex;
			fieldSepExists = true;
		}
		
		//Get the serial number first!
		
		this.serialNumberHelper(SerialNumberStartIndex, SerialNumberEndIndex);
		
		//Is there anything left to parse? If not return
		
		if (fieldSepExists) {
			/* Validate that an AI exists immediately after the field separator! */
			if (this.barcode.length() - (SerialNumberEndIndex + 1) < Constants.APPLICATION_IDENTIFIER_LEN) {
				this.errorMessage = "Field Seperator exists, but no AI exists afterwards! Barcode =" + this.barcode;
				
				PharmaSGTIN14BarCodeParser.theLogger.severe(this.errorMessage);
				
				throw new BarCodeParserException(this.errorMessage);
			}
			
			//check its an AI, we know we need only lot number after the serial number so lets be keen for that!
			this.nextAI = this.barcode.substring(fieldSepIndex + 1, fieldSepIndex + 1 + Constants.PharmaSGTIN14Constants.AI_LENGTH);
			
			// Only a lot may follow the serial's separator; any other AI there starts the token
			// scan below.
			if (this.nextAI == null || !this.nextAI.equals(Constants.PharmaSGTIN14Constants.AI_LOT_NO)) {
				this.errorMessage = "Unexpected Application Identifier " + this.nextAI +
										" Expected AI Lot# " + Constants.PharmaSGTIN14Constants.AI_LOT_NO ;
				PharmaSGTIN14BarCodeParser.theLogger.severe(this.errorMessage);
				
				//Scan the remaining separated elements for the lot number AI
				final StringTokenizer tokenizer = new StringTokenizer(this.barcode.substring(fieldSepIndex + 1, this.barcode.length()), 
																							Constants.PharmaSGTIN14Constants.VARIABLE_ELEMENT_FIELD_SEPERATOR);
				
				int newFieldSepIndex = fieldSepIndex;
				
				while (tokenizer.hasMoreTokens()) {
				
					final String nextToken = tokenizer.nextToken();
					
					PharmaSGTIN14BarCodeParser.theLogger.finest("NEXT TOKEN " + nextToken);
					
					newFieldSepIndex = this.barcode.indexOf(nextToken, newFieldSepIndex + 1) - 1;
					
					if (nextToken == null || nextToken.length() < Constants.APPLICATION_IDENTIFIER_LEN) {
						continue;
					}
					
					this.nextAI = nextToken.substring(0, Constants.PharmaSGTIN14Constants.AI_LENGTH);

					if (this.nextAI.equalsIgnoreCase(Constants.PharmaSGTIN14Constants.AI_LOT_NO)) {
						
						final int lotNumberStartIndex = newFieldSepIndex + 1 + Constants.APPLICATION_IDENTIFIER_LEN;
						
						final int lotNumberEndIndex = this.barcode.length();
						
						this.lotNumberHelper(lotNumberStartIndex, lotNumberEndIndex);
						
						
					} else {
						
						newFieldSepIndex = newFieldSepIndex + nextToken.length() + 1;
						
					}
				} //while tokens
			} else {				
				// The lot runs to the end of the barcode, so anything after it becomes part of the
				// lot number.
				final int lotNumberStartIndex = fieldSepIndex + 1 + Constants.APPLICATION_IDENTIFIER_LEN;
				// assume nothing after lot# so EndIndex is the length of the barcode
				
				final int lotNumberEndIndex = this.barcode.length();
				this.lotNumberHelper(lotNumberStartIndex, lotNumberEndIndex);
			}
		}
	}
}
