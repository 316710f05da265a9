// Stand-in (stubs/) for the data-schema library that Tool uses; not the library itself.
package net.sf.elbeto.support;

import net.sf.elbeto.DataFactory;

/**
 * Creates data factories.
 */
public final class DataFactories {

	private DataFactories() {
	}

	/**
	 * A new empty DataFactory.
	 */
	public static DataFactory typedFactory() {
		return new DataFactory();
	}
}
