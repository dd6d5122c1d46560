package com.selsaren.jackson.impl;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The compact form that {@link ExceptionSerializer} gives Exception values in the shared mapper.
 */
public class ExceptionSerializerTest {

	/** A bean with an Exception property. */
	public static class Failure {
		public Exception error = new IllegalStateException();
	}

	@Test
	public void writesClassAndMessage() throws Exception {
		assertEquals("{\"class\":\"java.lang.IllegalArgumentException\",\"message\":\"bad\"}",
				JacksonSerializer.serialize(new IllegalArgumentException("bad")));
	}

	@Test
	public void leavesOutNullMessageInAProperty() throws Exception {
		assertEquals("{\"error\":{\"class\":\"java.lang.IllegalStateException\"}}",
				JacksonSerializer.serialize(new Failure()));
	}
}
