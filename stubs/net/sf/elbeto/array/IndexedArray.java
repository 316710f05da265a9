// Stand-in (stubs/) for the POJO runtime that Tool and its generated classes use; not the runtime itself.
package net.sf.elbeto.array;

/**
 * An Array whose values are found by a key taken from each.
 */
public class IndexedArray<T, K> extends Array<T> {
}
