/*
 * Checks XML writing in output order, ordered XML reading with and without row bounds, and SAX
 * reading through DataElementHandler, with the failures each reader gives for XML that does not
 * fit the map.
 */
package mhg.dataMapper;

import static mhg.dataMapper.Mappings.*;
import static org.junit.Assert.*;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import mhg.dataMapper.data.DataStore;
import mhg.dataMapper.definition.DataElementHandler;
import mhg.dataMapper.definition.ElementMap;
import mhg.utils.xml.UnexpectedXmlException;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlTest {

	@Test
	public void writesFieldsInOutputOrderTakingMissingOnesFromTheEnclosingRow() throws Exception {
		ElementMap map = load("map:[(R)ID,NAME,[(S,Q)1:V]]\ninput:[(R)ID,NAME,[(S,Q)V]]\noutput:[(R)NAME,[(S,Q)ID,V],ID]\n"
				+ "ID=id=1=i\nNAME=name=3\nV=v=2\n");
		// Each row "1Annab" is ID 1, NAME 3 and one S row of 2-char V; ID, placed inside S by the
		// output, is taken from the enclosing R, and (R) alone adds no table tag.
		assertEquals("<R><name>Ann</name><S><Q><id>1</id><v>ab</v></Q></S><id>1</id></R>"
				+ "<R><name>Bob</name><S><Q><id>2</id><v>cd</v></Q></S><id>2</id></R>",
				xml(readFixedLength(map, "1Annab2Bobcd")));
	}

	@Test
	public void readsOrderedXmlWithAndWithoutBounds() throws Exception {
		assertEquals(ORDERS_TEXT, fixedLength(readXml(load(ORDERS), ORDERS_XML)));

		ElementMap books = load("map:[(BOOKS,BOOK)TITLE,TAG,[(NOTES,NOTE)TEXT]]\ninput:[(BOOKS,BOOK)TITLE,TAG,[(NOTES,NOTE)TEXT]]\n"
				+ "output:[(BOOKS,BOOK)TITLE,TAG,[(NOTES,NOTE)TEXT]]\nTITLE=title=10\nTAG=tag=5=mm\nTEXT=text=5\n");
		String xml = "<BOOKS><BOOK><title>Dune</title><tag>sf</tag><tag>old</tag><NOTES><NOTE><text>good</text></NOTE>"
				+ "<NOTE><text>long</text></NOTE></NOTES></BOOK><BOOK><title>Emma</title><NOTES></NOTES></BOOK></BOOKS>";
		// NOTES has no bound, so its rows are read up to its closing tag; TAG keeps only its first
		// value, and Emma's missing TAG is written empty.
		assertEquals(xml.replace("<tag>old</tag>", "").replace("Emma</title>", "Emma</title><tag></tag>"),
				xml(readXml(books, xml)));
	}

	@Test
	public void tagsOutOfPlaceFail() throws Exception {
		ElementMap map = load(ORDERS);
		// One order lacks orderId, one claims two items but holds one, and one closes the table
		// with the row's tag.
		String[] broken = {
				ORDERS_XML.replace("<orderId>1</orderId>", ""),
				ORDERS_XML.replace("<itemCount>1</itemCount>", "<itemCount>2</itemCount>"),
				ORDERS_XML.replace("</ORDERS>", "</ORDER>") };
		for (int i = 0; i < broken.length; i++) {
			try {
				readXml(map, broken[i]);
				fail(broken[i]);
			} catch (UnexpectedXmlException e) {
				// expected
			}
		}
	}

	@Test
	public void saxReadsAWholeTableOrOneRow() throws Exception {
		ElementMap map = load(ORDERS);
		assertEquals(ORDERS_TEXT, fixedLength(parse(map, ORDERS_XML)));
		String row = ORDERS_XML.substring(ORDERS_XML.lastIndexOf("<ORDER>"), ORDERS_XML.indexOf("</ORDERS>"));
		// A lone ORDER element reads as one row, the second order's 36 chars.
		assertEquals(ORDERS_TEXT.substring(50), fixedLength(parse(map, row)));
	}

	@Test
	public void saxRowsWriteLikeOrderedOnes() throws Exception {
		ElementMap map = load("map:[(T,R)IDX,P,[(S,Q)2:V]]\ninput:[(T,R)P,[(S,Q)V]]\noutput:[(T,R)IDX,P,[(S,Q)V]]\n"
				+ "IDX=idx=2=m\nP=p=6=d\nV=v=1\n\nIDX=index\n");
		// The character reference makes the parser hand the decimal over in three chunks.
		assertEquals("01001250x ", fixedLength(parse(map, "<T><R><p>12&#46;5</p><S><Q><v>x</v></Q></S></R></T>")));
	}

	@Test
	public void saxFailsOnUnknownTags() throws Exception {
		ElementMap map = load(ORDERS);
		String[] broken = { "<ORDER_LIST/>", ORDERS_XML.replace("customer>", "client>") };
		for (int i = 0; i < broken.length; i++) {
			try {
				parse(map, broken[i]);
				fail(broken[i]);
			} catch (SAXException e) {
				// expected
			}
		}
	}

	private DataStore parse(ElementMap map, String xml) throws Exception {
		DataElementHandler handler = new DataElementHandler(map);
		// The handler builds the root element while the parser runs, so getRoot is read only after
		// parse returns.
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		DataStore store = new DataStore(map);
		store.addDataElement(handler.getRoot());
		return store;
	}
}
