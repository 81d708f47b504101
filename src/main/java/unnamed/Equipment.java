package unnamed;

/**
 * A stack of items the player owns, kept in GameUtil.equipList. Its figures are copied from the
 * static dataTable: text columns 0 = name, 1 = description; number columns 0 = type, 1 = required
 * level, 2 = icon, 3 = hp restored, 4 = mp restored, 5 = status effect (-1 none), 6 = effect time,
 * 7 = attack, 8 = price, 9 = worn slot (-1 none).
 */
public final class Equipment {
    static DataTable dataTable;
    /** attack of every worn item together, added to the player's attacks */
    static int totalAttack;
    int id;
    String name;
    int requiredLevel;
    int icon;
    int iconId;
    int stackCount;
    byte slot = -1;

    public Equipment(final int id, final int count) {
        this.id = id;
        this.name = dataTable.getString(0, id);
        this.requiredLevel = dataTable.getInt(id, 1);
        this.icon = dataTable.getInt(id, 2);
        this.iconId = this.icon;
        this.stackCount = count;
    }

    /**
     * Mode 0 describes an item with its price, mode 1 without it.
     */
    public final String describe(final int mode) {
        // The name is wrapped in colour code 0, and "|" breaks lines for drawStyledText.
        String text = "{0" + this.name + "}|" + dataTable.getString(1, this.id) + "|";
        // Only hp, mp and attack are listed, and only when positive. Number column i uses label i
        // + 1, because label 0 belongs to text column 0. For example, column 3 uses label 4.
        for (int i = 3; i < 8; ++i) {
            if (i != 5 && i != 6 && dataTable.getInt(this.id, i) > 0) {
                text = text + dataTable.getLabel(i + 1) + dataTable.getInt(this.id, i) + "|";
            }
        }
        if (mode == 0) {
            // Label 9 belongs to number column 8, the price.
            text = text + dataTable.getLabel(9) + dataTable.getInt(this.id, 8);
        }
        return text;
    }

    /**
     * Returns the index of the first stack with this id, or -1.
     */
    public static int findIndexById(final int id) {
        for (int i = 0; i < GameUtil.equipList.size(); ++i) {
            if (((Equipment) GameUtil.equipList.elementAt(i)).id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Takes one item of the stack at the given index; the last one leaves the list.
     */
    public static void useItem(final int index) {
        final Equipment item = (Equipment) GameUtil.equipList.elementAt(index);
        // This only takes the item away. applyEffect is a separate call.
        --item.stackCount;
        if (item.stackCount <= 0) {
            GameUtil.equipList.removeElementAt(index);
        }
    }

    public static void applyEffect(final GameActor actor, final Equipment item) {
        // Restored hp and mp are capped at their maximums.
        actor.hp = GameUtil.min(actor.hp + dataTable.getInt(item.id, 3), actor.maxHp);
        actor.mp = GameUtil.min(actor.mp + dataTable.getInt(item.id, 4), actor.maxMp);
        if (dataTable.getInt(item.id, 5) >= 0) {
            actor.addEffect(dataTable.getInt(item.id, 5), dataTable.getInt(item.id, 6));
        }
    }

    /**
     * Adds to the stack already owned, or starts a new stack.
     */
    public static void addItems(final int id, final int count) {
        final int index = findIndexById(id);
        if (index != -1) {
            ((Equipment) GameUtil.equipList.elementAt(index)).stackCount += count;
            return;
        }
        GameUtil.equipList.addElement(new Equipment(id, count));
    }
}
