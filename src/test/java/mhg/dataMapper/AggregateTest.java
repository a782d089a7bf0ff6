package mhg.dataMapper;

import static mhg.dataMapper.Mappings.*;
import static org.junit.Assert.*;

import mhg.dataMapper.definition.ElementMap;

import org.junit.Test;

public class AggregateTest {

	@Test
	public void nestedRowsWithAnotherKeyMoveToARowWithThatKey() throws Exception {
		ElementMap map = load("map:[(ORDERS,ORDER)KEY,NAME,[(ITEMS,ITEM)KEY,SKU]]\ninput:[(ORDERS,ORDER)NAME,[(ITEMS,ITEM)KEY,SKU]]\n"
				+ "output:[(ORDERS,ORDER)KEY,NAME,[(ITEMS,ITEM)SKU]]\nKEY=key=2=a\nNAME=name=3\nSKU=sku=3\n");
		String xml = "<ORDERS><ORDER><name>Bob</name><ITEMS>"
				+ "<ITEM><key>K1</key><sku>AAA</sku></ITEM>"
				+ "<ITEM><key>K2</key><sku>BBB</sku></ITEM>"
				+ "<ITEM><key>K1</key><sku>CCC</sku></ITEM>"
				+ "<ITEM><key>K2</key><sku>DDD</sku></ITEM>"
				+ "</ITEMS></ORDER></ORDERS>";
		assertEquals("<ORDERS>"
				+ "<ORDER><key>K2</key><name>Bob</name><ITEMS><ITEM><sku>BBB</sku></ITEM><ITEM><sku>DDD</sku></ITEM></ITEMS></ORDER>"
				+ "<ORDER><key>K1</key><name>Bob</name><ITEMS><ITEM><sku>AAA</sku></ITEM><ITEM><sku>CCC</sku></ITEM></ITEMS></ORDER>"
				+ "</ORDERS>", xml(readXml(map, xml)));
	}
}
