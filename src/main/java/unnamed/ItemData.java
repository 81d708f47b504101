package unnamed;

public final class ItemData {
    int stack;
    static DataTable data;
    int slot;
    String name;
    int value;
    int rarity;
    int sellPrice;
    int currentPower;
    int maxStack;
    int power;
    int weight;
    int armor;
    int index;

    public ItemData(final int index) {
        this.index = index;
        this.weight = ItemData.data.getInt(index, 1);
        this.power = ItemData.data.getInt(index, 2);
        this.armor = ItemData.data.getInt(index, 3);
        this.value = ItemData.data.getInt(index, 4);
        this.sellPrice = ItemData.data.getInt(index, 5);
        this.rarity = ItemData.data.getInt(index, 6);
        this.slot = ItemData.data.getInt(index, 8);
        this.stack = ItemData.data.getInt(index, 9);
        this.maxStack = ItemData.data.getInt(index, 11);
        // CurrentPower starts equal to the base power from column 2.
        this.currentPower = this.power;
        this.name = ItemData.data.getString(0, index);
    }
}
