package mhg.dataMapper.definition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Reads a mapping definition. The first three lines are headings, then element lines, then
 * manipulator lines, all from one reader.
 */
public class DataDefinitionLoader {
    /**
     * Loads the structure and creates the root element.
     * @param in the input stream containing the data.
     * @throws MappingLoadException
     * @see Reader
     */
    public ElementMap loadMapping(Reader in) throws MappingLoadException{
        //Use a buffered Reader as we'll use the readLine() method
        BufferedReader bufferedIn = new BufferedReader(in);
        
        // Headings must come in the order map, input, output.
        String mapping = checkHeading(bufferedIn,"map");
        
        ElementMap map = new ElementMap(mapping);
            
        String inList = checkHeading(bufferedIn,"input");
        map.resolveInList(inList);
        
        String outList = checkHeading(bufferedIn,"output");
        map.resolveOutList(outList);
        
        try{
            boolean moreElementData = true;
            String line;
            // Element lines are read until resolveElementData returns false or the stream ends.
            while(moreElementData && (line = bufferedIn.readLine()) != null){
                moreElementData = map.resolveElementData(line);
            }
        
            boolean moreResolving = true;

            // do another loop to resolve the manipulators.
            while(moreResolving){
                // Manipulators are read from the same reader, continuing after the last element
                // line consumed.
                moreResolving = map.resolveManipulators(bufferedIn);
            }
        } catch (Exception e){
            throw new MappingLoadException("Problem reading from stream", e);
        }

        // Runs only after every element and manipulator line has been read.
        map.sendInfos();
        
        return map;
    }
    
    /**
     * Expects "heading:value". The heading is compared ignoring case, and the text after the first
     * ':' is returned.
     */
    private String checkHeading(BufferedReader bufferedIn, String expectedHeading) throws MappingLoadException{
        String line;
        try {
            line = bufferedIn.readLine();
            if (line == null){
                throw new MappingLoadException("Not enough data for mapping.");
            }

            int index = line.indexOf(':');
            if (index < 0){
                throw new MappingLoadException(expectedHeading + " heading not in format expected: " + line);
            }
            String heading = line.substring(0,index);
            String mapping = line.substring(index+1);
            if (!expectedHeading.trim().equalsIgnoreCase(heading)){
                throw new MappingLoadException(expectedHeading + " heading not in format expected: " + line);
            }
            return mapping;
                
        } catch (IOException e) {
            throw new MappingLoadException("Problem reading mapping document.", e);
        }

    }
    
    /**
     * Skips the three heading lines, then treats each line as "legacyName=xmlName" until the
     * first blank line, which ends the element lines, or the end of the stream.
     */
    public ArrayList checkForDuplicates(Reader in) throws Exception{
		BufferedReader buffIn = new BufferedReader(in);
		String line = buffIn.readLine();
		line = buffIn.readLine();
		line = buffIn.readLine();
		ArrayList errors = new ArrayList();
		HashSet legacyNames = new HashSet();
		HashSet xmlNames = new HashSet();
		while((line = buffIn.readLine()) != null && !line.trim().equals("")){
			String split[] = line.split("=");
			// A name is reported once for each repeat, so three uses of a name give two entries.
			if(legacyNames.contains(split[0])){
				errors.add(split[0]);
			}else{
				legacyNames.add(split[0]);
			}
			if(xmlNames.contains(split[1])){
				errors.add(split[1]);
			}else{
				xmlNames.add(split[1]);
			}
		}
		return errors;
	}

}
