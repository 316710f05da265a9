/*
 * Declares a single callback taking a message string plus zero or more arguments.
 */
package net.sf.elbeto.pojo.tool;

public interface ToolListener {
    void log(final String message, Object... arguments);
}
