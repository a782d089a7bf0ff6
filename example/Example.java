import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import mhg.dataMapper.data.DataStore;
import mhg.dataMapper.definition.DataDefinitionLoader;
import mhg.dataMapper.definition.ElementMap;
import mhg.utils.xml.OrderedXmlReader;

/**
 * Reads fixed-length orders with a mapping definition, prints them as XML, then reads that XML
 * back and prints it as fixed-length text.
 * Usage: Example mapping-file fixed-length-file
 */
public class Example {
	public static void main(String[] args) throws Exception {
		ElementMap map = new DataDefinitionLoader().loadMapping(new FileReader(args[0]));

		DataStore store = new DataStore(map);
		Reader in = new FileReader(args[1]);
		store.addDataElement(map.readFromFixedLength(in, null));
		in.close();
		StringWriter xml = new StringWriter();
		store.writeToXml(xml);
		System.out.println(xml);

		DataStore fromXml = new DataStore(map);
		fromXml.addDataElement(map.readFromOrderedXml(new OrderedXmlReader(new StringReader(xml.toString()), 32), null));
		Writer out = new OutputStreamWriter(System.out);
		fromXml.writeToFixedLength(out);
		out.flush();
		System.out.println();
	}
}
