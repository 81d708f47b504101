/*
 * Tests of the inventory, the action bar, skills, quests and the shop. Each test starts a fresh
 * game on the field through Phone.field(), then drives it with direct calls, number keys and
 * ticks, and finally checks the game's static state. Keys '1' and '2' use action slots 0 and 1.
 * The helper owned throws on an item that is no longer held, because Vector.elementAt(-1) throws,
 * so the tests check findIndexById for -1 instead.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Items, the action bar, skills, quests and the shop. */
public class ItemsTest {

	static Equipment owned(int id) {
		return (Equipment) GameUtil.equipList.elementAt(Equipment.findIndexById(id));
	}

	@Test
	public void theSameItemTwiceEmptiesItsSlotAndAnItemMovesBetweenSlots() throws Exception {
		Phone.field();
		Equipment potion = owned(0);
		// Assigning the item already in a slot to that slot a second time empties the slot and
		// sets the item's slot back to -1.
		ActionSlot.assignItem(0, potion);
		ActionSlot.assignItem(0, potion);
		assertNull(ActionSlot.slots[0]);
		assertEquals(-1, potion.slot);
		ActionSlot.assignItem(0, potion);
		// Putting the item in slot 3 also clears slot 0, so an item sits in at most one slot.
		ActionSlot.assignItem(3, potion);
		assertNull(ActionSlot.slots[0]);
		assertEquals(3, potion.slot);
		ActionSlot.clear(3);
		assertNull(ActionSlot.slots[3]);
	}

	@Test
	public void anItemBelowItsLevelIsRefusedAndAboveItIsUsedUp() throws Exception {
		Phone.field();
		GameActor player = GameUtil.players[0];
		Equipment.addItems(2, 1);
		ActionSlot.assignItem(1, owned(2));
		// At the player's starting level the pill is refused: the stack keeps its one pill and a
		// single message is posted.
		Phone.key('2');
		assertEquals(1, owned(2).stackCount);
		assertEquals(1, MessageBar.messages.size());
		player.level = 4;
		Phone.key('2');
		// Once accepted, the last pill leaves the inventory and its action slot is cleared with
		// it.
		assertEquals(-1, Equipment.findIndexById(2));
		assertNull(ActionSlot.slots[1]);
		// the pill's effect, haste, is on the player
		assertEquals(0, ((StatusEffect) player.effects.elementAt(0)).index);
		player.hp = 10;
		ActionSlot.assignItem(0, owned(0));
		Phone.key('1');
		// The potion heals 30, from 10 to 40, and the stack drops from its starting 3 to 2.
		assertEquals(40, player.hp);
		assertEquals(2, owned(0).stackCount);
	}

	@Test
	public void aSkillIsRefusedForMpAngerAndCooldownAndACastTakesItsCosts() throws Exception {
		Phone.field();
		GameActor player = GameUtil.players[0];
		// Only the first actor, the player as Phone.only also treats it, stays on the field for
		// the casts.
		GameUtil.actors.setSize(1);
		ActionSlot.assignSkill(0, new Skill(0));
		ActionSlot.assignSkill(1, new Skill(1));
		player.mp = 5;
		// With too little mp the cast is refused: no cooldown starts and the player only flickers
		// for 4 ticks.
		Phone.key('1');
		assertEquals(0, GameUtil.currentCharges[0]);
		assertEquals(4, player.flickerTimer);
		player.mp = 60;
		// With mp to spare the cast is still refused, and no mp is taken, until anger is raised to
		// 25.
		Phone.key('2');
		assertEquals(0, GameUtil.currentCharges[1]);
		assertEquals(60, player.mp);
		GameUtil.anger = 25;
		Phone.key('2');
		assertEquals(5, GameUtil.anger);
		// 30 mp, less nothing for level 0; 90 ticks of cooldown
		assertEquals(30, player.mp);
		assertEquals(90, GameUtil.currentCharges[1]);
		assertEquals(7, player.animState);
		// The cooldown counts down one per tick: 90 less 20 ticks leaves 70.
		Phone.run(20);
		assertEquals(70, GameUtil.currentCharges[1]);
		// While cooling down the skill is refused and takes no mp.
		Phone.key('2');
		assertEquals(30, player.mp);
		// level 1 takes 2 from the cost and the cooldown
		Phone.key('1');
		// 30 less 12 means an mp cost of 18, and the charge is 58, each one 2 below 20 and 60.
		assertEquals(12, player.mp);
		assertEquals(58, GameUtil.currentCharges[0]);
	}

	@Test
	public void aQuestIsTakenCountsKillsAndPaysEveryRewardAndAFifthIsRefused() throws Exception {
		Phone.field();
		GameActor player = GameUtil.players[0];
		Phone.talk();
		GameUtil.dialog = null;
		assertEquals(1, Quest.getQuestState(0));
		for (int i = GameUtil.actors.size() - 1; i > 0; i--) {
			GameActor actor = (GameActor) GameUtil.actors.elementAt(i);
			// The loop stops above index 0, so the player is never marked dead.
			if (actor.nameKey.equals("史莱姆")) {
				actor.isDead = true;
			}
		}
		// A single tick is enough to count the kills and move the quest to state 2, ready to hand
		// in.
		Phone.run(1);
		assertEquals(2, Quest.getQuestProgress(0));
		assertEquals(2, Quest.getQuestState(0));
		int potions = owned(0).stackCount;
		((GameActor) GameUtil.actors.elementAt(1)).cooldownTimer = 0;
		// The actor at index 1 has had its cooldown reset, and the loop then ticks until a dialog
		// opens, at most 20 times.
		for (int i = 0; i < 20 && GameUtil.dialog == null; i++) {
			Phone.run(1);
		}
		assertEquals(100, GameUtil.money);
		assertEquals(50, player.experience);
		assertEquals(1, GameUtil.skillPoints);
		assertEquals(potions + 2, owned(0).stackCount);
		assertEquals(1, MessageBox.boxes.size());
		// Once the rewards are paid the quest is in state 3 and no longer among the active ones.
		assertEquals(3, Quest.getQuestState(0));
		assertEquals(0, Quest.activeQuests.size());
		for (int i = 0; i < 5; i++) {
			Quest.acceptQuest(1);
		}
		// Five accepts leave four active quests, so the list is capped at four.
		assertEquals(4, Quest.activeQuests.size());
	}

	@Test
	public void anAbandonedRepeatableQuestCanBeTakenAgainAndAnotherCannot() throws Exception {
		Phone.field();
		Quest.acceptQuest(2);
		Quest.abandonQuest(2);
		// An abandoned repeatable quest is offered again and goes back to state 0.
		assertEquals(2, Quest.findPendingQuest(1));
		assertEquals(0, Quest.getQuestState(2));
		Quest.acceptQuest(1);
		Quest.abandonQuest(1);
		// Quest 1, once abandoned, goes to state 3, the same as a finished quest, so
		// firstUnfinished finds nothing.
		assertEquals(3, Quest.getQuestState(1));
		assertEquals(-1, Quest.firstUnfinished(new int[] {1}));
	}

	@Test
	public void buyingTakesTheMoneyAndWornArmsAddToTheAttacks() throws Exception {
		Phone.field();
		GameUtil.money = 100;
		GameUtil.fillList(2);
		Equipment sword = (Equipment) GameUtil.buyList.elementAt(3);
		// The item at index 3 of the buy list costs more than 100, so this buy changes nothing.
		GameUtil.buy(3);
		assertEquals(100, GameUtil.money);
		assertEquals(-1, Equipment.findIndexById(sword.id));
		GameUtil.buy(0);
		// A potion costs 20: 100 becomes 80 and the stack grows from 3 to 4.
		assertEquals(80, GameUtil.money);
		assertEquals(4, owned(0).stackCount);
		GameUtil.fillList(1);
		// The arm list shows only held arms, and none are held yet.
		assertEquals(0, GameUtil.armList.size());
		GameUtil.money = 200;
		GameUtil.buy(3);
		GameUtil.fillList(1);
		assertSame(owned(3), GameUtil.armList.elementAt(0));
		GameUtil.wear(0);
		assertEquals(6, Equipment.totalAttack);
		// The worn item's 6 attack is the last term of the new Unit's priority.
		assertEquals(10 + 12 + 6, new Unit(0, GameUtil.players[0], 0).priority);
	}
}
