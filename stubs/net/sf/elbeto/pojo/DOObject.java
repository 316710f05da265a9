// Stand-in (stubs/) for the POJO runtime that Tool and its generated classes use; not the runtime itself.
package net.sf.elbeto.pojo;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.Iterables;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.elbeto.DataObject;
import net.sf.elbeto.array.Array;
import net.sf.elbeto.array.IndexedArray;
import net.sf.elbeto.support.DOFunctions;
import net.sf.elbeto.support.DataFactories;

/**
 * The base of a generated type class: a DataObject seen through its DOSchema.
 */
public class DOObject {

	private static DOFactory sharedFactory;

	protected final DataObject o;
	private final DOSchema schema;

	public DOObject(DOSchema schema, DataObject o) {
		this.schema = schema;
		this.o = o;
	}

	/**
	 * A new object of that type, from the schema of that class in one DOFactory shared by all,
	 * which discovers the schemas published on the class path.
	 */
	public DOObject(Class<? extends DOSchema> schemaClass, String qualifiedTypeName) {
		this.schema = getSharedFactory().getSchema(schemaClass);
		this.o = schema.newInstance(qualifiedTypeName);
	}

	private static synchronized DOFactory getSharedFactory() {
		if (sharedFactory == null) {
			try {
				sharedFactory = new DOFactory(DataFactories.typedFactory(), true, new DOFactoryLogger() {
					@Override
					public void log(String pattern, Object... parameters) {
					}
				});
			} catch (IOException e) {
				throw new IllegalStateException("Cannot discover the schemas", e);
			}
		}
		return sharedFactory;
	}

	public DOSchema getSchema() {
		return schema;
	}

	public <S extends DOSchema> S getSchema(Class<S> schemaClass) {
		return schema.getSchema(schemaClass);
	}

	public DataObject getDataObject() {
		return o;
	}

	public static Function<DOObject, DataObject> getDataObjectFn() {
		return new Function<DOObject, DataObject>() {
			@Override
			public DataObject apply(DOObject object) {
				return object.getDataObject();
			}
		};
	}

	protected <T extends DOObject> Array<T> getPojoArray(Array<T> cache, Array<DataObject> array) {
		return getPojoArray(cache, Collections.<T> emptyList(), array);
	}

	/**
	 * The POJOs of the array's DataObjects, taken from the cache or the values where they hold
	 * them, else created; the cache itself while it holds just those.
	 */
	protected <T extends DOObject> Array<T> getPojoArray(Array<T> cache, Iterable<? extends T> values,
			Array<DataObject> array) {
		if (array == null) {
			return null;
		}
		List<T> pojos = getPojos(cache, values, array);
		return cache != null && Iterables.elementsEqual(cache, pojos) ? cache : new Array<T>(pojos);
	}

	protected <T extends DOObject, K> IndexedArray<T, K> getPojoIndexedArray(IndexedArray<T, K> cache,
			IndexedArray<DataObject, K> array, String indexProperty) {
		return getPojoIndexedArray(cache, Collections.<T> emptyList(), array, indexProperty);
	}

	/**
	 * As getPojoArray, keyed by the index property of each POJO's DataObject.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected <T extends DOObject, K> IndexedArray<T, K> getPojoIndexedArray(IndexedArray<T, K> cache,
			Iterable<? extends T> values, IndexedArray<DataObject, K> array, String indexProperty) {
		if (array == null) {
			return null;
		}
		List<T> pojos = getPojos(cache, values, array);
		return cache != null && Iterables.elementsEqual(cache, pojos) ? cache
				: new IndexedArray<T, K>(pojos, (Function) Functions.compose(DOFunctions.get(indexProperty), getDataObjectFn()));
	}

	private <T extends DOObject> List<T> getPojos(Iterable<? extends T> cache, Iterable<? extends T> values,
			Array<DataObject> array) {
		Map<DataObject, T> known = new HashMap<DataObject, T>();
		for (T pojo : Iterables.concat(cache != null ? cache : Collections.<T> emptyList(), values)) {
			known.put(pojo.getDataObject(), pojo);
		}
		List<T> pojos = new ArrayList<T>();
		for (DataObject object : array) {
			T pojo = known.get(object);
			pojos.add(pojo != null ? pojo : schema.<T> create(object));
		}
		return pojos;
	}
}
