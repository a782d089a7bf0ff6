/*
 * Stores an element's raw text and runs it through its list of ValueManipulator objects each time
 * it is read, in list order, each given the previous result and the parent instance. The XML and
 * fixed-length getters use the same list, and the fixed-length one then passes the result to
 * bufferAfter with a space fill.
 */
package mhg.dataMapper.data;

import java.util.ArrayList;
import java.util.Iterator;

import mhg.dataMapper.definition.SimpleElement;
import mhg.dataMapper.manipulate.ValueManipulator;

public class SimpleManipulatedDataElement extends SimpleDataElement {
	
	private ArrayList manipulators;
	private String value = "";
	/**
	 * Set true by setXmlValue and false by setFixedLengthValue, recording which form the stored
	 * text came from; appendXmlValue leaves it unchanged.
	 */
	private boolean isOriginalXml = false;

	public SimpleManipulatedDataElement(SimpleElement template, ArrayList manipulators, RepeatingDataElementInstance parent) {
		super(template,parent);
		this.manipulators = manipulators;
	}
	
	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		// ArrayList.clone makes a shallow copy: the clone can add or reorder manipulators on its
		// own list but shares the manipulator objects themselves.
		SimpleManipulatedDataElement dataElement = new SimpleManipulatedDataElement(template, (ArrayList)manipulators.clone(), parent);
		dataElement.value=value;
		dataElement.isOriginalXml=isOriginalXml;
		return dataElement;
	}

	/**
	 * @see mhg.dataMapper.data.DataElement#getXmlValue()
	 */
	public String getXmlValue() throws MappingException {
		Iterator it = manipulators.iterator();
		String holderValue = value;
		while(it.hasNext()){
			ValueManipulator manipulator = (ValueManipulator) it.next();
			holderValue = manipulator.getXmlValue(holderValue, parent);
		}
		return holderValue;
	}

	/**
	 * @see mhg.dataMapper.data.DataElement#getFixedLengthValue()
	 */
	public String getFixedLengthValue() throws MappingException {
		Iterator it = manipulators.iterator();
		String holderValue = value;
		while(it.hasNext()){
			ValueManipulator manipulator = (ValueManipulator) it.next();
			holderValue = manipulator.getFixedLengthValue(holderValue, parent);
		}

		return bufferAfter(' ',holderValue);
	}

	/**
	 * @see mhg.dataMapper.data.SimpleDataElement#setXmlValue(java.lang.String)
	 */
	public void setXmlValue(String value) {
		this.value = value.trim();
		isOriginalXml = true;
		logger.info(template.getName()+"="+this.value);
	}

	/**
	 * @see mhg.dataMapper.data.SimpleDataElement#appendXmlValue(java.lang.String)
	 */
	public void appendXmlValue(String moreData) {
		// Each chunk is trimmed before it is joined, so the chunks "New " and "York" give
		// "NewYork".
		value = value + moreData.trim() ;
		logger.info(template.getName()+"="+moreData);
	}

	/**
	 * @see mhg.dataMapper.data.SimpleDataElement#setFixedLengthValue(java.lang.String)
	 */
	public void setFixedLengthValue(String value) {
		this.value = value.trim();
		isOriginalXml = false;
		logger.info(template.getName()+"="+this.value);
	}

}
