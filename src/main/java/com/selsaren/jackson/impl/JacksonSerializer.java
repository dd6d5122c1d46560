package com.selsaren.jackson.impl;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.quartetfs.fwk.serialization.SerializerException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Object to JSON serialization utility Class for Jackson JSON framework 2.x
 *
 */
public class JacksonSerializer {

	/**
	 * Shared Jackson Object mapper, thread safe lazy loaded
	 *
	 * @see {@link ObjectMapper}.
	 */
	protected static volatile ObjectMapper mapper = null;

	/**
	 * Only static methods are offered, so no instances are created.
	 */
	private JacksonSerializer() {
	}

	/**
	 * Get the shared JSON {@link ObjectMapper} or build it.
	 * <p><b>Note: </b>The instance is shared within the Class loader space
	 *
	 * @return The Jackson {@link ObjectMapper} shared instance.
	 */
	public static ObjectMapper getObjectMapper() {
		// Once the mapper is published, this unlocked check lets every later call return it
		// without synchronizing.
		if(mapper == null) {
			synchronized(JacksonSerializer.class) {
				// The second null check under the lock stops two threads that both saw null from
				// building and publishing two different mappers. The features below keep Jackson
				// from closing caller-owned readers, writers and streams, which is why every
				// method here documents its source or target as not closed.
				if(mapper == null) {
					// The mapping used to serialize/deserialize the object hierarchy,
					// published only once fully configured
					ObjectMapper m = new ObjectMapper()
							.configure(JsonParser.Feature.AUTO_CLOSE_SOURCE,                  false)
							.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER,  true)
							.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES,         true)
							.configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET,                false)
							.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS,               false);

					// Null-valued properties are left out of the output, so reading the JSON back
					// leaves those fields at whatever the target type's defaults are.
					m.setSerializationInclusion(JsonInclude.Include.NON_NULL);
					// The module must be registered before publication, because it customizes how
					// Exception values are written.
					m.registerModule(createQfsModule());
					// The mapper is built and configured in a local variable and only then
					// assigned to the volatile field, so a thread that skips the lock never sees a
					// half-configured mapper.
					mapper = m;
				}
			}
		}
		// Every caller gets the same instance, so any configuration change made through it affects
		// all serialization in this class loader.
		return mapper;
	}


	/**
	 * Create QFS Serialization module
	 * @return a Jackson Module with QFS Jackson Serializer customization.
	 */
	protected static Module createQfsModule() {
		// The module is named after this class's package.
		SimpleModule module = new SimpleModule(JacksonSerializer.class.getPackage().getName());

		module.addSerializer(Exception.class, new ExceptionSerializer());

		return module;
	}

	/**
	 * Serialize the object into the Writer in Json format
	 *
	 * @param o    The instance to be serialized
	 * @param writer The Writer to write the data to. Not closed.
	 *
	 * @throws SerializerException if the instance can not be serialized
	 */
	public static void serialize(Object o, Writer writer) throws SerializerException {
		try {
			getObjectMapper().writeValue(writer, o);
		} catch(IOException ioe) {
			// The message calls toString on the object, which for null gives the text null.
			throw new SerializerException("Cannot serialize " + o, ioe);
		}
	}


	/**
	 * Serialize the object into the Output Stream in Json format
	 *
	 * @param o    The instance to be serialized
	 * @param out The OutputStream to write the data to. Not closed.
	 *
	 * @throws SerializerException if the instance can not be serialized
	 */
	public static void serialize(Object o, OutputStream out) throws SerializerException {
		try {
			getObjectMapper().writeValue(out, o);
		} catch(IOException ioe) {
			throw new SerializerException("Cannot serialize " + o, ioe);
		}
	}


	/**
	 * Serialize the object to a Json String
	 *
	 * @param o The instance to be serialized
	 *
	 * @return A string object with the serialized version of the object
	 *
	 * @throws SerializerException if the instance can not be serialized
	 */
	public static String serialize(Object o) throws SerializerException {

		StringWriter sw = new StringWriter();
		try {
			getObjectMapper().writeValue(sw, o);
		} catch(IOException ioe) {
			throw new SerializerException("Cannot serialize " + o, ioe);
		}
		// The text is returned only after a successful write, and partial output is dropped on
		// failure.
		return sw.toString();
	}


	/**
	 * Deserialize a JSON Stream into a instance of the Class
	 *
	 * @param clazz The Class to be instantiated
	 * @param reader  The Reader to read the data to. Not closed
	 *
	 * @return A new instance of the class
	 *
	 * @throws SerializerException if the class can not be instantiated from the input
	 */
	public static <T> T deserialize(Class<T> clazz, Reader reader) throws SerializerException {
		try {
			return getObjectMapper().readValue(reader, clazz);
		} catch(IOException ioe) {
			// The message shows the Reader object itself, not the JSON it was reading.
			throw new SerializerException("Cannot deserialize " + reader + " into " + clazz, ioe);
		}
	}


	/**
	 * Deserialize a JSON Stream into a instance of the Class
	 *
	 * @param clazz The Class to be instantiated
	 * @param in  The InputStream to read the data to. Not closed
	 *
	 * @return A new instance of the class
	 *
	 * @throws SerializerException if the class can not be instantiated from the input
	 */
	public static <T> T deserialize(Class<T> clazz, InputStream in) throws SerializerException {
		try {
			return getObjectMapper().readValue(in, clazz);
		} catch(IOException ioe) {
			throw new SerializerException("Cannot deserialize " + in + " into " + clazz, ioe);
		}
	}


	/**
	 * Deserialize a JSON String into a instance of the Class
	 *
	 * @param clazz The Class to be instantiated
	 * @param s  The String to read the data to.
	 *
	 * @return A new instance of the class
	 *
	 * @throws SerializerException if the class can not be instantiated from the input
	 */
	public static <T> T deserialize(Class<T> clazz, String s) throws SerializerException {
		// StringReader throws NullPointerException for a null string. It holds no system resource,
		// so leaving it unclosed here is harmless.
		return deserialize(clazz, new StringReader(s));
	}


	/**
	 * Deserialize a JSON Stream into a instance of the JavaType
	 *
	 * @param javaType The type to be instantiated
	 * @param reader  The Reader to read the data to. Not closed
	 *
	 * @return A new instance of the JavaType
	 *
	 * @throws SerializerException if the type can not be instantiated from the input
	 */
	public static <T> T deserialize(JavaType javaType, Reader reader) throws SerializerException {
		try {
			return getObjectMapper().readValue(reader, javaType);
		} catch(IOException ioe) {
			throw new SerializerException("Cannot deserialize " + reader + " into " + javaType, ioe);
		}
	}


	/**
	 * Deserialize a JSON Stream into a instance of the JavaType
	 *
	 * @param javaType The type to be instantiated
	 * @param in  The InputStream to read the data to. Not closed
	 *
	 * @return A new instance of the JavaType
	 *
	 * @throws SerializerException if the type can not be instantiated from the input
	 */
	public static <T> T deserialize(JavaType javaType, InputStream in) throws SerializerException {
		try {
			return getObjectMapper().readValue(in, javaType);
		} catch(IOException ioe) {
			throw new SerializerException("Cannot deserialize " + in + " into " + javaType, ioe);
		}
	}


	/**
	 * Deserialize a JSON String into a instance of the JavaType
	 *
	 * @param javaType The type to be instantiated
	 * @param s  The String to read the data to.
	 *
	 * @return A new instance of the JavaType
	 *
	 * @throws SerializerException if the type can not be instantiated from the input
	 */
	public static <T> T deserialize(JavaType javaType, String s) throws SerializerException {
		// Follows the same path as the Reader overload, so its error message names the
		// StringReader rather than the string.
		return deserialize(javaType, new StringReader(s));
	}


	/**
	 * Deserialize a JSON Stream into a instance of the TypeReference
	 *
	 * @param typeRef The TypeReference to be instantiated
	 * @param reader  The Reader to read the data to. Not closed
	 *
	 * @return A new instance of the referenced type
	 *
	 * @throws SerializerException if the type can not be instantiated from the input
	 */
	public static <T> T deserialize(TypeReference<T> typeRef, Reader reader) throws SerializerException {
		try {
			return getObjectMapper().readValue(reader, typeRef);
		} catch(IOException ioe) {
			throw new SerializerException("Cannot deserialize " + reader + " into " + typeRef, ioe);
		}
	}


	/**
	 * Deserialize a JSON Stream into a instance of the TypeReference
	 *
	 * @param typeRef The TypeReference to be instantiated
	 * @param in  The InputStream to read the data to. Not closed
	 *
	 * @return A new instance of the referenced type
	 *
	 * @throws SerializerException if the type can not be instantiated from the input
	 */
	public static <T> T deserialize(TypeReference<T> typeRef, InputStream in) throws SerializerException {
		try {
			return getObjectMapper().readValue(in, typeRef);
		} catch(IOException ioe) {
			throw new SerializerException("Cannot deserialize " + in + " into " + typeRef, ioe);
		}
	}


	/**
	 * Deserialize a JSON String into a instance of the TypeReference
	 *
	 * @param typeRef The TypeReference to be instantiated
	 * @param s  The String to read the data to.
	 *
	 * @return A new instance of the referenced type
	 *
	 * @throws SerializerException if the type can not be instantiated from the input
	 */
	public static <T> T deserialize(TypeReference<T> typeRef, String s) throws SerializerException {
		// Follows the same path as the Reader overload, so a null string fails the same way.
		return deserialize(typeRef, new StringReader(s));
	}
}
