package mhg.dataMapper.data;

/**
 * Thrown when data can not be read or written as its mapping describes.
 */
public class MappingException extends Exception {
	public MappingException(String message) {
		super(message);
	}

	public MappingException(String message, Throwable cause) {
		super(message, cause);
	}
}
