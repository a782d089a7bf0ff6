/*
 * Describes one leaf field of a mapping: its name, value type, XML tag name and fixed width.
 * grabInfo sets these from a matching ElementInfo, so it must run before any reads; otherwise the
 * tag name stays null and the width is 0. newDataInstance picks the data element class from the
 * type. The two read methods build that instance and fill it, either from ordered XML or from a
 * fixed-width stream.
 */
package mhg.dataMapper.definition;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import mhg.dataMapper.data.DataElement;
import mhg.dataMapper.data.MappingException;
import mhg.dataMapper.data.RepeatingDataElementInstance;
import mhg.dataMapper.data.SimpleAggregateDataElement;
import mhg.dataMapper.data.SimpleDataElement;
import mhg.dataMapper.data.SimpleDecimalDataElement;
import mhg.dataMapper.data.SimpleIntegerDataElement;
import mhg.dataMapper.data.SimpleManipulatedDataElement;
import mhg.dataMapper.data.SimpleMultipleDataElement;
import mhg.dataMapper.data.SimpleStringDataElement;
import mhg.utils.xml.OrderedXmlReader;

public class SimpleElement implements Element {
	private String name;
	/**
	 * Defaults to STRING, so an element that was never configured, or was given a null or unknown
	 * type code, builds a string data element.
	 */
	private ValueType type = STRING;
	private String xmlTagName;
	private int length;
	private ArrayList manipulators;
	private RepeatingElement parent;
	
	/**
	 * Type constants are compared by identity in newDataInstance; the name only feeds toString.
	 */
	private static final ValueType STRING = new ValueType("STRING");
	private static final ValueType INTEGER = new ValueType("INTEGER");
	private static final ValueType DECIMAL = new ValueType("DECIMAL");
	private static final ValueType MANIPULATED = new ValueType("MANIPULATED");
	private static final ValueType MULTIPLE = new ValueType("MULTIPLE");
	private static final ValueType AGGREGATE = new ValueType("AGGREGATE");
	
	public SimpleElement(String name, RepeatingElement parent) {
		this.name = name;
		this.parent = parent;
	}

    public String getName() {
        return name;
    }
    
    public String getXmlName() {
        return xmlTagName;
    }
    
    public int getFixedLength() {
        return length;
    }
    
    public String toString() {
        return "SimpleElement." + name;
    }
	
	private void setXmlName(String xmlName) {
		this.xmlTagName = xmlName;
		// Reports the tag's character count to the parent; for example, "title" registers 5.
		this.parent.registerXmlElementSize(xmlName.length());
	}

	public void grabInfo(ElementInfo info) {
		// A non-matching info leaves every field unchanged, so each ElementInfo can be offered to
		// every element.
		if (info.isMatch(name)) {
			setXmlName(info.getXmlName());
			length = info.getLength();
			String type = info.getType();
			if (type != null) {
				// Codes match ignoring case, and each must match exactly, so "mm" never falls into
				// the "m" branch; any other code keeps the current type.
				if (type.equalsIgnoreCase("s"))
					this.setStringType();
				else if (type.equalsIgnoreCase("d"))
					this.setDecimalType();
				else if (type.equalsIgnoreCase("i"))
					this.setIntegerType();
				else if (type.equalsIgnoreCase("m")) {
					this.setManipulatedType();
					// The manipulator list is read only for the "m" code.
					manipulators = info.getManipulators();
				}
				else if (type.equalsIgnoreCase("mm"))
					this.setMultipleType();
				else if (type.equalsIgnoreCase("a")) 
					this.setAggregateType();
			}
		}
	}
	
	public void setStringType() {
		type = STRING;
	}
	
	public void setIntegerType() {
		type = INTEGER;
	}
	
	public void setMultipleType() {
		type = MULTIPLE;
	}
	
	public void setDecimalType() {
		type = DECIMAL;
	}
	
	public void setManipulatedType() {
		type = MANIPULATED;
	}
	
	public void setAggregateType() {
		type = AGGREGATE;
	}
	
	static class ValueType {
		private String name;
		
		ValueType(String name) {
			this.name = name;
		}
		
		public String toString() {
			return name;
		}
	}
	
	public DataElement newDataInstance(DataElement parent) {
		// Every branch except MANIPULATED casts the parent to RepeatingDataElementInstance.
		if (type == STRING)
			return new SimpleStringDataElement(this, (RepeatingDataElementInstance)parent);
		else if (type == INTEGER)
			return new SimpleIntegerDataElement(this, (RepeatingDataElementInstance)parent);
		else if (type == DECIMAL)
			return new SimpleDecimalDataElement(this, (RepeatingDataElementInstance)parent);
		else if (type == MANIPULATED) {
			// With no manipulators, or with a parent that is not a repeating instance, this falls
			// back to a plain string element, passing null as the parent in the latter case.
			if ((manipulators.isEmpty()) || (!(parent instanceof RepeatingDataElementInstance)))
				return new SimpleStringDataElement(this, parent instanceof RepeatingDataElementInstance ? (RepeatingDataElementInstance)parent : null);
			else
				return new SimpleManipulatedDataElement(this, manipulators, (RepeatingDataElementInstance)parent);
		}
		else if (type == MULTIPLE) {
			RepeatingDataElementInstance parentInstance = (RepeatingDataElementInstance)parent;
			try {
				// Reuses an element of this name that the parent already holds, so repeated
				// occurrences share one data element.
				return parentInstance.getDataElement(name);
			}
			catch (Exception e) {
				// Any exception from the lookup is taken to mean no such element exists yet.
				return new SimpleMultipleDataElement(this, parentInstance);
			}
		}
		else if (type == AGGREGATE)
			return new SimpleAggregateDataElement(this, (RepeatingDataElementInstance)parent);
		else
			return new SimpleStringDataElement(this, (RepeatingDataElementInstance)parent);
	}

	public DataElement readFromOrderedXml(OrderedXmlReader xmlIn, RepeatingDataElementInstance parent) throws MappingException, IOException {
		// The result must be a SimpleDataElement; for MULTIPLE it is whatever the parent already
		// held.
		SimpleDataElement dataElement = (SimpleDataElement)newDataInstance(parent);
		dataElement.readFromOrderedXml(xmlIn);
		return dataElement;
	}

	public DataElement readFromFixedLength(Reader in, RepeatingDataElementInstance parent) throws MappingException, IOException {
		try {
			// Reads until length chars are had. Fewer chars before the end of stream are reported
			// as a MappingException.
			char[] buffy = new char[length];
			int charsRead = 0;
			int count = 0;
			// Short reads are summed; for length 10, reads of 6 then 4 give 10. A return of -1
			// ends the loop.
			while (charsRead < length && (count = in.read(buffy, charsRead, length - charsRead)) > -1)
				charsRead += count;
			if (charsRead < length)
				throw new MappingException("Not enough chars to read from stream for element: " + name);
			SimpleDataElement dataElement = (SimpleDataElement)newDataInstance(parent);
			// The whole buffer becomes the value untrimmed; for width 5, "AB" followed by three
			// spaces stays five chars long.
			dataElement.setFixedLengthValue(new String(buffy));
			return dataElement;
		}
		catch (MappingException me) {
			// Rethrown as is, so the short-read error is not wrapped by the generic catch below.
			throw me;
		}
		catch (Exception e) {
			// Other failures, such as reader IOExceptions or a failed cast, are wrapped with the
			// element name.
			throw new MappingException("Trouble reading for element: " + name, e);
		}
	}
}
