/*
 * Stand-in for the base framework's LData (not served by a package registry): named key-value
 * data with the members that LWDataConverter and LWServicePolicy call.
 */
package laf.support.collection;

import java.util.LinkedHashMap;
import java.util.Map;

public class LData {

	private String name;
	private Map values = new LinkedHashMap();

	public LData(String name) {
		this.name = name;
	}

	public Object get(String key) {
		return values.get(key);
	}

	/** The value as text; "" when the key is missing or its value is null. */
	public String getString(String key) {
		Object value = values.get(key);
		return value == null ? "" : value.toString();
	}

	public boolean containsKey(String key) {
		return values.containsKey(key);
	}

	public void set(String key, Object value) {
		values.put(key, value);
	}

	public void setInt(String key, int value) {
		values.put(key, new Integer(value));
	}

	public void setLong(String key, long value) {
		values.put(key, new Long(value));
	}

	public void setFloat(String key, float value) {
		values.put(key, new Float(value));
	}

	public void setDouble(String key, double value) {
		values.put(key, new Double(value));
	}

	public void setBoolean(String key, boolean value) {
		values.put(key, Boolean.valueOf(value));
	}
}
