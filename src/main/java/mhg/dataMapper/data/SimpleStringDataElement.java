/*
 * Holds an element value as trimmed text, returned unchanged for XML and passed to bufferAfter
 * with a space fill for fixed-length output.
 */
package mhg.dataMapper.data;

import mhg.dataMapper.definition.SimpleElement;

public class SimpleStringDataElement extends SimpleDataElement {
	private String value = "";
	
	public SimpleStringDataElement(SimpleElement template, RepeatingDataElementInstance parent){
		super(template,parent);
	}
	
	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		// Only the value is copied; the template and parent are shared with the original.
		SimpleStringDataElement dataElement = new SimpleStringDataElement(template, parent);
		dataElement.value=value;
		return dataElement;
	}
	
	/**
	 * @see mhg.dataMapper.data.DataElement#getXmlValue()
	 */
	public String getXmlValue() {
		return value;
	}

	/**
	 * @see mhg.dataMapper.data.DataElement#getFixedLengthValue()
	 */
	public String getFixedLengthValue() {
		return bufferAfter(' ',value);
	}

	/**
	 * @see mhg.dataMapper.data.SimpleDataElement#setXmlValue(java.lang.String)
	 */
	public void setXmlValue(String value) {
		this.value = value.trim();
		logger.info(template.getName()+"="+this.value);
	}

	/**
	 * @see mhg.dataMapper.data.SimpleDataElement#appendXmlValue(java.lang.String)
	 */
	public void appendXmlValue(String moreData) {
		logger.info(template.getName()+"="+moreData);
		// SAX may split one text node over several calls, and each chunk is trimmed before it is
		// added, so whitespace at chunk edges is lost: "a " then "b" gives "ab".
		value = value + moreData.trim() ;
	}

	/**
	 * @see mhg.dataMapper.data.SimpleDataElement#setFixedLengthValue(java.lang.String)
	 */
	public void setFixedLengthValue(String value) {
		this.value = value.trim();
		logger.info(template.getName()+"="+this.value);
	}
	
}
