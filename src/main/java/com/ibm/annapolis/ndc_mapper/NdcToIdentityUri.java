/*
 * Turns an NDC plus a serial number and pack type into an identity URI, but only for NDCs whose
 * labeler and product codes are listed in a distributed cache found through JNDI. On each call
 * ndcToIdentityUri looks the cache up again. If the cache is empty, loadMaps fills it from the XML
 * file, storing one labeler + "x" + product key for each NDC element that has both attributes. The
 * NDC is then tried under three labeler/product/package splits, and mergeStrings assembles the URI
 * from the first split whose key is present. A null result covers bad input, an unreachable cache,
 * a failed load and no match.
 */
package com.ibm.annapolis.ndc_mapper;

import com.ibm.annapolis.ndc_mapper.utils.Constants;
import com.ibm.websphere.cache.DistributedMap;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NdcToIdentityUri {

	/**
	 * The path goes unchanged to DocumentBuilder.parse, which treats it as a URI string; the
	 * no-argument constructor keeps the default file name below.
	 */
	public NdcToIdentityUri(String validNDCsFilePath)
	{
		xmlFileName = validNDCsFilePath;
	}
	public NdcToIdentityUri()
	{
		    
	}
	
	private static Logger theLogger = Logger
			.getLogger(NdcToIdentityUri.class.getName());
	
	private String clsName = NdcToIdentityUri.class.getName();
	
	/**
	 * Set by lookupDynaCache on each successful lookup. Keys are labeler + "x" + product and
	 * values are empty strings, so only key presence matters.
	 */
	private DistributedMap ndcmap = null;
	// path to the XML file containing NDCs
	
	private String xmlFileName = "All_Elements.xml";  

	
	
	/**
	 * Null from ndcToIdentityUri covers invalid input, an unavailable or unloadable cache and no
	 * match alike, so a not-found log does not tell these apart.
	 */
	private void helperPrintIfFound(String ndc,String serial,String packType)
	{
		
		String sRet = ndcToIdentityUri(ndc,serial,packType);
		if (sRet == null) {
			theLogger.severe("ndc " + ndc + " was NOT found");
		} else {
			theLogger.info("ndc " + ndc + " was found (" + sRet +")");
		}
	}
	
	/**
	 * The empty NDC is rejected by the input check; for the longer one, the splits ignore every
	 * character past the tenth.
	 */
	public static void main(String[] args)
	{
		
		String testndcs[] = {
				"",
				"351672527648"
		};
		
		NdcToIdentityUri mapper = new NdcToIdentityUri();
		
		for(int i=0;i<testndcs.length;i++)
		{
			mapper.helperPrintIfFound(testndcs[i], "junk", "junk");
		}
		
	}
	
	
	
	/**
	 * Returns true only when the cache was found and the XML file was parsed and walked. Entries
	 * put before a failure stay in the cache, so a false result can leave it partly filled.
	 */
	private boolean loadMaps() {
		theLogger.entering(clsName, "loadMaps");
		boolean result = false;

		// Step 1: Load DynaCache, if necessary
		if (!lookupDynaCache()) {
			// if it won't load, leave
			return result;
		}

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// do not resolve external entities from the NDC file
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Any parse or I/O failure, including a missing file, lands in the catch below and
			// yields false.
			Document dom = db.parse(xmlFileName);
			Element root = dom.getDocumentElement();
			processNdcListElement(root);
			result = true;
			// getLevel returns only a level set on this logger itself (null when inherited), and
			// == matches FINEST exactly, so the key dump runs only when this logger is set to
			// FINEST directly.
			if (theLogger.getLevel() == Level.FINEST) {
				dumpMap();
			}

		} catch (Exception e) {
			e.printStackTrace();
			theLogger.severe(xmlFileName + " is not well-formed. error message is:"
					+ e.getMessage());
		} finally {
			theLogger.exiting(clsName, "loadMaps");
		}
		return result;
	}

	/**
	 * Example with labelCode 12345, productCode 6789, tradePackageSizeCode 0, packType 5 and
	 * serial ABC: companyPrefix is NDC_INDICATOR + 12345, itemRef is 567890, and the result is
	 * IDENTITY_URI_PREFIX + companyPrefix + .567890.ABC, with the pack type leading the item
	 * reference.
	 */
	private String mergeStrings(String labelCode, String productCode,
			String tradePackageSizeCode,String packType, String serial) {
		theLogger.entering(clsName, "mergeStrings", new Object[] { labelCode,
				productCode, tradePackageSizeCode, serial });

		String companyPrefix = Constants.NDC_INDICATOR + labelCode;
		String itemRef = packType + productCode + tradePackageSizeCode;
		theLogger.fine("CompanyPrefix=" + companyPrefix);
		theLogger.fine("ItemRef=" + itemRef);
		String epcUrn = Constants.IDENTITY_URI_PREFIX + companyPrefix + "." + itemRef
				+ "." + serial;
		theLogger.exiting(clsName, "mergeStrings", epcUrn);
		return epcUrn;
	}

	public String ndcToIdentityUri(String ndc, String serialnumber, String packType) {
		theLogger.entering(clsName, "ndcToIdentityUri", new Object[] { ndc,
				serialnumber });

		if (ndc == null || ndc.length() < 1 || serialnumber == null
				|| serialnumber.length() < 1) {
			theLogger.severe("Either the NDC =" + ndc + " or SerialNumber="
					+ serialnumber + " passed in are invalid!");
			return null;
		}

		// make sure dynacache and the map are loaded up and available
		if (lookupDynaCache()) {
			// The XML file is read only when the cache holds no entries; once any entry exists the
			// file is not reread, so edits to it reach the cache only after the cache empties.
			if (ndcmap.size() > 0) {
				// map is available and has data!
				if (theLogger.getLevel() == Level.FINEST) {
					theLogger.finest("Contents of Dynacache services/cache/NDCList");
					dumpMap();
				}
			} else {
				theLogger.warning("No entries in Dynacache services/cache/NDCList");
				if (!loadMaps())
					return null; // make sure the map is loaded from the XML file
			}
		} else {
			return null;
		}

		String lblCode = null;
		String prodCode = null;
		String searchtoken = null;
		String tradePackageSizeCode = null;

		// This check runs after the cache work, so a short NDC can still trigger a load. Ten
		// characters are needed because every split below reads indices 0 through 9; characters
		// beyond the tenth are ignored.
		if (ndc.length() < 10) {
			// something is wrong!
			theLogger.warning("The passed in NDC is invalid!. The length is less than 10. NDC="
					+ ndc);
			return null;
		}

		// try the 5-4-1 split first
		lblCode = ndc.substring(0, 5);
		prodCode = ndc.substring(5, 9);
		tradePackageSizeCode = ndc.substring(9, 10);
		theLogger.finest("5-4-1: lblcode=" + lblCode + " prodCode=" + prodCode
				+ " packSize=" + tradePackageSizeCode);
		// A leading 0 is added to the labeler code here but not when keys are inserted, so only
		// XML labeler attributes that already carry that leading zero can match.
		searchtoken = "0" + lblCode + "x" + prodCode;
		theLogger.fine("Searching for \"" + searchtoken + "\", on " + lblCode
				+ "." + prodCode);
		// On a hit the map returns the stored empty string, which is non-null; on a miss it
		// returns null.
		String sRet = (String) ndcmap.get(searchtoken);
		if (sRet != null) {
			// we merge the string here:
			sRet = mergeStrings(lblCode, prodCode, tradePackageSizeCode, packType,
					serialnumber);
			return sRet;
		}

		// 5-3-2 split: the product code shrinks to three digits and the package code takes two.
		lblCode = ndc.substring(0, 5);
		prodCode = ndc.substring(5, 8);
		tradePackageSizeCode = ndc.substring(8, 10);

		theLogger.finest("5-4-2: lblcode=" + lblCode + " prodCode=" + prodCode
				+ " packSize=" + tradePackageSizeCode);
		searchtoken = "0" + lblCode + "x" + prodCode;
		theLogger.finest("Searching for \"" + searchtoken + "\", on " + lblCode
				+ "." + prodCode);
		sRet = (String) ndcmap.get(searchtoken);
		if (sRet != null) {
			// we merge the string here:
			sRet = mergeStrings(lblCode, prodCode, tradePackageSizeCode, packType,
					serialnumber);
			return sRet;
		}

		// 4-4-2 split: a four-digit labeler, still prefixed with 0 in the key.
		lblCode = ndc.substring(0, 4);
		prodCode = ndc.substring(4, 8);
		tradePackageSizeCode = ndc.substring(8, 10);
		theLogger.finest("5-4-1: lblcode=" + lblCode + " prodCode=" + prodCode
				+ " packSize=" + tradePackageSizeCode);
		searchtoken = "0" + lblCode + "x" + prodCode;
		theLogger.finest("Searching for \"" + searchtoken + "\", on " + lblCode
				+ "." + prodCode);
		sRet = (String) ndcmap.get(searchtoken);
		if (sRet != null) {
			// we merge the string here:
			sRet = mergeStrings(lblCode, prodCode, tradePackageSizeCode, packType,
					serialnumber);
			return sRet;
		}

		// Reached only after all three lookups miss, so sRet is null here.
		theLogger.exiting(clsName, "ndcToIdentityUri", sRet);
		return sRet;

	}

	/**
	 * Reads only direct children of the root named ELEMENT_NDC and skips any that lack the labeler
	 * or product attribute. count is the 1-based ordinal of these elements, and the warning
	 * reports it. Putting a duplicate key just overwrites its empty value.
	 */
	private void processNdcListElement(Element root) {
		theLogger.entering(clsName, "processNdcListElement");
		// create an entry for every ndc on the NDCList
		NodeList kids = root.getChildNodes();
		int count = 1;
		for (int i = 0; i < kids.getLength(); i++) {
			Node kid = kids.item(i);
			if (kid != null && (Constants.ELEMENT_NDC.equals(kid.getNodeName()))) {
				theLogger.finest("element name=" + kid.getNodeName());

				NamedNodeMap attribs = kid.getAttributes();
				for (int j = 0; j < attribs.getLength(); j++) {
					theLogger.finest("Attrib Name= " + attribs.item(j).getNodeName()
							+ " Attrib Value= " + attribs.item(j).getNodeValue());
				}

				String lblCode = null;
				String prodCode = null;
				Node lblNode = attribs.getNamedItem(Constants.ATTR_LABELER);
				if (lblNode != null) {
					lblCode = lblNode.getNodeValue();
					theLogger.finest("lblCode =" + lblCode);
				}
				Node prodNode = attribs.getNamedItem(Constants.ATTR_PRODUCT);
				if (prodNode != null) {
					prodCode = prodNode.getNodeValue();
					theLogger.finest("prodCode =" + prodCode);
				}
				if (lblCode != null && prodCode != null) {
					String inserttoken = lblCode + "x" + prodCode;
					theLogger.finest("Inserting \"" + inserttoken + "\"");
					ndcmap.put(inserttoken, "");
				} else {
					theLogger.warning("Element error near line " + count
							+ ": Missing attributes?");
				}
				count++;
			}
		}
		theLogger.exiting(clsName, "processNdcListElement");

	}

	/**
	 * Creates a fresh InitialContext on each call and replaces ndcmap with the lookup result. If
	 * the lookup throws, ndcmap keeps its previous value but false is returned, so both callers
	 * stop before using it.
	 */
	private boolean lookupDynaCache() {
		theLogger.entering(clsName, "lookupDynaCache");
		boolean result = false;
		try {

			InitialContext ic = new InitialContext();
			ndcmap = (DistributedMap) ic.lookup(Constants.NDC_DYNA_CACHE);
			ic.close();
			if (ndcmap != null) {
				result = true;
			} else {
				theLogger.severe("Unable to access dynacache services/cache/NDCList");
			}
		} catch (Exception e) {
			e.printStackTrace();
			theLogger
					.severe("Unable to create DistributedMap:" + e.getMessage());
		}
		theLogger.exiting(clsName, "lookupDynaCache", Boolean.valueOf(result));
		return result;
	}

	/**
	 * Logs only keys, since every value stored is an empty string.
	 */
	private void dumpMap() {
		theLogger.entering(clsName, "dumpMap");
		Iterator it = ndcmap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
			theLogger.finest("key=" + pairs.getKey());
		}
		theLogger.exiting(clsName, "dumpMap");
	}
	

}
