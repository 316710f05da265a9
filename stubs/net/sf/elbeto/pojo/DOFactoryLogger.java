// Stand-in (stubs/) for the POJO runtime that Tool and its generated classes use; not the runtime itself.
package net.sf.elbeto.pojo;

/**
 * Receives what a DOFactory logs.
 */
public interface DOFactoryLogger {

	void log(String pattern, Object... parameters);
}
