/*
 * Builds a value by joining, in configured order, the values of named fixed-length elements taken
 * from the parent instance. The incoming value is ignored, and both directions give the same
 * result. For example, names {"A","B"} whose values are "12" and "34" yield "1234".
 */
package mhg.dataMapper.manipulate;

import mhg.dataMapper.data.MappingException;
import mhg.dataMapper.data.RepeatingDataElementInstance;
import mhg.dataMapper.data.SimpleDataElement;

public class ConcatenationValueManipulator implements ValueManipulator {
	private String[] elementNames;
	
	public ConcatenationValueManipulator(String[] elementNames) {
		this.elementNames = elementNames;
	}
	
	/**
	 * @see mhg.dataMapper.manipulate.ValueManipulator#getXmlValue(String, RepeatingDataElementInstance)
	 */
	public String getXmlValue(String originalValue, RepeatingDataElementInstance parent) throws MappingException {
		return manipulateValue(originalValue, parent);
	}
	
	/**
	 * @see mhg.dataMapper.manipulate.ValueManipulator#getFixedLengthValue(String, RepeatingDataElementInstance)
	 */
	public String getFixedLengthValue(String originalValue, RepeatingDataElementInstance parent) throws MappingException {
		return manipulateValue(originalValue, parent);
	}

	/**
	 * @see mhg.dataMapper.manipulate.ValueManipulator#manipulateValue(String, RepeatingDataElementInstance)
	 */
	public String manipulateValue(String originalValue, RepeatingDataElementInstance parent) throws MappingException {
		StringBuffer buffy = new StringBuffer();
		// An empty name array yields "".
		for (int i = 0; i < elementNames.length; i++) {
			SimpleDataElement dataElement = parent.getFixedLengthElement(elementNames[i]);
			buffy.append(dataElement.getValue());
		}
		return buffy.toString();
	}

}
