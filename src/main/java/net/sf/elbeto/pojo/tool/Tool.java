/*
 * Generates Java source for wrapper classes over schema-described data objects, then writes a
 * lookup file and copies of the source schema files under the configured directories. The public
 * generate reads every source file into one DataFactory and builds one JClass per schema and one
 * per data type through generateSchema, generateType, generateProperty and its helpers. All of
 * these share a single set of classes, and each class is then written into outputPackage under
 * outputDirectory. A schema class is named after its schema plus "Schema", and a type class is its
 * schema name plus its type name; getClass follows the same rule so generated classes can refer to
 * each other. Configuration comes from the four setter-backed fields, which generate reads without
 * checking them.
 */
package net.sf.elbeto.pojo.tool;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.sf.elbeto.DataFactory;
import net.sf.elbeto.DataObject;
import net.sf.elbeto.DataSchema;
import net.sf.elbeto.DataType;
import net.sf.elbeto.Property;
import net.sf.elbeto.array.Array;
import net.sf.elbeto.array.IndexedArray;
import net.sf.elbeto.constraint.EnumConstraint;
import net.sf.elbeto.factory.UniversalDataFactoryReader;
import net.sf.elbeto.pojo.DOFactory;
import net.sf.elbeto.pojo.DOFactoryLogger;
import net.sf.elbeto.pojo.DOObject;
import net.sf.elbeto.pojo.DOSchema;
import net.sf.elbeto.pojo.DOUtils;
import net.sf.elbeto.pojo.tool.model.JClass;
import net.sf.elbeto.pojo.tool.model.JConstructor;
import net.sf.elbeto.support.DOFunctions;
import net.sf.elbeto.support.DataFactories;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Tool to generate POJO to handle the DataObjects from Sido Schemas.
 */
public class Tool {

	/**
	 * Schema files to read. Each one is turned into a URL, and each is also copied next to the
	 * service file.
	 */
	private Set<File> sourceFiles;
	/**
	 * Root of the generated sources; the package path from outputPackage is appended beneath it.
	 */
	private File outputDirectory;
	/**
	 * Root under which META-INF/sido/ receives sido.pojo and one .sidol copy per source file.
	 */
	private File servicesDirectory;
	/**
	 * Dotted package shared by every generated class. writeClass also turns it into a directory
	 * path, e.g. "a.b" becomes a/b.
	 */
	private String outputPackage;

	public Set<File> getSourceFiles() {
		return sourceFiles;
	}

	public void setSourceFiles(Set<File> sourceFiles) {
		this.sourceFiles = sourceFiles;
	}

	public File getOutputDirectory() {
		return outputDirectory;
	}

	public void setOutputDirectory(File outputDirectory) {
		this.outputDirectory = outputDirectory;
	}

	public String getOutputPackage() {
		return outputPackage;
	}

	public void setOutputPackage(String outputPackage) {
		this.outputPackage = outputPackage;
	}

	public File getServicesDirectory() {
		return servicesDirectory;
	}
	
	public void setServicesDirectory(File servicesDirectory) {
		this.servicesDirectory = servicesDirectory;
	}

	/**
	 * Runs in a fixed order: build the factories and log what they hold, read the source files,
	 * generate and write all classes, write the service file, then copy the sources. A failure
	 * while writing stops everything after it.
	 */
	public void generate(final ToolListener listener) throws IOException {
		listener.log("Current class loader is: %s", Thread.currentThread().getContextClassLoader());
		listener.log("Creating the DataFactory...");
		final DataFactory dataFactory = DataFactories.typedFactory();
		// Guava's transform returns a lazy view, so the conversion runs again on every iteration,
		// once inside reader.read and once in the copy loop. A file whose URL cannot be formed
		// surfaces as IllegalStateException at that point.
		final Collection<URL> urls = Collections2.transform(sourceFiles, new Function<File, URL>() {
			@Override
			public URL apply(File file) {
				try {
					return file.toURI().toURL();
				} catch (MalformedURLException e) {
					throw new IllegalStateException("Cannot get file URL for " + file, e);
				}
			}
		});
		// Adapter that routes the DOFactory's log lines to the same listener as the tool's own
		// messages.
		DOFactoryLogger factoryLogger = new DOFactoryLogger() {
			@Override
			public void log(String pattern, Object... parameters) {
				listener.log(pattern, parameters);
			}
		};
		listener.log("Discovering other schemas...");
		// Built on the same dataFactory that the source files are read into later. Here its schema
		// lists are only logged.
		DOFactory doFactory = new DOFactory(dataFactory, true, factoryLogger);
		listener.log("Imported schemas are:");
		final Collection<DataSchema> schemas = doFactory.getDataFactory().getSchemas();
		for( DataSchema schema: schemas ) {
			listener.log(" * %s", schema.getName());
		}
		listener.log("Imported DO schemas are:");
		final Collection<DOSchema> doSchemas = doFactory.getSchemas();
		for( DOSchema doSchema: doSchemas ) {
			listener.log(" * %s -> %s", doSchema.getDataSchema().getName(), doSchema.getClass().getName());
		}
		// Load additional schemas
		
		UniversalDataFactoryReader reader = new UniversalDataFactoryReader();
		// The reader adds the parsed schemas to dataFactory. Its returned collection is used only
		// to name the .sidol copies at the end.
		Collection<DataSchema> dataSchemas = reader.read(urls, dataFactory);
		final Set<JClass> jClasses = new HashSet<JClass>();
		// Classes are generated for every schema known to dataFactory, so schemas already present
		// before the read are included as well.
		final Collection<JClass> schemaClasses = generate(listener, jClasses, dataFactory);
		writeClasses(listener, jClasses);

		// One line per schema class, in the form info = qualified name. For outputPackage "gen"
		// and schema Shop this gives "Shop = gen.ShopSchema".
		File serviceFile = new File(servicesDirectory, "META-INF/sido/sido.pojo");
		serviceFile.getParentFile().mkdirs();
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(serviceFile), "UTF-8"));
		try {
			for (JClass schemaClass : schemaClasses) {
				writer.format("%s = %s%n", schemaClass.getInfo(), schemaClass.getQualifiedName());
			}
		} finally {
			writer.close();
		}

		// Pairs URLs and schemas by position, so the reader's result must follow the order of urls
		// and hold at least as many entries. Otherwise next() throws NoSuchElementException. The
		// source for schema Shop is copied to META-INF/sido/Shop.sidol.
		Iterator<DataSchema> dataSchemaIterator = dataSchemas.iterator();
		for (URL url : urls) {
			DataSchema dataSchema = dataSchemaIterator.next();
			File sidolFile = new File(servicesDirectory, String.format("META-INF/sido/%s.sidol", dataSchema.getName()));
			FileUtils.copyURLToFile(url, sidolFile);
		}
	}

	/**
	 * Iterates a HashSet, so the order in which files are written is not defined.
	 */
	private void writeClasses(ToolListener listener, Set<JClass> jClasses) throws IOException {
		for (JClass jClass : jClasses) {
			writeClass(listener, jClass);
		}
	}

	/**
	 * Writes to a path derived from outputPackage and the class name. For outputPackage "a.b" and
	 * class ShopItem this is outputDirectory/a/b/ShopItem.java. FileOutputStream truncates any
	 * existing file, so regeneration overwrites earlier output.
	 */
	private void writeClass(ToolListener listener, JClass jClass) throws IOException {
		String className = jClass.getName();
		String fileName = className + ".java";

		String packagePath = StringUtils.replace(outputPackage, ".", "/");
		File packageFile = new File(outputDirectory, packagePath);
		if (!packageFile.exists()) {
			packageFile.mkdirs();
		}
		File file = new File(packageFile, fileName);
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(
				new FileOutputStream(file), "UTF-8"));
		try {
			jClass.write(writer);
		} finally {
			writer.close();
		}
	}

	/**
	 * Returns only the schema classes, in the order dataFactory lists its schemas, for the service
	 * file. Type classes reach the caller only through jClasses.
	 */
	private Collection<JClass> generate(ToolListener listener, Set<JClass> jClasses, DataFactory dataFactory) {

		Collection<JClass> schemaClasses = new ArrayList<JClass>();
		final Collection<DataSchema> schemas = dataFactory.getSchemas();
		for( DataSchema schema: schemas ) {
			JClass schemaClass = generateSchema(listener, jClasses, schema);
			schemaClasses.add(schemaClass);
		}
		return schemaClasses;
	}

	/**
	 * For schema Shop with a concrete type Item, this builds ShopSchema extending DOSchema. Its
	 * constructor calls super(doFactory, "Shop") and registerClass("Shop::Item", ShopItem.class),
	 * and the class gains createItem() and createItem(String json).
	 */
	private JClass generateSchema(ToolListener listener, Set<JClass> jClasses, DataSchema schema) {
		String name = schema.getName();
		String className = name + "Schema";
		log(listener, "Generating schema %s", name);
		JClass j = new JClass(outputPackage, className);
		j.addImport(DataObject.class);
		j.addImport(DOFactory.class);
		j.addImport(DOSchema.class);
		j.setParent("DOSchema");
		j.addDoc("Schema for %s", name);
		j.setInfo( name );
		JConstructor jConstructor = j.addConstructor().addParam("DOFactory", "doFactory").addContent("super(doFactory, \"%s\");", name);
		for (DataType type : schema.getTypes()) {
			// Abstract types get no registration and no create methods, because those methods
			// would have to instantiate an abstract class with new.
			if( !type.isAbstractType() ) {
				String typeName = type.getName();
				jConstructor.addContent("registerClass(\"%1$s::%2$s\", %1$s%2$s.class);", name, typeName);
				j.addMethod("create"+typeName, name+typeName).addContent("return new %1$s%2$s(this, newInstance(\"%1$s::%2$s\"));",name,typeName);
				// JSON overload: reads the data object for the qualified type name, then wraps it
				// through the inherited create.
				j.addMethod("create"+typeName, name+typeName).
						addParam("String", "json").
						addContent("DataObject o = read(\"%s::%s\", json);", name, typeName).
						addContent("return create(o);");
			}
		}

		// The schema class is added first, then one class is generated for every type, abstract
		// ones included.
		jClasses.add(j);
		for (DataType type : schema.getTypes()) {
			generateType(listener, jClasses, type);
		}
		return j;
	}

	/**
	 * Builds the wrapper class for one type and adds it to jClasses. The class extends the parent
	 * type's generated class, or DOObject when there is no parent, and gains accessors for every
	 * property of the type.
	 */
	protected void generateType(ToolListener listener, Set<JClass> jClasses, DataType type) {
		String schema = type.getSchema().getName();
		String name = type.getName();
		String className = schema + name;
		log(listener, "Generating type %s", className);
		JClass j = new JClass(outputPackage, className);
		j.addImport("net.sf.elbeto.DataObject");
		DataType parentType = type.getParentType();
		// Expression passed to the parent constructor. It stays "schema" when the parent shares
		// the schema. For Shop::Item extending Base::Entity it becomes
		// schema.getSchema(BaseSchema.class), so the parent receives its own schema.
		String superSchema = "schema";
		String parentTypeName;
		if (parentType != null) {
			// No import is added for the parent class because every generated class lives in
			// outputPackage.
			parentTypeName = String.format("%s%s", parentType.getSchema().getName(), parentType.getName());
			DataSchema parentSchema = parentType.getSchema();
			if( !parentSchema.getName().equals(schema) ) {
				superSchema = String.format("schema.getSchema(%sSchema.class)", parentSchema.getName());
			}
		} else {
			parentTypeName = "DOObject";
			j.addImport("net.sf.elbeto.pojo.DOObject");
		}
		// Abstract data types become abstract Java classes. That is why the no-argument
		// constructor below is limited to concrete types.
		if( type.isAbstractType() ) {
			j.setAbstractClass(true);
		}
		j.setParent(parentTypeName);
		j.addDoc("POJO class for %s::%s", schema, name);
		// Wraps an existing DataObject, e.g. ShopItem(ShopSchema schema, DataObject o) {
		// super(schema,o); }.
		j.addConstructor().addParam(schema + "Schema", "schema").addParam("DataObject", "o").addContent("super(%s,o);", superSchema);

		// Every class gets a (Class, String) constructor that forwards a schema class and type
		// name, so a subclass can pass its own. Concrete classes also get a no-argument
		// constructor bound to their own schema and qualified name, e.g. super(ShopSchema.class,
		// "Shop::Item").
		j.addImport(DOSchema.class );
		j.addConstructor().addParam("Class<? extends DOSchema>", "schemaClass").addParam("String", "typeName").addContent("super(schemaClass, typeName);");
		if (!type.isAbstractType()) {
			j.addConstructor().addContent("super(%s.class, \"%s::%s\");", schema + "Schema", schema, name);
		}
		// Typed access to the owning schema, e.g. getShopSchema() returning
		// getSchema(ShopSchema.class).
		j.addMethod(String.format("get%sSchema", schema), schema + "Schema").addContent("return getSchema(%sSchema.class);", schema);
		// Static, so callers can get "Shop::Item" without an instance.
		j.addMethod("getQualifiedTypeName", "String").setStatic().addContent("return \"%s::%s\";", schema, name);
		Collection<Property<?>> properties = type.getProperties();
		for (Property<?> property : properties) {
			generateProperty(listener, j, property);
		}
		jClasses.add(j);
	}

	/**
	 * Chooses the accessor shape from two flags. Simple properties become either plain arrays or
	 * enum or scalar get/set pairs. Other properties become arrays or single objects, each either
	 * typed by a DataType from the meta info or left untyped as DOObject.
	 */
	protected <T> void generateProperty(ToolListener listener, JClass j, Property<T> property) {
		String propertyName = property.getName();

		if (property.isSimple()) {
			if (property.isArray()) {
				// For simple arrays the meta info holds the element's Java class under
				// "elementType". Its simple name is used in Array<...> signatures.
				Class<?> pType = property.getMetaInfo().getType("elementType");
				String pTypeName = pType.getSimpleName();
				String arrayTypeName = String.format("Array<%s>", pTypeName);
				j.addImport(pType);
				j.addImport(Array.class);
				// These methods keep no field; every call goes straight to o.
				j.addMethod(getGetMethodName(propertyName), arrayTypeName).addContent("return o.getArray(\"%s\");", propertyName);
				j.addMethod(getSetMethodName(propertyName)).addParam(arrayTypeName, "values").addContent("o.setArray(\"%s\", values);", propertyName);

				j.addImport(Collection.class);
				j.addMethod(getSetMethodName(propertyName)).addParam(String.format("Collection<%s>", pTypeName), "values").addContent("o.setArray(\"%s\", values);", propertyName);
				j.addMethod(getAddMethodName(propertyName)).addParam(String.format("%s...", pTypeName), "values").addContent("o.add(\"%s\", values);", propertyName);
				j.addMethod(getIndexOfMethodName(propertyName), "int").addParam(pTypeName, "value")
								.addContent("Array<%s> array = o.getArray(\"%s\");", pTypeName, propertyName)
						.addContent("return array != null ? array.indexOf(value) : -1;");
				// The generated delete and remove write the array back only when the Array call
				// returns a different instance than it was given. indexOf returns -1 when the
				// property has no array.
				j.addMethod(getDeleteMethodName(propertyName)).addParam("int...", "indexes")
								.addContent("Array<%s> array = o.getArray(\"%s\");", pTypeName, propertyName)
								.addContent("if (array != null) {")
								.addContent("\tArray<%s> result = array.delete(indexes);", pTypeName)
								.addContent("\tif (result != array) {")
								.addContent("\t\to.setArray(\"%s\", result);", propertyName)
								.addContent("\t}")
								.addContent("}");
				j.addMethod(getRemoveMethodName(propertyName)).addParam(pTypeName, "value")
								.addContent("Array<%s> array = o.getArray(\"%s\");", pTypeName, propertyName)
								.addContent("if (array != null) {")
								.addContent("\tArray<%s> result = array.remove(value);", pTypeName)
								.addContent("\tif (result != array) {")
								.addContent("\t\to.setArray(\"%s\", result);", propertyName)
								.addContent("\t}")
								.addContent("}");
			} else {
				Class<? super T> pType = property.getType();
				// The enum check comes first, so a String property with an EnumConstraint gets
				// getEnum/setEnum typed by the enum class rather than String accessors.
				Class<Enum<?>> enumType = getEnumType(property);
				if (enumType != null) {
					j.addImport(enumType);
					String pTypeName = enumType.getSimpleName();
					j.addMethod(getGetMethodName(propertyName), pTypeName).addContent("return o.getEnum(\"%s\", %s.class);",
							propertyName, pTypeName);
					j.addMethod(getSetMethodName(propertyName)).addParam(pTypeName, "value").addContent(
							"o.setEnum(\"%s\", value);", propertyName);
				} else {
					String pTypeName;
					String accessor = pType.getSimpleName();
					// A non-nullable wrapper type is exposed as its primitive. An Integer property
					// "age" becomes int getAge() { return o.getInteger("age"); }, so the return
					// value is unboxed. Non-wrapper types such as String keep their class and are
					// imported.
					if (!property.isNullable()) {
						Class<?> primitiveType = getPrimitiveType(pType);
						if (primitiveType != null) {
							pTypeName = primitiveType.getSimpleName();
						} else {
							pTypeName = accessor;
							j.addImport(pType);
						}
					} else {
						pTypeName = accessor;
						j.addImport(pType);
					}
					// The accessor always uses the class's simple name, e.g. getInteger, even when
					// the signature uses the primitive.
					j.addMethod(getGetMethodName(propertyName), pTypeName).addContent("return o.get%s(\"%s\");",
							accessor, propertyName);
					j.addMethod(getSetMethodName(propertyName)).addParam(pTypeName, "value").addContent(
							"o.set%s(\"%s\", value);", accessor, propertyName);
				}
			}
		} else {
			if (property.isArray()) {
				// A missing element type produces an untyped Array<DOObject>. A present one
				// produces typed elements, indexed when the property says so.
				DataType elementType = property.getMetaInfo().getObject("elementType",  null);
				if( elementType == null) {
					generateAnonymousArrayProperty(j, propertyName);
				} else {
					if( property.isIndexedArray() ) {
						generatedIndexedArrayProperty(j, property, propertyName, elementType);
					} else {
						generateArrayDOProperty(j, propertyName, elementType);
					}
				}
			} else {
				// A missing "doType" produces an untyped DOObject accessor instead of a typed
				// wrapper.
				DataType doType = property.getMetaInfo().getObject("doType",  null);
				if( doType == null ) {
					generateAnonymousProperty(j, propertyName);
				} else {
					generateDOProperty(j, propertyName, doType);
				}
			}
		}
	}

	/**
	 * Keyed array of typed elements. The meta info "arrayIndexProperty" must name a property of
	 * the element type, and that property's Java type becomes the key type. For items of ShopItem
	 * keyed by a String "sku", this gives IndexedArray<ShopItem,String> and getItemsByIndex(String
	 * key).
	 */
	private <T> void generatedIndexedArrayProperty(JClass j, Property<T> property, String propertyName, DataType elementType ) {
		String indexPropertyName = property.getMetaInfo().getString("arrayIndexProperty", null);
		Property<?> indexProperty = elementType.getProperty(indexPropertyName);
		Class<?> indexType = indexProperty.getType();

		JClass elementClass = getClass(elementType);
		j.addImport(elementClass);
		String indexTypeSimpleName = indexType.getSimpleName();
		String indexedArrayType = String.format("IndexedArray<%s,%s>", elementClass.getName(), indexTypeSimpleName);

		j.addImport(indexType);
		j.addImport(elementClass);
		j.addImport(Array.class);
		j.addImport(Arrays.class);
		j.addImport(DOObject.class);
		j.addImport(DOFunctions.class);
		j.addImport(Collection.class);
		j.addImport(IndexedArray.class);
		j.addImport(DOUtils.class);
		j.addImport(Collections2.class);
		// Generated field caching the wrapper view. The getter, setters, add and getByIndex all
		// pass it to getPojoIndexedArray and store the result back, which keeps it in step with o.
		j.addField(indexedArrayType, propertyName);
		j.addMethod(getGetMethodName(propertyName), indexedArrayType).addContent("return (%2$s = getPojoIndexedArray(%2$s, o.<%1$s>getIndexedArray(\"%2$s\"), \"%3$s\"));", indexTypeSimpleName, propertyName, indexPropertyName);
		// The setter stores DataObjects in o, using DOFunctions.get on the index property as the
		// key function, before refreshing the cache from o.
		j.addMethod(getSetMethodName(propertyName)).addParam(indexedArrayType, "values").addContent("o.setIndexedArray(\"%1$s\", values != null ? values.transform(DOObject.getDataObjectFn(), DOFunctions.get(\"%2$s\")) : null);", propertyName, indexPropertyName)
				.addContent("%2$s = getPojoIndexedArray(%2$s, values, o.<%1$s>getIndexedArray(\"%2$s\"), \"%3$s\");", indexTypeSimpleName, propertyName, indexPropertyName);
		j.addMethod(getSetMethodName(propertyName)).addParam(String.format("Collection<%s>", elementClass.getName()), "values").addContent("o.setIndexedArray(\"%s\", values != null ? Collections2.transform(values, DOObject.getDataObjectFn()) : null);", propertyName)
				.addContent("%2$s = getPojoIndexedArray(%2$s, values, o.<%1$s>getIndexedArray(\"%2$s\"), \"%3$s\");", indexTypeSimpleName, propertyName, indexPropertyName);
		j.addMethod(getAddMethodName(propertyName)).addParam(elementClass.getName() + "...", "values").addContent("o.add(\"%s\", DOUtils.transform(values));", propertyName)
				.addContent("%2$s = getPojoIndexedArray(%2$s, Arrays.asList(values), o.<%1$s>getIndexedArray(\"%2$s\"), \"%3$s\");", indexTypeSimpleName, propertyName, indexPropertyName);
		// Refreshes the cache first, then returns null when there is no array at all.
		j.addMethod(getByIndexMethodName(propertyName), elementClass.getName()).addParam(indexTypeSimpleName, "key")
				.addContent("%2$s = getPojoIndexedArray(%2$s, o.<%1$s>getIndexedArray(\"%2$s\"), \"%3$s\");", indexTypeSimpleName, propertyName, indexPropertyName)
				.addContent("return %1$s != null ? %1$s.getByIndex(key) : null;", propertyName);
		// indexOf, delete and remove work on o's plain array and leave the cached field unchanged.
		j.addMethod(getIndexOfMethodName(propertyName), "int").addParam(elementClass.getName(), "value")
				.addContent("Array<%s> array = o.getArray(\"%s\");", elementClass.getName(), propertyName)
				.addContent("return array != null ? array.indexOf(value) : -1;");
		j.addMethod(getDeleteMethodName(propertyName)).addParam("int...", "indexes")
				.addContent("Array<%s> array = o.getArray(\"%s\");", elementClass.getName(), propertyName)
				.addContent("if (array != null) {")
				.addContent("\tArray<%s> result = array.delete(indexes);", elementClass.getName())
				.addContent("\tif (result != array) {")
				.addContent("\t\to.setArray(\"%s\", result);", propertyName)
				.addContent("\t}")
				.addContent("}");
		j.addMethod(getRemoveMethodName(propertyName)).addParam(elementClass.getName(), "value")
				.addContent("Array<%s> array = o.getArray(\"%s\");", elementClass.getName(), propertyName)
				.addContent("if (array != null) {")
				.addContent("\tArray<%s> result = array.remove(value);", elementClass.getName())
				.addContent("\tif (result != array) {")
				.addContent("\t\to.setArray(\"%s\", result);", propertyName)
				.addContent("\t}")
				.addContent("}");
	}

	/**
	 * Untyped single object. The getter creates the wrapper from o's DataObject once and then
	 * returns the cached field without rereading o, so the setter must update both o and the
	 * field.
	 */
	private void generateAnonymousProperty(JClass j, String propertyName) {
		j.addImport(DOObject.class);
		j.addField("DOObject", propertyName);
		j.addMethod(getGetMethodName(propertyName), "DOObject")
				.addContent("return %1$s != null ? %1$s : (%1$s = getSchema().create(o.getDataObject(\"%1$s\")));", propertyName);
		j.addMethod(getSetMethodName(propertyName)).addParam("DOObject", "value")
				.addContent("o.setDataObject(\"%s\", value != null ? value.getDataObject() : null);", propertyName)
				.addContent("this.%s = value;", propertyName);
	}

	/**
	 * Untyped array of DOObject with get, two set overloads and add. Unlike the typed variants it
	 * gets no indexOf, delete or remove.
	 */
	private void generateAnonymousArrayProperty(JClass j, String propertyName) {
		j.addImport(Array.class);
		j.addImport(DOUtils.class);
		j.addImport(DOObject.class);
		j.addField("Array<DOObject>", propertyName);
		j.addMethod(getGetMethodName(propertyName), "Array<DOObject>")
				.addContent("return (%1$s = getPojoArray(%1$s, o.getDOArray(\"%1$s\")));", propertyName);
		j.addMethod(getSetMethodName(propertyName)).addParam("Array<? extends DOObject>", "values")
				.addContent("o.setArray(\"%1$s\", values != null ? values.transform(DOObject.getDataObjectFn()) : null);", propertyName)
				.addContent("%1$s = getPojoArray(%1$s, values, o.getDOArray(\"%1$s\"));", propertyName);

		j.addImport(Collection.class);
		j.addImport(Collections2.class);
		j.addMethod(getSetMethodName(propertyName)).addParam("Collection<? extends DOObject>", "values")
				.addContent("o.setArray(\"%s\", values != null ? Collections2.transform(values, DOObject.getDataObjectFn()) : null);", propertyName)
				.addContent("%1$s = getPojoArray(%1$s, values, o.getDOArray(\"%1$s\"));", propertyName);
		j.addImport(Arrays.class);
		j.addMethod(getAddMethodName(propertyName)).addParam("DOObject...", "values")
				.addContent("o.add(\"%s\", DOUtils.transform(values));", propertyName)
				.addContent("%1$s = getPojoArray(%1$s, Arrays.asList(values), o.getDOArray(\"%1$s\"));", propertyName);

	}
	/**
	 * Typed single object, e.g. property "owner" of type Shop::Person gives a ShopPerson field
	 * with lazily created getOwner and setOwner. Its caching works as in
	 * generateAnonymousProperty.
	 */
	protected void generateDOProperty(JClass j, String propertyName, DataType doType) {
		JClass doTypeClass = getClass(doType);
		j.addField(doTypeClass, propertyName);
		j.addMethod(getGetMethodName(propertyName), doTypeClass)
				.addContent("return %1$s != null ? %1$s : (%1$s = getSchema().create(o.getDataObject(\"%1$s\")));", propertyName);
		j.addMethod(getSetMethodName(propertyName)).addParam(doTypeClass, "value")
				.addContent("o.setDataObject(\"%s\", value != null ? value.getDataObject() : null);", propertyName)
				.addContent("this.%s = value;", propertyName);
	}

	/**
	 * Typed array of wrappers. It has a cached Array field refreshed through getPojoArray by get,
	 * set and add, plus indexOf, delete and remove that act directly on o.
	 */
	protected void generateArrayDOProperty(JClass j, String propertyName, DataType elementType) {
		j.addImport(Array.class);
		j.addImport(DOUtils.class);
		j.addImport(DOObject.class);
		j.addImport(Arrays.class);
		JClass doClass = getClass(elementType);
		j.addImport(doClass);
		String arrayClassName = String.format("Array<%s>", doClass.getName());
		j.addField(arrayClassName, propertyName);
		j.addMethod(getGetMethodName(propertyName), arrayClassName).addContent("return (%1$s = getPojoArray(%1$s, o.getDOArray(\"%1$s\")));", propertyName);
		j.addMethod(getSetMethodName(propertyName)).addParam(arrayClassName, "values")
				.addContent("o.setArray(\"%1$s\", values != null ? values.transform(DOObject.getDataObjectFn()) : null);", propertyName)
				.addContent("%1$s = getPojoArray(%1$s, values, o.getDOArray(\"%1$s\"));", propertyName);

		j.addImport(Collection.class);
		j.addImport(Collections2.class);
		j.addMethod(getSetMethodName(propertyName)).addParam(String.format("Collection<%s>", doClass.getName()), "values")
				.addContent("o.setArray(\"%1$s\", values != null ? Collections2.transform(values, DOObject.getDataObjectFn()) : null);", propertyName)
				.addContent("%1$s = getPojoArray(%1$s, values, o.getDOArray(\"%1$s\"));", propertyName);
		
		j.addMethod(getAddMethodName(propertyName)).addParam(String.format("%s...", doClass.getName()), "values")
			.addContent("o.add(\"%1$s\", DOUtils.transform(values));", propertyName)
			.addContent("%1$s = getPojoArray(%1$s, Arrays.asList(values), o.getDOArray(\"%1$s\"));", propertyName);
		
		j.addMethod(getIndexOfMethodName(propertyName), "int").addParam(doClass.getName(), "value")
						.addContent("Array<%s> array = o.getArray(\"%s\");", doClass.getName(), propertyName)
				.addContent("return array != null ? array.indexOf(value) : -1;");
		j.addMethod(getDeleteMethodName(propertyName)).addParam("int...", "indexes")
						.addContent("Array<%s> array = o.getArray(\"%s\");", doClass.getName(), propertyName)
						.addContent("if (array != null) {")
						.addContent("\tArray<%s> result = array.delete(indexes);", doClass.getName())
						.addContent("\tif (result != array) {")
						.addContent("\t\to.setArray(\"%s\", result);", propertyName)
						.addContent("\t}")
						.addContent("}");
		j.addMethod(getRemoveMethodName(propertyName)).addParam(doClass.getName(), "value")
						.addContent("Array<%s> array = o.getArray(\"%s\");", doClass.getName(), propertyName)
						.addContent("if (array != null) {")
						.addContent("\tArray<%s> result = array.remove(value);", doClass.getName())
						.addContent("\tif (result != array) {")
						.addContent("\t\to.setArray(\"%s\", result);", propertyName)
						.addContent("\t}")
						.addContent("}");
	}

	/**
	 * Returns an enum class only for String-typed properties whose constraint is an
	 * EnumConstraint; every other case returns null.
	 */
	private Class<Enum<?>> getEnumType(Property<?> property) {
		Class<?> propertyType = property.getType();
		if (String.class.isAssignableFrom(propertyType)) {
			Predicate<?> constraint = property.getConstraint();
			if (constraint != null && constraint instanceof EnumConstraint) {
				return ((EnumConstraint) constraint).getEnumClass();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * ClassUtils.wrapperToPrimitive maps Integer to int and returns null for any class that is not
	 * a primitive wrapper.
	 */
	@SuppressWarnings("unchecked")
	private Class<?> getPrimitiveType(Class<?> type) {
		return ClassUtils.wrapperToPrimitive(type);
	}

	/**
	 * Builds a fresh JClass that only carries the name, using the naming rule of generateType so
	 * that references match the generated class.
	 */
	private JClass getClass(DataType type) {
		return new JClass(outputPackage, type.getSchema().getName() + type.getName());
	}

	private String getSetMethodName(String name) {
		return getAccessorName("set", name);
	}

	/**
	 * Capitalizes only the first letter of the name. For "items" this yields setItems, addItems,
	 * indexOfItems, deleteItems and removeItems.
	 */
	private String getAccessorName(String prefix, String name) {
		return String.format("%s%s", prefix, StringUtils.capitalize(name));
	}

	private String getGetMethodName(String name) {
		return getAccessorName("get", name);
	}
	
	private String getAddMethodName(String name) {
		return getAccessorName("add", name);
	}
	
	/**
	 * E.g. "items" becomes getItemsByIndex.
	 */
	private String getByIndexMethodName(String name) {
		return getAccessorName("get", name) + "ByIndex";
	}
	
	private String getIndexOfMethodName(String name) {
		return getAccessorName("indexOf", name);
	}
	
	private String getDeleteMethodName(String name) {
		return getAccessorName("delete", name);
	}
	
	private String getRemoveMethodName(String name) {
		return getAccessorName("remove", name);
	}

    private void log(ToolListener listener, String pattern, Object... params) {
        listener.log(pattern, params);
    }
}
