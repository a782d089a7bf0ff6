package mhg.dataMapper.definition;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import mhg.dataMapper.manipulate.ConcatenationValueManipulator;
import mhg.dataMapper.manipulate.IndexValueManipulator;
import mhg.dataMapper.manipulate.OccursValueManipulator;
import mhg.dataMapper.manipulate.PairedValueManipulator;
import mhg.dataMapper.manipulate.StripValueManipulator;

import org.apache.log4j.Logger;

/**
 * The top table of a mapping definition. It has no parent and no bound, so its rows are read to
 * the end of input. It gathers the element and manipulator lines that follow the headings, and
 * hands them down to every element.
 */
public class ElementMap extends RepeatingElement {

	/**
	 * One ElementInfo per element line, keyed by legacy name.
	 */
	private HashMap infos = new HashMap();

	private Logger logger = Logger.getLogger(ElementMap.class);

	/**
	 * @param mapping the text after the "map:" heading
	 */
	public ElementMap(String mapping) throws MappingLoadException {
		super(mapping, false, null);
	}

	/**
	 * Reads one element line, "legacyName=xmlName=length[=type]".
	 * @return false at the first blank line, which ends the element lines.
	 */
	public boolean resolveElementData(String line) {
		if (line.trim().equals(""))
			return false;
		String[] split = line.split("=");
		ElementInfo info = new ElementInfo(split[0], split[1], Integer.parseInt(split[2]));
		if (split.length > 3)
			info.setType(split[3]);
		logger.info(info);
		infos.put(info.getLegacyName(), info);
		return true;
	}

	/**
	 * Reads one manipulator line, "legacyName=kind[=arg...]", and adds its manipulator to the info
	 * of that element. A blank line is skipped.
	 * @return false at the end of input.
	 */
	public boolean resolveManipulators(BufferedReader in) throws IOException, MappingLoadException {
		String line = in.readLine();
		if (line == null)
			return false;
		if (line.trim().equals(""))
			return true;
		String[] split = line.split("=");
		ElementInfo info = (ElementInfo)infos.get(split[0]);
		String kind = split[1];
		if (kind.equals("strip"))
			info.addManipulator(new StripValueManipulator(Integer.parseInt(split[2]), Integer.parseInt(split[3])));
		else if (kind.equals("index"))
			info.addManipulator(new IndexValueManipulator());
		else if (kind.equals("occurs"))
			info.addManipulator(new OccursValueManipulator(split[2]));
		else if (kind.equals("concat"))
			info.addManipulator(new ConcatenationValueManipulator(Arrays.copyOfRange(split, 2, split.length)));
		else if (kind.equals("paired")) {
			// Pairs of legacy and xml values; "&DEFAULT&" as a legacy value gives the default.
			PairedValueManipulator paired = new PairedValueManipulator();
			for (int i = 2; i < split.length; i += 2)
				paired.addPair(split[i], split[i+1]);
			info.addManipulator(paired);
		}
		else
			throw new MappingLoadException("Unknown manipulator in line: " + line);
		return true;
	}

	/**
	 * Hands each ElementInfo to every element, nested tables included.
	 */
	public void sendInfos() {
		Iterator it = infos.values().iterator();
		while (it.hasNext())
			grabInfo((ElementInfo)it.next());
	}
}
