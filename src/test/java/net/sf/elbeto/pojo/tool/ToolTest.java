/*
 * Runs Tool end to end: each test generates into temporary folders, reads the written files and
 * compiles them with the system javac. The generate helper stores every formatted log line in
 * logs, which the second test inspects. Where schemas published on disk must be found, the test
 * swaps the thread's context class loader and restores it in finally.
 */
package net.sf.elbeto.pojo.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import javax.tools.ToolProvider;

import net.sf.elbeto.array.Array;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs Tool.generate on the example schemas, as the example does.
 */
public class ToolTest {

	/**
	 * JUnit gives each test fresh folders and deletes them afterwards, so folder names can repeat
	 * across tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JUnit 4 creates a new instance per test, so logs starts empty in each.
	 */
	private final List<String> logs = new ArrayList<String>();

	@Test
	public void generatesClassesAndServiceFiles() throws IOException {
		File sources = folder.newFolder("sources");
		File services = folder.newFolder("services");
		// The path is relative to the working directory, so the tests must run from the folder
		// holding example/.
		File shop = new File("example/shop.sidol");
		generate(sources, services, shop);

		// The service file maps the schema name to its generated class in package demo.
		assertContains(read(services, "META-INF/sido/sido.pojo"), "Shop = demo.ShopSchema\n");
		// The schema source is copied unchanged into the services folder, so a later run can read
		// it from the class path.
		assertEquals(FileUtils.readFileToString(shop, StandardCharsets.UTF_8), read(services, "META-INF/sido/Shop.sidol"));
		assertContains(read(sources, "demo/ShopItem.java"), "public class ShopItem extends ShopNamed {",
				"public int getCount() {", "public void setCount(int value) {", "public Long getPrice() {",
				"public TimeUnit getUnit() {", "return o.getEnum(\"unit\", TimeUnit.class);", "public void setUnit(TimeUnit value) {");
		assertContains(read(sources, "demo/ShopNamed.java"), "public abstract class ShopNamed extends DOObject {",
				"public ShopNamed(Class<? extends DOSchema> schemaClass, String typeName) {");
		String schema = read(sources, "demo/ShopSchema.java");
		assertContains(schema, "public ShopItem createItem() {", "registerClass(\"Shop::Item\", ShopItem.class);");
		// No "Named" anywhere means the abstract ShopNamed gets neither a create method nor a
		// registration in the schema class.
		assertFalse(schema.contains("Named"));
		compile(sources, folder.newFolder("classes"), System.getProperty("java.class.path"));
	}

	@Test
	public void generatesAgainstSchemasPublishedOnTheClassPath() throws IOException {
		File classes = folder.newFolder("classes");
		File shop = folder.newFolder("shop");
		// One folder serves as the services directory and then as javac output. It ends up holding
		// both the published schema files and the compiled Shop classes.
		generate(shop, classes, new File("example/shop.sidol"));
		compile(shop, classes, System.getProperty("java.class.path"));
		// Cleared so that the index checks below see only the second run's lines.
		logs.clear();

		File sources = folder.newFolder("fleet");
		File services = folder.newFolder("services");
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		// Puts the published Shop files and classes on the context class loader. The previous
		// loader is the parent, so libraries still resolve.
		thread.setContextClassLoader(new URLClassLoader(new URL[] { classes.toURI().toURL() }, loader));
		try {
			generate(sources, services, new File("example/fleet.sidol"));
		} finally {
			// Restored in finally so a failing run does not leave the loader set for later tests.
			thread.setContextClassLoader(loader);
		}
		// indexOf gives -1 when a line is missing. Each item must directly follow its heading; if
		// both are missing, 0 differs from -1 and the test fails.
		assertEquals(logs.indexOf("Imported schemas are:") + 1, logs.indexOf(" * Shop"));
		assertEquals(logs.indexOf("Imported DO schemas are:") + 1, logs.indexOf(" * Shop -> demo.ShopSchema"));
		// FleetTruck builds on a Shop type, so its constructor passes the Shop schema looked up
		// through schema.
		assertContains(read(sources, "demo/FleetTruck.java"), "super(schema.getSchema(ShopSchema.class),o);");
		assertContains(read(services, "META-INF/sido/sido.pojo"), "Fleet = demo.FleetSchema\n");
		// The earlier classes folder joins the class path so javac resolves the Shop classes.
		compile(sources, services, System.getProperty("java.class.path") + File.pathSeparator + classes);
	}

	@Test
	public void generatedClassesExtendConcreteTypesAndClearTypedArrays() throws Exception {
		File classes = folder.newFolder("classes");
		File sources = folder.newFolder("kit");
		File kit = folder.newFile("kit.sidol");
		// Box has an array property parts of Box, and the concrete Crate extends Box.
		FileUtils.writeStringToFile(kit, "schema Kit\ntype Box\n\tparts Box[]\ntype Crate extends Box\n", StandardCharsets.UTF_8);
		generate(sources, classes, kit);
		compile(sources, classes, System.getProperty("java.class.path"));

		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		URLClassLoader kitLoader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, loader);
		thread.setContextClassLoader(kitLoader);
		try {
			Class<?> crateClass = kitLoader.loadClass("demo.KitCrate");
			// newInstance needs a public no-argument constructor, so this also checks that one is
			// generated.
			Object crate = crateClass.newInstance();
			for (Class<?> type : Arrays.<Class<?>> asList(Array.class, Collection.class)) {
				// The (Object) cast passes one null argument instead of a null varargs array. Both
				// the Array and the Collection overload must accept null and leave getParts null.
				crateClass.getMethod("setParts", type).invoke(crate, (Object) null);
				assertNull(crateClass.getMethod("getParts").invoke(crate));
			}
		} finally {
			thread.setContextClassLoader(loader);
		}
	}

	private void generate(File sources, File services, File... sourceFiles) throws IOException {
		Tool tool = new Tool();
		tool.setOutputDirectory(sources);
		tool.setServicesDirectory(services);
		tool.setOutputPackage("demo");
		tool.setSourceFiles(new LinkedHashSet<File>(Arrays.asList(sourceFiles)));
		tool.generate(new ToolListener() {
			@Override
			public void log(String message, Object... arguments) {
				logs.add(String.format(message, arguments));
			}
		});
	}

	/**
	 * Compiles the generated sources with javac, as a user of the tool does.
	 */
	private static void compile(File sources, File classes, String classPath) {
		List<String> arguments = new ArrayList<String>(Arrays.asList("-d", classes.getPath(), "-cp", classPath));
		// Lists .java files recursively, including package subfolders.
		for (File file : FileUtils.listFiles(sources, new String[] { "java" }, true)) {
			arguments.add(file.getPath());
		}
		// Null streams make javac use the standard streams, and 0 means success;
		// getSystemJavaCompiler returns null where no compiler is installed.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, arguments.toArray(new String[0])));
	}

	private static String read(File directory, String path) throws IOException {
		return FileUtils.readFileToString(new File(directory, path), StandardCharsets.UTF_8);
	}

	private static void assertContains(String text, String... parts) {
		for (String part : parts) {
			// The missing text is the failure message, so a failed check names what was not found.
			assertTrue(part, text.contains(part));
		}
	}
}
