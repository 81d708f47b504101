/*
 * Scrolls a large tile map through a small off-screen image used as a ring buffer, where map pixel
 * p sits at buffer position p modulo the buffer size. Scrolling therefore draws only the column or
 * row of tiles that enters the view. paintTo copies the buffer to the screen in up to four pieces
 * across the wrap. setTiles must come before scrolling or painting, since it sets the sheet, the
 * map arrays and the scroll limits, then fills the buffer. offsetX and offsetY are the view's map
 * position, while bufferLeft and bufferTop move in whole tiles.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
	private Image tileSheet;
	private final int viewWidth;
	private final int viewHeight;
	private int tileSize;
	private byte[][] tileIndex;
	private byte[][] tileFlags;
	private Image buffer;
	private Graphics bufferGraphics;
	private final int bufferWidth;
	private final int bufferHeight;
	boolean needsRedraw;
	public int bufferLeft;
	public int bufferTop;
	private int maxScrollX;
	private int maxScrollY;
	private final int columns;
	private final int rows;
	private int tileRows;
	private int tileCols;
	private int sheetColumns;
	private final int margin;
	public int offsetX;
	public int offsetY;

	/**
	 * The buffer is the view rounded up to whole tiles, plus a two-tile margin on each axis. A
	 * 176x208 view with 16-pixel tiles gives a 208x240 buffer of 13 columns and 15 rows, and a
	 * 170-wide view first rounds up to 176.
	 */
	public TileMap(final int viewWidth, final int viewHeight, final int tileSize) {
		this.needsRedraw = true;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.tileSize = tileSize;
		this.margin = tileSize << 1;
		int bufferWidth = 0;
		while (bufferWidth < viewWidth) {
			bufferWidth += tileSize;
		}
		this.bufferWidth = bufferWidth + this.margin;
		int bufferHeight = 0;
		while (bufferHeight < viewHeight) {
			bufferHeight += tileSize;
		}
		this.bufferHeight = bufferHeight + this.margin;
		this.columns = this.bufferWidth / tileSize;
		this.rows = this.bufferHeight / tileSize;
		this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
		this.bufferGraphics = this.buffer.getGraphics();
	}

	public final void setTiles(final Image tileSheet, final byte[][] tileIndex, final byte[][] tileFlags) {
		this.tileSheet = tileSheet;
		this.tileIndex = tileIndex;
		this.tileFlags = tileFlags;
		this.tileRows = this.tileIndex.length;
		this.tileCols = this.tileIndex[0].length;
		// These are the largest offsets that keep the view inside the map; a map smaller than the
		// view makes them negative.
		this.maxScrollX = this.tileCols * this.tileSize - this.viewWidth;
		this.maxScrollY = this.tileRows * this.tileSize - this.viewHeight;
		// Tiles per sheet row, used to turn a 1-based tile number into sheet coordinates.
		this.sheetColumns = tileSheet.getWidth() / this.tileSize;
		this.redrawAll();
	}

	public final void redrawAll() {
		// Draws map rows 0 to rows-1 and columns 0 to columns-1 at their own buffer positions.
		// This matches the ring layout while bufferLeft and bufferTop are 0.
		for (int i = 0; i < this.rows; ++i) {
			for (int j = 0; j < this.columns; ++j) {
				final int sourceX = this.getSourceX(i, j);
				final int sourceY = this.getSourceY(i, j);
				final int flag = this.getFlag(i, j);
				final int x = j * this.tileSize;
				final int y = i * this.tileSize;
				GameUtil.drawRegion(this.bufferGraphics, this.tileSheet, sourceX, sourceY, this.tileSize, this.tileSize,
						x, y, flag);
			}
		}
	}

	// the buffer wraps around, so it is drawn in four parts; x is not used
	public final void paintTo(final Graphics graphics, final int x, final int y) {
		// Take bufferWidth 208 and offsetX 300: srcX is 92 and splitX is 116. Buffer x 92 to 207
		// lands at screen x 0, and for a 176-wide view the remaining 60 pixels come from buffer x
		// 0, placed at screen x 116. The vertical split works the same way, offset by y.
		final int srcX = this.offsetX % this.bufferWidth;
		final int srcY = this.offsetY % this.bufferHeight;
		final int splitX = this.bufferWidth - srcX;
		final int splitY = this.bufferHeight - srcY;
		GameUtil.drawRegion(graphics, this.buffer, srcX, srcY, splitX, splitY, 0, y, 0);
		GameUtil.drawRegion(graphics, this.buffer, 0, srcY, this.viewWidth - splitX, splitY, splitX, y, 0);
		GameUtil.drawRegion(graphics, this.buffer, srcX, 0, splitX, this.viewHeight - splitY, 0, y + splitY, 0);
		GameUtil.drawRegion(graphics, this.buffer, 0, 0, this.viewWidth - splitX, this.viewHeight - splitY, splitX,
				y + splitY, 0);
	}

	public final void scrollBy(final int dx, final int dy) {
		final int newX = dx + this.offsetX;
		final int newY = dy + this.offsetY;
		// A move below 0 on either axis is dropped entirely. A move past the maximum clamps that
		// one axis by setting the offset directly and returns, so that call draws no tiles and
		// ignores the other axis.
		if (newX < 0 || newY < 0) {
			return;
		}
		if (newX > this.maxScrollX) {
			this.offsetX = this.maxScrollX;
			return;
		}
		if (newY > this.maxScrollY) {
			this.offsetY = this.maxScrollY;
			return;
		}
		// While needsRedraw is false, scrollBy changes nothing.
		if (this.needsRedraw) {
			this.scrollTo(newX, newY);
		}
	}

	public final void scrollTo(final int x, final int y) {
		this.offsetX = x;
		this.offsetY = y;
		// A new column is drawn once the view leads bufferLeft by more than the margin, one tile
		// per call at most.
		if (x > this.bufferLeft + this.margin) {
			// The column just past the buffer's right edge takes the slot of the leftmost column.
			// With 16-pixel tiles, bufferWidth 208 and bufferLeft 0, x 33 draws column 13 at
			// buffer x 0 and moves bufferLeft to 16. Beyond the last map column nothing is drawn
			// and bufferLeft stays where it is.
			final int column = (this.bufferLeft + this.bufferWidth) / this.tileSize;
			if (column < this.tileCols) {
				this.redrawColumn(column, this.getFirstRow(), this.rowsBeforeWrap(), this.getBufferX(), this.getBufferY());
				this.bufferLeft += this.tileSize;
			}
		}
		if (x < this.bufferLeft) {
			// Scrolling left shifts bufferLeft first, so the new first column is drawn in its own
			// slot.
			this.bufferLeft -= this.tileSize;
			this.redrawColumn(this.getFirstColumn(), this.getFirstRow(), this.rowsBeforeWrap(), this.getBufferX(),
					this.getBufferY());
		}
		// Rows are handled after columns, so a row drawn in the same call already uses the updated
		// bufferLeft.
		if (y > this.bufferTop + this.margin) {
			final int row = (this.bufferTop + this.bufferHeight) / this.tileSize;
			if (row < this.tileRows) {
				this.redrawRow(this.getFirstColumn(), row, this.columnsBeforeWrap(), this.getBufferX(), this.getBufferY());
				this.bufferTop += this.tileSize;
			}
		}
		if (y < this.bufferTop) {
			this.bufferTop -= this.tileSize;
			this.redrawRow(this.getFirstColumn(), this.getFirstRow(), this.columnsBeforeWrap(), this.getBufferX(),
					this.getBufferY());
		}
	}

	private int getFlag(final int row, final int column) {
		if (this.tileFlags == null) {
			return 0;
		}
		// Cells outside the flag array give flag 0, and every row is measured against the length
		// of row 0.
		if (row >= 0 && column >= 0 && row < this.tileFlags.length) {
			if (column < this.tileFlags[0].length) {
				return this.tileFlags[row][column];
			}
		}
		return 0;
	}

	private int getSourceX(final int row, final int column) {
		if (this.tileIndex == null) {
			return 0;
		}
		if (row >= 0 && column >= 0 && row < this.tileIndex.length) {
			if (column < this.tileIndex[0].length) {
				// The stored value is a 1-based tile number whose sign is ignored, and 0 gives -1.
				// With 8 sheet columns and 16-pixel tiles, a value of 10 maps to sheet (16, 16).
				// Cells outside the map give 0.
				final int tile = Math.abs(this.tileIndex[row][column]);
				if (tile == 0) {
					return -1;
				}
				return (tile - 1) % this.sheetColumns * this.tileSize;
			}
		}
		return 0;
	}

	private int getSourceY(final int row, final int column) {
		if (this.tileIndex == null) {
			return 0;
		}
		if (row >= 0 && column >= 0 && row < this.tileIndex.length) {
			if (column < this.tileIndex[0].length) {
				final int tile = Math.abs(this.tileIndex[row][column]);
				if (tile == 0) {
					return -1;
				}
				return (tile - 1) / this.sheetColumns * this.tileSize;
			}
		}
		return 0;
	}

	// tiles before wrapAt go below y; the rest wrap to the top of the buffer
	private void redrawColumn(final int column, final int startRow, final int wrapAt, final int x, final int y) {
		// Take bufferHeight 240, 16-pixel tiles and bufferTop 48: y is 48 and wrapAt is 12. Map
		// rows 3 to 14 land at buffer y 48 to 224, and rows 15 to 17 wrap to buffer y 0, 16 and
		// 32.
		for (int i = 0; i < wrapAt; ++i) {
			final int sourceX = this.getSourceX(startRow + i, column);
			final int sourceY = this.getSourceY(startRow + i, column);
			final int flag = this.getFlag(startRow + i, column);
			final int destY = i * this.tileSize + y;
			GameUtil.drawRegion(this.bufferGraphics, this.tileSheet, sourceX, sourceY, this.tileSize, this.tileSize, x,
					destY, flag);
		}
		for (int j = wrapAt; j < this.rows; ++j) {
			final int sourceX = this.getSourceX(startRow + j, column);
			final int sourceY = this.getSourceY(startRow + j, column);
			final int flag = this.getFlag(startRow + j, column);
			final int destY = (j - wrapAt) * this.tileSize;
			GameUtil.drawRegion(this.bufferGraphics, this.tileSheet, sourceX, sourceY, this.tileSize, this.tileSize,
					x, destY, flag);
		}
	}

	// tiles before wrapAt go right of x; the rest wrap to the left edge of the buffer
	private void redrawRow(final int startColumn, final int row, final int wrapAt, final int x, final int y) {
		for (int i = 0; i < wrapAt; ++i) {
			final int sourceX = this.getSourceX(row, startColumn + i);
			final int sourceY = this.getSourceY(row, startColumn + i);
			final int flag = this.getFlag(row, startColumn + i);
			final int destX = i * this.tileSize + x;
			GameUtil.drawRegion(this.bufferGraphics, this.tileSheet, sourceX, sourceY, this.tileSize, this.tileSize,
					destX, y, flag);
		}
		for (int j = wrapAt; j < this.columns; ++j) {
			final int sourceX = this.getSourceX(row, startColumn + j);
			final int sourceY = this.getSourceY(row, startColumn + j);
			final int flag = this.getFlag(row, startColumn + j);
			final int destX = (j - wrapAt) * this.tileSize;
			GameUtil.drawRegion(this.bufferGraphics, this.tileSheet, sourceX, sourceY, this.tileSize, this.tileSize,
					destX, y, flag);
		}
	}

	private int getFirstColumn() {
		return this.bufferLeft / this.tileSize;
	}

	private int getFirstRow() {
		return this.bufferTop / this.tileSize;
	}

	private int getBufferX() {
		return this.bufferLeft % this.bufferWidth;
	}

	private int getBufferY() {
		return this.bufferTop % this.bufferHeight;
	}

	private int rowsBeforeWrap() {
		return (this.bufferHeight - this.bufferTop % this.bufferHeight) / this.tileSize;
	}

	private int columnsBeforeWrap() {
		return (this.bufferWidth - this.bufferLeft % this.bufferWidth) / this.tileSize;
	}
}
