/*
 * Reads orders from the shared sample and checks value lookups, value changes and the messages
 * given by lookups that do not fit one simple element.
 */
package mhg.dataMapper;

import static mhg.dataMapper.Mappings.*;
import static org.junit.Assert.*;

import mhg.dataMapper.data.DataStore;
import mhg.dataMapper.data.MappingException;
import mhg.dataMapper.data.RepeatingDataElement;

import org.junit.Test;

public class DataStoreTest {

	/**
	 * One ORDER row is 50 chars: 4+10+6+2 for its fields plus two ITEMS rows of 5+3+6.
	 */
	private static final String ORDER = ORDERS_TEXT.substring(0, 50);

	@Test
	public void readsAndSetsValues() throws Exception {
		DataStore store = readFixedLength(load(ORDERS), ORDER);
		assertEquals("Smith", store.getDataElementValue("NAME"));
		assertEquals("active", store.getDataElementValue("STATUS"));
		assertEquals(2, ((RepeatingDataElement)store.getDataElement("ITEMS")).numberOfInstances());

		store.addContainedDataElement("NAME", "Brown");
		store.addDataElementIteratively("QTY", "7");
		store.addDataElementIteratively("ID", "9");
		// QTY set iteratively changes both item rows to 007, and STATUS is written back as its
		// legacy code A.
		assertEquals("0009Brown     A     02AB123007001250CD456007000099", fixedLength(store));
	}

	@Test
	public void lookupsThatDoNotFitFail() throws Exception {
		DataStore one = readFixedLength(load(ORDERS), ORDER);
		DataStore two = readFixedLength(load(ORDERS), ORDERS_TEXT);
		assertFails(one, "ITEMS", "Could not find simple element ITEMS");
		assertFails(one, "SKU", "DataStore not of the type expected.");
		// Store two holds both orders, so a simple lookup through ORDERS finds a table of two
		// rows.
		assertFails(two, "NAME", "Could not return a single RepeatingDataElementInstance for table ORDERS as the table size is: 2");
		try {
			one.addContainedDataElement("ITEMS", "x");
			fail();
		} catch (MappingException e) {
			assertEquals("Element ITEMS not found.", e.getMessage());
		}
	}

	private void assertFails(DataStore store, String name, String message) {
		try {
			store.getDataElementValue(name);
			fail(name);
		} catch (MappingException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
