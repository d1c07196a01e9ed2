/*
 * Stand-in for the base framework's LMultiData (not served by a package registry): each key holds
 * a list of values, one per row, with the members that LWDataConverter calls.
 */
package laf.support.collection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LMultiData {

	private String name;
	private Map values = new LinkedHashMap();

	public LMultiData(String name) {
		this.name = name;
	}

	/** The number of values each key holds (the rows); 0 when there is no key. */
	public int getDataCount() {
		Iterator it = values.values().iterator();
		return it.hasNext() ? ((List) it.next()).size() : 0;
	}

	public boolean containsKey(String key) {
		return values.containsKey(key);
	}

	public Object get(String key, int index) {
		return ((List) values.get(key)).get(index);
	}

	/** The value as text; "" when it is null. */
	public String getString(String key, int index) {
		Object value = get(key, index);
		return value == null ? "" : value.toString();
	}

	public void add(String key, Object value) {
		List list = (List) values.get(key);
		if (list == null) {
			list = new ArrayList();
			values.put(key, list);
		}
		list.add(value);
	}

	public void addString(String key, String value) {
		add(key, value);
	}

	public void addInt(String key, int value) {
		add(key, new Integer(value));
	}

	public void addLong(String key, long value) {
		add(key, new Long(value));
	}

	public void addFloat(String key, float value) {
		add(key, new Float(value));
	}

	public void addDouble(String key, double value) {
		add(key, new Double(value));
	}

	public void addBoolean(String key, boolean value) {
		add(key, Boolean.valueOf(value));
	}
}
