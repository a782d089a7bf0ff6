/*
 * Reads XML through a definition whose input puts KEY in the ITEM rows while its output puts KEY
 * on ORDER, and checks how the rows are regrouped by key.
 */
package mhg.dataMapper;

import static mhg.dataMapper.Mappings.*;
import static org.junit.Assert.*;

import mhg.dataMapper.definition.ElementMap;

import org.junit.Test;

public class AggregateTest {

	@Test
	public void nestedRowsWithAnotherKeyMoveToARowWithThatKey() throws Exception {
		ElementMap map = load("map:[(ORDERS,ORDER)IDX,KEY,NAME,[(ITEMS,ITEM)KEY,SKU]]\ninput:[(ORDERS,ORDER)NAME,[(ITEMS,ITEM)KEY,SKU]]\n"
				+ "output:[(ORDERS,ORDER)IDX,KEY,NAME,[(ITEMS,ITEM)SKU]]\nIDX=idx=1=m\nKEY=key=2=a\nNAME=name=3\nSKU=sku=3\n\nIDX=index\n");
		String xml = "<ORDERS><ORDER><name>Bob</name><ITEMS>"
				+ "<ITEM><key>K1</key><sku>AAA</sku></ITEM>"
				+ "<ITEM><key>K2</key><sku>BBB</sku></ITEM>"
				+ "<ITEM><key>K1</key><sku>CCC</sku></ITEM>"
				+ "<ITEM><key>K2</key><sku>DDD</sku></ITEM>"
				+ "</ITEMS></ORDER></ORDERS>";
		// The one ORDER splits into one row per distinct key, K2 first, each keeping NAME and only
		// its own SKUs in input order, with IDX numbering them 1 and 2.
		assertEquals("<ORDERS>"
				+ "<ORDER><idx>1</idx><key>K2</key><name>Bob</name><ITEMS><ITEM><sku>BBB</sku></ITEM><ITEM><sku>DDD</sku></ITEM></ITEMS></ORDER>"
				+ "<ORDER><idx>2</idx><key>K1</key><name>Bob</name><ITEMS><ITEM><sku>AAA</sku></ITEM><ITEM><sku>CCC</sku></ITEM></ITEMS></ORDER>"
				+ "</ORDERS>", xml(readXml(map, xml)));
	}
}
