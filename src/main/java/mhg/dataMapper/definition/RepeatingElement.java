/*
 * Parses a bracketed map string into a tree of repeating-element definitions, then reads data
 * occurrences against that tree. Construction runs resolveMap, which records the table and element
 * names and an optional fixed or variable repeat count. It also fills elementStore from plain
 * names and from nested bracketed lists, each nested list becoming a child RepeatingElement whose
 * parent is this one. resolveInList and resolveOutList then arrange those definitions into inStore
 * and outStore, looking names up here or one level up. The read methods walk inStore once per
 * occurrence, from ordered XML or a fixed-length Reader, and send occurrences whose aggregate
 * values change to the parent through AggregateException.
 */
package mhg.dataMapper.definition;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import mhg.dataMapper.data.DataElement;
import mhg.dataMapper.data.MappingException;
import mhg.dataMapper.data.RepeatingDataElement;
import mhg.dataMapper.data.RepeatingDataElementInstance;
import mhg.dataMapper.data.SimpleAggregateDataElement;
import mhg.dataMapper.data.SimpleDataElement;
import mhg.utils.xml.OrderedXmlReader;

import org.apache.log4j.Logger;

/**
 * Reads in and stores a definition of a repeating data
 * element. Actual data must conform to this definition. Repeating elements may contain subelements,
 * this is where data records can become complex.
 */
public class RepeatingElement implements Element {

	/**
	 * Cleared by resolveMap when the map gives no ':' bound but the caller required one;
	 * readFromFixedLength then throws MappingException instead of reading.
	 */
	private boolean canReadFromFixedLength = true;

	/**
	 * Set when resolveMap finds a ':' count before any nested '['; the read methods then read
	 * exactly that many occurrences instead of reading until input runs out.
	 */
	private boolean bounded = false;

	/**
	 * False only for a one-name spec such as "(D1)"; then no wrapper tag is read and getXmlName
	 * returns null, while tableName keeps its default and still serves as the key a parent stores
	 * this definition under.
	 */
	private boolean useTableName = true;

	private String tableName = "TBL";

	private String tableElementName = "D1";

	/**
	 * Fixed count from the map, or -1 when none is given; getBoundedRange returns it whenever it
	 * is zero or more.
	 */
	private int noOfRepeats = -1;

	/**
	 * Set when the text before ':' is not an integer; variableName then names a sibling
	 * fixed-length element whose value gives the count at read time.
	 */
	private boolean variableBound = false;

	private String variableName;

	/**
	 * Holds definitions parsed from the map, keyed by name: a SimpleElement per plain name and a
	 * child RepeatingElement per nested list, keyed by its tableName. A repeated key leaves only
	 * the later entry.
	 */
	private HashMap elementStore = new HashMap();

	/**
	 * Built on the first getXmlElement call and kept from then on.
	 */
	private HashMap xmlMap = null;

	/**
	 * Read order of subelements; filled only by resolveInList, so reading before that call finds
	 * no subelements.
	 */
	private LinkedList inStore = new LinkedList();

	/**
	 * Filled only by resolveOutList; getOutList renders it.
	 */
	private LinkedList outStore = new LinkedList();

	/**
	 * Enclosing definition, null at top level; name lookups fall back to it and
	 * registerXmlElementSize forwards to it.
	 */
	private RepeatingElement parent;

	private int maxXmlElementSize = 0;

	/**
	 * Identity tokens: resolveList compares direction with ==, so only these two instances select
	 * a store.
	 */
	private static Direction IN = new Direction("IN");

	private static Direction OUT = new Direction("OUT");

/**
 * Parsing happens during construction, so a malformed map fails here with MappingLoadException.
 */
RepeatingElement(String repeatingList, boolean mustBeBound, RepeatingElement parent) throws MappingLoadException {
	this.parent = parent;
	resolveMap(repeatingList, mustBeBound);
}


	/**
	 * The iterator runs over the live list, so add or remove through it changes this definition's
	 * read order.
	 */
	public ListIterator getInIterator() {
		return inStore.listIterator();
	}


	public ListIterator getOutIterator() {
		return outStore.listIterator();
	}


	@Override
	public void grabInfo(ElementInfo info) {
	// Visits every definition in elementStore in HashMap order, not map order; nested repeating
	// definitions recurse through their own grabInfo.
	Iterator elementIterator = elementStore.values().iterator();
	while (elementIterator.hasNext()) {
		Element element = (Element)elementIterator.next();
		element.grabInfo(info);
	}
	}


	@Override
	public String getName() {
	// Returns tableName even when useTableName is false, when it still holds its default.
	return tableName;
	}


private String getInList() {
StringBuffer buffy = new StringBuffer();
String tag = tableElementName;
// Uses the table name as the wrapper tag when there is one, else the per-occurrence element name.
if (this.useTableName) {
	tag = this.tableName;
}
buffy.append("<" + tag + ">\n");

Iterator keys = inStore.listIterator();
while (keys.hasNext()) {

		Object key = keys.next();
		Object value = elementStore.get(key);
		buffy.append(value + "\n");
}

buffy.append("</" + tag + ">\n");
return buffy.toString();
}


@Override
public String toString() {
	return "RepeatingElement." + this.getName();
}


/**
 * Records an xml element size; the largest size is kept by the top-level element.
 * @param size int
 */
protected void registerXmlElementSize(int size) {
	// Example: a child registering 40 under a root holding 25 sets the root to 40; a later 30
	// leaves it at 40.
	if (parent != null)
		parent.registerXmlElementSize(size);
	else if (size > maxXmlElementSize)
		maxXmlElementSize = size;
}


/**
 * @return int
 */
protected int getMaxXmlElementSize() {
	// Nested definitions forward sizes upward and never set their own field, so only the top-level
	// value is meaningful.
	return maxXmlElementSize;
}


/**
 * @return mhg.dataMapper.definition.Element
 * @param name java.lang.String
 */
public Element getElement(String name) {

	// Looks only at this level; an unknown name raises NoSuchElementException, which child
	// definitions resolving against this parent let propagate.
	Object o = elementStore.get(name);
	if (o != null)
		return (Element)o;
	else
		throw new NoSuchElementException("The element "+name+" is not contained here.");
}


/**
 * @return mhg.dataMapper.definition.Element
 * @param xmlName java.lang.String
 */
public Element getInElement(String xmlName) {
	// Linear search in read order; the first element with a matching xml name wins, and nested
	// definitions without a table wrapper have a null xml name so they never match.
	Iterator it = inStore.listIterator();
	while (it.hasNext()) {
		Element element = (Element)it.next();
		if (xmlName.equals(element.getXmlName()))
			return element;
	}
	throw new NoSuchElementException("Could not find elemnt "+xmlName+" in in list: "+inStore);
}


@Override
public boolean equals(Object o) {
	// Definitions are equal when the wrapper flag and both names match; subelements, bounds and
	// parent are not compared.
	if (!(o instanceof RepeatingElement))
		return false;

	RepeatingElement element = (RepeatingElement)o;

	if (element.useTableName != this.useTableName)
		return false;

	if (!element.tableName.equals(this.tableName))
		return false;


	if (!element.tableElementName.equals(this.tableElementName))
		return false;

	return true;
}


/**
 * @return mhg.dataMapper.definition.Element
 * @param xmlName java.lang.String
 */
public Element getOutElement(String xmlName) {
	// Same search as getInElement, over the output order.
	Iterator it = outStore.listIterator();
	while (it.hasNext()) {
		Element element = (Element)it.next();
		if (xmlName.equals(element.getXmlName()))
			return element;
	}
	throw new NoSuchElementException("Could not find elemnt "+xmlName+" in out list: "+outStore);
}


	/**
	 * Getter for property bounded.
	 * @return Value of property bounded.
	 */
	public boolean isBounded() {
		return bounded;
	}


/**
 * @return int
 */
public int getBoundedRange(RepeatingDataElementInstance parent) throws MappingException {
	logger.info("getBoundedRange, variableName = "+this.variableName+", noOfRepeats = "+noOfRepeats);

	// Look for an integer value for the bouned range. If this is non-negative,
	// use it.
	if (noOfRepeats > -1)
		return this.noOfRepeats;

	String value = null;
	try {
		// Reached only for variable bounds, where noOfRepeats stays -1. The count comes from the
		// sibling named variableName in the current occurrence, so a sibling holding "3" gives 3.
		// A missing sibling or a non-integer value becomes MappingException.
		SimpleDataElement dataElement = parent.getFixedLengthElement(this.variableName);

		logger.info("getBoundedRange for element: "+variableName);
		value = dataElement.getValue();
		int boundedInt = Integer.parseInt(value);
		logger.info("bounded range for element: "+variableName+" is: "+boundedInt);
		return boundedInt;
	}
	catch (NoSuchElementException ne) {
		// Element containing table size info is not present
		throw new MappingException("Could not find element "+this.variableName+" for element: "+getName()+" for variable: "+this.variableName);
	}
	catch (NumberFormatException nfe) {
		// Element containing table size info is not an integer
		throw new MappingException("Element "+variableName+" is not a integer type: "+value);
	}
}


/**
 * @param xmlIn mhg.utils.xml.OrderedXmlReader
 * @param parent mhg.dataMapper.data.RepeatingDataElementInstance
 */
public DataElement readFromOrderedXml(OrderedXmlReader xmlIn, RepeatingDataElementInstance parent) throws MappingException, IOException {
	// The table wrapper, when used, encloses all occurrences; each occurrence is wrapped in its
	// own element tag.
	RepeatingDataElement repeatingElement = newDataElement(parent);

	// should be wrapped in a table
	if (useTableName)
		xmlIn.readOpenElement(tableName);

	// A variable bound is resolved per parent instance, so each record can repeat a different
	// number of times.
	int instanceNoOfRepeats = noOfRepeats;
	if (bounded) {
		if (variableBound)
			instanceNoOfRepeats= getBoundedRange(parent);

		// An occurrence diverted to the parent still counts toward the bound, since its input was
		// consumed.
		int alreadyRead = 0;
		while (alreadyRead<instanceNoOfRepeats) {
			try {
				RepeatingDataElementInstance repeatingInstance = readOneOccurrenceXml(xmlIn, repeatingElement);
				repeatingElement.addDataElement(repeatingInstance);
				alreadyRead++;
			}
			catch (AggregateException ae) {
				// Moves the whole occurrence to the parent as a sibling, tagged with the aggregate
				// name and its new value.
				parent.addSibling(ae.getAggregateDataElement(), ae.getAggregateName(), ae.getAggregateValue());
				alreadyRead++;
			}
		}
	}
	else {
		// Unbounded: keep reading while the next token opens an element; any exception from that
		// check counts as the end of the list.
		boolean moreElements = false;
		try {
			moreElements = xmlIn.isNextElementOpen();
		}
		catch (Exception e) {
			moreElements = false;
		}
		while (moreElements) {
			try {
				RepeatingDataElementInstance repeatingInstance = readOneOccurrenceXml(xmlIn, repeatingElement);
				repeatingElement.addDataElement(repeatingInstance);
			}
			catch (AggregateException ae) {
				parent.addSibling(ae.getAggregateDataElement(), ae.getAggregateName(), ae.getAggregateValue());
			}
			try {
				moreElements = xmlIn.isNextElementOpen();
			}
			catch (Exception e) {
				moreElements = false;
			}
		}
	}

	// Matches the opening wrapper read above.
	if (useTableName)
		xmlIn.readCloseElement(tableName);

	return repeatingElement;
}


/**
 * @param in java.io.Reader
 * @param parent mhg.dataMapper.data.RepeatingDataElementInstance
 */
public DataElement readFromFixedLength(Reader in, RepeatingDataElementInstance parent) throws MappingException, IOException {

	// Set false in resolveMap for an unbounded list whose caller required a bound.
	if (!this.canReadFromFixedLength)
		throw new MappingException("Can not read from fixed length as the necessary variables were not bounding.");

	// Same arguments newDataElement passes, without the cast.
	RepeatingDataElement repeatingElement = new RepeatingDataElement(this, this.tableName, this.useTableName, parent);
	int instanceNoOfRepeats = noOfRepeats;
	if (bounded) {
		if (variableBound)
			instanceNoOfRepeats= getBoundedRange(parent);

		int alreadyRead = 0;
		while (alreadyRead<instanceNoOfRepeats) {
			try {
				RepeatingDataElementInstance repeatingInstance = readOneOccurrenceFixedLength(in, repeatingElement);
				repeatingElement.addDataElement(repeatingInstance);
				alreadyRead++;
			}
			catch (AggregateException ae) {
				parent.addSibling(ae.getAggregateDataElement(), ae.getAggregateName(), ae.getAggregateValue());
				alreadyRead++;
			}
		}
	}
	else {
		// Unbounded fixed-length input: occurrences are read while in.ready() is true.
		boolean moreElements = in.ready();
		while (moreElements) {
			try {
				RepeatingDataElementInstance repeatingInstance = readOneOccurrenceFixedLength(in, repeatingElement);
				repeatingElement.addDataElement(repeatingInstance);
			}
			catch (AggregateException ae) {
				parent.addSibling(ae.getAggregateDataElement(), ae.getAggregateName(), ae.getAggregateValue());
			}
			moreElements = in.ready();
		}
	}

	return repeatingElement;
}


/**
 * @param in java.io.Reader
 */
private RepeatingDataElementInstance readOneOccurrenceFixedLength(Reader in, RepeatingDataElement repeatingElement) throws AggregateException, MappingException, IOException {

	// Aggregate mismatches are recorded rather than thrown at once, so the rest of the occurrence
	// is still consumed and the input is positioned at the next occurrence.
	boolean throwAggregate = false;
	String throwName = "";
	String throwValue = "";

	RepeatingDataElementInstance repeatingInstance = new RepeatingDataElementInstance(tableElementName, this, repeatingElement);


	Iterator inIterator = inStore.listIterator();
	while (inIterator.hasNext()) {
		Element element = (Element)inIterator.next();
			DataElement dataElement = element.readFromFixedLength(in, repeatingInstance);

			// Need to check aggregate data
			if (dataElement instanceof SimpleAggregateDataElement) {
				SimpleAggregateDataElement aggregateElement = (SimpleAggregateDataElement)dataElement;

				String ourValue = aggregateElement.getValue();
				String aggregateValue;
				try {
					// The first value seen for an aggregate name becomes the reference,
					// NoSuchElementException meaning none is recorded yet. Example: values
					// "A","A","B","B" record "A", and the third and fourth occurrences both throw
					// with "B", since the reference is not replaced.
					aggregateValue = repeatingElement.getAggregateValue(element.getName());
				}
				catch (NoSuchElementException e) {
					repeatingElement.setAggregateValue(element.getName(), ourValue);
					aggregateValue = ourValue;
				}
				// If several aggregates differ, the last one read is the one reported.
				if (!ourValue.equals(aggregateValue)) {
					throwAggregate = true;
					throwName = element.getName();
					throwValue = ourValue;
				}
			}
			else
				repeatingInstance.addDataElement(dataElement);
	}

	if (throwAggregate) {
		throw new AggregateException(throwName, throwValue, repeatingInstance);
	}

	return repeatingInstance;
}


/**
 * @return mhg.dataMapper.data.RepeatingDataElementInstance
 * @param xmlIn mhg.utils.xml.OrderedXmlReader
 */
private RepeatingDataElementInstance readOneOccurrenceXml(OrderedXmlReader xmlIn, RepeatingDataElement repeatingElement) throws AggregateException, MappingException, IOException {

	boolean throwAggregate = false;
	String throwName = "";
	String throwValue = "";

	// read open table element.
	xmlIn.readOpenElement(tableElementName);
	// Read loop identical to the fixed-length one, using each subelement's XML reader.
	RepeatingDataElementInstance repeatingInstance = new RepeatingDataElementInstance(tableElementName, this, repeatingElement);
	Iterator inIterator = inStore.listIterator();
	while (inIterator.hasNext()) {
		Element element = (Element)inIterator.next();
			DataElement dataElement = element.readFromOrderedXml(xmlIn, repeatingInstance);

			// Need to check aggregate data
			if (dataElement instanceof SimpleAggregateDataElement) {
				SimpleAggregateDataElement aggregateElement = (SimpleAggregateDataElement)dataElement;

				String ourValue = aggregateElement.getValue();
				String aggregateValue;
				try {
					aggregateValue = repeatingElement.getAggregateValue(element.getName());
				}
				catch (NoSuchElementException e) {
					repeatingElement.setAggregateValue(element.getName(), ourValue);
					aggregateValue = ourValue;
				}
				if (!ourValue.equals(aggregateValue)) {
					throwAggregate = true;
					throwName = element.getName();
					throwValue = ourValue;
				}
			}
			else
				repeatingInstance.addDataElement(dataElement);
	}

	// read close table element.
	xmlIn.readCloseElement(tableElementName);

	// Thrown only after the close tag is read, so the XML reader is past this occurrence either
	// way.
	if (throwAggregate) {
		throw new AggregateException(throwName, throwValue, repeatingInstance);
	}

	return repeatingInstance;
}


/**
 * @return mhg.dataMapper.data.DataElement
 */
public DataElement newDataInstance(DataElement parent) {
	// parent must be a RepeatingDataElement; the cast fails for any other type.
	return new RepeatingDataElementInstance(tableElementName, this, (RepeatingDataElement)parent);
}


/**
 * @return mhg.dataMapper.data.RepeatingDataElement
 */
public RepeatingDataElement newDataElement(DataElement parent) {
	// parent must be a RepeatingDataElementInstance, as the cast requires.
	return new RepeatingDataElement(this, this.tableName, this.useTableName, (RepeatingDataElementInstance)parent);
}


/**
 * @return mhg.dataMapper.definition.Element
 * @param xmlName java.lang.String
 */
public Element getXmlElement(String xmlName) throws NoSuchElementException {
	// Built once, so definitions added to elementStore afterwards are not found. Nested
	// definitions without a wrapper add a null key, and for duplicate xml names the entry reached
	// last in HashMap order wins.
	if (xmlMap == null) {
		xmlMap = new HashMap();

		Iterator elementIterator = elementStore.values().iterator();
		while (elementIterator.hasNext()) {
			Element element = (Element)elementIterator.next();
			String key = element.getXmlName();
			xmlMap.put(key, element);
		}
	}

	if (xmlMap.containsKey(xmlName)) {
		return (Element)xmlMap.get(xmlName);
	}
	else
		throw new NoSuchElementException("The element "+xmlName+" could not be found in the map.");
}


	@Override
	public String getXmlName() {
		// Without a wrapper there is no table tag, and occurrence tags appear directly in the
		// parent.
		if (useTableName)
			return tableName;
		else
			return null;
	}


	public String getXmlInstanceName() {
		return tableElementName;
	}


/**
 * @param list java.lang.String
 */
public void resolveInList(String list) throws MappingLoadException {
	resolveList(IN, list);
}


/**
 * @param list java.lang.String
 */
public void resolveList(Direction direction, String list) throws MappingLoadException {

	// Accepts the list with or without its outer brackets.
	if (list.startsWith("[") && list.endsWith("]")) {
		list = list.substring(1, list.length()-1);
	}

	String[] names = {null, null};
	int startIndex = getRepeatName(list, names);
	// Skips past the name spec's ')': "(TBL,D1)a,b" gives index 7 and leaves "a,b"; with no spec
	// the index is -1 and the whole string is kept.
	list = list.substring(startIndex+1);

	// complex function here. Should find next [ and call other checkIn methods accordingly.
	LinkedList tempList = null;
	if (direction == IN)
		tempList = inStore;
	else
		tempList = outStore;
	// Text before each top-level '[' is a comma list of plain names; the bracketed part, nested
	// brackets included, is passed on whole, so the store keeps map order.
	int repeatStartIndex = list.indexOf('[');
	int previousClose = 0;
	while (repeatStartIndex > -1) {
		int repeatEndIndex = findClosingBrace(list, repeatStartIndex);
		String before = list.substring(previousClose, repeatStartIndex);
		String repeater = list.substring(repeatStartIndex, repeatEndIndex+1);
		checkSimpleList(tempList, before);
		checkRepeatingList(tempList, repeater, direction);
		previousClose = repeatEndIndex+1;
		// Searching from the closing ']' finds the next top-level '['.
		repeatStartIndex = list.indexOf('[', repeatEndIndex);
	}
	checkSimpleList(tempList, list.substring(previousClose));

}


	public void resolveOutList(String list) throws MappingLoadException {
		resolveList(OUT, list);
	}


/**
 * @param list java.lang.String
 */
private void checkRepeatingList(LinkedList store, String list, Direction direction) throws MappingLoadException {
	String[] names = {null, null};
	// The list still has its own '[', which getRepeatName must not take for a nested list's.
	getRepeatName(list.substring(1), names);
	String key;

	// A one-name spec or no spec both key on "TBL", the tableName such a nested definition holds
	// and was stored under by resolveRepeatingList.
	if (names[1] != null)
		key = names[1];
	else
		key = "TBL";

	if (elementStore.containsKey(key)) {
		// key from this map
		Object value = elementStore.get(key);
		// The nested definition is added to this store, then resolves its own list from the same
		// bracketed text, so nesting is resolved depth first.
		store.add(value);
		RepeatingElement element = (RepeatingElement)value;
		if (direction == IN)
			element.resolveInList(list);
		else
			element.resolveOutList(list);
	}
	else {
		// try parent map
		if (parent == null)
			throw new MappingLoadException("Could not find element "+key+" in original map.");
		else {
			// Looks only one level up; an unknown name there surfaces as NoSuchElementException
			// rather than MappingLoadException.
			Element element = parent.getElement(key);
			if (!(element instanceof RepeatingElement))
				throw new MappingLoadException("Could not find element "+key+" in original or parent map.");

			RepeatingElement repeatingElement = (RepeatingElement)element;
			store.add(repeatingElement);
			if (direction == IN)
				repeatingElement.resolveInList(list);
			else
				repeatingElement.resolveOutList(list);
		}
	}
}


/**
 * @param list java.lang.String
 */
private void checkSimpleList(LinkedList store, String list) throws MappingLoadException {
	// Example: " a , ,b" yields "a" and "b", blanks skipped; a name listed twice is added twice
	// and so read twice per occurrence.
	String[] elements = list.split(",");
	for (int i = 0; i<elements.length; i++) {
		String elementName = elements[i].trim();
		if (!elementName.equals("")) {
			if (elementStore.containsKey(elementName)) {
				// key from this map
				Object value = elementStore.get(elementName);
				store.add(value);
			}
			else {
				// try parent map
				if (parent == null)
					throw new MappingLoadException("Could not find element "+elementName+" in original map.");
				else {
					Element element = parent.getElement(elementName);
					store.add(element);
				}
			}
		}
	}
}


/**
 * Reads the optional "(tableName,elementName)" specification into repeatNames
 * (index 1 the table name, index 0 the element name).
 * @param list java.lang.String
 * @return index of the closing ')' or -1 when no names are given
 */
private int getRepeatName(String list, String[] repeatNames) {
	// "(TBL,D1)3:a" puts "TBL" in index 1 and "D1" in index 0, and returns 7, the index of ')'.
	// "(D1)" sets only index 0 and leaves index 1 null.
	// Only a '(' before any nested '[' gives this list's names; a later one is a nested list's.
	int startIndex = list.indexOf("(");
	if (startIndex > -1 && !list.substring(0, startIndex).contains("[")) {
		// grab names string
		int endIndex = list.indexOf(")");
		String names = list.substring(startIndex+1, endIndex);
		String[] nameList = names.split(",");

		if (nameList.length == 2) {
			repeatNames[1] = nameList[0];
			repeatNames[0] = nameList[1];
		}
		else if (nameList.length == 1) {
			repeatNames[0] = nameList[0];
		}

		return endIndex;
	}
	else {
		// Without a spec both defaults are set, so the wrapper stays on with tag "TBL".
		repeatNames[1] = "TBL";
		repeatNames[0] = "D1";

		return -1;
	}
}


/**
 * @return java.lang.String
 */
private String getTableNameInfo() {
	// Parts are joined without separators, as in "using table name: truetableName:
	// TBLtableElementName: D1".
	StringBuffer buffy = new StringBuffer();
	buffy.append("using table name: "+this.useTableName);
	buffy.append("tableName: "+this.tableName);
	buffy.append("tableElementName: "+this.tableElementName);

	return buffy.toString();
}


	/**
	 * map contains list of elements that are repeated in the table.
	 */
	private void resolveMap(String list, boolean mustBeBound) throws MappingLoadException {

		if (list.startsWith("[") && list.endsWith("]")) {
			list = list.substring(1, list.length()-1);
                              
		}

		String[] names = {null, null};
		int startIndex = getRepeatName(list, names);
		this.tableElementName = names[0];
		// Only a one-name spec leaves names[1] null; no spec at all yields "TBL" and "D1" and
		// keeps the wrapper.
		if (names[1] == null)
			useTableName = false;
		else
			this.tableName = names[1];

		list = list.substring(startIndex+1);

		// check we have a bounding quantity.
		int indexOfNextRepeat = list.indexOf('[');
		if (indexOfNextRepeat == -1)
			indexOfNextRepeat = list.length();

		int repeatsSpecificationIndex = list.indexOf(':');  // this value is -1 if there is no ':' character
		logger.info("looking for repeatsIndicator");
		if (repeatsSpecificationIndex > -1 && repeatsSpecificationIndex < indexOfNextRepeat) {
                      
			bounded = true;
			String repeatsIndicator = list.substring(0, repeatsSpecificationIndex);
			logger.info("repeatsIndicator = "+repeatsIndicator);

			try {
				// The text is not trimmed, so " 3" fails to parse and becomes variable name " 3".
				this.noOfRepeats = Integer.parseInt(repeatsIndicator);
			}
			catch (Exception e) {
				// variable name bouding
				if (repeatsIndicator.trim().length() > 0) {
					variableBound = true;
					variableName = repeatsIndicator;
				}
				else
					throw new MappingLoadException("Expected bouned range indicator for repeating element: "+list);
			}

			list = list.substring(repeatsSpecificationIndex+1);
		}

		// Nested lists are created with mustBeBound true, so for them an unbounded list disables
		// fixed-length reading.
		if (!bounded && mustBeBound)
			canReadFromFixedLength = false;

		// complex function here. Should find next [ and call other resolve methods accordingly.
		int repeatStartIndex = list.indexOf('[');
		int previousClose = 0;

		while (repeatStartIndex > -1) {
			int repeatEndIndex = findClosingBrace(list, repeatStartIndex);
			String before = list.substring(previousClose, repeatStartIndex);
			String repeater = list.substring(repeatStartIndex, repeatEndIndex+1);
		
			resolveSimpleList(before);
			resolveRepeatingList(repeater);
			previousClose = repeatEndIndex+1;
			repeatStartIndex = list.indexOf('[', repeatEndIndex);
		}
		resolveSimpleList(list.substring(previousClose));
	}

	/**
	 * Finds the index of the ']' closing the '[' at indexOfOpen, skipping nested pairs.
	 */
	private int findClosingBrace(String data, int indexOfOpen) throws MappingLoadException {
		// Example "a[b[c]d]e", open at 1: next open 3, close 5; since 5 > 3 it finds 5 for the
		// inner pair, then searches after 5 and returns 7.
		int nextOpen = data.indexOf('[', indexOfOpen+1);
		int closeIndex = data.indexOf(']', indexOfOpen+1);
		if (closeIndex < 0)
			throw new MappingLoadException("No close for element opened at "+indexOfOpen+" in map "+data);
		if (nextOpen < 0)
			return closeIndex;
		
		// There are more open elements, see whats to be done
		if (closeIndex < nextOpen)
			return closeIndex;
		else {
			int closeOfNextOpen = findClosingBrace(data, nextOpen);
			return findClosingBrace(data, closeOfNextOpen);
		}
	}

	private void resolveRepeatingList(String repeatingList) throws MappingLoadException {
		// Each child parses its own bracketed text, name spec and bound included.
		RepeatingElement repeatingElement = new RepeatingElement(repeatingList, true, this);
		// Keyed by tableName, which checkRepeatingList later uses to find it.
		elementStore.put(repeatingElement.getName(), repeatingElement);
	}


	/**
	 * Reads in a simple list of elements.
	 */
	private void resolveSimpleList(String list) {
		// Each non-blank trimmed name becomes a SimpleElement with this definition as parent.
		String[] elements = list.split(",");
		for (int i = 0; i<elements.length; i++) {
			String elementName = elements[i].trim();
			if (!elementName.equals("")) {
				SimpleElement simpleElement = new SimpleElement(elementName, this);
				elementStore.put(simpleElement.getName(), simpleElement);
			}
		}
	}


	/**
	 * @return java.lang.String
	 */
	public String getOutList() {
		// Example: outStore holding a and a nested list with c gives "[a,[c,],]", each entry
		// followed by a comma. Entries that are not SimpleElement are cast to RepeatingElement.
		Iterator it = this.outStore.listIterator();
		StringBuffer buffy = new StringBuffer("[");
		while (it.hasNext()) {
			Object o = it.next();
			if (o instanceof SimpleElement)
				buffy.append(((SimpleElement)o).getName());
			else
				buffy.append(((RepeatingElement)o).getOutList());
			buffy.append(",");
		}
		buffy.append("]");
		
		return buffy.toString();
	}
	/**
	 * Named token that picks the in or out store; instances are compared by identity.
	 */
	static class Direction {
		private String name;

		Direction(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Carries a fully read occurrence whose aggregate value differs from the first one recorded,
	 * so the read loops hand it to the parent as a sibling instead of adding it here.
	 */
	class AggregateException extends Exception {

		private String aggregateValue;
	
		private RepeatingDataElementInstance inst;
	
		private String aggregateName;
	
		public AggregateException(String aggregateName, String aggregateValue, RepeatingDataElementInstance inst) {
			super();
		
			this.aggregateName = aggregateName;
			this.aggregateValue = aggregateValue;
			this.inst = inst;
		}
	
		public String getAggregateValue() {
			return aggregateValue;
		}
	
		public String getAggregateName() {
			return aggregateName;
		}
	
		public RepeatingDataElementInstance getAggregateDataElement() {
			return inst;
		}
	}


	/**
	 * An instance initializer, so it runs before any constructor body even though it is declared
	 * last, and resolveMap's logging can use it.
	 */
	private Logger logger = Logger.getLogger(RepeatingElement.class);


}
