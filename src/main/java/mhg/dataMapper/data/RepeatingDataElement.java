/*
 * Represents one occurrence of a repeating table: an ordered list of rows built from a shared
 * RepeatingElement template and linked upward to the row that contains it. Writing walks the rows
 * in insertion order. When the template is bounded and there is a parent, it writes exactly the
 * count the template computes from that parent, padding with fresh rows or leaving surplus rows
 * unwritten. Lookups that miss in a row climb through this element to its parent row.
 * almostCopyInstance files a child row under the row whose key element matches a value, and
 * creates that row when none matches.
 */
package mhg.dataMapper.data;

import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import mhg.dataMapper.definition.RepeatingElement;

import org.apache.log4j.Logger;

public class RepeatingDataElement implements DataElement {
	
	/**
	 * The containing row. It is null for a top-level table, and a null parent turns off both
	 * bounded output and upward lookups.
	 */
	private RepeatingDataElementInstance parent;	
	private RepeatingElement template;
	/**
	 * Holds only RepeatingDataElementInstance objects; addDataElement enforces this.
	 */
	private LinkedList dataElementInstanceStore = new LinkedList();
	private String tableName;
	private boolean useTableName;		
	/**
	 * Counter handed out by getIndex, starting at 1.
	 */
	private int index =1;
	private Logger logger = Logger.getLogger(RepeatingDataElement.class.getName());
		
	public RepeatingDataElement(RepeatingElement template,
								String tableName,
								boolean useTableName,
								RepeatingDataElementInstance parent) 
	{
		
		this.parent = parent;
		this.template = template;
		this.useTableName = useTableName;
		this.tableName = tableName;
		
	}
	
	public String getName() {
		return template.getName();
	}
	
	/**
	 * Returns the current value and then advances it, so successive calls give 1, 2, 3. Calls made
	 * from this element or through any of its rows all consume numbers from this one sequence.
	 */
	public int getIndex(){
		return index++;
	}
	
	public String getXmlName() {
		return template.getXmlName();
	}
	
	public void addDataElement(DataElement dataElement) throws MappingException {
		if (dataElement instanceof RepeatingDataElementInstance) {
			dataElementInstanceStore.add(dataElement);
		} 
		else {
			throw new  MappingException("Expecting RepeatingDataElementInstance, found " + dataElement.getClass().getName() + ", with name " + dataElement.getName());
		}
		
	}
	
	/**
	 * The search starts at the containing row, not at this table's own rows, and climbs from
	 * there, so it needs a non-null parent. A missing name and a non-aggregate match both end in
	 * NoSuchElementException.
	 */
	public String getAggregateValue(String name) throws NoSuchElementException, MappingException {
		
		DataElement element = parent.getDataElement(name);
		if (element instanceof SimpleAggregateDataElement) {
			SimpleAggregateDataElement aggregate = (SimpleAggregateDataElement) element;
			return aggregate.getValue();
		} else {
			throw new NoSuchElementException("The element " + name + " could not be found.");
		}
		
	}
	
	/**
	 * Stores the value as a simple element of the containing row. That row's template must define
	 * the name as a simple element, otherwise MappingException is raised.
	 */
	public void setAggregateValue(String name, String value) throws MappingException {
		
		parent.addDataElement(name, value);
	
	}
	
	/**
	 * Example with name CUST and value 42: the first row whose CUST aggregate reads 42 receives
	 * repeatingInstance in that row's child table named after repeatingInstance. If no row
	 * matches, a new row is built from clones of copyInstance's simple elements with CUST set to
	 * 42. It gets a fresh child table holding repeatingInstance and is appended here.
	 */
	public void almostCopyInstance(RepeatingDataElementInstance copyInstance, RepeatingDataElementInstance repeatingInstance, String name, String value) throws MappingException {
		Iterator it = dataElementInstanceStore.listIterator();
	
		//look to see if the required instance exists.
		while (it.hasNext()) {
			RepeatingDataElementInstance dataInstance = (RepeatingDataElementInstance) it.next();
			try {
				// A name found nowhere up this row's chain throws, and the catch moves on to the
				// next row.
				DataElement possibleMatchElement = dataInstance.getDataElement(name);
				if (possibleMatchElement instanceof SimpleAggregateDataElement) {
					SimpleAggregateDataElement aggregateElement = (SimpleAggregateDataElement) possibleMatchElement;
					// value must be non-null because equals is called on it.
					if (value.equals(aggregateElement.getValue())) {
						RepeatingDataElement holder =(RepeatingDataElement) dataInstance.getDataElement(repeatingInstance.getName());
						holder.addDataElement(repeatingInstance);
						return;
					}
				}
			} catch (NoSuchElementException nse) {
				//do nothing
			}
		}
	
		//it has not found the required instance
		RepeatingDataElementInstance newInstance = newSiblingDataInstance();
		// The new row has this element as its parent and is appended before it is filled.
		addDataElement(newInstance);					
	
		// getSimpleElements returns clones, so copyInstance's own elements stay untouched. Only
		// the clone whose name matches receives the key value.
		SimpleDataElement[] simpleDataElements = copyInstance.getSimpleElements();
	
		for (int i = 0; i < simpleDataElements.length; i++) {
			if (simpleDataElements[i].getName().equals(name)) {
				simpleDataElements[i].setXmlValue(value);
			}
			newInstance.addDataElement(simpleDataElements[i]);
		}
	
		// The child table is made from repeatingInstance's template with the new row as its
		// parent. It then holds repeatingInstance and is stored in the new row under the
		// template's name.
		RepeatingDataElement repeatingElement = repeatingInstance.newParentElement(newInstance);				
	
		repeatingElement.addDataElement(repeatingInstance);
		newInstance.addDataElement(repeatingElement);
	
	
	}
	
	public void addDataElementIteratively(String name, String value) throws MappingException {
		Iterator it = dataElementInstanceStore.listIterator();		
		while (it.hasNext()) {
										
			RepeatingDataElementInstance instance = (RepeatingDataElementInstance) it.next();
			instance.addDataElementIteratively(name, value);
			
		}
		
	}
	
	/**
	 * Anything other than exactly one row, zero included, raises MappingException.
	 */
	public RepeatingDataElementInstance getSingleInstance() throws MappingException {
		if (dataElementInstanceStore.size() == 1) {
			return (RepeatingDataElementInstance) dataElementInstanceStore.get(0);
		} else {
			throw new MappingException("Could not return a single RepeatingDataElementInstance for table " + 
										tableName + " as the table size is: " + dataElementInstanceStore.size());
		}
	}
	
	/**
	 * Passes null as the parent, whereas newSiblingDataInstance passes this element.
	 */
	public RepeatingDataElementInstance newDataInstance() {
		return	(RepeatingDataElementInstance)template.newDataInstance(null);
	}
	
	public RepeatingDataElementInstance newSiblingDataInstance() {
		return	(RepeatingDataElementInstance)template.newDataInstance(this);
	}
	
	/**
	 * The upward step of the lookup chain. It hands the search to the containing row, which checks
	 * its map and then climbs again. At the top, where parent is null, NoSuchElementException ends
	 * the search.
	 */
	protected DataElement getDataElement(String name) throws NoSuchElementException {
				
		if (parent != null) {
			logger.info("calling parent.getDataElement(" + name + ")");
			return parent.getDataElement(name);
		} else {
			logger.info("RepeatingDataElement.getDataElement: parent is null");
			throw new NoSuchElementException("Could not find DataElement named " + name);
		}
			
	}
	
	public void writeToXml(Writer out) throws MappingException {
	
		try {
			if (useTableName) {
				out.write("<" + tableName + ">");
			}
			
			Iterator elementIterator = dataElementInstanceStore.listIterator();
			
				
			// Bounded output needs a parent because getBoundedRange computes the count from it.
			if (template.isBounded() && parent != null) {
				logger.info("template.isbounded && parent != null");
				int repeats = template.getBoundedRange(parent);
				
				logger.info("repeats = " + repeats);
				
				// Runs exactly repeats times. Example: with 2 stored rows and repeats 4, both rows
				// are written and then 2 fresh sibling rows; with 5 stored rows and repeats 3,
				// only the first 3 are written. Padding rows are written but never added to the
				// store.
				for (int i = 0; i < repeats; ) {
					i++;
					RepeatingDataElementInstance instance;
					if (elementIterator.hasNext()) {
																
						instance = (RepeatingDataElementInstance) elementIterator.next();						
					} else {						
						instance = newSiblingDataInstance();	
					}
					instance.writeToXml(out);
				}
			} else {
				
				while (elementIterator.hasNext()) {
											
					RepeatingDataElementInstance instance = (RepeatingDataElementInstance) elementIterator.next();
					instance.writeToXml(out);
					
				}
				
			}
			
			if (useTableName) {
				out.write("</" + tableName + ">");
			}
			
		} catch (MappingException me) {
			// MappingException from a row passes through unchanged; other failures, such as
			// IOException from the writer, are wrapped.
			throw me;
		} catch (Exception e) {
			throw new MappingException("Problem writing RepeatingDataElement",e);
		}
		
	}
	
	/**
	 * Uses the same row selection as writeToXml but writes no table tags. Every exception,
	 * MappingException included, is wrapped in a new MappingException.
	 */
	public void writeToFixedLength(Writer out) throws MappingException {
		
		try {	
			Iterator elementIterator = dataElementInstanceStore.listIterator();
			
			
			
			if (template.isBounded() && parent != null) {
				int repeats = template.getBoundedRange(parent);
				for (int i = 0; i < repeats; ) {
					i++;
					RepeatingDataElementInstance instance;
					if (elementIterator.hasNext()) {
																
						instance = (RepeatingDataElementInstance) elementIterator.next();						
					} else {
						
						instance = newSiblingDataInstance();	
					}
					
					instance.writeToFixedLength(out);
				}			
			
			} else {
				while (elementIterator.hasNext()) {
					
					RepeatingDataElementInstance instance = (RepeatingDataElementInstance) elementIterator.next();
					instance.writeToFixedLength(out);
			
				}

			}
		} catch (Exception e) {
			throw new MappingException("Problem writing RepeatingDataElement",e);
		}
		
	}
	/**
	 * Counts stored rows only, not padding rows made while writing.
	 */
	public int numberOfInstances() {
		return dataElementInstanceStore.size();
	}
	public String toString() {
		return "RepeatingDataElement." + tableName;
	}

}
