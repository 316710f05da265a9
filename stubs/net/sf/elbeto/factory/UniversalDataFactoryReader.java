// Stand-in (stubs/) for the data-schema library that Tool uses; not the library itself.
package net.sf.elbeto.factory;

import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.elbeto.DataFactory;
import net.sf.elbeto.DataObject;
import net.sf.elbeto.DataSchema;
import net.sf.elbeto.DataType;
import net.sf.elbeto.MetaInfo;
import net.sf.elbeto.Property;
import net.sf.elbeto.array.Array;
import net.sf.elbeto.constraint.EnumConstraint;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Reads .sidol files, one schema a file, into a DataFactory. The format is in README.md.
 */
public class UniversalDataFactoryReader {

	private static final Pattern SCHEMA = Pattern.compile("schema\\s+(\\w+)\\s*");
	private static final Pattern TYPE = Pattern.compile("(abstract\\s+)?type\\s+(\\w+)(?:\\s+extends\\s+(\\S+))?\\s*");
	private static final Pattern PROPERTY = Pattern
			.compile("\\s+(\\w+)\\s+(?:enum\\s+(\\S+)|(\\w+(?:::\\w+)?)(?:\\[(\\w*)\\])?(\\?)?)\\s*");
	private static final Map<String, Class<?>> SIMPLE_TYPES = ImmutableMap.<String, Class<?>> of("String", String.class,
			"Integer", Integer.class, "Long", Long.class, "Double", Double.class, "Boolean", Boolean.class);

	/**
	 * The schemas read, one a URL, in URL order, added to the factory. A first pass over all files
	 * makes the schemas and types, so that a second one can resolve names of later lines and files.
	 */
	public Collection<DataSchema> read(Collection<URL> urls, DataFactory factory) throws IOException {
		List<DataSchema> schemas = new ArrayList<DataSchema>();
		for (URL url : urls) {
			schemas.add(read(url, factory, null, null));
		}
		Map<String, Property<?>> indexedArrays = new LinkedHashMap<String, Property<?>>();
		int i = 0;
		for (URL url : urls) {
			read(url, factory, schemas.get(i++), indexedArrays);
		}
		for (Map.Entry<String, Property<?>> entry : indexedArrays.entrySet()) {
			MetaInfo metaInfo = entry.getValue().getMetaInfo();
			DataType elementType = metaInfo.getObject("elementType", null);
			String key = metaInfo.getString("arrayIndexProperty", null);
			if (elementType == null || elementType.getProperty(key) == null) {
				throw new IOException(String.format("%s: no property '%s'", entry.getKey(), key));
			}
		}
		return schemas;
	}

	/**
	 * Without a schema, the first pass; with it, the second, which adds parents and properties and
	 * keeps the indexed arrays by the place of their line.
	 */
	private DataSchema read(URL url, DataFactory factory, DataSchema read, Map<String, Property<?>> indexedArrays)
			throws IOException {
		String[] lines = IOUtils.toString(url, StandardCharsets.UTF_8).split("\\r?\\n");
		DataSchema schema = null;
		DataType type = null;
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			String where = url + " line " + (i + 1);
			Matcher m;
			if (StringUtils.isBlank(line) || line.startsWith("#")) {
				continue;
			} else if (schema == null && (m = SCHEMA.matcher(line)).matches()) {
				schema = read != null ? read : factory.addSchema(m.group(1));
			} else if (schema != null && (m = TYPE.matcher(line)).matches()) {
				type = read != null ? schema.getType(m.group(2)) : schema.addType(m.group(2), m.group(1) != null);
				if (read != null && m.group(3) != null) {
					type.setParentType(resolve(factory, schema, m.group(3), where));
				}
			} else if (type != null && (m = PROPERTY.matcher(line)).matches()) {
				if (read != null) {
					Property<?> property = property(factory, schema, m, where);
					type.addProperty(property);
					if (property.isIndexedArray()) {
						indexedArrays.put(where, property);
					}
				}
			} else {
				throw new IOException(String.format("%s: cannot read '%s'", where, line));
			}
		}
		if (schema == null) {
			throw new IOException(url + ": no schema line");
		}
		return schema;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Property<?> property(DataFactory factory, DataSchema schema, Matcher m, String where) throws IOException {
		String name = m.group(1);
		if (m.group(2) != null) {
			return new Property<String>(name, String.class, true, false, false, new EnumConstraint(getEnumClass(m.group(2), where)));
		}
		String kind = m.group(3);
		String key = m.group(4);
		boolean array = key != null;
		boolean nullable = m.group(5) != null;
		Class<?> simpleType = SIMPLE_TYPES.get(kind);
		if (simpleType != null && StringUtils.isEmpty(key)) {
			Property<?> property = new Property(name, array ? Array.class : simpleType, true, array, nullable, null);
			if (array) {
				property.getMetaInfo().put("elementType", simpleType);
			}
			return property;
		}
		Property<?> property = new Property(name, array ? Array.class : DataObject.class, false, array, nullable, null);
		DataType type = "object".equals(kind) ? null : resolve(factory, schema, kind, where);
		property.getMetaInfo().put(array ? "elementType" : "doType", type);
		if (StringUtils.isNotEmpty(key)) {
			property.getMetaInfo().put("arrayIndexProperty", key);
		}
		return property;
	}

	/**
	 * A type of this schema, or of another as "Schema::Type".
	 */
	private DataType resolve(DataFactory factory, DataSchema schema, String name, String where) throws IOException {
		DataType type = name.contains("::") ? factory.getType(name) : schema.getType(name);
		if (type == null) {
			throw new IOException(String.format("%s: no type '%s'", where, name));
		}
		return type;
	}

	@SuppressWarnings("unchecked")
	private Class<Enum<?>> getEnumClass(String name, String where) throws IOException {
		try {
			Class<?> type = Class.forName(name);
			if (type.isEnum()) {
				return (Class<Enum<?>>) type;
			}
		} catch (ClassNotFoundException e) {
			// named below
		}
		throw new IOException(String.format("%s: no enum '%s'", where, name));
	}
}
