package net.sf.elbeto.pojo.tool.model;

import com.google.common.base.Joiner;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A constructor or method of a JClass: its parameters and the lines of its body, in the order
 * added. T is the subclass itself, so that every call of a chain returns it.
 */
public abstract class JCode<T extends JCode<T>> {

	private final List<String> params = new ArrayList<String>();
	private final List<String> contents = new ArrayList<String>();

	@SuppressWarnings("unchecked")
	public T addParam(String type, String name) {
		params.add(type + " " + name);
		return (T) this;
	}

	public T addParam(JClass type, String name) {
		return addParam(type.getName(), name);
	}

	/**
	 * The line is String.format(pattern, args).
	 */
	@SuppressWarnings("unchecked")
	public T addContent(String pattern, Object... args) {
		contents.add(String.format(pattern, args));
		return (T) this;
	}

	/**
	 * What comes before the parameters, e.g. "public static String getName".
	 */
	protected abstract String getDeclaration(String className);

	void write(PrintWriter writer, String className) {
		writer.format("%n\t%s(%s) {%n", getDeclaration(className), Joiner.on(", ").join(params));
		for (String content : contents) {
			writer.format("\t\t%s%n", content);
		}
		writer.format("\t}%n");
	}
}
