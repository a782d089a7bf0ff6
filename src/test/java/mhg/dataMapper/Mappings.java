/*
 * Builds mapping definitions, fixed-length text and XML for the tests, and joins
 * DataDefinitionLoader, DataStore and OrderedXmlReader the way a caller does. A loaded ElementMap
 * reads input into a root element that a DataStore then writes in either format. ORDERS,
 * ORDERS_TEXT and ORDERS_XML describe the same two orders.
 */
package mhg.dataMapper;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import mhg.dataMapper.data.DataStore;
import mhg.dataMapper.definition.DataDefinitionLoader;
import mhg.dataMapper.definition.ElementMap;
import mhg.utils.xml.OrderedXmlReader;

/**
 * Joins the library's classes the way a caller does, for the tests.
 */
public class Mappings {

	/**
	 * COUNT:SKU bounds the ITEMS rows by the order's COUNT value; the blank line ends the element
	 * lines before the manipulator line.
	 */
	public static final String ORDERS = """
			map:[(ORDERS,ORDER)ID,NAME,STATUS,COUNT,[(ITEMS,ITEM)COUNT:SKU,QTY,PRICE]]
			input:[(ORDERS,ORDER)ID,NAME,STATUS,COUNT,[(ITEMS,ITEM)SKU,QTY,PRICE]]
			output:[(ORDERS,ORDER)ID,NAME,STATUS,COUNT,[(ITEMS,ITEM)SKU,QTY,PRICE]]
			ID=orderId=4=i
			NAME=customer=10
			STATUS=status=6=m
			COUNT=itemCount=2=i
			SKU=sku=5=s
			QTY=quantity=3=i
			PRICE=price=6=d

			STATUS=paired=A=active=C=closed=&DEFAULT&=unknown
			""";

	/**
	 * The first order takes 50 chars, 22 for its fields and 14 per item; the second takes 36, and
	 * its PRICE 150000 reads as 1500.0 with two implied decimal places.
	 */
	public static final String ORDERS_TEXT = "0001Smith     A     02AB123002001250CD456010000099"
			+ "0002Jones     C     01EF789001150000";

	public static final String ORDERS_XML = "<ORDERS>"
			+ "<ORDER><orderId>1</orderId><customer>Smith</customer><status>active</status><itemCount>2</itemCount>"
			+ "<ITEMS><ITEM><sku>AB123</sku><quantity>2</quantity><price>12.5</price></ITEM>"
			+ "<ITEM><sku>CD456</sku><quantity>10</quantity><price>0.99</price></ITEM></ITEMS></ORDER>"
			+ "<ORDER><orderId>2</orderId><customer>Jones</customer><status>closed</status><itemCount>1</itemCount>"
			+ "<ITEMS><ITEM><sku>EF789</sku><quantity>1</quantity><price>1500.0</price></ITEM></ITEMS></ORDER>"
			+ "</ORDERS>";

	public static ElementMap load(String definition) throws Exception {
		return new DataDefinitionLoader().loadMapping(new StringReader(definition));
	}

	/**
	 * Reads through a byte stream, whose reader stops being ready at the end of input.
	 */
	public static DataStore readFixedLength(ElementMap map, String text) throws Exception {
		return readFixedLength(map, new InputStreamReader(new ByteArrayInputStream(text.getBytes())));
	}

	public static DataStore readFixedLength(ElementMap map, Reader in) throws Exception {
		// The store is built on the same map that reads the data, and the read root element is
		// added to it whole.
		DataStore store = new DataStore(map);
		store.addDataElement(map.readFromFixedLength(in, null));
		return store;
	}

	public static DataStore readXml(ElementMap map, String xml) throws Exception {
		DataStore store = new DataStore(map);
		store.addDataElement(map.readFromOrderedXml(new OrderedXmlReader(new StringReader(xml), 32), null));
		return store;
	}

	public static String xml(DataStore store) throws Exception {
		StringWriter out = new StringWriter();
		store.writeToXml(out);
		return out.toString();
	}

	public static String fixedLength(DataStore store) throws Exception {
		StringWriter out = new StringWriter();
		store.writeToFixedLength(out);
		return out.toString();
	}
}
