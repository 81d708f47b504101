/*
 * Drives the field through the Phone helpers and the shared static state in GameUtil. Each test
 * starts with Phone.field(), usually fixes the dice with Phone.dice and keeps one named enemy with
 * Phone.only. It then advances the game with Phone.run or Phone.key and checks positions, hit
 * points, effects, quest progress, the game mode or the music player.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

/** The field: walking, fighting, status effects, death and game over. */
public class FieldTest {

	/** the number shown by the newest damage number, or -1 */
	static int damageShown() {
		// Scans actors from the end, so the most recently added damage sprite (fxKind 1) wins, and
		// its mode holds the shown number; the element at index 0 is not examined.
		for (int i = GameUtil.actors.size() - 1; i > 0; i--) {
			AnimatedSprite sprite = (AnimatedSprite) GameUtil.actors.elementAt(i);
			if (sprite.fxKind == 1) {
				return sprite.mode;
			}
		}
		return -1;
	}

	@Test
	public void walkingScrollsTheCameraAndStopsAtTheMapsEdge() throws Exception {
		Phone.field();
		GameActor player = GameUtil.players[0];
		// Keeps only the first actor, so no enemy stands in the way or attacks.
		GameUtil.actors.setSize(1);
		// Holding key -4 walks the player towards larger worldX.
		Phone.game.keyPressed(-4);
		Phone.run(30);
		assertTrue(player.worldX > 100);
		// While the player is away from the edge, the camera keeps them centred: offsetX is half
		// the screen width minus worldX.
		assertEquals(GameCanvas.screenWidth / 2 - player.worldX, GameUtil.offsetX);
		Phone.run(300);
		Phone.game.keyReleased(-4);
		// After 300 more ticks the player is held just inside the map's right edge, and the camera
		// clamps so the map's edge meets the screen's right edge.
		assertTrue(player.worldX < GameUtil.mapWidth && player.worldX > GameUtil.mapWidth - 8);
		assertEquals(GameCanvas.screenWidth - GameUtil.mapWidth, GameUtil.offsetX);
	}

	@Test
	public void fireHitsAnEnemyThroughTheDamageFormulaAndShowsTheNumber() throws Exception {
		Phone.field();
		Phone.dice(99);
		GameActor slime = Phone.only("史莱姆", 20);
		Phone.key(-5);
		// Waits at most 20 ticks for the slime's hit points to leave their starting 40.
		for (int i = 0; i < 20 && slime.hp == 40; i++) {
			Phone.run(1);
		}
		// the attack's 10 and the player's 12 against the slime's defence of 2
		int damage = GameUtil.enemyDamage(10 + 12, 2);
		assertEquals(21, damage);
		assertEquals(damage, damageShown());
		assertTrue(slime.hp <= 40 - damage + 1);
	}

	@Test
	public void anEnemyThatNoticesThePlayerWalksUpAndHurtsIt() throws Exception {
		Phone.field();
		Phone.dice(99);
		GameActor player = GameUtil.players[0];
		GameActor slime = Phone.only("史莱姆", 90);
		Phone.run(150);
		assertTrue(slime.worldX - player.worldX < 60);
		assertTrue(player.hp < player.maxHp);
	}

	@Test
	public void aWaypointIsGivenUpAfterThreeStillTicksInARowOnly() throws Exception {
		Phone.field();
		GameActor slime = Phone.only("史莱姆", 0);
		// Places the slime near the right edge, so the waypoint beyond the map stops it at the
		// edge.
		slime.worldX = GameUtil.mapWidth - 40;
		// standing on its own waypoint, again and again, is standing still
		for (int i = 0; i < 4; i++) {
			slime.clearPath();
			slime.waypoints.addElement(new int[] {slime.worldX, slime.worldY});
			Phone.run(1);
		}
		// it walks on to the map's right edge, waits there three ticks, then turns to the next
		slime.clearPath();
		slime.waypoints.addElement(new int[] {GameUtil.mapWidth + 20, slime.worldY});
		slime.waypoints.addElement(new int[] {0, slime.worldY});
		int still = 0;
		// Counts ticks without movement until the slime first steps left, which means it has
		// turned to the waypoint at x 0.
		for (int i = 0; i < 60; i++) {
			int x = slime.worldX;
			Phone.run(1);
			if (slime.worldX < x) {
				break;
			}
			still += slime.worldX == x ? 1 : 0;
		}
		// Exactly three: the still ticks from the first loop, each followed by clearPath, do not
		// carry over.
		assertEquals(3, still);
	}

	@Test
	public void aPoisonFromAnAttackTicksAndExpires() throws Exception {
		Phone.field();
		Phone.dice(99);
		GameActor player = GameUtil.players[0];
		Phone.only("野狼", 24);
		for (int i = 0; i < 200 && player.effects == null || player.effects.size() == 0; i++) {
			Phone.run(1);
		}
		// Removes the wolf so only the poison changes hit points from here on.
		GameUtil.actors.setSize(1);
		StatusEffect poison = (StatusEffect) player.effects.elementAt(0);
		assertEquals("中毒", poison.name);
		int hp = player.hp;
		Phone.run(81);
		assertEquals(0, player.effects.size());
		// The poison has expired within 81 ticks, and its total loss is a multiple of 2.
		assertTrue(player.hp < hp && (hp - player.hp) % 2 == 0);
	}

	@Test
	public void fireAloneBeatsASlimeThatHasHitThePlayerAndTheKillCounts() throws Exception {
		Phone.field();
		Phone.dice(99);
		// Accepting quest 0 first is what lets the kill count towards its progress.
		Quest.acceptQuest(0);
		GameActor player = GameUtil.players[0];
		GameActor slime = Phone.only("史莱姆", 60);
		// Waits until the slime has hurt the player before fighting back.
		for (int i = 0; i < 200 && player.hp == player.maxHp; i++) {
			Phone.run(1);
		}
		assertTrue(player.hp < player.maxHp);
		// a swing takes 21 of the slime's 40, so it falls only after more than one lands
		for (int i = 0; i < 400 && GameUtil.actors.contains(slime); i++) {
			Phone.key(-5);
			Phone.run(1);
		}
		assertFalse(GameUtil.actors.contains(slime));
		assertEquals(1, Quest.getQuestProgress(0));
	}

	@Test
	public void thePlayerLeftBesideAWolfFallsAndReturnsToTheTitle() throws Exception {
		Phone.field();
		Phone.dice(99);
		Phone.only("野狼", 24);
		// Ticks while gameMode stays 2 (the field), up to 6000 ticks.
		for (int i = 0; i < 6000 && GameUtil.gameMode == 2; i++) {
			Phone.run(1);
		}
		assertEquals(0, GameUtil.gameMode);
		assertEquals("开始游戏", MenuWindow.getCurrent().items[0]);
	}

	@Test
	public void theFieldsTunePlaysFromItsResourceAndStopsAtTheTitle() throws Exception {
		Phone.field();
		// Reads MusicPlayer's private player through reflection, since no accessor exposes it.
		Field field = MusicPlayer.class.getDeclaredField("player");
		field.setAccessible(true);
		Player player = (Player) field.get(GameUtil.music);
		assertEquals("audio/midi", player.getContentType());
		assertEquals(Player.STARTED, player.getState());
		GameUtil.openTitle();
		// A started MMAPI Player that is stopped returns to PREFETCHED, so the title stops the
		// tune without closing it.
		assertEquals(Player.PREFETCHED, player.getState());
	}

	@Test
	public void criticalHitsDoubleAndDodgesTakeNothing() throws Exception {
		Phone.field();
		GameActor player = GameUtil.players[0];
		GameActor slime = Phone.only("史莱姆", 20);
		// With these rolls the hit is critical: 21 doubled is 42, and hit points clamp at 0 rather
		// than going to -2.
		Phone.dice(99, 0, 0);
		slime.applyHitEffect(new Unit(0, player, 0), null, player, true);
		assertEquals(42, damageShown());
		assertEquals(40 - 42 < 0 ? 0 : 40 - 42, slime.hp);
		GameActor wolf = new GameActor(2);
		// A roll of 0 makes the wolf dodge, so it keeps all 70 of its hit points.
		Phone.dice(0);
		wolf.applyHitEffect(new Unit(0, player, 0), null, player, true);
		assertEquals(70, wolf.hp);
	}

	@Test
	public void aPushedEnemySlidesAwayOnOpenGroundPastTheMapsHeight() throws Exception {
		Phone.field();
		GameActor player = GameUtil.players[0];
		// Player at 400 and slime 20 to the side, so a slime past 420 after 12 ticks has been
		// pushed away.
		player.worldX = 400;
		GameActor slime = Phone.only("史莱姆", 20);
		Phone.dice(99);
		slime.applyHitEffect(new Unit(0, player, 0), null, player, true);
		Phone.run(12);
		assertTrue(slime.worldX > 420);
	}

	@Test
	public void addingAnActiveEffectAgainRestartsItsTimeUnlessTheTimeIsZero() throws Exception {
		Phone.field();
		GameActor player = GameUtil.players[0];
		GameUtil.actors.setSize(1);
		player.addEffect(2, 60);
		Phone.run(10);
		StatusEffect slow = (StatusEffect) player.effects.elementAt(0);
		assertEquals(50, slow.remaining);
		// A time of 0 leaves the running effect's remaining time at 50.
		player.addEffect(2, 0);
		assertEquals(50, slow.remaining);
		// Adding it again with 60 resets the same effect to 60 instead of adding a second one.
		player.addEffect(2, 60);
		assertEquals(1, player.effects.size());
		assertEquals(60, slow.remaining);
	}
}
