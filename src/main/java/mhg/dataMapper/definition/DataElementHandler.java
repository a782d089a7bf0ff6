/*
 * Builds a tree of data elements from a SAX parse by walking the element definitions alongside the
 * XML tags. Three stacks move together: stateStack holds the parse state of each open tag,
 * elementStack the definition in scope, and dataElementStack the data object being filled.
 * startElement pushes according to the current state, characters feeds text to the open simple
 * element, and endElement pops finished objects and attaches them to their containers. After
 * parsing, getRoot returns the outermost repeating data element.
 */
package mhg.dataMapper.definition;

import java.util.Stack;

import mhg.dataMapper.data.DataElement;
import mhg.dataMapper.data.MappingException;
import mhg.dataMapper.data.RepeatingDataElement;
import mhg.dataMapper.data.RepeatingDataElementInstance;
import mhg.dataMapper.data.SimpleDataElement;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DataElementHandler extends DefaultHandler{

	
	/**
	 * Tokens for the parse states; the handler compares them by identity with its four static
	 * constants, and toString gives the label.
	 */
	static class State{
		private String state;
		State(String state){
			this.state = state;
		}
		public String toString(){
			return state;
		}
	}
	class DebugStack{
		private String name;
		private Stack store = new Stack();
		
		public DebugStack(String name){
			this.name = name;
		}

		public void push(Object obj){
			store.push(obj);
		}
		public void add(Object obj){
			store.add(obj);
		}
		public Object peek(){
			return store.peek();
		}
		public Object pop(){
			return store.pop();
		}
		public boolean empty(){
			return store.empty();
		}
	}
		
	private Stack elementStack = new Stack();  // stores Elements
	private Stack stateStack = new Stack(); // stores state
	private Stack dataElementStack = new Stack();// stores DataElements
	private static State NO_STATE = new State("NO_STATE");
	private static State SIMPLE = new State("SIMPLE");
	private static State REPEATING = new State("REPEATING");
	private static State INSTANCE = new State("INSTANCE");
	private RepeatingDataElement root;
	
	/**
	 * Seeding the root definition and NO_STATE makes the first tag get checked against the root's
	 * table and instance names.
	 */
	public DataElementHandler(RepeatingElement parent){
		elementStack.add(parent);
		stateStack.add(NO_STATE);
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException{
		
		State currentState = (State)stateStack.peek();
		Element parentElement = (Element)elementStack.peek();
		if(currentState == NO_STATE){
			RepeatingElement repeatingElement = (RepeatingElement)parentElement;
			String tableName = repeatingElement.getXmlName();
			// A root tag equal to the table name opens a container of many instances. A root tag
			// equal to the instance name is a single record, so a container with an empty name is
			// made to hold it, and both REPEATING and INSTANCE are pushed for that one tag.
			if(qName.equals(tableName)){
				stateStack.push(REPEATING);
				
				RepeatingDataElement dataElement = new RepeatingDataElement(repeatingElement, tableName, true, null);
				dataElementStack.push(dataElement);
			}else if(qName.equals(repeatingElement.getXmlInstanceName())){
				stateStack.push(REPEATING);
				// make a dummy parent.
				RepeatingDataElement dataElement = new RepeatingDataElement(repeatingElement, "", false, null);
				dataElementStack.push(dataElement);
				
				stateStack.push(INSTANCE);
				DataElement dataInstance = repeatingElement.newDataInstance(dataElement);
				dataElementStack.push(dataInstance);
			}else{
				throw new SAXException("Unexpected start of document "+qName);
			}
		}else if(currentState == REPEATING){
			// Inside a container every child tag opens a new instance; the tag name itself is not
			// checked.
			stateStack.push(INSTANCE);
			RepeatingElement repeatingElement = (RepeatingElement)elementStack.peek();
			DataElement dataInstance = repeatingElement.newDataInstance((DataElement)dataElementStack.peek());
			dataElementStack.push(dataInstance);
		}else if(currentState == INSTANCE){
			try{
				RepeatingDataElementInstance dataInstance = (RepeatingDataElementInstance)dataElementStack.peek();
				RepeatingElement repeatingElement = (RepeatingElement)elementStack.peek();
				// The child definition is found by tag name; a simple or repeating child pushes
				// its definition and data and is added to the current instance at once.
				Element element = repeatingElement.getInElement(qName);
				if(element instanceof SimpleElement){
					stateStack.push(SIMPLE);
					SimpleElement thisElement = (SimpleElement) element;
					DataElement thisData = thisElement.newDataInstance(dataInstance);
					dataElementStack.push(thisData);
					elementStack.push(thisElement);
					dataInstance.addDataElement(thisData);
				}else if(element instanceof RepeatingElement){
					stateStack.push(REPEATING);
					RepeatingElement thisElement = (RepeatingElement) element;
					RepeatingDataElement thisData = new RepeatingDataElement(thisElement, qName, true, dataInstance);
					dataElementStack.push(thisData);
					elementStack.push(thisElement);
					dataInstance.addDataElement(thisData);
				}				
			}catch(Exception e){
				e.printStackTrace();
				throw new SAXException("Could not find containing element "+qName, e);
			}
		}
	}
	
	public void characters(char[] ch, int start, int length) throws SAXException{
		State currentState = (State)stateStack.peek();
		// Text is kept only while a simple element is open, so whitespace between other tags is
		// ignored; it is appended because SAX may deliver one text node in several calls.
		if(currentState == SIMPLE){
			String value = new String(ch, start, length);
			Object data = dataElementStack.peek();
			if(!(data instanceof SimpleDataElement)){
				throw new SAXException("Expecting a SimpleDataElement on the stack for values "+value);
			}
			SimpleDataElement simpleData = (SimpleDataElement)data;
			try {
				simpleData.appendXmlValue(value);
			} catch (MappingException me) {
				throw new SAXException("Problem setting xml value.", me);
			}
		}
	}
	
	public void endElement(String uri, String localName, String qName) throws SAXException{
		State currentState = (State)stateStack.pop();
		if(currentState == INSTANCE){
			try{
				RepeatingDataElementInstance dataInstance = (RepeatingDataElementInstance)dataElementStack.pop();
				RepeatingDataElement repeatingElement = (RepeatingDataElement)dataElementStack.peek();
				repeatingElement.addDataElement(dataInstance);
			}catch(Exception e){
				throw new SAXException("Problem closing element "+qName, e);
			}
		}else if(currentState == REPEATING){
			// root is overwritten by each closing container, so once the outermost one closes it
			// holds the top of the tree.
			root = (RepeatingDataElement)dataElementStack.pop();
			if(! dataElementStack.empty()) {
				RepeatingDataElementInstance dataInstance = (RepeatingDataElementInstance)dataElementStack.peek();
				dataInstance.addDataElement(root);
			}
			elementStack.pop();
		}else if(currentState == SIMPLE){
			// Pops the two entries that startElement pushed for a simple tag.
			dataElementStack.pop();
			elementStack.pop();
		}
	}
	
	public void endDocument() throws SAXException{
		if(!stateStack.empty()){
			State currentState = (State)stateStack.pop();
			// A REPEATING state left at the end comes from a root instance tag, which pushed two
			// states but closed only one; popping it here makes the empty-named container the
			// root.
			if(currentState == REPEATING){
				elementStack.pop();
				root = (RepeatingDataElement)dataElementStack.pop();
			}else if(currentState != NO_STATE){
				throw new SAXException("Possible corruption at end of document.");
			}
		}
	}
	
	public RepeatingDataElement getRoot(){
		return root;
	}
}
