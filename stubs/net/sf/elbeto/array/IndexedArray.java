// Stand-in (stubs/) for the POJO runtime that Tool and its generated classes use; not the runtime itself.
package net.sf.elbeto.array;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.collect.Iterables;

import java.util.List;

/**
 * An Array whose values are found by a key that a function takes from each.
 */
public class IndexedArray<T, K> extends Array<T> {

	private final Function<? super T, K> index;

	public IndexedArray(Iterable<? extends T> values, Function<? super T, K> index) {
		super(values);
		this.index = index;
	}

	/**
	 * The first value with that key, or null.
	 */
	public T getByIndex(K key) {
		for (T value : values) {
			if (Objects.equal(index.apply(value), key)) {
				return value;
			}
		}
		return null;
	}

	public <R, L> IndexedArray<R, L> transform(Function<? super T, R> function, Function<? super R, L> index) {
		return new IndexedArray<R, L>(Iterables.transform(values, function), index);
	}

	@Override
	protected Array<T> copy(List<T> values) {
		return new IndexedArray<T, K>(values, index);
	}
}
