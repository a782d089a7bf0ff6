/*
 * Holds the description of one mapped element: its legacy and XML names, field length, a type that
 * stays null until setType is called, and its manipulators in the order they were added.
 */
package mhg.dataMapper.definition;

import java.util.ArrayList;

import mhg.dataMapper.manipulate.ValueManipulator;

public class ElementInfo {
	private String legacyName;
	private String xmlName;
	private int length;
	private String type = null;
	private ArrayList manipulators = new ArrayList();
	
	public ElementInfo(String legacyName, String xmlName, int length) {
		this.legacyName = legacyName;
		this.xmlName = xmlName;
		this.length = length;
	}

	public String toString(){
		StringBuffer buffy = new StringBuffer();
		buffy.append("legacyName: " + legacyName + ", xmlName: " + xmlName + ", type = " + type);
		return buffy.toString();
	}

	public void addManipulator(ValueManipulator manipulator) {
		manipulators.add(manipulator);
	}
	
	/**
	 * @return list of manipulators
	 */
	public ArrayList getManipulators(){
		// Returns the list itself, so changes made by the caller are seen here.
		return manipulators;
	}

	public boolean isMatch(String legacyName) {
		// Exact, case-sensitive comparison; a null argument throws NullPointerException.
		return legacyName.equals(this.legacyName);
	}

	public String getLegacyName() {
		return legacyName;
	}

	public String getXmlName() {
		return xmlName;
	}

	public int getLength() {
		return length;
	}

	/**
	 * @param type The type to set.
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	public String getType(){
		return type;
	}

}
