package unnamed;

/**
 * A table read from a text file. The first line gives the number of text columns, the second the
 * labels: one for text column 0, then one per number column. Every further line is a row: its text
 * columns, then its number columns, separated by tabs.
 */
public final class DataTable {

    /** text cells as [column][row] */
    String[][] strings;

    /** number cells as [row][column] */
    private int[][] values;

    private String[] labels;

    int rowCount;

    public DataTable(final String path) {
        final String[] lines = GameUtil.split(GameUtil.loadText(path), '\n');
        final int textColumns = GameUtil.toInt(lines[0].trim());
        this.labels = GameUtil.split(lines[1], '\t');
        // Non-blank rows are counted first so the arrays get their exact size. Blank lines are
        // skipped in both passes, so the row numbers match.
        for (int i = 2; i < lines.length; ++i) {
            if (lines[i].trim().length() > 0) {
                ++this.rowCount;
            }
        }
        this.strings = new String[textColumns][this.rowCount];
        this.values = new int[this.rowCount][];
        int row = 0;
        for (int i = 2; i < lines.length; ++i) {
            if (lines[i].trim().length() == 0) {
                continue;
            }
            final String[] cells = GameUtil.split(lines[i], '\t');
            for (int c = 0; c < textColumns; ++c) {
                this.strings[c][row] = cells[c].trim();
            }
            // Each row gets as many numbers as it has cells beyond the text columns. A cell that
            // is not a number is stored as 9898998.
            this.values[row] = new int[cells.length - textColumns];
            for (int c = textColumns; c < cells.length; ++c) {
                this.values[row][c - textColumns] = GameUtil.toInt(cells[c].trim());
            }
            ++row;
        }
    }

    /**
     * Note the argument order: getInt takes the row first, while getString takes the column first.
     */
    public final int getInt(final int row, final int column) {
        return this.values[row][column];
    }

    public final String getString(final int column, final int row) {
        return this.strings[column][row];
    }

    public final String getLabel(final int index) {
        return this.labels[index];
    }
}
