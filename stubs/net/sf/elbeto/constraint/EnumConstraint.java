// Stand-in (stubs/) for the data-schema library that Tool uses; not the library itself.
package net.sf.elbeto.constraint;

import com.google.common.base.Predicate;

/**
 * Holds a String property to the constant names of an enum, or null.
 */
public class EnumConstraint implements Predicate<String> {

	private final Class<Enum<?>> enumClass;

	public EnumConstraint(Class<Enum<?>> enumClass) {
		this.enumClass = enumClass;
	}

	public Class<Enum<?>> getEnumClass() {
		return enumClass;
	}

	@Override
	public boolean apply(String value) {
		for (Enum<?> constant : enumClass.getEnumConstants()) {
			if (constant.name().equals(value)) {
				return true;
			}
		}
		return value == null;
	}
}
