package com.ibm.annap.barcode.parser;

/**
 * Base for the barcode parsers. A subclass fills the fields below while parsing. Any part it does
 * not set reads as null, or as -1 for the check digit.
 */
public abstract class AbstractBarCodeParser {

	/**
	 * Lists the encoding types supported - SGTIN-14 and SSCC
	 * 
	 */
	public enum encodingTypes {
		SSCC, SGTIN, UNKNOWN_ENCODING
	};

	/**
	 * Lists the packaging types supported - unit, case, pallet, sleeve
	 * 
	 */
	public enum packagingTypes {
		UNIT, CASE, PALLET, SLEEVE, UNKNOWN_PACKAGE
	};

	protected String packagingTypeDigit = null;
	protected String serialNumber = null;
	protected String companyPrefix = null;
	/**
	 * -1 marks a check digit that no parse step has set.
	 */
	protected int checkDigit = -1;
	protected String NDC = null;
	protected String EPC = null;
	protected String barcode = null;

	/**
	 * @return the nDC
	 */
	public String getNDC() {
		return NDC;
	}

	/**
	 * @param ndc
	 *            the nDC to set
	 */
	public void setNDC(final String ndc) {
		this.NDC = ndc;
	}

	/**
	 * All sub classes have to provide an implementation for parsing barcode.
	 * 
	 * @throws BarCodeParserException
	 */
	protected abstract void parseBarCode() throws BarCodeParserException;

	/**
	 * @return the checkDigit
	 */
	public int getCheckDigit() {
		return checkDigit;
	}

	/**
	 * @param checkDigit
	 *            the checkDigit to set
	 */
	protected void setCheckDigit(final int checkDigit) {
		this.checkDigit = checkDigit;
	}

	/**
	 * @return the companyPrefix
	 */
	public String getCompanyPrefix() {
		return companyPrefix;
	}

	/**
	 * @param companyPrefix
	 *            the companyPrefix to set
	 */
	protected void setCompanyPrefix(final String companyPrefix) {
		this.companyPrefix = companyPrefix;
	}

	/**
	 * @return the packagingType
	 */
	public String getPackagingTypeDigit() {
		return packagingTypeDigit;
	}

	/**
	 * @param packagingType
	 *            the packagingType to set
	 */
	protected void setPackagingType(final String packagingType) {
		this.packagingTypeDigit = packagingType;
	}

	/**
	 * @return the serialNumber
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * @param serialNumber
	 *            the serialNumber to set
	 */
	protected void setSerialNumber(final String serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * All sub classes have to provide an implementation for verifying check digit.
	 * 
	 * @param inCheckDigit
	 * @throws BarCodeParserException
	 */
	protected abstract void verifyCheckDigit(int inCheckDigit) throws BarCodeParserException;

	/**
	 * @return the EPC
	 */
	public String getEPC() {
		return EPC;
	}

	/**
	 * @param epc
	 *            the EPC to set
	 */
	protected void setEPC(final String epc) {
		EPC = epc;
	}

	public String getBarcode() {
		return barcode;
	}

	/**
	 * Only stores the string and does not parse again, so the other fields keep the values from
	 * the earlier parse.
	 */
	public void setBarcode(final String barcode) {
		this.barcode = barcode;
	}

	/**
	 * Get packaging type as an enum, one of the values from the enum packagingTypes. Unsupported packaging type
	 * digits are reported as UNKNOWN_PACKAGE.
	 * 
	 * @return the packagingType
	 */
	public abstract packagingTypes getPackagingType();

	/**
	 * Static convenience method to inspect the input barcode and return the encoding type (SGTIN-14, SSCC, or
	 * Unknown).
	 * 
	 * @return encodingTypes
	 */
	public static encodingTypes getEncodingType(final String barcode) {

		// A null or one-character barcode has no complete application identifier, so it is
		// reported as unknown instead of throwing.
		if ((barcode != null) && (barcode.length() >= Constants.APPLICATION_IDENTIFIER_LEN)) {

			// Only the two-character prefix is inspected, so SGTIN here does not mean the rest of
			// the barcode will parse.
			final String appID = barcode.substring(Constants.APP_ID_INDEX_START, Constants.APP_ID_PREFIX_INDEX_END);

			if (appID.equals(Constants.SSCC18Constants.AI_SSCC)) {
				return encodingTypes.SSCC;
			}

			else if (appID.equals(Constants.PharmaSGTIN14Constants.AI_SGTIN)) {
				return encodingTypes.SGTIN;
			} else {
				return encodingTypes.UNKNOWN_ENCODING;
			}
		} else {
			return encodingTypes.UNKNOWN_ENCODING;
		}
	}

}
