package mhg.dataMapper.definition;

import java.io.IOException;
import java.io.Reader;

import mhg.dataMapper.data.DataElement;
import mhg.dataMapper.data.MappingException;
import mhg.dataMapper.data.RepeatingDataElementInstance;
import mhg.utils.xml.OrderedXmlReader;

public interface Element {
	
	/**
	 * Returns the legacy name of this data element.
	 * @return the legacy name of this data element.
	 */
	public String getName();

	/**
	 * Adds the info supported by this data element.
	 * @param info the info for this element.
	 */
	public void grabInfo(ElementInfo info);
	/**
	 * Returns the xml name of this data element.
	 * @return xml name of this data element..
	 */
	public String getXmlName();

	/**
	 * Reads the DataElement described by this structure element from the given reader.
	 *
 	 * @param in the reader to read the data from.
 	 * @param parent the parent data element that holds this data element.
	 * @see DataElement
	 * @return the DataElement read for this structure element
	 */
	public DataElement readFromOrderedXml(OrderedXmlReader in, RepeatingDataElementInstance parent) throws MappingException, IOException;
	/**
	 * Reads this element from fixed-length text, attaching it to the given parent instance.
	 */
	public DataElement readFromFixedLength(Reader in, RepeatingDataElementInstance parent) throws MappingException, IOException;
	
	/**
	 * Returns a created DataElement.
	 * @return a created DataElement.
	 */
	public DataElement newDataInstance(DataElement parent);

}
