/*
 * Checked exception carrying a character count, set at construction and returned by its getter.
 */
package mhg.utils.xml;

public class NotEnoughCharsInStreamException extends Exception {
	private int numberOfCharsRead;
	public NotEnoughCharsInStreamException(int numberOfCharsRead) {
		this.numberOfCharsRead = numberOfCharsRead;
	}
	
	public int getNumberOfCharsRead() {
		return numberOfCharsRead;
	}
}
