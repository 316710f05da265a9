// Stand-in (stubs/) for the POJO runtime that Tool and its generated classes use; not the runtime itself.
package net.sf.elbeto.array;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sf.elbeto.pojo.DOObject;

/**
 * An immutable list of values: each change gives a new Array. A DOObject is looked for as itself,
 * then by its DataObject.
 */
public class Array<T> implements Iterable<T> {

	protected final List<T> values;

	public Array(Iterable<? extends T> values) {
		this.values = Lists.newArrayList(values);
	}

	@Override
	public Iterator<T> iterator() {
		return Collections.unmodifiableList(values).iterator();
	}

	public int indexOf(T value) {
		int index = values.indexOf(value);
		return index >= 0 || !(value instanceof DOObject) ? index : values.indexOf(((DOObject) value).getDataObject());
	}

	/**
	 * Without the values at those indexes, or this Array when none is one of its indexes.
	 */
	public Array<T> delete(int... indexes) {
		List<T> result = Lists.newArrayList();
		for (int i = 0; i < values.size(); i++) {
			if (!Ints.contains(indexes, i)) {
				result.add(values.get(i));
			}
		}
		return result.size() != values.size() ? copy(result) : this;
	}

	/**
	 * Without that value, or this Array when it does not hold it.
	 */
	public Array<T> remove(T value) {
		int index = indexOf(value);
		return index >= 0 ? delete(index) : this;
	}

	public <R> Array<R> transform(Function<? super T, R> function) {
		return new Array<R>(Iterables.transform(values, function));
	}

	/**
	 * A new Array of the same kind holding those values.
	 */
	protected Array<T> copy(List<T> values) {
		return new Array<T>(values);
	}
}
