/*
 * Builds one status effect from its row in the shared table held in data, which has to be loaded
 * before any effect is constructed. Each number field is read from a fixed column of that row, and
 * the name comes from the table's text.
 */
package unnamed;

public final class StatusEffect {
    int tickInterval;
    static DataTable data;
    int iconSequence;
    String name;
    int value;
    int stopsActing;
    int blocksSkills;
    int duration;
    int iconPosition;
    /**
     * Counts down while the effect is active; FieldTest sees it fall from 60 to 50 over ten ticks.
     */
    int remaining;
    int type;
    int amount;
    int index;

    public StatusEffect(final int index) {
        this.index = index;
        this.type = StatusEffect.data.getInt(index, 1);
        this.remaining = StatusEffect.data.getInt(index, 2);
        this.amount = StatusEffect.data.getInt(index, 3);
        this.value = StatusEffect.data.getInt(index, 4);
        this.blocksSkills = StatusEffect.data.getInt(index, 5);
        this.stopsActing = StatusEffect.data.getInt(index, 6);
        this.iconSequence = StatusEffect.data.getInt(index, 8);
        this.tickInterval = StatusEffect.data.getInt(index, 9);
        this.iconPosition = StatusEffect.data.getInt(index, 11);
        // The duration starts equal to the time left, from column 2.
        this.duration = this.remaining;
        this.name = StatusEffect.data.getString(0, index);
    }
}
