package mhg.dataMapper.manipulate;

import java.util.HashMap;

import mhg.dataMapper.data.RepeatingDataElementInstance;

public class PairedValueManipulator implements ValueManipulator {
	private HashMap legacyValues = new HashMap();
	private HashMap xmlValues = new HashMap();
	
	/**
	 * Sentinel key. Pairing "&DEFAULT&" with a value makes that value the result for any lookup
	 * without its own pair, in the matching direction. With no such pair, unmatched input is
	 * returned unchanged.
	 */
	private static final String defaultValue = "&DEFAULT&";

	/**
	 * Adds the following pair to allow simple conversions between legacy values and modified xml values
	 * @param legacyValue The legacy value before modification
	 * @param xmlValue The xml value after modification
	 */
	public void addPair(String legacyValue, String xmlValue) {
		// Keys are stored trimmed and upper-cased. Lookups only upper-case, so input must already
		// be trimmed to match. A repeated key replaces the earlier pair. A default pair maps one
		// way only, so the sentinel is never given as a value.
		if (!xmlValue.equals(defaultValue))
			xmlValues.put(legacyValue.trim().toUpperCase(), xmlValue);
		if (!legacyValue.equals(defaultValue))
			legacyValues.put(xmlValue.trim().toUpperCase(), legacyValue);
	}
	
	/**
	 * @see mhg.dataMapper.manipulate.ValueManipulator#getXmlValue(String, RepeatingDataElementInstance)
	 */
	public String getXmlValue(String originalValue, RepeatingDataElementInstance ignore) {
		
		Object o = xmlValues.get(originalValue.toUpperCase());
		if (o == null)
			return getDefaultXmlValue(originalValue);
		else
			return o.toString();
	}
	private String getDefaultXmlValue(String originalValue) {
		Object o = xmlValues.get(defaultValue);
		if (o == null)
			return originalValue;
		else
			return o.toString();
	}
	
	/**
	 * @see mhg.dataMapper.manipulate.ValueManipulator#getFixedLengthValue(String, RepeatingDataElementInstance)
	 */
	public String getFixedLengthValue(String originalValue, RepeatingDataElementInstance ignore) {
		Object o = legacyValues.get(originalValue.toUpperCase());
		if (o == null)
			return getDefaultFixedLengthValue(originalValue);
		else
			return o.toString();
	}
	private String getDefaultFixedLengthValue(String originalValue) {
		Object o = legacyValues.get(defaultValue);
		if (o == null)
			return originalValue;
		else
			return o.toString();
	}

	/**
	 * @see mhg.dataMapper.manipulate.ValueManipulator#manipulateValue(String, RepeatingDataElementInstance)
	 */
	public String manipulateValue(String originalValue, RepeatingDataElementInstance ignore) {
		// Tries the XML-to-legacy mapping first, then legacy-to-XML. The default pair is not used
		// here, and unmatched input is returned unchanged.
		Object o = legacyValues.get(originalValue.toUpperCase());
		if (o == null) {
			o = xmlValues.get(originalValue.toUpperCase());
			if (o == null)
				return originalValue; 
			else
				return o.toString();
		}
		else
			return o.toString();
	}
}
