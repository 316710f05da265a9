// Stand-in (stubs/) for the POJO runtime that Tool and its generated classes use; not the runtime itself.
package net.sf.elbeto.support;

import com.google.common.base.Function;

import net.sf.elbeto.DataObject;

/**
 * Functions on DataObjects.
 */
public final class DOFunctions {

	private DOFunctions() {
	}

	/**
	 * Reads that property of a DataObject.
	 */
	public static Function<DataObject, Object> get(final String propertyName) {
		return new Function<DataObject, Object>() {
			@Override
			public Object apply(DataObject object) {
				return object.get(propertyName);
			}
		};
	}
}
