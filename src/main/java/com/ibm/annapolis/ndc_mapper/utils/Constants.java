/*
 * Shared constants: the element and attribute names of the NDC list XML, an indicator code, a
 * count, a cache lookup name and an identity URI prefix.
 */
package com.ibm.annapolis.ndc_mapper.utils;

public class Constants {
	// Schema Elements and Attributes 
	public static final String ATTR_LABELER = "lblcode";
	public static final String ATTR_PRODUCT = "prodcode";
	public static final String ELEMENT_NDC_LIST = "NDCList";
	public static final String ELEMENT_NDC = "ndc";
	// Schema constants
	public static final String NDC_INDICATOR="03";
	public static final int NUMBER_NDC_CODES = 61000;
	public static final String NDC_DYNA_CACHE = "services/cache/NDCList";
	/**
	 * Prefix of EPC identity URIs in SGTIN form.
	 */
	public static final String IDENTITY_URI_PREFIX = "urn:epc:id:sgtin:";
}
