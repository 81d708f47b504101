package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
	private Image tileSheet;
	private final int mapWidth;
	private final int mapHeight;
	private int tileSize;
	private byte[][] tileIndex;
	private byte[][] tileFlags;
	private Image buffer;
	private Graphics bufferGraphics;
	private final int bufferWidth;
	private final int bufferHeight;
	boolean needsRedraw;
	public int firstColumn;
	public int firstRow;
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

	public TileMap(final int mapWidth, final int mapHeight, final int tileSize) {
		this.needsRedraw = true;
		this.mapWidth = mapWidth;
		this.mapHeight = mapHeight;
		final int tileSize2 = tileSize;
		this.tileSize = tileSize2;
		// The buffer is the view rounded up to whole tiles plus two tiles, e.g. view 176 with
		// tiles 16 gives 176 plus 32, so 208.
		this.margin = tileSize << 1;
		int bufferWidth = 0;
		while (bufferWidth < mapWidth) {
			bufferWidth += tileSize;
		}
		this.bufferWidth = bufferWidth + this.margin;
		int bufferHeight = 0;
		while (bufferHeight < mapHeight) {
			bufferHeight += tileSize;
		}
		this.bufferHeight = bufferHeight + this.margin;
		this.columns = this.bufferWidth / tileSize2;
		this.rows = this.bufferHeight / tileSize2;
		this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
		this.bufferGraphics = this.buffer.getGraphics();
	}

	public final void setTiles(final Image tileSheet, final byte[][] tileIndex, final byte[][] tileFlags) {
		this.tileSheet = tileSheet;
		this.tileIndex = tileIndex;
		this.tileFlags = tileFlags;
		this.tileRows = this.tileIndex.length;
		this.tileCols = this.tileIndex[0].length;
		// The scroll limit is the map size in pixels minus the view, and goes negative if the map
		// is smaller than the view.
		this.maxScrollX = this.tileCols * this.tileSize - this.mapWidth;
		this.maxScrollY = this.tileRows * this.tileSize - this.mapHeight;
		this.sheetColumns = tileSheet.getWidth() / this.tileSize;
		this.redrawAll();
	}

	public final void redrawAll() {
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
		// The buffer is treated as a ring, so the offset modulo its size picks the source corner.
		final int srcX = this.offsetX % this.bufferWidth;
		final int srcY = this.offsetY % this.bufferHeight;
		final int splitX = this.bufferWidth - srcX;
		final int splitY = this.bufferHeight - srcY;
		GameUtil.drawRegion(graphics, this.buffer, srcX, srcY, splitX, splitY, 0, y, 0);
		GameUtil.drawRegion(graphics, this.buffer, 0, srcY, this.mapWidth - splitX, splitY, splitX + 0, y, 0);
		GameUtil.drawRegion(graphics, this.buffer, srcX, 0, splitX, this.mapHeight - splitY, 0, y + splitY, 0);
		GameUtil.drawRegion(graphics, this.buffer, 0, 0, this.mapWidth - splitX, this.mapHeight - splitY, splitX + 0,
				y + splitY, 0);
	}

	public final void scrollBy(final int dx, final int dy) {
		final int newX = dx + this.offsetX;
		final int newY = dy + this.offsetY;
		// A move past zero on either axis is dropped, and one past the limit only clamps that axis
		// and skips the redraw.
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
		if (this.needsRedraw) {
			this.scrollTo(newX, newY);
		}
	}

	public final void scrollTo(final int x, final int y) {
		this.offsetX = x;
		this.offsetY = y;
		// A new column is drawn once the view leads firstColumn by more than the margin, one tile
		// per call at most.
		if (x > this.firstColumn + this.margin) {
			final int column;
			if ((column = (this.firstColumn + this.bufferWidth) / this.tileSize) < this.tileCols) {
				this.redrawColumn(column, this.getFirstRow(), this.visibleRows(), this.getViewX(), this.getViewY());
				this.firstColumn += this.tileSize;
			}
		}
		if (x < this.firstColumn) {
			this.firstColumn -= this.tileSize;
			this.redrawColumn(this.getFirstColumn(), this.getFirstRow(), this.visibleRows(), this.getViewX(),
					this.getViewY());
		}
		if (y > this.firstRow + this.margin) {
			final int row;
			if ((row = (this.firstRow + this.bufferHeight) / this.tileSize) < this.tileRows) {
				this.redrawRow(this.getFirstColumn(), row, this.visibleColumns(), this.getViewX(), this.getViewY());
				this.firstRow += this.tileSize;
			}
		}
		if (y < this.firstRow) {
			this.firstRow -= this.tileSize;
			this.redrawRow(this.getFirstColumn(), this.getFirstRow(), this.visibleColumns(), this.getViewX(),
					this.getViewY());
		}
	}

	private int getFlag(final int row, final int column) {
		if (this.tileFlags == null) {
			return 0;
		}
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
				final int abs;
				// Index 0 yields a source of -1, and the sign of the stored byte is ignored.
				if ((abs = Math.abs(this.tileIndex[row][column])) == 0) {
					return -1;
				}
				// Tiles are numbered from 1 across the sheet row by row, e.g. index 5 on a 4 wide
				// sheet is column 0, row 1.
				return (abs - 1) % this.sheetColumns * this.tileSize;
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
				final int abs;
				if ((abs = Math.abs(this.tileIndex[row][column])) == 0) {
					return -1;
				}
				return (abs - 1) / this.sheetColumns * this.tileSize;
			}
		}
		return 0;
	}

	// tiles before wrapAt go below y; the rest wrap to the top of the buffer
	private void redrawColumn(final int column, final int startRow, final int wrapAt, final int x, final int y) {
		for (int i = 0; i < wrapAt; ++i) {
			final int sourceX = this.getSourceX(startRow + i, column);
			final int sourceY = this.getSourceY(startRow + i, column);
			final int flag = this.getFlag(startRow + i, column);
			final int destY = i * this.tileSize + y;
			GameUtil.drawRegion(this.bufferGraphics, this.tileSheet, sourceX, sourceY, this.tileSize, this.tileSize, x,
					destY, flag);
		}
		for (int j = wrapAt; j < this.rows; ++j) {
			final int sourceX2 = this.getSourceX(startRow + j, column);
			final int sourceY2 = this.getSourceY(startRow + j, column);
			final int flag2 = this.getFlag(startRow + j, column);
			final int destY = (j - wrapAt) * this.tileSize;
			GameUtil.drawRegion(this.bufferGraphics, this.tileSheet, sourceX2, sourceY2, this.tileSize, this.tileSize,
					x, destY, flag2);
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
			final int sourceX2 = this.getSourceX(row, startColumn + j);
			final int sourceY2 = this.getSourceY(row, startColumn + j);
			final int flag2 = this.getFlag(row, startColumn + j);
			final int destX = (j - wrapAt) * this.tileSize;
			GameUtil.drawRegion(this.bufferGraphics, this.tileSheet, sourceX2, sourceY2, this.tileSize, this.tileSize,
					destX, y, flag2);
		}
	}

	private int getFirstColumn() {
		return this.firstColumn / this.tileSize;
	}

	private int getFirstRow() {
		return this.firstRow / this.tileSize;
	}

	private int getViewX() {
		return this.firstColumn % this.bufferWidth;
	}

	private int getViewY() {
		return this.firstRow % this.bufferHeight;
	}

	private int visibleRows() {
		// Counts the whole tiles from the wrap point to the bottom edge of the buffer, used as the
		// split where drawing wraps.
		return (this.bufferHeight - this.firstRow % this.bufferHeight) / this.tileSize;
	}

	private int visibleColumns() {
		return (this.bufferWidth - this.firstColumn % this.bufferWidth) / this.tileSize;
	}
}
