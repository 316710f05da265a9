// Stand-in (stubs/) for the data-schema library that Tool uses; not the library itself.
package net.sf.elbeto;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Holds data schemas by name, in the order added.
 */
public class DataFactory {

	private final Map<String, DataSchema> schemas = new LinkedHashMap<String, DataSchema>();

	public Collection<DataSchema> getSchemas() {
		return schemas.values();
	}

	public DataSchema getSchema(String name) {
		return schemas.get(name);
	}

	/**
	 * A new empty schema, in place of one of the same name.
	 */
	public DataSchema addSchema(String name) {
		DataSchema schema = new DataSchema(name);
		schemas.put(name, schema);
		return schema;
	}

	/**
	 * The type named "Schema::Type", or null.
	 */
	public DataType getType(String qualifiedName) {
		DataSchema schema = getSchema(StringUtils.substringBefore(qualifiedName, "::"));
		return schema != null ? schema.getType(StringUtils.substringAfter(qualifiedName, "::")) : null;
	}
}
