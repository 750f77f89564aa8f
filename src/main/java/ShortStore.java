/**
 * Allocates a short array of the given size; count starts at zero.
 */
public class ShortStore {
	int size, count;
	short data[];
	boolean dirty;

	public ShortStore(int initialSize) {
		size = initialSize;
		data = new short[size];
		count = 0;
		dirty = false;
	}

}
