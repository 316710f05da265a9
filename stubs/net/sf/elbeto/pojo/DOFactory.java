// Stand-in (stubs/) for the POJO runtime that Tool and its generated classes use; not the runtime itself.
package net.sf.elbeto.pojo;

import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sf.elbeto.DataFactory;

/**
 * Holds the DO schemas made on a DataFactory.
 */
public class DOFactory {

	private final DataFactory dataFactory;
	final List<DOSchema> schemas = new ArrayList<DOSchema>();

	public DOFactory(DataFactory dataFactory, boolean discover, DOFactoryLogger logger) {
		this.dataFactory = dataFactory;
	}

	public DataFactory getDataFactory() {
		return dataFactory;
	}

	public Collection<DOSchema> getSchemas() {
		return schemas;
	}

	/**
	 * The schema of that class, or null.
	 */
	public <S extends DOSchema> S getSchema(Class<S> schemaClass) {
		return Iterables.getFirst(Iterables.filter(schemas, schemaClass), null);
	}
}
