/*
 * MappingException with only a message; OrderedXmlReader raises it on input it cannot read as
 * expected.
 */
package mhg.utils.xml;

import mhg.dataMapper.data.MappingException;

public class UnexpectedXmlException extends MappingException {
	public UnexpectedXmlException(String message) {
		super(message);
	}
}
