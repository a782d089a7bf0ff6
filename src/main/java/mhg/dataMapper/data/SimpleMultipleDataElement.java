package mhg.dataMapper.data;

import java.io.IOException;
import java.util.ArrayList;

import mhg.dataMapper.definition.SimpleElement;
import mhg.utils.xml.OrderedXmlReader;

import org.apache.log4j.Logger;

/**
 * A Simple Data element that can take multiple xml tags.
 * e.g for a simple element XXX
 * 
 * <XXX>aaa</XXX>
 * <XXX>bbb</XXX>
 * 
 * collects all of them; the first one provided in the xml is used as the value.
 * 
 */
public class SimpleMultipleDataElement extends SimpleDataElement {
	/**
	 * Every value received, in arrival order. Only the first is ever returned.
	 */
	private ArrayList values = new ArrayList();
	/**
	 * This class logs through its own logger, not the inherited one.
	 */
	private Logger logger = Logger.getLogger(SimpleMultipleDataElement.class.getName());
	
	public SimpleMultipleDataElement(SimpleElement template, RepeatingDataElementInstance parent){
		super(template,parent);
	}
	
	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		SimpleMultipleDataElement dataElement = new SimpleMultipleDataElement(template, parent);
		dataElement.values=(ArrayList)values.clone();
		return dataElement;
	}
	
	/**
	 * @see mhg.dataMapper.data.DataElement#getXmlValue()
	 */
	public String getXmlValue() {
		// Empty string when nothing has been collected.
		if(values.isEmpty())
			return "";
		return values.get(0).toString();
	}

	/**
	 * @see mhg.dataMapper.data.DataElement#getFixedLengthValue()
	 */
	public String getFixedLengthValue() {
		return bufferAfter(' ', getXmlValue());
	}

	/**
	 * @see mhg.dataMapper.data.SimpleDataElement#setXmlValue(java.lang.String)
	 */
	public void setXmlValue(String value) throws MappingException {
		values.add(value);
		logger.info(template.getName()+"="+value);
	}

	/**
	 * @see mhg.dataMapper.data.SimpleDataElement#appendXmlValue(java.lang.String)
	 */
	public void appendXmlValue(String moreData) {
		// Appends to the most recent entry, so text that arrives in several chunks stays one
		// value. If there are no entries yet, a new one is started.
		try{
			if (values.size()>0){
				String data = (String)values.get(values.size()-1);
				data = data + moreData;
				values.set(values.size()-1, data);
			}else{
				setXmlValue(moreData);
			}
		}catch(Exception e){
		}
		logger.info(template.getName()+"="+moreData);
	}

	/**
	 * @see mhg.dataMapper.data.SimpleDataElement#setFixedLengthValue(java.lang.String)
	 */
	public void setFixedLengthValue(String value) throws MappingException {
		values.add(value);
		logger.info(template.getName()+"="+value);
	}
	
    public void readFromOrderedXml(OrderedXmlReader in) throws MappingException, IOException{
        // Consumes every consecutive tag with this name. Only the first becomes the value.
        if (in.isNextTag(template.getXmlName())){
            setXmlValue(in.readSimpleTag(template.getXmlName()));
            while (in.isNextTag(template.getXmlName())){
				//	just guzzle them goo.
                setXmlValue(in.readSimpleTag(template.getXmlName()));
            }
        }
		// Always adds an empty entry, so when no tag was present the value read back is "".
		setXmlValue("");
    }

}
