// Stand-in (stubs/) for the POJO runtime that Tool and its generated classes use; not the runtime itself.
package net.sf.elbeto.pojo;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import net.sf.elbeto.DataObject;
import net.sf.elbeto.DataSchema;
import net.sf.elbeto.DataType;
import net.sf.elbeto.Property;

/**
 * The base of a generated schema class: the data schema of that name in its DOFactory, and the
 * class registered for each of its types.
 */
public class DOSchema {

	private final DOFactory factory;
	private final DataSchema dataSchema;
	private final Map<String, Class<? extends DOObject>> classes = new HashMap<String, Class<? extends DOObject>>();

	public DOSchema(DOFactory factory, String schemaName) {
		this.factory = factory;
		this.dataSchema = factory.getDataFactory().getSchema(schemaName);
		factory.schemas.add(this);
	}

	public DataSchema getDataSchema() {
		return dataSchema;
	}

	public <S extends DOSchema> S getSchema(Class<S> schemaClass) {
		return factory.getSchema(schemaClass);
	}

	public void registerClass(String qualifiedTypeName, Class<? extends DOObject> type) {
		classes.put(qualifiedTypeName, type);
	}

	/**
	 * A new DataObject of the type named "Schema::Type".
	 */
	public DataObject newInstance(String qualifiedTypeName) {
		return new DataObject(factory.getDataFactory().getType(qualifiedTypeName));
	}

	/**
	 * A new DataObject of that type holding the simple, single-valued properties of a JSON object.
	 */
	public DataObject read(String qualifiedTypeName, String json) {
		DataObject object = newInstance(qualifiedTypeName);
		for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
			Property<?> property = object.getType().getProperty(entry.getKey());
			if (property != null && property.isSimple() && !property.isArray()) {
				object.set(entry.getKey(), new Gson().fromJson(entry.getValue(), property.getType()));
			}
		}
		return object;
	}

	/**
	 * The class registered in the DOFactory for the object's type, wrapping it; a plain DOObject
	 * when none is; null for null.
	 */
	@SuppressWarnings("unchecked")
	public <T extends DOObject> T create(DataObject object) {
		if (object == null) {
			return null;
		}
		DataType type = object.getType();
		String typeName = type.getSchema().getName() + "::" + type.getName();
		for (DOSchema schema : factory.getSchemas()) {
			Class<? extends DOObject> pojoClass = schema.classes.get(typeName);
			if (pojoClass != null) {
				try {
					return (T) pojoClass.getConstructor(schema.getClass(), DataObject.class).newInstance(schema, object);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("Cannot create " + pojoClass.getName(), e);
				}
			}
		}
		return (T) new DOObject(this, object);
	}
}
