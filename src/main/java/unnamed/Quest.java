/*
 * Reads quest definitions from a DataTable by row id. The player's quest status is kept in
 * GameUtil state and counter entries keyed "M" plus the id. activeQuests holds up to four
 * one-element int arrays of accepted ids, and acceptQuest and abandonQuest update it together with
 * the state. describe and describeRewards build marked-up text, and completeQuest pays out rewards
 * and opens a reward box. initData must run before any Quest is built or any static lookup reads
 * data.
 */
package unnamed;

import java.util.Vector;

public final class Quest {
    static Vector activeQuests;
    int group;
    private int difficulty;
    private int experience;
    static DataTable data;
    private String rewardList;
    int questId;
    private int skillPoints;
    private int gold;
    String title;
    private String description;
    private int targetCount;
    private int targetId;

    /**
     * Reads int columns 1 to 4 and 8 to 10 of row questId, plus string columns 0 to 2. getString
     * is called with the column first and the row second.
     */
    public Quest(int questId) {
        this.questId = questId;
        this.group = data.getInt(questId, 1);
        this.targetId = data.getInt(questId, 2);
        this.targetCount = data.getInt(questId, 3);
        this.difficulty = data.getInt(questId, 4);
        this.gold = data.getInt(questId, 8);
        this.experience = data.getInt(questId, 9);
        this.skillPoints = data.getInt(questId, 10);
        this.title = data.getString(0, questId);
        this.description = data.getString(1, questId);
        this.rewardList = data.getString(2, questId);
    }

    public final String describe() {
        String text = "";
        String targetName = GameActor.dataTable.getString(0, this.targetId);
        // The count follows the markup digit directly, so 5 kills of a target named X gives
        // "杀死{05}个{X}|". Every entry ends with '|'.
        text = text + "杀死{0" + this.targetCount + "}个{" + targetName + "}|";
        // A difficulty outside 0 to 3 leaves the requirement line out.
        if (this.difficulty >= 0 && this.difficulty < 4) {
            final String[] difficultyNames = {"简单", "普通", "困难", "噩梦"};
            text = text + "难度要求:{4" + difficultyNames[this.difficulty] + "}|";
        }
        text = text + this.description + "|";
        final int questProgress = getQuestProgress(this.questId);
        text = text + "{2进度:" + questProgress + "/" + this.targetCount + "}";
        final int questState = getQuestState(this.questId);
        // Only state 2 gets the done label; every other state, 3 included, gets the not-done
        // label.
        if (questState == 2) {
            text = text + " {4完成任务}";
        }
        else {
            text = text + " {4未完成}";
        }
        return text;
    }

    public static void initData(final String path) {
        Quest.data = new DataTable(path);
    }

    public static String[] getActiveQuestNames() {
        final String[] names = new String[Quest.activeQuests.size()];
        for (int i = 0; i < Quest.activeQuests.size(); ++i) {
            final int[] entry = (int[]) Quest.activeQuests.elementAt(i);
            names[i] = Quest.data.getString(0, entry[0]);
            // Column 6 picks a suffix for types 0, 1 and 2, and any other value leaves the name
            // bare. Each continue only ends the switch.
            switch (Quest.data.getInt(entry[0], 6)) {
                case 0: {
                    names[i] = names[i] + "(主线)";
                    continue;
                }
                case 1: {
                    names[i] = names[i] + "(支线)";
                    continue;
                }
                case 2: {
                    names[i] = names[i] + "(重复)";
                    continue;
                }
            }
        }
        return names;
    }

    public static void acceptQuest(final int questId) {
        // A fifth accept only shows a tip and changes no state.
        if (Quest.activeQuests.size() >= 4) {
            GameUtil.showTip("任务已满！");
            return;
        }
        GameUtil.setState("M" + questId, 1);
        Quest.activeQuests.addElement(new int[] { questId });
        GameUtil.showTip("接受新任务！");
    }

    public static void abandonQuest(final int questId) {
        for (int i = 0; i < Quest.activeQuests.size(); ++i) {
            final int[] entry = (int[]) Quest.activeQuests.elementAt(i);
            if (entry[0] == questId) {
                // Type 2 resets to state 0 and other types go to state 3, which firstUnfinished
                // treats as finished.
                if (Quest.data.getInt(questId, 6) == 2) {
                    GameUtil.setState("M" + questId, 0);
                }
                else {
                    GameUtil.setState("M" + questId, 3);
                }
                // Stepping i back rechecks the element that shifted into slot i, so every entry
                // with this id is removed.
                Quest.activeQuests.removeElementAt(i--);
            }
        }
    }

    public static String describeRewards(final int questId) {
        final Quest quest = new Quest(questId);
        String text = "";
        // The title heads the text only when gold is paid, so quests without gold start with
        // another line.
        if (quest.gold > 0) {
            text = text + quest.title + "|金钱:" + quest.gold;
        }
        if (quest.experience > 0) {
            text = text + "|经验值:" + quest.experience;
        }
        if (quest.skillPoints > 0) {
            text = text + "|获得技能点:" + quest.skillPoints;
        }
        // A list of one character or none counts as no items. For example, "12,3+7,1" means 3 of
        // item 12 and 1 of item 7. Each part needs both fields, or pair[1] is out of range.
        if (quest.rewardList.length() > 1) {
            // reward entries look like "item,count+item,count"
            final String[] parts = GameUtil.split(quest.rewardList, '+');
            for (int i = 0; i < parts.length; ++i) {
                final String[] pair = GameUtil.split(parts[i], ',');
                final int itemId = GameUtil.toInt(pair[0]);
                final int count = GameUtil.toInt(pair[1]);
                final String itemName = Equipment.dataTable.getString(0, itemId);
                text = text + "|" + itemName + count + "个";
            }
        }
        return text;
    }

    public static int completeQuest(final int questId) {
        final int questState = getQuestState(questId);
        // Only states 2 and 3 are paid out; the method returns -1 when it refuses and 0 after
        // paying. It does not change the quest's state or activeQuests itself.
        if (questState != 2 && questState != 3) {
            GameUtil.showTip("任务未完成!");
            return -1;
        }
        final Quest quest = new Quest(questId);
        if (quest.gold > 0) {
            GameUtil.money += quest.gold;
            GameUtil.showNotice("获得金钱 " + quest.gold, 16776960);
        }
        if (quest.experience > 0) {
            GameUtil.players[0].experience += quest.experience;
            GameUtil.showNotice("获得经验 " + quest.experience, 16773120);
        }
        if (quest.skillPoints > 0) {
            GameUtil.skillPoints += quest.skillPoints;
            GameUtil.showNotice("获得技能点 " + quest.skillPoints, 4095);
        }
        if (quest.rewardList.length() > 1) {
            final String[] parts = GameUtil.split(quest.rewardList, '+');
            for (int i = 0; i < parts.length; ++i) {
                final String[] pair = GameUtil.split(parts[i], ',');
                Equipment.addItems(GameUtil.toInt(pair[0]), GameUtil.toInt(pair[1]));
            }
        }
        // The reward text comes from a second Quest read of the same row.
        final String rewards = describeRewards(questId);
        int boxHeight = 204;
        int boxWidth = 176;
        // The 176x204 box shrinks to fit the screen and is centered. On a 240x320 screen it sits
        // at (32, 58); on 128x160 it fills the screen at (0, 0).
        if (boxWidth > GameCanvas.screenWidth) {
            boxWidth = GameCanvas.screenWidth;
        }
        if (boxHeight > GameCanvas.screenHeight) {
            boxHeight = GameCanvas.screenHeight;
        }
        final int x = (GameCanvas.screenWidth - boxWidth) / 2;
        final int y = (GameCanvas.screenHeight - boxHeight) / 2;
        MessageBox.push(new MessageBox("得到任务奖励", rewards, x, y, boxWidth, boxHeight, 1));
        return 0;
    }

    public static int getQuestState(final int questId) {
        return GameUtil.getState("M" + questId);
    }

    public static int getQuestProgress(final int questId) {
        return GameUtil.getCounter("M" + questId);
    }

    public static void setQuestState(final int questId, final int state) {
        GameUtil.setState("M" + questId, state);
    }

    public static void setQuestProgress(final int questId, final int progress) {
        GameUtil.setCounter("M" + questId, progress);
    }

    public static int findPendingQuest(final int groupNumber) {
        return firstUnfinished(findQuestsInGroup(groupNumber));
    }

    public static int[] findQuestsInGroup(final int groupNumber) {
        final Vector<int[]> matches = new Vector<int[]>();
        // Scans every row and keeps, in table order, those whose column 1 matches.
        for (int i = 0; i < Quest.data.rowCount; ++i) {
            if (Quest.data.getInt(i, 1) == groupNumber) {
                matches.addElement(new int[] { i });
            }
        }
        final int[] questIds = new int[matches.size()];
        for (int j = 0; j < questIds.length; ++j) {
            questIds[j] = matches.elementAt(j)[0];
        }
        return questIds;
    }

    public static int firstUnfinished(final int[] questIds) {
        if (questIds == null) {
            return -1;
        }
        for (int i = 0; i < questIds.length; ++i) {
            final int questId = questIds[i];
            // Returns the first id in array order whose state is not 3. A null or empty array, or
            // all ids at state 3, gives -1.
            if (getQuestState(questId) != 3) {
                return questId;
            }
        }
        return -1;
    }

    static {
        Quest.activeQuests = new Vector();
    }
}
