/*
 * Represents one skill built from a row of the shared static data table, copying range, charges,
 * MP and anger costs, MP scaling, group and bonus into fields. describe builds a skill's text from
 * the same table, joining parts with '|'.
 */
package unnamed;

public final class Skill extends AnimatedSprite {

    String name;
    int index;
    int range;
    int charges;
    int mpCost;
    int groupId;
    /** 属性加成 */
    int bonus;
    int angerCost;
    int mpScale;
    int typeIndex;
    /**
     * -1 means the skill is not on the quick bar; otherwise it is the bar slot holding it.
     */
    byte slotIndex = -1;
    static DataTable dataTable;

    /**
     * 构造技能对象
     * idx 技能数据索引
     * 从DataTable读取: 0=名称,2=范围,3=冷却,5=MP消耗,6=怒气消耗,8=MP递减,9=分组,10=加成.
     */
    public Skill(final int idx) {
        this.index = idx;
        this.name = dataTable.getString(0, idx);
        this.range = dataTable.getInt(idx, 2);
        this.charges = dataTable.getInt(idx, 3);
        this.mpCost = dataTable.getInt(idx, 5);
        this.angerCost = dataTable.getInt(idx, 6);
        this.mpScale = dataTable.getInt(idx, 8);
        this.groupId = dataTable.getInt(idx, 9);
        this.bonus = dataTable.getInt(idx, 10);
        // typeIndex equals the data index; the quick bar uses it for the icon and for the charge
        // arrays.
        this.typeIndex = this.index;
    }

    /**
     * 生成技能描述文本
     * skillDataIdx 技能数据索引
     * 返回: 格式化的描述字符串
     */
    public static String describe(final int skillDataIdx) {
        final int dataKind = dataTable.getInt(skillDataIdx, 1);
        final int lv = GameUtil.skillLevels[skillDataIdx];
        String text = "{3LV" + lv + "}|";
        text = text + dataTable.getString(1, skillDataIdx) + "|";
        text = text + dataTable.getLabel(3) + dataTable.getInt(skillDataIdx, 2) + "|";
        // The column 3 value is listed only when column 1 is 0.
        if (dataKind == 0) {
            text = text + dataTable.getLabel(4) + dataTable.getInt(skillDataIdx, 3) + "|";
        }
        // Columns 4 to 8 are listed only when positive, each labelled with label i+1 and raised by
        // the column 10 bonus; e.g. base 20 with bonus 5 shows 25.
        for (int i = 4; i < 9; ++i) {
            final int baseVal = dataTable.getInt(skillDataIdx, i);
            if (baseVal > 0) {
                final int val = baseVal + dataTable.getInt(skillDataIdx, 10);
                text = text + dataTable.getLabel(i + 1) + val + "|";
            }
        }
        text = text + "|{2升级可减少消耗和冷却}|";
        return text;
    }
}
