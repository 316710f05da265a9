// Stand-in (stubs/) for the POJO runtime that Tool and its generated classes use; not the runtime itself.
package net.sf.elbeto.pojo;

import com.google.common.collect.Iterables;
import com.google.common.io.Resources;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.elbeto.DataFactory;
import net.sf.elbeto.factory.UniversalDataFactoryReader;

import org.apache.commons.lang.StringUtils;

/**
 * Holds the DO schemas made on a DataFactory, and those that earlier runs of the tool published on
 * the class path.
 */
public class DOFactory {

	private final DataFactory dataFactory;
	final List<DOSchema> schemas = new ArrayList<DOSchema>();

	/**
	 * With discover, reads every META-INF/sido/sido.pojo that the thread's context class loader
	 * finds (lines "Name = qualified.SchemaClass"), reads each META-INF/sido/Name.sidol into the
	 * DataFactory, then creates each listed schema class on this factory.
	 */
	public DOFactory(DataFactory dataFactory, boolean discover, DOFactoryLogger logger) throws IOException {
		this.dataFactory = dataFactory;
		if (!discover) {
			return;
		}
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		Map<String, String> schemaClasses = new LinkedHashMap<String, String>();
		for (URL service : Collections.list(loader.getResources("META-INF/sido/sido.pojo"))) {
			logger.log("Reading %s", service);
			for (String line : Resources.readLines(service, StandardCharsets.UTF_8)) {
				if (StringUtils.isNotBlank(line)) {
					schemaClasses.put(StringUtils.substringBefore(line, "=").trim(), StringUtils.substringAfter(line, "=").trim());
				}
			}
		}
		List<URL> sidols = new ArrayList<URL>();
		for (String name : schemaClasses.keySet()) {
			URL sidol = loader.getResource("META-INF/sido/" + name + ".sidol");
			logger.log("Loading schema %s from %s", name, sidol);
			sidols.add(sidol);
		}
		new UniversalDataFactoryReader().read(sidols, this.dataFactory);
		for (String schemaClass : schemaClasses.values()) {
			logger.log("Creating %s", schemaClass);
			try {
				Class.forName(schemaClass, true, loader).getConstructor(DOFactory.class).newInstance(this);
			} catch (ReflectiveOperationException e) {
				throw new IOException("Cannot create " + schemaClass, e);
			}
		}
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
