package mhg.dataMapper.definition;

/**
 * Thrown when a mapping definition can not be loaded.
 */
public class MappingLoadException extends Exception {
	public MappingLoadException(String message) {
		super(message);
	}

	public MappingLoadException(String message, Throwable cause) {
		super(message, cause);
	}
}
