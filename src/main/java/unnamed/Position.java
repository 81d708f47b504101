/*
 * Mutable pair of integer x and y coordinates, returned by cellPosition.
 */
package unnamed;

public final class Position {
	int posX;
	int posY;

	public Position() {
	}

	public Position(int posX, int posY) {
		this.posX = posX;
		this.posY = posY;
	}
}
