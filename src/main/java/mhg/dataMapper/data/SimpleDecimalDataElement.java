/*
 * Holds a decimal element value as a double, read from XML text or from a fixed-length field with
 * two implied decimal places, and writes it out either as Java's double text or as a digit string
 * without a point. XML text can arrive in chunks, so the raw text is kept next to the double and
 * the joined text is reparsed for each chunk.
 */
package mhg.dataMapper.data;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import mhg.dataMapper.definition.SimpleElement;

public class SimpleDecimalDataElement extends SimpleDataElement{
	private double doubleValue = 0;
	/**
	 * The XML text that gave doubleValue, kept so that a later chunk is joined to the text.
	 */
	private String xmlValue = "";
	private DecimalFormat formatter;
	
	public SimpleDecimalDataElement(SimpleElement template, RepeatingDataElementInstance parent){
		super(template,parent);
	}

    public void setXmlValue(String value) throws MappingException{
        logger.info(template.getName()+"="+value);
        try{
            // Both fields are assigned only after the parse succeeds, so bad text leaves the
            // previous value and text in place.
            doubleValue = Double.parseDouble(value);
            xmlValue = value;
        }catch(Exception e){
            throw new MappingException("Could not parse supposed decimal value for element " + getName() + ", " + value);
        }
    }
    
    public Object clone() {
        SimpleDecimalDataElement dataElement = new SimpleDecimalDataElement(template,parent);
        dataElement.doubleValue = doubleValue;
        dataElement.xmlValue = xmlValue;
        return dataElement;
    }
    
    public void appendXmlValue(String moreData) throws MappingException{
        logger.info(template.getName()+"="+moreData);
        try{
            // Chunks are joined as text, so "12" followed by ".5" gives 12.5.
            setXmlValue(xmlValue + moreData);
        }catch(Exception e){
            throw new MappingException("Could not parse supposed decimal value for element " + getName() + ", " + moreData);
        }
    }
    
    public void setFixedLengthValue(String value) throws MappingException{
        logger.info(template.getName()+"="+value);
        try{  
            if (value.trim().equals("")){
                doubleValue = 0.0;
            }else{
                // Fixed-length fields carry two implied decimals: "001250" parses to 1250.0 and is
                // stored as 12.5; a blank field gives 0.0 rather than a parse error.
                doubleValue = Double.parseDouble(value) / 100;
            }
        }catch(Exception e){
            throw new MappingException("Could not parse supposed decimal value for element " + getName() + ", " + value,e);
        }
    }
    
    /**
     * Built once and cached; the pattern has fixedLength-2 integer zeros and two decimals, so
     * length 6 gives "0000.00". US symbols keep the separator a '.', which getFixedLengthValue
     * removes: 12.5 formats as "0012.50" and is returned as "001250".
     */
    private DecimalFormat getFormatter(){
        if (formatter == null){
            int completeLength = template.getFixedLength();
            StringBuffer buffy = new StringBuffer();
            for (int i=0; i < completeLength-2 ; i++){
                buffy.append('0');
            }
            // hardcoded two float places for the moment.
            buffy.append(".00");
            formatter = new DecimalFormat(buffy.toString(), new DecimalFormatSymbols(Locale.US));
        }
        return formatter;
    }
    
    public String getXmlValue(){
        return String.valueOf(doubleValue);
    }
    
    public String getFixedLengthValue(){
        DecimalFormat formatter = getFormatter();
        return formatter.format(doubleValue).replace(".","");
    }

}
