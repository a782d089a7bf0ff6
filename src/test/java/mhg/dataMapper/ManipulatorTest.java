/*
 * Runs each kind of manipulator over two 17-char rows and checks the values they give in XML and
 * in fixed-length text.
 */
package mhg.dataMapper;

import static mhg.dataMapper.Mappings.*;
import static org.junit.Assert.*;

import mhg.dataMapper.data.MappingException;
import mhg.dataMapper.definition.ElementMap;

import org.junit.Test;

public class ManipulatorTest {

	private static final String MAP = """
			map:[(T,R)CODE,NAME,FIRST,LAST,PLAIN,FULL,IDX,CNT,[(S,Q)2:V]]
			input:[(T,R)CODE,NAME,FIRST,LAST,PLAIN,[(S,Q)V]]
			output:[(T,R)IDX,CODE,NAME,FULL,CNT,PLAIN]
			CODE=code=1=m
			NAME=name=8=m
			FIRST=first=2
			LAST=last=2
			PLAIN=plain=2=m
			FULL=full=4=m
			IDX=idx=2=m
			CNT=cnt=1=m
			V=v=1

			CODE=paired=A=alpha=&DEFAULT&=other
			NAME=strip=0=4

			FULL=concat=FIRST=LAST
			IDX=index
			CNT=occurs=S
			""";

	/**
	 * Each row is CODE 1, NAME 8, FIRST 2, LAST 2, PLAIN 2, then two 1-char V rows.
	 */
	private static final String TEXT = "Aabcdefgh1234p1xy" + "Bijklmnop5678p2zw";

	@Test
	public void changesValuesOnTheWay() throws Exception {
		ElementMap map = load(MAP);
		// B has no pair so CODE takes the default other; strip keeps abcd, FULL joins FIRST and
		// LAST, CNT counts the two S rows.
		assertEquals("<T><R><idx>1</idx><code>alpha</code><name>abcd</name><full>1234</full><cnt>2</cnt><plain>p1</plain></R>"
				+ "<R><idx>2</idx><code>other</code><name>ijkl</name><full>5678</full><cnt>2</cnt><plain>p2</plain></R></T>",
				xml(readFixedLength(map, TEXT)));
		// CODE goes back to its legacy A or B, abcd is padded to 8, IDX is written 01 and 02.
		assertEquals("01Aabcd    12342p102Bijkl    56782p2", fixedLength(readFixedLength(map, TEXT)));
	}

	@Test
	public void pairedValuesMapXmlBackToLegacy() throws Exception {
		ElementMap map = load("map:[(T,R)CODE]\ninput:[(T,R)CODE]\noutput:[(T,R)CODE]\nCODE=code=3=m\n\n"
				+ "CODE=paired=A=alpha=B=beta=&DEFAULT&=other\n");
		// Alpha matches A despite its case, zz passes through, and the default value other is cut
		// to 3 chars.
		assertEquals("A  B  zz oth", fixedLength(readXml(map,
				"<T><R><code>Alpha</code></R><R><code>beta</code></R><R><code>zz</code></R><R><code>other</code></R></T>")));
	}

	@Test
	public void occursOfAnElementThatIsNoTableFails() throws Exception {
		ElementMap map = load(MAP.replace("CNT=occurs=S", "CNT=occurs=FIRST"));
		try {
			xml(readFixedLength(map, TEXT));
			fail();
		} catch (MappingException e) {
			assertEquals("Could not find element FIRST for occuring element.", e.getCause().getMessage());
		}
	}
}
