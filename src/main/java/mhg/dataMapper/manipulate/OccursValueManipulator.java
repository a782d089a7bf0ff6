/*
 * Gives, as text, how many instances a named repeating table element in the parent holds, ignoring
 * the incoming value, in both directions.
 */
package mhg.dataMapper.manipulate;

import mhg.dataMapper.data.DataElement;
import mhg.dataMapper.data.MappingException;
import mhg.dataMapper.data.RepeatingDataElement;
import mhg.dataMapper.data.RepeatingDataElementInstance;

public class OccursValueManipulator implements ValueManipulator {
	private String tableName;
	
	public OccursValueManipulator(String tableName) {
		this.tableName = tableName;
	}
	
	public String getXmlValue(String originalValue, RepeatingDataElementInstance parent) throws MappingException {
		return manipulateValue(originalValue, parent);
	}

	public String getFixedLengthValue(String originalValue, RepeatingDataElementInstance parent) throws MappingException {
		return manipulateValue(originalValue, parent);
	}
	
	public String manipulateValue(String originalValue, RepeatingDataElementInstance parent) throws MappingException {
		DataElement element = parent.getDataElement(tableName);
		// A table with 3 instances gives "3"; a null result or a non-repeating element raises
		// MappingException.
		if (element instanceof RepeatingDataElement)
			return Integer.toString(((RepeatingDataElement)element).numberOfInstances());
		else
			throw new MappingException("Could not find element " + tableName + " for occuring element.");
	}
	
}
