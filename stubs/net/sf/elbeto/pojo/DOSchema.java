// Stand-in (stubs/) for the POJO runtime that Tool and its generated classes use; not the runtime itself.
package net.sf.elbeto.pojo;

import net.sf.elbeto.DataSchema;

/**
 * The base of a generated schema class: the data schema of that name in its DOFactory.
 */
public class DOSchema {

	private final DOFactory factory;
	private final DataSchema dataSchema;

	public DOSchema(DOFactory factory, String schemaName) {
		this.factory = factory;
		this.dataSchema = factory.getDataFactory().getSchema(schemaName);
		factory.schemas.add(this);
	}

	public DataSchema getDataSchema() {
		return dataSchema;
	}
}
