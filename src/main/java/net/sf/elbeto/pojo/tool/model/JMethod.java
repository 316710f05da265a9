/*
 * Supplies the part of a method signature before its parameters; JCode's write adds the parameter
 * list and body.
 */
package net.sf.elbeto.pojo.tool.model;

/**
 * A public method of a JClass, static after setStatic.
 */
public class JMethod extends JCode<JMethod> {

	private final String name;
	private final String returnType;
	private boolean staticMethod;

	JMethod(String name, String returnType) {
		this.name = name;
		this.returnType = returnType;
	}

	public JMethod setStatic() {
		staticMethod = true;
		return this;
	}

	@Override
	protected String getDeclaration(String className) {
		// For name getCount, return type int and no setStatic this gives "public int getCount".
		return String.format("public %s%s %s", staticMethod ? "static " : "", returnType, name);
	}
}
