/*
 * Checks reading and writing of fixed-length text: rows read to the end, tables bound by a number,
 * padded output fields, and the messages for input that can not be read.
 */
package mhg.dataMapper;

import static mhg.dataMapper.Mappings.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Locale;

import mhg.dataMapper.data.MappingException;
import mhg.dataMapper.definition.ElementMap;

import org.junit.Test;

public class FixedLengthTest {

	@Test
	public void readsRowsToTheEndWithTablesBoundByANumber() throws Exception {
		ElementMap map = load("map:[(T,R)ID,[(S,Q)2:V]]\ninput:[(T,R)ID,[(S,Q)V]]\noutput:[(T,R)ID,[(S,Q)V]]\n"
				+ "ID=id=2=i\nV=v=4=d\n");
		// Each R row is a 2-char ID and two 4-char V values with two implied decimal places:
		// "0001" reads as 0.01, "1250" as 12.5.
		assertEquals("<T><R><id>1</id><S><Q><v>0.01</v></Q><Q><v>12.5</v></Q></S></R>"
				+ "<R><id>22</id><S><Q><v>0.0</v></Q><Q><v>99.99</v></Q></S></R></T>",
				xml(readFixedLength(map, "01000112502200009999")));
	}

	@Test
	public void unreadableInputFails() throws Exception {
		ElementMap orders = load(ORDERS);
		ElementMap textCount = load(ORDERS.replace("COUNT=itemCount=2=i", "COUNT=itemCount=2"));
		ElementMap unbounded = load("map:[(T,R)ID,[(S,Q)V]]\ninput:[(T,R)ID,[(S,Q)V]]\noutput:[(T,R)ID]\nID=id=1\nV=v=1\n");
		// The first 45 chars run out inside the second PRICE: 22 order chars, 14 for item one,
		// then SKU and QTY reach 44.
		assertFails(orders, ORDERS_TEXT.substring(0, 45), "Not enough chars to read from stream for element: PRICE");
		assertFails(textCount, "0001Smith     A     x ", "Element COUNT is not a integer type: x");
		// The nested S table has no bound, so its row count can not be found.
		assertFails(unbounded, "1a", "Can not read from fixed length as the necessary variables were not bounding.");
	}

	private void assertFails(ElementMap map, String text, String message) throws Exception {
		try {
			readFixedLength(map, text);
			fail(text);
		} catch (MappingException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void writesPaddedFieldsAndFillsBoundedTables() throws Exception {
		ElementMap map = load("map:[(T,R)ID,NAME,TAG,PRICE,[(S,Q)2:V,N]]\ninput:[(T,R)ID,NAME,TAG,PRICE]\n"
				+ "output:[(T,R)ID,NAME,TAG,PRICE,[(S,Q)V,N]]\n"
				+ "ID=id=3=i\nNAME=name=5\nTAG=tag=5=mm\nPRICE=price=6=d\nV=v=4\nN=n=2=i\n");
		String xml = "<T><R><id>7</id><name>Ann</name><tag>sf</tag><tag>old</tag><price>1.5</price></R></T>";
		// A locale whose decimal separator is a comma writes the same digits.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			// TAG keeps only its first value, PRICE 1.5 becomes 000150, and S is filled to its
			// bound of two with blank V and 00 for integer N.
			assertEquals("007Ann  sf   000150    00    00", fixedLength(readXml(map, xml)));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void readsFromAReaderThatGivesFewCharsAtATime() throws Exception {
		Reader in = new FilterReader(new InputStreamReader(new ByteArrayInputStream(ORDERS_TEXT.getBytes()))) {
			public int read(char[] buffer, int offset, int length) throws IOException {
				// Capping each read at 3 chars checks that a field is read until it is full.
				return super.read(buffer, offset, Math.min(length, 3));
			}
		};
		assertEquals(ORDERS_XML, xml(readFixedLength(load(ORDERS), in)));
	}
}
