/*
 * Checks that a loaded definition reads fixed-length text, that broken headings and lines fail
 * with MappingLoadException, default table names and duplicate name reports.
 */
package mhg.dataMapper.definition;

import static mhg.dataMapper.Mappings.*;
import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.Arrays;

import org.junit.Test;

public class DataDefinitionLoaderTest {

	@Test
	public void loadedDefinitionReadsFixedLengthAndWritesXml() throws Exception {
		ElementMap map = load(ORDERS);
		assertEquals(ORDERS_XML, xml(readFixedLength(map, ORDERS_TEXT)));
	}

	@Test
	public void headingOutOfPlaceFails() throws Exception {
		String[] lines = ORDERS.split("\n");
		// Puts input before map, so the map heading is not where required.
		String swapped = lines[1] + "\n" + lines[0] + "\n" + lines[2] + "\n";
		try {
			load(swapped);
			fail();
		} catch (MappingLoadException e) {
			assertTrue(e.getMessage().startsWith("map heading"));
		}
	}

	@Test
	public void linesThatDoNotParseFail() throws Exception {
		String headings = "map:[(T,R)A,B]\ninput:[(T,R)A,B]\noutput:[(T,R)A,B]\n";
		// In turn: a length that is no number, an unknown manipulator, a manipulator for an
		// element without a line, a paired list of odd length, an input name missing from map, an
		// unclosed bracket.
		String[] broken = {
				headings + "A=a=x\n",
				headings + "A=a=1=m\n\nA=reverse\n",
				headings + "A=a=1=m\n\nC=strip=0=1\n",
				headings + "A=a=1=m\n\nA=paired=1\n",
				"map:[(T,R)A]\ninput:[(T,R)A,B]\noutput:[(T,R)A]\n",
				"map:[(T,R)A,[(S,Q)B]\ninput:[(T,R)A]\noutput:[(T,R)A]\n" };
		for (int i = 0; i < broken.length; i++) {
			try {
				load(broken[i]);
				fail(broken[i]);
			} catch (MappingLoadException e) {
				// expected
			}
		}
	}

	@Test
	public void listWithoutNamesKeepsItsNestedListsNames() throws Exception {
		ElementMap map = load("map:[ID,[(S,Q)2:V]]\ninput:[ID,[(S,Q)V]]\noutput:[ID,[(S,Q)V]]\nID=id=1\nV=v=1\n");
		// A list without a (table,row) prefix is written as TBL and D1, while S and Q keep their
		// names.
		assertEquals("<TBL><D1><id>1</id><S><Q><v>a</v></Q><Q><v>b</v></Q></S></D1></TBL>", xml(readFixedLength(map, "1ab")));
	}

	@Test
	public void checkForDuplicatesListsNamesUsedTwice() throws Exception {
		String definition = "map:[(T,R)A,B,C]\ninput:[(T,R)A]\noutput:[(T,R)A]\nA=x=1\nB=x=2\nA=y=3\nC=x=1\n";
		// x repeats at B and C and A repeats as a legacy name; each repeat is listed in line
		// order.
		assertEquals(Arrays.asList("x", "A", "x"),
				new DataDefinitionLoader().checkForDuplicates(new StringReader(definition)));
	}
}
