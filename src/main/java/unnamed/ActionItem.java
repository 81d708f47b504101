/*
 * Holds one entry of a scripted menu frame: its label, command, bounds, an optional sprite and an
 * optional sub-panel window. getValue evaluates the command against an actor. claimOnce returns
 * true on its first call only. ensureSprite loads the sprite on first use.
 */
package unnamed;

public final class ActionItem {
	Label label;
	boolean enabled = true;
	String text = "";
	String command = "";
	int kind;
	Bounds bounds = new Bounds();
	int[] slotIndex = new int[]{-1, -1, -1, -1};
	AnimatedSprite sprite;
	MenuWindow panel;
	String[] options;
	String[] sequenceTexts;
	int[] sequenceMap;
	private boolean initialized;
	String[] texts;
	int maxLines = 2;
	int scrollTicks = 0;
	int flipMode = 0;
	int sortKey;
	int animSequence;

	public final int getValue(GameActor actor) {
		return computeValue(this.command, actor);
	}
	
	public static int computeValue(String expression, GameActor actor) {
		if(expression != null && actor != null) {
			StringBuffer buffer = new StringBuffer();
			// Prepends "000" and evaluates from index 1; a null expression or actor gives 0
			// without evaluating.
			buffer.append("000");
			buffer.append(expression);
			return GameUtil.evalExpression(buffer.toString(), 1, actor);
		} else {
			return 0;
		}
	}

	public final boolean claimOnce() {
		if(!this.initialized) {
			this.initialized = true;
			return true;
		} else {
			return false;
		}
	}

	public final void ensureSprite(String name) {
		if(this.sprite == null) {
			String actPath = "/" + name + ".act";
			String imagePath = "/" + name + ".png";
			// The image and animation data share one base name, e.g. "icon" loads /icon.png and
			// /icon.act.
			this.sprite = new AnimatedSprite(imagePath, actPath, 0);
		}
	}
}
