/*
 * A single row of a repeating table: a map from element names to data elements, shaped by a
 * RepeatingElement template and linked to the table that owns it. Values arrive by name and become
 * simple elements of the type the template gives. When the template does not define a name, the
 * value is pushed down into nested tables. Writing follows the template's output order rather than
 * the map's. Each element missing from the map is taken from an ancestor row or created empty from
 * the template, and it is cached in the map in every XML case. Lookups check the map first, then
 * climb through the owning table to enclosing rows.
 */
package mhg.dataMapper.data;

import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

import mhg.dataMapper.definition.Element;
import mhg.dataMapper.definition.RepeatingElement;
import mhg.dataMapper.definition.SimpleElement;

import org.apache.log4j.Logger;

public class RepeatingDataElementInstance implements DataElement {

		private RepeatingDataElement parent;
		/**
		 * Keyed by element name, so adding a second element with the same name replaces the first.
		 */
		private HashMap dataElementStore = new HashMap();
		private RepeatingElement template;
		private String tableElementName;
		private Logger logger = Logger.getLogger(RepeatingDataElementInstance.class.getName());			
		
		public RepeatingDataElementInstance(String tableElementName, 
											RepeatingElement template,
											RepeatingDataElement parent)
		{
			
			this.parent = parent;
			this.tableElementName  = tableElementName;
			this.template = template;
		}
		
		public void addDataElement(DataElement dataElement) {
			// The key is getName, not the XML name.
			dataElementStore.put(dataElement.getName(), dataElement);
		}		
		
		public RepeatingDataElement newParentElement(DataElement parentsParent) {
			
			// Asks this row's template for a new table, passing the given element; the result is
			// not stored in this row.
			return template.newDataElement(parentsParent);
			
		}		
		
		public void addSibling(RepeatingDataElementInstance dataElement, String name, String value) throws MappingException {
			// This row serves as the copy source, so dataElement ends up under a row of the owning
			// table whose key element equals value.
			parent.almostCopyInstance(this, dataElement, name, value);
		}
		
		public void addDataElementIteratively(String name, String value) throws MappingException {
			
			// template.getElement only tests membership here. A NoSuchElementException from it,
			// caught below, sends the pair to every nested table in this row, recursing down. If
			// the template defines the name but not as a simple element, addDataElement raises
			// MappingException instead.
			try {
				template.getElement(name);
				addDataElement(name, value);
			} catch (NoSuchElementException ne) {
				// Only nested tables are visited; simple elements in the map are skipped.
				Iterator it = dataElementStore.values().iterator();
				while (it.hasNext()) {
					Object o = it.next();
					if (o instanceof RepeatingDataElement) {
						RepeatingDataElement repeatingElement = (RepeatingDataElement) o;						
						repeatingElement.addDataElementIteratively(name, value);
					}
				}
			}
		}
		
		public int getIndex(){
			// All rows of one table draw numbers from their owning table's single counter.
			return parent.getIndex();
		}
		
		public String getName() {
			return template.getName();
		}
		
		public String getXmlName() {
			return tableElementName;
		}
		
		public void addDataElement(String name, String value) throws MappingException {
			// The template decides the element type. Only a simple element is accepted, and it
			// replaces any stored element of the same name.
			Object o = template.getElement(name);
			if (o instanceof SimpleElement) {
				SimpleElement element = (SimpleElement) o;
				SimpleDataElement dataElement = (SimpleDataElement) element.newDataInstance(this);
				dataElement.setXmlValue(value);
				addDataElement(dataElement);
			} else {
				throw new MappingException("Element " + name + " not found.");
			}

		}
		
		public void writeToXml(Writer out) throws MappingException {		
			logger.info("RepeatingDataElementInstance.writeToXml: " + tableElementName);
			try {
				out.write("<" + tableElementName + ">");
				// Iterating the template rather than the map fixes the output order and includes
				// elements that hold no data yet.
				Iterator elementIterator = template.getOutIterator();
				while (elementIterator.hasNext()) {
					Element element = (Element) elementIterator.next();
					
					DataElement dataElement = (DataElement) dataElementStore.get(element.getName());
					
					logger.info("<" + element.getXmlName() + ">");
					
					if (dataElement != null) {
						logger.info("dataElement != null");
						dataElement.writeToXml(out);
					} else {										
						
						logger.info("dataElement == null");
						// A missing simple element is sought first in ancestor rows through the
						// owning table; the element found is cached here and written.
						if (element instanceof SimpleElement) {						
							try {
								logger.info("element is simple");
								dataElement = parent.getDataElement(element.getName());
								logger.info("result from parent: " + element.getName() + " is: " + dataElement);								
								dataElementStore.put(element.getName(), dataElement);
								dataElement.writeToXml(out);
							} catch (Exception e) {	
								// Any failure ends here, including NoSuchElementException at the
								// top of the chain or a null owning table. The fallback is an
								// empty element built from the template, cached so that later
								// writes reuse it.
								logger.info("caught exception ", e);
								dataElement = element.newDataInstance(this);
								dataElementStore.put(element.getName(), dataElement);
								dataElement.writeToXml(out);
							}
						} else {
							// A missing nested table is created empty with this row as its parent
							// and cached, so a bounded table can still pad to its count.
							RepeatingElement repeatingElement = (RepeatingElement) element;
							dataElement = repeatingElement.newDataElement(this);
							dataElementStore.put(element.getName(), dataElement);
							dataElement.writeToXml(out);
						}
					}
				}
				out.write("</" + tableElementName + ">");
			} catch (MappingException me) {
				// MappingException passes through; other failures are wrapped.
				throw me;
			} catch (Exception e) {
				throw new MappingException("Problem writing RepeatingDataElement",e);
			}		
		}
		
			
		public DataElement getDataElement(String name) throws NoSuchElementException {
		
			// Checks this row's map first; a name not stored here needs a non-null owning table to
			// continue the climb.
			Object dataElement = dataElementStore.get(name);
			
			if (dataElement != null) {			
				return (DataElement) dataElement;
			} else {
				return parent.getDataElement(name);
			}
		
		}
		
		public SimpleDataElement[] getSimpleElements() {
			
			// Collects clones of the simple elements only, in HashMap iteration order, so callers
			// can change them without affecting this row.
			ArrayList temp = new ArrayList();
			Iterator it = dataElementStore.values().iterator();
			
			while (it.hasNext()) {
				Object o = it.next();
				if (o instanceof SimpleDataElement) {
					SimpleDataElement dataElement = (SimpleDataElement) o;
					temp.add(dataElement.clone());
				}
			}
			
			SimpleDataElement[] simpleElements = new SimpleDataElement[temp.size()];
			return (SimpleDataElement[]) temp.toArray(simpleElements);
		}
		
			
		/**
		 * Resolves elements the same way as writeToXml, but writes no row tags and does not cache
		 * an element found in an ancestor. Any exception is wrapped in a new MappingException.
		 */
		public void writeToFixedLength(Writer out) throws MappingException {
			
			try {
				
				Iterator elementIterator = template.getOutIterator();
	
				while (elementIterator.hasNext()) {
										
					Element element = (Element) elementIterator.next();
					DataElement dataElement = (DataElement) dataElementStore.get(element.getName());
					
					
					if (dataElement != null) {						
						dataElement.writeToFixedLength(out);
					} else {
						if (element instanceof SimpleElement) {
							try {
								dataElement = parent.getDataElement(element.getName());
								dataElement.writeToFixedLength(out);							
							} catch (Exception e) {
								dataElement = element.newDataInstance(this);					
								dataElementStore.put(element.getName(), dataElement);
								dataElement.writeToFixedLength(out);
							}
						} else {
							RepeatingElement repeatingElement = (RepeatingElement) element;
							dataElement = repeatingElement.newDataElement(this);					
							dataElementStore.put(element.getName(), dataElement);
							dataElement.writeToFixedLength(out);
						}
					}
				}	
			} catch (Exception e) {
				throw new MappingException("Problem writing RepeatingDataElement",e);
			}
			
		}
		
		public DataElement getXmlElement(String xmlName) {
			
			// A linear scan comparing XML names case-insensitively. When several entries match,
			// the one the HashMap yields first wins.
			Iterator elementIterator = dataElementStore.values().iterator();
			while (elementIterator.hasNext()) {
				DataElement element = (DataElement) elementIterator.next();
				if (element.getXmlName().equalsIgnoreCase(xmlName) ){
					return element;
				}
			}
			throw new NoSuchElementException("There is no DataElement to match the xml tag: " + xmlName);
		}
		
		public SimpleDataElement getFixedLengthElement(String fixedLengthName) {
			
			// Looks up by the map key, which is the element name. A missing or non-simple entry
			// throws NoSuchElementException.
			Object o = dataElementStore.get(fixedLengthName);
			if (o instanceof SimpleDataElement) {
				return (SimpleDataElement) o;
			} else {
			
			throw new NoSuchElementException("There is no SimpleDataElement to match the legacy element: " + fixedLengthName);
			
			}
		}
		
		public int numberOfInstances() {
			// Counts the rows stored in the owning table, not anything held in this row.
			return parent.numberOfInstances();
		}
		public String toString() {
			return "RepeatingDataElementInstance." + tableElementName;
		}

		protected RepeatingDataElement getParent() {
			return parent;
		}
}
