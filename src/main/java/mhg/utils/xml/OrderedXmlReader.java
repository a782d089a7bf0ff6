package mhg.utils.xml;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

/**
 * This class is to help reading xml which has elements in a set order.  So you do not have to
 * worry about attributes.
 */
public class OrderedXmlReader {
	/**
	 * Tags are matched as exact character sequences, with whitespace skipped wherever the
	 * non-whitespace readers are used. So "< book >" matches "<book>", and attributes cannot be
	 * handled.
	 */
	private PushbackReader in;
	
	/**
	 * Sets up this class for the given input reader.
	 * This class assumes there are no more than two characters of pushback required.
	 * @param in The reader to read the xml from.
	 */
	public OrderedXmlReader(Reader in) {
		// Two chars of pushback are what isNextElementOpen and isNextElementClose unread.
		// isNextTag unreads tagName.length()+1 chars, so tag names longer than one char need the
		// other constructor.
		this.in = new PushbackReader(in, 2);
	}
	
	/**
	 * Sets up this class for the given input reader.
	 * The user specifies how much pushback is required.
	 * @param in The reader to read the xml from.
	 */
	public OrderedXmlReader(Reader in, int maxSize) {
		// One extra slot lets isNextTag unread the '<' plus maxSize name characters.
		this.in = new PushbackReader(in, maxSize + 1);
	}
	
	public boolean isNextTag(String tagName) throws IOException {
		int tagLength = tagName.length() + 1;	//Assume no white space between < and tagName
		char[] cbuff;
		try {
			// Any failure, end of stream included, becomes an IOException. The chars already
			// consumed are not pushed back on this path.
			cbuff = readNonWhitespaceChars(tagLength);
		}
		catch (Exception e) {
			throw new IOException("Reached end of file");
		}
		// Only the non-whitespace chars are pushed back, so whitespace skipped during the peek is
		// gone.
		in.unread(cbuff);
		String startTag = new String(cbuff);	//assume no white space between < and tagName
		if (!startTag.equals("<" + tagName))
			return false;
		else return true;
	}
	
	/**
	 * Reads the tag if it is a simple tag of the given name.  Returns the string
	 * between the two tags.  For example, if the input was <book>title of book</book>,
	 * this method would return "title of book"  
	 * @param tagName The name of the tag just expected to be read next.
	 * @return The value between the tags that was read.
	 */
	public String readSimpleTag(String tagName) throws UnexpectedXmlException, IOException {
		// +2 covers '<' and '>'. The same count fits the end tag "/name>", because its '<' is
		// consumed together with the content.
		int tagLength = tagName.length() + 2;	//Assume no white space between < and tagName
		char[] cbuff = readNonWhitespaceChars(tagLength);
	
		String startTag = new String(cbuff);	//assume no white space between < and tagName
		if (!startTag.equals("<" + tagName + ">")) {
			// "<name/" followed by '>' is an empty element and yields "".
			if (!startTag.equals("<" + tagName + "/"))
				throw new UnexpectedXmlException("Expecting <" + tagName + "> found " + startTag);
			else if (readNextNonWhitespace() == '>')
				return "";
			else
				throw new UnexpectedXmlException("Expecting <" + tagName + "> found " + startTag);
		}

		// Content is read raw, with whitespace kept and entities not decoded. It stops at the
		// first '<', so content cannot contain one.
		String content = readIncluding('<');

		cbuff = readNonWhitespaceChars(tagLength);
		String endTag = new String(cbuff);
		if (!endTag.equals("/" + tagName + ">"))
			throw new UnexpectedXmlException("Expecting <" + tagName + ">, found <" + endTag);
		// Drops the '<' that terminated the content.
		return content.substring(0, content.length() - 1);
	}
	
	/**
	 * Reads a beginning tag with the given name and returns.
	 * @param tagName
	 * @throws UnexpectedXmlException
	 * @throws IOException
	 */
	public void readOpenElement(String tagName) throws UnexpectedXmlException, IOException {
		String tagFound = new String(readNonWhitespaceChars(tagName.length() + 2));	//+2 for <> brackets
		if (!tagFound.equals("<" + tagName + ">"))
			throw new UnexpectedXmlException("Expecting element <" + tagName + "> but found " + tagFound + ".");
	}
	
	public boolean isNextElementOpen() throws UnexpectedXmlException, IOException {
		// Peeks two chars and puts them back before checking, so the stream is unchanged unless
		// the read itself fails.
		char[] minibuff = readNonWhitespaceChars(2);
		in.unread(minibuff);
		if (minibuff[0] != '<') {
			throw new UnexpectedXmlException("Expecting xml element.");
		}
		return minibuff[1] != '/';
	}
	
	public boolean isNextElementClose() throws UnexpectedXmlException, IOException {
		char[] minibuff = readNonWhitespaceChars(2);
		// Unlike isNextElementOpen, this throws before unreading, so on a mismatch the two chars
		// stay consumed.
		if (minibuff[0] != '<') {
			throw new UnexpectedXmlException("Expecting xml element.");
		}
		in.unread(minibuff);
		return minibuff[1] == '/';
	}
	
	/**
	 * Reads a closing tag with the given name and returns.
	 * @param tagName
	 * @throws UnexpectedXmlException
	 * @throws IOException
	 */
	public void readCloseElement(String tagName) throws UnexpectedXmlException, IOException {
		// +3 covers '<', '/' and '>'.
		String tagFound = new String(readNonWhitespaceChars(tagName.length() + 3));	//add 3 for </> brackets
		if (!tagFound.equals("</" + tagName + ">"))
			throw new UnexpectedXmlException("Expecting element </" + tagName + "> but found " + tagFound);			
	}
	
	/**
	 * Returns the name of the next closing element, followed by its closing '>'
	 * @return The next closing element's name
	 * @throws UnexpectedXmlException
	 * @throws IOException
	 */
	public String readCloseElement() throws UnexpectedXmlException, IOException {
		char ch = readNextNonWhitespace();
		if (ch != '<') throw new UnexpectedXmlException("Could not read < for close of element");
		else {
			ch = readNextNonWhitespace();
			if (ch != '/') throw new UnexpectedXmlException("Could not read / for close of elemetn");
		}
		
		// The result keeps the closing '>', so "</book>" yields "book>".
		return readNonWhitespaceIncluding('>');
	}
	
	/**
	 * Returns the name of the next opening element, followed by its closing '>'
	 * @return The next opening element's name
	 * @throws UnexpectedXmlException
	 * @throws IOException
	 */
	public String readOpenElement() throws UnexpectedXmlException, IOException {
		char ch = readNextNonWhitespace();
		if (ch != '<') throw new UnexpectedXmlException("Could not read < for open of element");
		
		// The result keeps the '>', so "<book>" yields "book>". Any attribute text would be run
		// together, because whitespace is dropped.
		return readNonWhitespaceIncluding('>');
	}
	
	private char readNextNonWhitespace() throws UnexpectedXmlException, IOException {
		int ch = -1;
		while ((ch = in.read()) > -1) {
			char realCh = (char)ch;
			if (!Character.isWhitespace(realCh))
				return realCh;
		}
		throw new UnexpectedXmlException("Unexpectedly reached end of stream.");
	}

	private char readNext() throws UnexpectedXmlException, IOException {
		int ch = in.read();
		if (ch < 0)
			throw new UnexpectedXmlException("Unexpectedly reached end of stream.");
		return (char)ch;
	}

	/**
	 * Whitespace is dropped, and the terminating char is included in the result.
	 */
	private String readNonWhitespaceIncluding(char terminatingChar) throws UnexpectedXmlException, IOException {
		StringBuffer buffy = new StringBuffer();
		char ch = ' ';
		do {
			ch = readNextNonWhitespace();
			buffy.append(ch);
		}
		while (ch != terminatingChar);
		
		return buffy.toString();
	}

	/**
	 * Whitespace is kept, and the terminating char is included in the result.
	 */
	private String readIncluding(char terminatingChar) throws UnexpectedXmlException, IOException {
		StringBuffer buffy = new StringBuffer();
		char ch = ' ';
		do {
			ch = readNext();
			buffy.append(ch);
		}
		while (ch != terminatingChar);
		
		return buffy.toString();
	}

	/**
	 * Reads the specified number of non-whitespace characters from the stream.  Throws an unexpected xml
	 * exception if the stream does not contain a matching number of non-whitespace characters.
	 * @param numberOfChars The number of chars that should be read from the stream (not whitespace)
	 * @return The characters read from the input stream.
	 * @throws UnexpectedXmlException The document is not formatted as expected by this reader.
	 * @throws IOException Could not read from the stream for some reason.
	 */
	private char[] readNonWhitespaceChars(int numberOfChars) throws UnexpectedXmlException, IOException {
		// Whitespace is skipped between counted chars, so "< b o o k" fills the same five slots as
		// "<book". The error text says bytes, but the count is in chars.
		char[] buffy = new char[numberOfChars];
		int ch = -1;
		int bufferFilled = 0;
		while ((bufferFilled < numberOfChars) && ((ch = in.read()) > -1)) {
			if (!Character.isWhitespace((char)ch)) {
				buffy[bufferFilled] = (char)ch;
				bufferFilled++;
			}
		}

		if (bufferFilled < numberOfChars)
			throw new UnexpectedXmlException("Could not read prescribed " + numberOfChars + " bytes from the stream.");
			
		return buffy;
	}
}
