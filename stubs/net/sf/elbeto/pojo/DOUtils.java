// Stand-in (stubs/) for the POJO runtime that Tool and its generated classes use; not the runtime itself.
package net.sf.elbeto.pojo;

/**
 * Helpers for DOObjects.
 */
public class DOUtils {
}
