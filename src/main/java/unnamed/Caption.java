/*
 * Holds a caption's text, colour and timeout; the three-argument constructor sets timeout to 60.
 */
package unnamed;

public final class Caption {
	String text;
	int timeout;
	int color;

	public Caption(String text, int lifeTicks, int color) {
		this.text = text;
		this.timeout = 60;
		this.color = color;
	}

	public Caption() {
	}
}
