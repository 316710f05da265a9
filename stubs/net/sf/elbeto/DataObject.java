// Stand-in (stubs/) for the POJO runtime that Tool and its generated classes use; not the runtime itself.
package net.sf.elbeto;

import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.sf.elbeto.array.Array;
import net.sf.elbeto.array.IndexedArray;
import net.sf.elbeto.support.DOFunctions;

/**
 * An object of a DataType: its values by property name.
 */
public class DataObject {

	private final DataType type;
	private final Map<String, Object> values = new HashMap<String, Object>();

	public DataObject(DataType type) {
		this.type = type;
	}

	public DataType getType() {
		return type;
	}

	public Object get(String name) {
		return values.get(name);
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public String getString(String name) {
		return (String) values.get(name);
	}

	public void setString(String name, String value) {
		values.put(name, value);
	}

	public Integer getInteger(String name) {
		return (Integer) values.get(name);
	}

	public void setInteger(String name, Integer value) {
		values.put(name, value);
	}

	public Long getLong(String name) {
		return (Long) values.get(name);
	}

	public void setLong(String name, Long value) {
		values.put(name, value);
	}

	public Double getDouble(String name) {
		return (Double) values.get(name);
	}

	public void setDouble(String name, Double value) {
		values.put(name, value);
	}

	public Boolean getBoolean(String name) {
		return (Boolean) values.get(name);
	}

	public void setBoolean(String name, Boolean value) {
		values.put(name, value);
	}

	/**
	 * An enum is held as the String of its constant name.
	 */
	public <E extends Enum<E>> E getEnum(String name, Class<E> enumClass) {
		String value = getString(name);
		return value != null ? Enum.valueOf(enumClass, value) : null;
	}

	public void setEnum(String name, Enum<?> value) {
		setString(name, value != null ? value.name() : null);
	}

	public DataObject getDataObject(String name) {
		return (DataObject) values.get(name);
	}

	public void setDataObject(String name, DataObject value) {
		values.put(name, value);
	}

	@SuppressWarnings("unchecked")
	public <T> Array<T> getArray(String name) {
		return (Array<T>) values.get(name);
	}

	public Array<DataObject> getDOArray(String name) {
		return getArray(name);
	}

	@SuppressWarnings("unchecked")
	public <K> IndexedArray<DataObject, K> getIndexedArray(String name) {
		return (IndexedArray<DataObject, K>) values.get(name);
	}

	/**
	 * Holds a copy of the values, as an IndexedArray when the property is an indexed array.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setArray(String name, Iterable<?> values) {
		Property<?> property = type.getProperty(name);
		String indexProperty = property.getMetaInfo().getString("arrayIndexProperty", null);
		this.values.put(name, values == null ? null
				: indexProperty != null ? new IndexedArray(values, DOFunctions.get(indexProperty)) : new Array(values));
	}

	public void setIndexedArray(String name, Iterable<?> values) {
		setArray(name, values);
	}

	public <T> void add(String name, T... values) {
		Array<Object> array = getArray(name);
		setArray(name, array != null ? Iterables.concat(array, Arrays.asList(values)) : Arrays.asList(values));
	}
}
