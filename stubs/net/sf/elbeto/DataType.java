// Stand-in (stubs/) for the data-schema library that Tool uses; not the library itself.
package net.sf.elbeto;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A type of a schema: its own properties, and optionally a parent type whose properties it has too.
 */
public class DataType {

	private final DataSchema schema;
	private final String name;
	private final boolean abstractType;
	private final Map<String, Property<?>> properties = new LinkedHashMap<String, Property<?>>();
	private DataType parentType;

	public DataType(DataSchema schema, String name, boolean abstractType) {
		this.schema = schema;
		this.name = name;
		this.abstractType = abstractType;
	}

	public DataSchema getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	public boolean isAbstractType() {
		return abstractType;
	}

	public DataType getParentType() {
		return parentType;
	}

	public void setParentType(DataType parentType) {
		this.parentType = parentType;
	}

	/**
	 * Its own properties, without the parent's.
	 */
	public Collection<Property<?>> getProperties() {
		return properties.values();
	}

	/**
	 * Its own property of that name, else the parent's, else null.
	 */
	public Property<?> getProperty(String name) {
		Property<?> property = properties.get(name);
		return property != null || parentType == null ? property : parentType.getProperty(name);
	}

	public void addProperty(Property<?> property) {
		properties.put(property.getName(), property);
	}
}
