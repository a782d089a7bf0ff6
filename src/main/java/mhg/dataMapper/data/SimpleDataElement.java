/*
 * Base class for leaf values. Subclasses convert stored values to and from XML text and
 * fixed-length text. This class wraps the XML text in tags, writes the fixed-length text raw, and
 * offers padding or truncation to the template's fixed length.
 */
package mhg.dataMapper.data;

import java.io.IOException;
import java.io.Writer;

import mhg.dataMapper.definition.SimpleElement;
import mhg.utils.xml.OrderedXmlReader;

import org.apache.log4j.Logger;

public abstract class SimpleDataElement implements DataElement, Cloneable {
	
	SimpleElement template;
	/**
	 * The row this value belongs to, handed to the clones that subclasses create.
	 */
	RepeatingDataElementInstance parent;
	
	protected Logger logger = Logger.getLogger(SimpleDataElement.class);
		
	public abstract String getXmlValue() throws MappingException;
	
	public abstract String getFixedLengthValue() throws MappingException;
	
	protected SimpleDataElement(SimpleElement template, RepeatingDataElementInstance parent) {
		
		this.template = template;		
		this.parent = parent;
		
	}
	
	public abstract Object clone();
	
	/**
	 * The value is written between tags named by the template exactly as getXmlValue returns it;
	 * this method does no escaping.
	 */
	public void writeToXml(Writer out) throws MappingException {
	
		try {	
			String xmlTagName = template.getXmlName();
			out.write("<" + xmlTagName + ">" + getXmlValue() + "</" + xmlTagName + ">");
		} catch (Exception e) {
			throw new MappingException("Problems writing element " + template.getName(), e);
		}
	
	}
		
	/**
	 * No separator is written, so a fixed-length record depends on each value already having its
	 * exact width.
	 */
	public void writeToFixedLength(Writer out) throws MappingException {
		
		try {
			out.write(getFixedLengthValue());
		} catch (Exception e) {
			throw new MappingException("Problems writing element " + template.getName(), e);
		}
	}
	
	public String getXmlName() {			
		return template.getXmlName();
	}
	
	public String getName() {
		return template.getName();
	}
	
	/**
	 * Gives the same text as the XML form.
	 */
	public String getValue() throws MappingException {
		return getXmlValue();
	}

	/**
	 * Reads the next simple tag named by the template's XML name and stores its content through
	 * setXmlValue.
	 */
	public void readFromOrderedXml(OrderedXmlReader in) throws MappingException
	,IOException
	{
		setXmlValue(in.readSimpleTag(template.getXmlName()));
	}

	public abstract void setXmlValue(String value) throws MappingException;
	public abstract void appendXmlValue(String value) throws MappingException;
	public abstract void setFixedLengthValue(String value) throws MappingException;
	
	/**
	 * Pads on the right with c up to the template's fixed length, or truncates to that length.
	 * Example: with length 5, c a space and value "AB", the result is "AB" followed by three
	 * spaces; with value "ABCDEFG", the result is "ABCDE".
	 */
	String bufferAfter(char c, String value) {
		
		int requiredSize = template.getFixedLength();
		
		if (value.length() > requiredSize) {
			return value.substring(0, requiredSize);
		}
		
		StringBuffer buffy = new StringBuffer(value);
		while (buffy.length() < requiredSize) {
			buffy.append(c);
		}
		return buffy.toString();
	}
	
	/**
	 * Pads on the left instead: with length 5, c '0' and value "42", the result is "00042". A
	 * longer value keeps its first characters.
	 */
	String bufferBefore(char c, String value) {
		
		int requiredSize = template.getFixedLength();
		
		if (value.length() > requiredSize) {
			return value.substring(0, requiredSize);
		}
		
		StringBuffer buffy = new StringBuffer(value);
		while (buffy.length() < requiredSize) {
			buffy.insert(0,c);
		}
		return buffy.toString();
	}
	
	/**
	 * If reading the value fails, the text "unknown" is used; either way the value follows the
	 * name with no separator.
	 */
	public String toString() {
		String value = "unknown";
		try {
			value = getXmlValue();
		} catch (Exception e) {
			// the value stays "unknown"
		}
		return "SimpleDataElement." + template.getName() + value;
	}
	
}
