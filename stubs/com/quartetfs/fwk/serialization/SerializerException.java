// Stand-in for the framework's SerializerException, which no registry serves: only the
// constructor that JacksonSerializer calls.
package com.quartetfs.fwk.serialization;

/**
 * Thrown when an object can not be serialized or deserialized.
 */
public class SerializerException extends Exception {

	/**
	 * @param message The description of the failure
	 * @param cause The underlying failure
	 */
	public SerializerException(String message, Throwable cause) {
		super(message, cause);
	}
}
