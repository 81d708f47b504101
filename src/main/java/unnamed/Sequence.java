package unnamed;

/**
 * One sequence of a sprite: the ids of the frames it plays, in order.
 */
public final class Sequence {
	/**
	 * Indexes into the sprite's frames, e.g. the role sprite's sequence 7 plays frames 9, 10 and
	 * 11.
	 */
	int[] frameIds;
}
