// Stand-in (stubs/) for the data-schema library that Tool uses; not the library itself.
package net.sf.elbeto;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named schema: its data types, in the order added.
 */
public class DataSchema {

	private final String name;
	private final Map<String, DataType> types = new LinkedHashMap<String, DataType>();

	public DataSchema(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Collection<DataType> getTypes() {
		return types.values();
	}

	public DataType getType(String name) {
		return types.get(name);
	}

	public DataType addType(String name, boolean abstractType) {
		DataType type = new DataType(this, name, abstractType);
		types.put(name, type);
		return type;
	}
}
