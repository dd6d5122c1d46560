/*
 * Tests the static JacksonSerializer methods and the single mapper they share. The output and
 * input overloads for writers, streams and strings must give the same JSON and must not close what
 * they are handed. Generic targets can be given as a JavaType or a TypeReference. Read and write
 * failures must surface as SerializerException, with an IOException as the cause.
 */
package com.selsaren.jackson.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.quartetfs.fwk.serialization.SerializerException;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * Each job of {@link JacksonSerializer}, through the shared mapper as it builds it.
 */
public class JacksonSerializerTest {

	/**
	 * Serialized output is compared to this text character for character, so the tests rely on
	 * name being written before count.
	 */
	private static final String ITEM = "{\"name\":\"a\",\"count\":1}";

	/** A bean with two properties. */
	public static class Item {
		public String name;
		public Integer count;
	}

	/** A bean with no properties. */
	public static class Empty {
	}

	/** A bean that Jackson cannot write. */
	public static class Broken {
		public String getValue() {
			throw new IllegalStateException("broken");
		}
	}

	/**
	 * Builds an Item directly; passing null for count exercises the mapper's omission of null
	 * properties.
	 */
	private static Item item(String name, Integer count) {
		Item item = new Item();
		item.name = name;
		item.count = count;
		return item;
	}

	/**
	 * Encodes as UTF-8 so the InputStream overloads decode the same characters the String
	 * overloads see.
	 */
	private static InputStream bytes(String json) {
		return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void sharesOneConfiguredMapper() throws Exception {
		assertSame(JacksonSerializer.getObjectMapper(), JacksonSerializer.getObjectMapper());
		// The unquoted field name and the backslash before q must both be accepted, and the
		// expected "aqb" shows the escaped character is kept as written.
		assertEquals("aqb", JacksonSerializer.deserialize(Item.class, "{name:\"a\\qb\"}").name);
		assertEquals("{}", JacksonSerializer.serialize(new Empty()));
		// Count is null here, so the expected JSON has only the name property.
		assertEquals("{\"name\":\"a\"}", JacksonSerializer.serialize(item("a", null)));
	}

	@Test
	public void serializesToWriterOutputStreamAndStringLeavingThemOpen() throws Exception {
		// A one-element slot per target lets the anonymous close overrides record a call; the test
		// expects both still false at the end.
		boolean[] closed = {false, false};
		StringWriter writer = new StringWriter() {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		ByteArrayOutputStream out = new ByteArrayOutputStream() {
			@Override
			public void close() {
				closed[1] = true;
			}
		};
		JacksonSerializer.serialize(item("a", 1), writer);
		JacksonSerializer.serialize(item("a", 1), out);
		assertEquals(ITEM, writer.toString());
		// The stream holds UTF-8 bytes, so it is decoded the same way before being compared with
		// ITEM.
		assertEquals(ITEM, out.toString("UTF-8"));
		assertEquals(ITEM, JacksonSerializer.serialize(item("a", 1)));
		assertArrayEquals(new boolean[] {false, false}, closed);
	}

	@Test
	public void deserializesIntoClassFromReaderInputStreamAndStringLeavingThemOpen() throws Exception {
		boolean[] closed = {false, false};
		Reader reader = new StringReader(ITEM) {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		InputStream in = new ByteArrayInputStream(ITEM.getBytes(StandardCharsets.UTF_8)) {
			@Override
			public void close() {
				closed[1] = true;
			}
		};
		// Each of the three overloads is checked against the same expected name and count.
		for(Item item : Arrays.asList(JacksonSerializer.deserialize(Item.class, reader),
				JacksonSerializer.deserialize(Item.class, in), JacksonSerializer.deserialize(Item.class, ITEM))) {
			assertEquals("a", item.name);
			assertEquals(Integer.valueOf(1), item.count);
		}
		assertArrayEquals(new boolean[] {false, false}, closed);
	}

	@Test
	public void deserializesIntoJavaTypeAndTypeReference() throws Exception {
		// Builds List<Item> from the shared mapper's type factory, so the element type survives
		// erasure.
		JavaType items = JacksonSerializer.getObjectMapper().getTypeFactory().constructCollectionType(List.class, Item.class);
		String list = "[{\"name\":\"a\"},{\"name\":\"b\"}]";
		List<Item> fromString = JacksonSerializer.deserialize(items, list);
		List<Item> fromStream = JacksonSerializer.deserialize(items, bytes(list));
		assertEquals("b", fromString.get(1).name);
		assertEquals("b", fromStream.get(1).name);

		// The empty anonymous subclass keeps the full generic type, Map<String, List<Integer>>,
		// for the deserializer.
		TypeReference<Map<String, List<Integer>>> mapOfLists = new TypeReference<Map<String, List<Integer>>>() {};
		String map = "{\"a\":[1,2]}";
		assertEquals(Arrays.asList(1, 2), JacksonSerializer.deserialize(mapOfLists, map).get("a"));
		assertEquals(Arrays.asList(1, 2), JacksonSerializer.deserialize(mapOfLists, bytes(map)).get("a"));
	}

	@Test
	public void failuresEndInSerializerException() {
		SerializerException e = assertThrows(SerializerException.class,
				() -> JacksonSerializer.deserialize(Item.class, "{\"name\":"));
		assertTrue(e.getMessage().startsWith("Cannot deserialize"));
		assertTrue(e.getCause() instanceof IOException);

		// The getter throws IllegalStateException; Jackson wraps it in a JsonMappingException,
		// which is an IOException, before it reaches the cause asserted below.
		e = assertThrows(SerializerException.class, () -> JacksonSerializer.serialize(new Broken()));
		assertTrue(e.getMessage().startsWith("Cannot serialize"));
		assertTrue(e.getCause() instanceof IOException);
	}
}
