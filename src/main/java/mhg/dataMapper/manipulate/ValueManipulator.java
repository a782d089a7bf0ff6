package mhg.dataMapper.manipulate;

import mhg.dataMapper.data.MappingException;
import mhg.dataMapper.data.RepeatingDataElementInstance;

/**
 * Interface used to manipulate values.
 */
public interface ValueManipulator {
	/**
	 * This method gives the user the chance to manipulate the value during transformation.
	 * @param originalValue The value given to this element to manipulate.
	 * @param parent The parent of the element calling for this value manipulation.  May be used to
	 * get other values for the update.
	 * @return The new value for this element.  May not be null.
	 */
	public String manipulateValue(String originalValue, RepeatingDataElementInstance parent) throws MappingException;

	/**
	 * This method gives the user the chance to manipulate the value for the xml document.
	 * @param originalValue The value given to this element to manipulate.
	 * @param parent The parent of the element calling for this value manipulation.  May be used to
	 * get other values for the update.
	 * @return The new value for this element.  May not be null.
	 */
	public String getXmlValue(String originalValue, RepeatingDataElementInstance parent) throws MappingException;


	/**
	 * This method gives the user the chance to manipulate the value for the fixed length document.
	 * @param originalValue The value given to this element to manipulate.
	 * @param parent The parent of the element calling for this value manipulation.  May be used to
	 * get other values for the update.
	 * @return The new value for this element.  May not be null.
	 */
	public String getFixedLengthValue(String originalValue, RepeatingDataElementInstance parent) throws MappingException;
}
