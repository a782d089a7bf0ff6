/*
 * A string element used as a grouping key; clone builds a fresh element with the same template and
 * parent.
 */
package mhg.dataMapper.data;

import mhg.dataMapper.definition.SimpleElement;

public class SimpleAggregateDataElement extends SimpleStringDataElement {
	
	public SimpleAggregateDataElement(SimpleElement template, RepeatingDataElementInstance parent) {
		super(template, parent);
	}
	
	public Object clone() {
		return new SimpleAggregateDataElement(template, parent);
	}
		
}
