/*
 * Builds a Java class in memory and prints it as source. Callers fill separate collections with
 * imports, Javadoc lines, fields, an optional parent and constructors or methods. Write then
 * prints them in a fixed layout: package, sorted imports, Javadoc, header, private fields, then
 * members in the order added. Each member prints its own signature and body, and is given the
 * class name for that.
 */
package net.sf.elbeto.pojo.tool.model;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A public class of the Java source model, written as one .java file: package, imports, Javadoc,
 * private fields, then constructors and methods in the order added.
 */
public class JClass {

	private final String packageName;
	private final String name;
	/**
	 * A TreeSet sorts imports alphabetically and drops duplicates, so adding the same name twice
	 * prints one import line.
	 */
	private final Set<String> imports = new TreeSet<String>();
	private final List<String> docs = new ArrayList<String>();
	private final List<String> fields = new ArrayList<String>();
	private final List<JCode<?>> members = new ArrayList<JCode<?>>();
	/**
	 * Null means the header gets no extends clause.
	 */
	private String parent;
	private String info;
	private boolean abstractClass;

	public JClass(String packageName, String name) {
		this.packageName = packageName;
		this.name = name;
	}

	public void addImport(Class<?> type) {
		addImport(type.getCanonicalName());
	}

	public void addImport(JClass type) {
		addImport(type.getQualifiedName());
	}

	public void addImport(String qualifiedName) {
		imports.add(qualifiedName);
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	/**
	 * Adds the line String.format(pattern, args) to the class Javadoc.
	 */
	public void addDoc(String pattern, Object... args) {
		docs.add(String.format(pattern, args));
	}

	/**
	 * Free text kept with the class and not written.
	 */
	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setAbstractClass(boolean abstractClass) {
		this.abstractClass = abstractClass;
	}

	public JConstructor addConstructor() {
		return add(new JConstructor());
	}

	public JMethod addMethod(String name) {
		return addMethod(name, "void");
	}

	public JMethod addMethod(String name, String returnType) {
		return add(new JMethod(name, returnType));
	}

	public JMethod addMethod(String name, JClass returnType) {
		// Only the simple name is written, so the generated source compiles only if that class is
		// imported or in the same package; the same holds for addField(JClass, ...).
		return addMethod(name, returnType.getName());
	}

	public void addField(String type, String name) {
		fields.add(type + " " + name);
	}

	public void addField(JClass type, String name) {
		addField(type.getName(), name);
	}

	public String getName() {
		return name;
	}

	public String getQualifiedName() {
		// For example, package "demo" and name "ShopItem" give "demo.ShopItem".
		return packageName + "." + name;
	}

	private <T extends JCode<?>> T add(T member) {
		// Returns the member with its own type, so callers can chain addParam and addContent on
		// it.
		members.add(member);
		return member;
	}

	public void write(PrintWriter writer) {
		// %n writes the platform line separator, so the output's line endings follow the running
		// system.
		writer.format("package %s;%n%n", packageName);
		for (String qualifiedName : imports) {
			writer.format("import %s;%n", qualifiedName);
		}
		writer.format("%n/**%n");
		for (String doc : docs) {
			writer.format(" * %s%n", doc);
		}
		// With abstractClass true, name ShopNamed and parent DOObject this starts "public abstract
		// class ShopNamed extends DOObject {", as ToolTest expects.
		writer.format(" */%npublic %sclass %s", abstractClass ? "abstract " : "", name);
		if (parent != null) {
			writer.format(" extends %s", parent);
		}
		writer.format(" {%n");
		for (String field : fields) {
			// Each field is printed private after a blank line, with no initializer.
			writer.format("%n\tprivate %s;%n", field);
		}
		for (JCode<?> member : members) {
			// The class name is passed because a constructor's declaration is the class name
			// itself.
			member.write(writer, name);
		}
		writer.format("}%n");
	}
}
