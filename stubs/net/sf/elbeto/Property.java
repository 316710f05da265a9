// Stand-in (stubs/) for the data-schema library that Tool uses; not the library itself.
package net.sf.elbeto;

import com.google.common.base.Predicate;

/**
 * A property of a data type. Simple ones hold java.lang values or arrays of them; the others hold
 * data objects or arrays of them. It is an indexed array when its meta-info has
 * "arrayIndexProperty".
 */
public class Property<T> {

	private final String name;
	private final Class<T> type;
	private final boolean simple;
	private final boolean array;
	private final boolean nullable;
	private final Predicate<? super T> constraint;
	private final MetaInfo metaInfo = new MetaInfo();

	public Property(String name, Class<T> type, boolean simple, boolean array, boolean nullable,
			Predicate<? super T> constraint) {
		this.name = name;
		this.type = type;
		this.simple = simple;
		this.array = array;
		this.nullable = nullable;
		this.constraint = constraint;
	}

	public String getName() {
		return name;
	}

	public Class<T> getType() {
		return type;
	}

	public boolean isSimple() {
		return simple;
	}

	public boolean isArray() {
		return array;
	}

	public boolean isIndexedArray() {
		return metaInfo.containsKey("arrayIndexProperty");
	}

	public boolean isNullable() {
		return nullable;
	}

	public Predicate<? super T> getConstraint() {
		return constraint;
	}

	public MetaInfo getMetaInfo() {
		return metaInfo;
	}
}
