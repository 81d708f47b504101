/*
 * Plain record of a name with an offset, length and count.
 */
package unnamed;

public final class ItemInfo {
	String name;
	int offset;
	int length;
	int count;
}
