/*
 * Holds one unit's stats, copied from row id of the static DataTable data and adjusted by the
 * owning GameActor. Every constructor goes through setup into apply, which also sets cooldown,
 * faction and spawnTurn. Calling apply with initOwner false refreshes the stats and direction but
 * keeps those three fields. data must be assigned before any Unit is built.
 */
package unnamed;

public final class Unit {
    byte level;
    byte currentIndex;
    int cooldown;
    byte attack;
    byte defense;
    byte direction;
    byte speed;
    byte accuracy;
    int hp;
    byte attackRange;
    byte moveRange;
    byte cost;
    byte element;
    boolean flying;
    byte statusEffect;
    int priority;
    byte tier;
    boolean changed;
    byte targetSlot;
    int timer;
    byte durability;
    static DataTable data;
    byte faction;
    int spawnTurn;

    /**
     * The id argument is ignored; this constructor always loads row 0.
     */
    public Unit(final int id) {
        this.currentIndex = -1;
        this.targetSlot = -1;
        this.durability = 100;
        this.currentIndex = 0;
        this.setup(0, null, 0);
    }

    public Unit(final int id, final GameActor gameActor) {
        this.currentIndex = -1;
        this.targetSlot = -1;
        this.durability = 100;
        this.currentIndex = (byte)id;
        this.setup(id, gameActor, 0);
    }

    public Unit(final int id, final GameActor gameActor, final int cooldown) {
        this.currentIndex = -1;
        this.targetSlot = -1;
        this.durability = 100;
        this.currentIndex = (byte)id;
        this.setup(id, gameActor, cooldown);
    }

    public final void setup(final int id, final GameActor gameActor, final int cooldown) {
        this.apply(id, gameActor, cooldown, true);
    }

    public final void apply(final int id, final GameActor gameActor, final int cooldown, final boolean initOwner) {
        // currentIndex is a byte that the constructors set to id just before this check, so
        // changed is false for ids from -128 to 127. An id of 200 is stored as -56, which makes
        // changed true.
        if (id != this.currentIndex) {
            this.changed = true;
        }
        else {
            this.changed = false;
        }
        // Every column except 7 and 17 is narrowed to a byte, so table values outside -128 to 127
        // wrap.
        this.attack = (byte)Unit.data.getInt(id, 2);
        this.defense = (byte)Unit.data.getInt(id, 3);
        this.direction = (byte)Unit.data.getInt(id, 4);
        this.speed = (byte)Unit.data.getInt(id, 5);
        this.accuracy = (byte)Unit.data.getInt(id, 6);
        this.hp = Unit.data.getInt(id, 7);
        this.attackRange = (byte)Unit.data.getInt(id, 8);
        this.moveRange = (byte)Unit.data.getInt(id, 9);
        this.cost = (byte)Unit.data.getInt(id, 10);
        this.element = (byte)Unit.data.getInt(id, 11);
        this.flying = (Unit.data.getInt(id, 14) != 0);
        this.statusEffect = (byte)Unit.data.getInt(id, 16);
        this.priority = Unit.data.getInt(id, 17);
        this.tier = (byte)Unit.data.getInt(id, 18);
        if (gameActor != null) {
            // team 0 also gets the equipment bonus
            this.priority += ((gameActor.team == 0) ? gameActor.attack + gameActor.getHealthBonus() + Equipment.totalAttack : gameActor.attack + gameActor.getHealthBonus());
            // With priority 5, attack 3 and health bonus 2 on a team other than 0, the total is
            // 10. Any sum of 1 or less, such as -5, is replaced by 10.
            if (this.priority <= 1) {
            	this.priority = 10;
            }
            // A table direction of -1 copies the actor's facingDir. A value of 0 swaps facingDir 0
            // and 1 and stays 0 for any other facing. Any other value drops by one, so 3 becomes
            // 2.
            switch (this.direction) {
                case -1: {
                    this.direction = gameActor.facingDir;
                    break;
                }
                case 0: {
                    if (gameActor.facingDir == 1) {
                        this.direction = 0;
                        break;
                    }
                    if (gameActor.facingDir == 0) {
                        this.direction = 1;
                        break;
                    }
                    break;
                }
                default: {
                    --this.direction;
                    break;
                }
            }
        }
        if (initOwner) {
            this.cooldown = cooldown;
            if (gameActor != null) {
                if (gameActor.team == 0) {
                    this.faction = 1;
                }
                else {
                    this.faction = gameActor.facing;
                }
                this.spawnTurn = gameActor.sequenceIndex;
            }
        }
    }

    public final void configureTarget(final int slot, final int timer, final int durability) {
        this.targetSlot = (byte)slot;
        this.timer = timer;
        this.durability = (byte)durability;
        // A timer of 0 becomes 50. Durability is narrowed to a byte first, so 0, negative values
        // and 128 to 255 (200 wraps to -56) all become 100.
        if (this.timer == 0) {
            this.timer = 50;
        }
        if (this.durability <= 0) {
            this.durability = 100;
        }
    }
}
