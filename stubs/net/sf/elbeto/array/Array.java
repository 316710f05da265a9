// Stand-in (stubs/) for the POJO runtime that Tool and its generated classes use; not the runtime itself.
package net.sf.elbeto.array;

/**
 * An immutable list of values: each change gives a new Array.
 */
public class Array<T> {
}
