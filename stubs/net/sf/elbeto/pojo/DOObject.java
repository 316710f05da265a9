// Stand-in (stubs/) for the POJO runtime that Tool and its generated classes use; not the runtime itself.
package net.sf.elbeto.pojo;

/**
 * The base of a generated type class: a DataObject seen through its DOSchema.
 */
public class DOObject {
}
