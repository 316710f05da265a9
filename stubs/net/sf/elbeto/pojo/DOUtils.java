// Stand-in (stubs/) for the POJO runtime that Tool and its generated classes use; not the runtime itself.
package net.sf.elbeto.pojo;

import net.sf.elbeto.DataObject;

/**
 * Helpers for DOObjects.
 */
public final class DOUtils {

	private DOUtils() {
	}

	/**
	 * The DataObjects of those DOObjects.
	 */
	public static DataObject[] transform(DOObject... values) {
		DataObject[] objects = new DataObject[values.length];
		for (int i = 0; i < values.length; i++) {
			objects[i] = values[i].getDataObject();
		}
		return objects;
	}
}
