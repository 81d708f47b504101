/*
 * Keeps a static twelve-entry quick bar in which each entry points at either a bag item (kind 0)
 * or a skill (kind 1), and keeps back references in step with it: the item's slot, the skill's
 * slotIndex and GameUtil.skillSlots indexed by skill index. assignItem and assignSkill replace or
 * toggle an entry and unlink whatever occupied it, while clear and clearAll empty entries.
 * drawSlot renders an entry's icon with its stack count or a charge overlay. useSlot maps a
 * page-relative button to an entry and either uses the item or starts the skill's cast after
 * checking level, cooldown, MP and anger.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 快捷操作栏
 * kind:0=道具 1=技能
 * 最多12个槽位,分两页,每页6个
 */
public final class ActionSlot {

    /**
     * 清空指定槽位
     * idx 槽位索引
     */
    public static void clear(final int idx) {
        // Out-of-range indices are ignored; only the array entry is dropped here.
        if (GameUtil.isInvalidIndex(idx, slots)) {
            return;
        }
        ActionSlot.slots[idx] = null;
    }

    /**
     * 清空所有快捷栏槽位
     * 重置物品和技能的槽位索引为-1.
     */
    public static void clearAll() {
        // Each occupied entry has its back reference reset before it is nulled, so no item or
        // skill still claims a bar slot afterwards.
        for (int i = 0; i < ActionSlot.slots.length; ++i) {
            if (ActionSlot.slots[i] != null) {
                if (ActionSlot.slots[i].kind == 0) {
                    ActionSlot.slots[i].item.slot = -1;
                } else {
                    ActionSlot.slots[i].skill.slotIndex = -1;
                    GameUtil.skillSlots[ActionSlot.slots[i].skill.index] = -1;
                }
            }
            ActionSlot.slots[i] = null;
        }
    }

    /**
     * idx 槽位索引
     * item 背包中的装备引用
     * 放入道具;若该槽位已是同一道具则取消.
     */
    public static void assignItem(final int idx, final Equipment item) {
        if (GameUtil.isInvalidIndex(idx, ActionSlot.slots)) {
            return;
        }
        if (ActionSlot.slots[idx] != null) {
            if (ActionSlot.slots[idx].kind == 0) {
                // Assigning the same item, matched by id, to the slot it already occupies toggles
                // it off: the item is unlinked and the slot emptied.
                if (ActionSlot.slots[idx].item.slot == idx && ActionSlot.slots[idx].item.id == item.id) {
                    ActionSlot.slots[idx].item.slot = -1;
                    ActionSlot.slots[idx] = null;
                    return;
                }
                // Otherwise the previous occupant, item or skill, is unlinked so it no longer
                // points at this slot.
                ActionSlot.slots[idx].item.slot = -1;
            } else {
                ActionSlot.slots[idx].skill.slotIndex = -1;
                GameUtil.skillSlots[ActionSlot.slots[idx].skill.index] = -1;
            }
        }
        ActionSlot.slots[idx] = new ActionSlot();
        ActionSlot.slots[idx].kind = 0;
        ActionSlot.slots[idx].item = item;
        
        // idx has already been range-checked against the 12-entry array, so the byte cast keeps
        // its value.
        ActionSlot.slots[idx].item.slot = (byte) idx;
        // If this same item object sat in another slot, its slot field now reads idx, so that
        // older entry fails the item.slot == i check and is emptied; e.g. moving an item from slot
        // 2 to slot 7 clears slot 2.
        for (int i = 0; i < ActionSlot.slots.length; ++i) {
            if (ActionSlot.slots[i] != null && ActionSlot.slots[i].kind == 0 && ActionSlot.slots[i].item.slot != i) {
                ActionSlot.slots[i] = null;
            }
        }
    }

    /**
     * idx 槽位索引
     * skill 技能对象
     * 关联,并清除其之前的快捷栏引用.
     */
    public static void assignSkill(final int idx, final Skill skill) {
        if (GameUtil.isInvalidIndex(idx, ActionSlot.slots)) {
            return;
        }
        if (ActionSlot.slots[idx] != null) {
            if (ActionSlot.slots[idx].kind == 0) {
                ActionSlot.slots[idx].item.slot = -1;
            } else {
                // Re-assigning the same skill, matched by index, to the slot it already holds
                // toggles it off.
                if (ActionSlot.slots[idx].skill.slotIndex == idx && ActionSlot.slots[idx].skill.index == skill.index) {
                    ActionSlot.slots[idx].skill.slotIndex = -1;
                    GameUtil.skillSlots[ActionSlot.slots[idx].skill.index] = -1;
                    ActionSlot.slots[idx] = null;
                    return;
                }
                // A different skill is displaced and both its slotIndex and its skillSlots entry
                // are reset.
                ActionSlot.slots[idx].skill.slotIndex = -1;
                GameUtil.skillSlots[ActionSlot.slots[idx].skill.index] = -1;
            }
        }
        ActionSlot.slots[idx] = new ActionSlot();
        ActionSlot.slots[idx].kind = 1;
        ActionSlot.slots[idx].skill = skill;
        
        if (ActionSlot.slots[idx].skill != null) {
            ActionSlot.slots[idx].skill.slotIndex = (byte) idx;
            GameUtil.skillSlots[ActionSlot.slots[idx].skill.index] = idx;
        }
        // Any other entry holding a skill with the same index is emptied and unlinked, so one
        // skill does not stay in two slots.
        for (int i = 0; i < ActionSlot.slots.length; ++i) {
            if (i != idx && ActionSlot.slots[i] != null && ActionSlot.slots[i].kind == 1 && ActionSlot.slots[i].skill != null && ActionSlot.slots[i].skill.index == ActionSlot.slots[idx].skill.index) {
                ActionSlot.slots[i].skill.slotIndex = -1;
                GameUtil.skillSlots[ActionSlot.slots[i].skill.index] = -1;
                ActionSlot.slots[i] = null;
            }
        }
    }

    /**
     * 绘制单个快捷栏槽位
     * g Graphics画笔
     * idx 槽位索引
     * x       屏幕x坐标
     * y       屏幕y坐标
     * 道具显示图标和数量,技能显示图标和冷却遮罩.
     */
    public static void drawSlot(final Graphics g, final int idx, final int x, final int y) {
        if (GameUtil.isInvalidIndex(idx, ActionSlot.slots)) {
            return;
        }
        if (ActionSlot.slots[idx] == null) {
            return;
        }
        // count takes the skill level or the item stack count; only the item count is drawn as
        // text.
        int icon = 0;
        int count = 0;
        if (ActionSlot.slots[idx].kind == 1) {
            icon = ActionSlot.slots[idx].skill.typeIndex;
            // A skill whose index falls outside skillLevels draws nothing, not even its icon.
            if (GameUtil.isInvalidIndex(ActionSlot.slots[idx].skill.index, GameUtil.skillLevels)) {
                return;
            }
            count = GameUtil.skillLevels[ActionSlot.slots[idx].skill.index];
        } else {
            icon = ActionSlot.slots[idx].item.icon;
            count = ActionSlot.slots[idx].item.stackCount;
        }
        GameUtil.drawIcon(g, ActionSlot.slots[idx].kind, icon, x, y);
        if (ActionSlot.slots[idx].kind == 0) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append(count);
            GameUtil.drawText(g, buffer.toString(), x, y, 0);
            // An item whose stack has run out is removed from the bar after this last draw.
            if (count <= 0) {
                ActionSlot.slots[idx] = null;
            }
        }
        if (ActionSlot.slots[idx] != null && ActionSlot.slots[idx].kind == 1) {
            final int type = ActionSlot.slots[idx].skill.typeIndex;
            if (GameUtil.isInvalidIndex(type, GameUtil.currentCharges)) {
                return;
            }
            // While a skill's charge counter is positive it is drawn as recovering: value 1 draws
            // an 8x8 square in the middle of the 16x16 icon, value 2 fills the whole icon, and
            // larger values draw a bar from the top whose height calcBarHeight derives from
            // current against max charges over 16 pixels.
            if (GameUtil.currentCharges[type] > 0) {
                final int h = GameUtil.calcBarHeight(GameUtil.currentCharges[type], GameUtil.maxCharges[type], 16);
                if (GameUtil.currentCharges[type] == 1) {
                    g.setColor(16711935);
                    g.fillRect(x + 4, y + 4, 8, 8);
                    return;
                }
                if (GameUtil.currentCharges[type] == 2) {
                    g.setColor(16711935);
                    g.fillRect(x, y, 16, 16);
                    return;
                }
                g.setColor(5789784);
                g.fillRect(x, y, 16, h);
            }
        }
    }

    /**
     * 使用快捷栏槽位(道具/技能)
     * idx 页内槽位索引(0-5)
     * 道具:检查等级后使用;
     * 技能:检查冷却/MP/怒气后施放并播放动画.
     */
    public static void useSlot(final int idx) {
        // Each page shows half the bar, six entries, so the button index is offset by page * 6;
        // e.g. page 1, button 2 selects slot 8.
        final int slot = ActionSlot.page * (ActionSlot.slotCount / 2) + idx;
        if (GameUtil.isInvalidIndex(slot, ActionSlot.slots)) {
            return;
        }
        if (ActionSlot.slots[slot] == null) {
            return;
        }
        switch (ActionSlot.slots[slot].kind) {
            case 0: {
                // The item is looked up in the bag by its id. A result of -1 skips the use
                // entirely.
                final int bagIndex = Equipment.findIndexById(ActionSlot.slots[slot].item.id);
                if (bagIndex != -1) {
                    // Use is refused while the player's level is at or below requiredLevel.
                    if (GameUtil.players[0].level <= ActionSlot.slots[slot].item.requiredLevel) {
                        GameUtil.showMessage("等级不足");
                        return;
                    }
                    // The effect is applied to the player before useItem is called with the bag
                    // index.
                    Equipment.applyEffect(GameUtil.players[0], ActionSlot.slots[slot].item);
                    Equipment.useItem(bagIndex);
                    // After use, every slot whose item's stack reached zero is unlinked and
                    // emptied, which covers the same item placed in several slots.
                    for (int k = 0; k < ActionSlot.slots.length; ++k) {
                        if (ActionSlot.slots[k] != null && ActionSlot.slots[k].item != null && ActionSlot.slots[k].item.stackCount == 0) {
                            ActionSlot.slots[k].item.slot = -1;
                            ActionSlot.slots[k] = null;
                        }
                    }
                    break;
                }
                break;
            }
            case 1: {
                if (!GameUtil.players[0].canAct()) {
                    return;
                }
                final int group = ActionSlot.slots[slot].skill.groupId;
                if (GameUtil.players[0].resetB != 1 && GameUtil.players[0].isUnblocked() && GameUtil.players[0].canAct()) {
                    if (GameUtil.isCasting || GameUtil.castTimer > 0) {
                        return;
                    }
                    int row = -1;
                    // Finds the first data table row whose column 9 equals the skill's group; that
                    // row indexes the charge arrays and seeds the new Skill. With no match row
                    // stays -1 and is passed to the index check.
                    for (int r = 0; r < Skill.dataTable.rowCount; ++r) {
                        if (Skill.dataTable.getInt(r, 9) == group) {
                            row = r;
                            break;
                        }
                    }
                    if (GameUtil.isInvalidIndex(row, GameUtil.currentCharges)) {
                        break;
                    }
                    // A positive charge counter means the skill is still recovering, so the player
                    // flickers and nothing is cast.
                    if (GameUtil.currentCharges[row] > 0) {
                        GameUtil.players[0].flickerTimer = 4;
                        break;
                    }
                    final Skill skill = new Skill(row);
                    // Each skill level lowers MP cost by mpScale and charges by 2, each floored at
                    // 10; e.g. mpCost 30, mpScale 5, level 3 gives 15, and charges 40 at level 20
                    // gives 0, raised to 10.
                    skill.mpCost -= GameUtil.skillLevels[skill.index] * skill.mpScale;
                    if (skill.mpCost < 10) {
                        skill.mpCost = 10;
                    }
                    skill.charges -= GameUtil.skillLevels[skill.index] * 2;
                    if (skill.charges < 10) {
                        skill.charges = 10;
                    }
                    // MP is checked before anger, and nothing is spent until both checks pass.
                    if (GameUtil.players[0].mp < skill.mpCost) {
                        ToastQueue.addToast("MP不足!", 16711680);
                        GameUtil.players[0].flickerTimer = 4;
                        GameUtil.alertPlayer(1);
                        return;
                    }
                    if (skill.angerCost > 0 && GameUtil.anger < skill.angerCost) {
                        ToastQueue.addToast("怒气不足!", 16711680);
                        GameUtil.players[0].flickerTimer = 4;
                        return;
                    }
                    GameUtil.anger -= skill.angerCost;
                    GameUtil.players[0].invulnTimer = 10;
                    GameUtil.players[0].mp -= skill.mpCost;
                    // Current and max charges both start at the reduced value, so the overlay
                    // starts full and the positive counter blocks recasting.
                    GameUtil.currentCharges[row] = GameUtil.maxCharges[row] = skill.charges;
                    GameUtil.players[0].setAnimation(group);
                    break;
                }
                break;
            }
        }
    }

    /**
     * 0 for an item entry, 1 for a skill entry; selects which of item or skill is read.
     */
    private int kind;
    private Equipment item;
    private Skill skill;
    private static int slotCount = 12;
    /**
     * Shared bar contents; a null entry is an empty slot.
     */
    static ActionSlot[] slots = new ActionSlot[ActionSlot.slotCount];
    /**
     * Current bar page; useSlot offsets button indices by page * 6.
     */
    static int page;
}
