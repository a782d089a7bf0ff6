/*
 * Contract shared by every mapped data node: it is named and can write itself as XML or
 * fixed-length text.
 */
package mhg.dataMapper.data;

import java.io.Writer;

public interface DataElement {
	public void writeToXml(Writer out) throws MappingException;
	public void writeToFixedLength(Writer out) throws MappingException;
	public String getName();
	public String getXmlName();
}
