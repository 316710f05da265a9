package net.sf.elbeto.pojo.tool.model;

/**
 * A public constructor of a JClass.
 */
public class JConstructor extends JCode<JConstructor> {

	@Override
	protected String getDeclaration(String className) {
		return "public " + className;
	}
}
