/*
 * Holds an integer element value and converts it between XML text, fixed-length text and a
 * zero-filled fixed-length form; unparseable input to either setter becomes 0 rather than an
 * error.
 */
package mhg.dataMapper.data;

import mhg.dataMapper.definition.SimpleElement;

public class SimpleIntegerDataElement extends SimpleDataElement{
	private int intValue=0;
	
	public SimpleIntegerDataElement(SimpleElement template, RepeatingDataElementInstance parent){
		super(template,parent);
	}
    
    public Object clone() {
        SimpleIntegerDataElement dataElement = new SimpleIntegerDataElement(template,parent);
        dataElement.intValue = intValue;
        return dataElement;
    }

    public void setXmlValue(String value) throws MappingException{
        logger.info(template.getName()+"="+value);
        try {
            intValue = Integer.parseInt(value.trim());
        } catch (Exception e) {
        	intValue = 0;
        }
    }
    
    public void appendXmlValue(String moreData) throws MappingException{
        logger.info(template.getName()+"="+moreData);
        try{
            // A nonzero value means earlier chunks already gave digits, so the new chunk is
            // appended to them: 12 then "3" gives 123. A result past int range makes parseInt
            // throw, which is reported as MappingException. While the value is 0 the chunk is
            // parsed on its own, so "0" then "7" gives 7.
            if (intValue != 0){
                String data = Integer.toString(intValue);
                data = data + moreData.trim();
                intValue = Integer.parseInt(data);
            }else{
	            setXmlValue(moreData.trim());
            }
        }catch(Exception e){
            throw new MappingException("Could not parse supposed integer value for element " + getName() + ", " + moreData);
        }
    }
    
    public void setFixedLengthValue(String value) throws MappingException{
        logger.info(template.getName()+"="+value);
        try {
            intValue = Integer.parseInt(value.trim());
        } catch (Exception e) {
        	intValue = 0;
        }
    }
    
    public String getXmlValue(){
        return Integer.toString(intValue);
    }
    
    public String getFixedLengthValue(){
        return bufferBefore('0',Integer.toString(intValue));
    }

}
