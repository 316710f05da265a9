// Stand-in (stubs/) for the POJO runtime that Tool and its generated classes use; not the runtime itself.
package net.sf.elbeto;

/**
 * An object of a DataType: its values by property name.
 */
public class DataObject {
}
