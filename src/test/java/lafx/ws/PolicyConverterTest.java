/*
 * Tests the service policy's site check and the conversions between beans and LData or LMultiData.
 * Person has a property of each primitive kind plus a List. Its toString joins every field, so a
 * single string comparison shows whether a round trip kept them all. Row has only String setters
 * and is used to test turning non-text values into text. Every test first restores the original
 * lafw.xml, and so does the AfterClass method.
 */
package lafx.ws;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import laf.core.exception.LRuntimeException;
import laf.support.collection.LData;
import laf.support.collection.LMultiData;

import lafx.ws.core.exception.LWSvcException;
import lafx.ws.foundation.security.LWServicePolicy;
import lafx.ws.support.converter.LWDataConverter;

import org.junit.AfterClass;
import org.junit.Test;

public class PolicyConverterTest {

	public static class Person {
		private String name;
		private int age;
		private long id;
		private double score;
		private float rate;
		private boolean active;
		private List tags;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getAge() { return age; }
		public void setAge(int age) { this.age = age; }
		public long getId() { return id; }
		public void setId(long id) { this.id = id; }
		public double getScore() { return score; }
		public void setScore(double score) { this.score = score; }
		public float getRate() { return rate; }
		public void setRate(float rate) { this.rate = rate; }
		public boolean getActive() { return active; }
		public void setActive(boolean active) { this.active = active; }
		public List getTags() { return tags; }
		public void setTags(List tags) { this.tags = tags; }
		/**
		 * For example, name "x" with age 30 gives x30371.50.25true[x].
		 */
		public String toString() { return name + age + id + score + rate + active + tags; }
	}

	/**
	 * The tests read Row's private fields directly, which Java allows because the class is nested
	 * in the test class.
	 */
	public static class Row {
		private String code;
		private String label;
		public void setCode(String code) { this.code = code; }
		public void setLabel(String label) { this.label = label; }
	}

	@AfterClass
	public static void restore() throws Exception {
		LafHome.configure();
	}

	@Test
	public void allowsOnlyTheSitesOfThePolicy() throws Exception {
		LafHome.configure();
		LData data = new LData("in");
		data.set("site", "SITE_B");
		// SITE_B passes under the default config, both with a service name and without one.
		assertTrue(LWServicePolicy.allowServicePolicy("Echo", data));
		assertTrue(LWServicePolicy.allowServicePolicy(data));
		data.set("site", "SITE_X");
		try {
			LWServicePolicy.allowServicePolicy("Echo", data);
			fail("SITE_X was let in");
		} catch (LWSvcException e) {
			assertTrue(e.getMessage().startsWith("This Request is not permitted"));
		}
		// Removing the allow-key element makes the same call fail with the configuration message
		// instead of the site rejection.
		LafHome.configure("<allow-key>site</allow-key>", "");
		try {
			LWServicePolicy.allowServicePolicy("Echo", data);
			fail("no allow-key let the data in");
		} catch (LWSvcException e) {
			assertEquals("allow-key in lafw.xml is not setting", e.getMessage());
		}
	}

	private static Person person(String name, int age) {
		Person p = new Person();
		p.setName(name);
		p.setAge(age);
		// The ID is 7 plus the age, so 30 gives 37 and 40 gives 47; each row then differs in more
		// than its name.
		p.setId(7L + age);
		p.setScore(1.5);
		p.setRate(0.25f);
		p.setActive(true);
		p.setTags(Arrays.asList(new String[] {name}));
		return p;
	}

	@Test
	public void convertsEntitiesBothWays() throws Exception {
		LafHome.configure();
		Person kim = person("kim", 30);
		LData data = LWDataConverter.convertToLData(kim);
		// The int getter's value comes back boxed as an Integer.
		assertEquals(Integer.valueOf(30), data.get("age"));
		assertEquals(kim.toString(), LWDataConverter.convertToEntity(data, new Person()).toString());

		List people = new ArrayList(Arrays.asList(new Person[] {kim, person("lee", 40)}));
		LMultiData multi = LWDataConverter.convertToLMultiData(people);
		assertEquals(2, multi.getDataCount());
		// Rows are zero-based, so index 1 is the second person.
		assertEquals("lee", multi.get("name", 1));
		assertEquals(people.toString(), LWDataConverter.convertToMultiEntity(multi, new Person()).toString());
		// An empty list converts to null, not to an empty LMultiData.
		assertNull(LWDataConverter.convertToLMultiData(new ArrayList()));
	}

	@Test
	public void convertsTextToStringSetters() throws Exception {
		LafHome.configure();
		LData data = new LData("in");
		data.setInt("code", 12);
		data.set("label", "twelve");
		// With the flag set to true, the Integer 12 reaches the String setter as "12".
		Row row = (Row) LWDataConverter.convertToEntity(data, new Row(), true);
		assertEquals("12", row.code);
		assertEquals("twelve", row.label);

		LMultiData multi = new LMultiData("in");
		multi.addInt("code", 1);
		multi.addInt("code", 2);
		List rows = LWDataConverter.convertToMultiEntity(multi, new Row(), true);
		assertEquals(2, rows.size());
		assertEquals("2", ((Row) rows.get(1)).code);
		// The multi data has no label key, so that setter is never called and the field stays
		// null.
		assertNull(((Row) rows.get(1)).label);
		try {
			// Without the flag, an Integer cannot go into a String setter, so the converter
			// throws.
			LWDataConverter.convertToEntity(data, new Row());
			fail("an Integer went into a String setter");
		} catch (LRuntimeException e) {
			assertTrue(e.getMessage().contains("Trying to convert from LData to Entity class"));
		}
	}
}
