package com.selsaren.jackson.impl;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Writes an {@link Exception} as a compact JSON object: its class name under "class" and its
 * message, when it has one, under "message", without the stack trace.
 *
 */
public class ExceptionSerializer extends StdSerializer<Exception> {

	/**
	 * Serializer for Exception and all its subclasses.
	 */
	public ExceptionSerializer() {
		super(Exception.class);
	}

	/**
	 * Write the exception as {"class":..., "message":...}
	 *
	 * @param e The exception to be written
	 * @param gen The generator to write to
	 * @param provider The serializer provider
	 *
	 * @throws IOException if the generator can not write
	 */
	@Override
	public void serialize(Exception e, JsonGenerator gen, SerializerProvider provider) throws IOException {
		gen.writeStartObject();
		gen.writeStringField("class", e.getClass().getName());
		// A null message is left out, as the shared mapper leaves out null properties.
		if(e.getMessage() != null) {
			gen.writeStringField("message", e.getMessage());
		}
		gen.writeEndObject();
	}
}
