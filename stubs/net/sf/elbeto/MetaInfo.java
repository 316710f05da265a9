// Stand-in (stubs/) for the data-schema library that Tool uses; not the library itself.
package net.sf.elbeto;

import java.util.HashMap;

/**
 * The meta-information of a property, by key.
 */
public class MetaInfo extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public Class<?> getType(String key) {
		return (Class<?>) get(key);
	}

	@SuppressWarnings("unchecked")
	public <T> T getObject(String key, T defaultValue) {
		Object value = get(key);
		return value != null ? (T) value : defaultValue;
	}

	public String getString(String key, String defaultValue) {
		return getObject(key, defaultValue);
	}
}
