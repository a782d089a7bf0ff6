/*
 * Holds the top-level data elements in insertion order and writes them out in that order as XML or
 * fixed-length text. Named lookups and single-value additions only work when the store holds
 * exactly one element, that element is a RepeatingDataElement, and it has exactly one row; they
 * then delegate to that row. The iterative add instead walks every top-level repeating element and
 * pushes the value down through all of their rows.
 */
package mhg.dataMapper.data;

import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import mhg.dataMapper.definition.ElementMap;

public class DataStore {
	
	/**
	 * A raw list of DataElement objects; the order they are added is the output order for both
	 * writers.
	 */
	private LinkedList dataStore = new LinkedList();
	private ElementMap elementMap;
	
	public DataStore(ElementMap elementMap) {
		this.elementMap = elementMap;
	}	
	public void addDataElement(DataElement dataElement) {
		dataStore.add(dataElement);
	}
	public void writeToXml(Writer out) throws MappingException {
		Iterator dataIterator = dataStore.listIterator();
		while (dataIterator.hasNext()) {
			DataElement dataElement = (DataElement) dataIterator.next();
			dataElement.writeToXml(out);
		}
	}
	public void writeToFixedLength(Writer out) throws MappingException {
		Iterator dataIterator = dataStore.listIterator();
		while (dataIterator.hasNext()) {
			DataElement dataElement = (DataElement) dataIterator.next();
			dataElement.writeToFixedLength(out);
		}
	}
	/**
	 * Does nothing unless the store holds exactly one element and that element is a
	 * RepeatingDataElement. If that element has zero or several rows, getSingleInstance throws
	 * instead. A name the row's template does not define as a simple element raises
	 * MappingException.
	 */
	public void addContainedDataElement(String name, String value) throws MappingException {
		if (dataStore.size() == 1) {
			Object o = dataStore.get(0);
			if (o instanceof RepeatingDataElement) {
				RepeatingDataElement repeatingDataElement = (RepeatingDataElement) o; 
				RepeatingDataElementInstance repeatingInstance = repeatingDataElement.getSingleInstance();
				repeatingInstance.addDataElement(name, value);
			}
		}
		
	}
	/**
	 * Non-repeating top-level elements are skipped. Each repeating one forwards the pair to every
	 * row it holds, and each row adds the value where its template defines the name or recurses
	 * further down.
	 */
	public void addDataElementIteratively(String name, String value) throws MappingException {
		Iterator it = dataStore.iterator();		
		while (it.hasNext()) {
			Object o = it.next();
			if (o instanceof RepeatingDataElement) {
				RepeatingDataElement repeatingElement = (RepeatingDataElement)o;
				repeatingElement.addDataElementIteratively(name, value);
			}
		}
	}
	/**
	 * The single row checks its own map and then climbs its parent chain, so inherited names
	 * resolve too.
	 */
	public DataElement getDataElement(String name) throws MappingException {
		
		if (dataStore.size() == 1) {
			Object o = dataStore.get(0);
			if (o instanceof RepeatingDataElement) {
				// A name found neither in the row nor in any ancestor ends in the catch below and
				// is reported with the same type-mismatch message.
				try {
					RepeatingDataElement repeatingDataElement = (RepeatingDataElement) o;
					RepeatingDataElementInstance repeatingInstance = repeatingDataElement.getSingleInstance();
					return repeatingInstance.getDataElement(name);
				} catch (NoSuchElementException nse) {	
					//nothing at all
				}
			}
		}
		throw new MappingException("DataStore not of the type expected.");
	}
	/**
	 * Only a SimpleDataElement yields a value; a repeating element stored under that name raises
	 * MappingException.
	 */
	public String getDataElementValue(String name) throws MappingException {
		DataElement dataElement = getDataElement(name);
		if (dataElement instanceof SimpleDataElement) {
			SimpleDataElement simpleDataElement = (SimpleDataElement) dataElement;
			return simpleDataElement.getValue();
		} else {
			throw new MappingException("Could not find simple element " + name);
		}
	}
}
