/*
 * Cuts the value to the range from beginIndex up to endIndex, the same way in both directions.
 */
package mhg.dataMapper.manipulate;

import mhg.dataMapper.data.RepeatingDataElementInstance;

public class StripValueManipulator implements ValueManipulator {
	private int beginIndex;
	private int endIndex;
	
	public StripValueManipulator(int beginIndex, int endIndex) {
		this.beginIndex = beginIndex;
		this.endIndex = endIndex;
	}

	public String manipulateValue(String originalValue, RepeatingDataElementInstance parent) {
		// With begin 2 and end 5, "ABCDEFG" gives "CDE", while the shorter "ABCD" gives "CD".
		if (originalValue.length() < endIndex)
			return originalValue.substring(beginIndex);
		return originalValue.substring(beginIndex, endIndex);
	}
	
	public String getXmlValue(String originalValue, RepeatingDataElementInstance parent) {
		return manipulateValue(originalValue, parent);
	}

	public String getFixedLengthValue(String originalValue, RepeatingDataElementInstance parent) {
		return manipulateValue(originalValue, parent);
	}
}
