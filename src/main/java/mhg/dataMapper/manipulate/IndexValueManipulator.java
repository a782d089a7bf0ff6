/*
 * Returns the parent instance's index as text; the fixed-length form is zero-padded to at least
 * two digits.
 */
package mhg.dataMapper.manipulate;

import mhg.dataMapper.data.RepeatingDataElementInstance;

public class IndexValueManipulator implements ValueManipulator {
	private int minimumFixedLength = 2;
	public IndexValueManipulator() {
	}
	public String manipulateValue(String originalValue, RepeatingDataElementInstance parent) {
		return Integer.toString(parent.getIndex());
	}

	public String getXmlValue(String originalValue, RepeatingDataElementInstance parent) {
		return Integer.toString(parent.getIndex());
	}
	public String getFixedLengthValue(String originalValue, RepeatingDataElementInstance parent) {
		StringBuffer index = new StringBuffer(Integer.toString(parent.getIndex()));
		// Index 7 gives "07", and 123 stays "123", never cut.
		while (index.length() < minimumFixedLength)
			index.insert(0, '0');
		return index.toString();
	}
}
