// Stand-in (stubs/) for the POJO runtime that Tool and its generated classes use; not the runtime itself.
package net.sf.elbeto.support;

/**
 * Functions on DataObjects.
 */
public class DOFunctions {
}
