/*
 * Plays the game through Phone and reads its state from buildData's bytes: d[0] the level, d[11]
 * the treasures taken, d[12] the lives, then the grid. Each test reaches a position by moves from
 * the start of level 0 or by restored bytes, then waits, as the game thread moves pieces on its
 * own clock.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Gauge;

import org.junit.Test;

/**
 * Level 0 (16 x 16): the player starts at (1,1); treasures at (7,2), (3,5), (7,7), (11,9) and
 * (3,12); boulders at (5,1) and (3,3) among others; the exit at (14,14); one monster in a walled
 * pocket at (12,2).
 */
public class GameTest {
	/**
	 * Ends on the last of the five treasures, (3,12), where the exit test expects the player.
	 */
	static final String ALL_TREASURES = "DRRRRRRDLDDLLLDRRDDDRRUDRRRRDLLLLLLLLDD";

	/** Puts the level's one monster beside the player at (1,1). */
	static byte[] monsterBeside(byte[] d) {
		// The last eight bytes are the final monster record, with its column and row second and
		// third: here (2,1).
		d[d.length - 7] = 2;
		d[d.length - 6] = 1;
		return d;
	}

	@Test
	public void startLoadsLevelZeroWithFiveLivesAndTakesMovesAfterTheIntro() throws Exception {
		LevelScreen s = Phone.play();
		assertSame(Qian.gameScreen, s);
		byte[] d = Phone.state(s);
		assertEquals(0, d[0]);
		assertEquals(5, d[12]);
		Phone.keys(s, "D");
		Thread.sleep(Phone.INTRO);
		assertEquals(1, Phone.row(Phone.state(s)));
		Phone.move(s, "D");
		d = Phone.state(s);
		assertEquals(2, Phone.row(d));
		assertEquals(0, d[Phone.cell(d, 1, 2)]);
	}

	@Test
	public void collectingEveryTreasureOpensTheExit() throws Exception {
		final LevelScreen s = Phone.playing(ALL_TREASURES);
		// The exit cell holds 21 until the last treasure is taken, then 49.
		assertEquals(21, Phone.state(s)[Phone.cell(Phone.state(s), 14, 14)]);
		Phone.until("the exit to open", 10000, () -> {
			byte[] d = Phone.state(s);
			return d[Phone.cell(d, 14, 14)] == 49;
		});
		byte[] d = Phone.state(s);
		assertEquals(5, d[11]);
		assertEquals(0, d[Phone.cell(d, 7, 7)]);
		assertEquals(3, Phone.col(d));
		assertEquals(12, Phone.row(d));
	}

	@Test
	public void aFallingBoulderKillsThePlayerAndTheLevelReloads() throws Exception {
		// Leaving the cell under boulder (5,1) lets it fall into it.
		final LevelScreen s = Phone.playing("DRRRRR");
		Phone.until("the boulder to fall", 3000, () -> {
			byte[] d = Phone.state(s);
			return d[Phone.cell(d, 5, 1)] == 0 && d[Phone.cell(d, 5, 2)] == 30;
		});
		// Under boulder (3,3), then down onto treasure (3,5): the boulder follows him down.
		Phone.keys(s, "DLLDLD");
		// The boulder's fall costs a life; the reloaded level has its boulder back at (5,1).
		Phone.restartedAndPlays(s);
		byte[] d = Phone.state(s);
		assertEquals(30, d[Phone.cell(d, 5, 1)]);
	}

	@Test
	public void fallingPiecesCrushMonstersRollOffBouldersAndTreasuresAreCaught() throws Exception {
		// Treasure (2,1) falls onto the player; boulder (4,1) drops through empty (4,2) onto the
		// monster; (7,1) and (12,1) land on boulders and roll.
		final LevelScreen s = Phone.restore(Phone.game(
				"################",
				"#.s.o..o....o..#",
				"#.PO ..  ..  ..#",
				"#...M..O .. O..#"));
		Phone.until("the pieces to land", 6000, () -> {
			byte[] d = Phone.state(s);
			// The count byte of the falling list follows cell (15,15); zero means the pieces have
			// landed.
			return d[Phone.cell(d, 15, 15) + 1] == 0;
		});
		byte[] d = Phone.state(s);
		assertEquals(1, d[11]);
		assertEquals(5, d[12]);
		assertEquals(2, Phone.row(d));
		assertEquals(-1, d[d.length - 1]);
		assertEquals(30, d[Phone.cell(d, 4, 3)]);
		// Right first; left when the right is filled.
		assertEquals(30, d[Phone.cell(d, 8, 3)]);
		// Ground lies right of (12,2), so that boulder rolls left to (11,3).
		assertEquals(30, d[Phone.cell(d, 11, 3)]);
		assertEquals(0, d[Phone.cell(d, 12, 2)]);
		// A boulder is pushed into an empty cell, here onto the one that crushed the monster.
		Phone.move(s, "R");
		d = Phone.state(s);
		assertEquals(30, d[Phone.cell(d, 4, 2)]);
		assertEquals(0, d[Phone.cell(d, 3, 2)]);
	}

	@Test
	public void aMonsterNextToThePlayerCostsALife() throws Exception {
		final LevelScreen s = Phone.restore(monsterBeside(Phone.state(Phone.play())));
		Phone.until("a life lost and the level reloaded", 6000, () -> {
			byte[] d = Phone.state(s);
			// Column 12 in the monster record shows the level loaded again.
			return d[12] == 4 && d[d.length - 7] == 12;
		});
	}

	@Test
	public void losingTheLastLifeEndsTheGame() throws Exception {
		byte[] d = monsterBeside(Phone.state(Phone.play()));
		d[12] = 1;
		Phone.restore(d);
		Phone.until("the main menu", 10000, () -> Qian.currentDisplay instanceof MainMenu);
	}

	@Test
	public void theOpenExitLeadsToTheNextLevelAndLevelTenEndsTheGame() throws Exception {
		// The player stands left of the exit, which is set open.
		byte[] d = Phone.place(Phone.state(Phone.play()), 13, 14);
		d[Phone.cell(d, 14, 14)] = 49;
		final LevelScreen s = Phone.restore(d);
		Thread.sleep(Phone.INTRO);
		Phone.move(s, "R");
		Phone.until("level 1", 8000, () -> Phone.state(s)[0] == 1);
		Thread.sleep(Phone.INTRO);
		Phone.move(s, "L");
		// Level 10's exit leads to the main menu, and the screen stays on level 10.
		d[0] = 10;
		final LevelScreen last = Phone.restore(d);
		Thread.sleep(Phone.INTRO);
		Phone.move(last, "R");
		Phone.until("the main menu", 12000, () -> Qian.currentDisplay instanceof MainMenu);
		assertEquals(10, Phone.state(last)[0]);
	}

	@Test
	public void inGameMenuResumesHelpsReplaysAndQuits() throws Exception {
		final LevelScreen s = Phone.play();
		Thread.sleep(Phone.INTRO);
		Phone.key(s, BaseCanvas.leftSoftKeyCode);
		assertEquals(OptionMenu.GAME_MODE, Phone.waitFor(OptionMenu.class).mode);
		Phone.cancel();
		Phone.move(s, "D");
		Phone.key(s, BaseCanvas.leftSoftKeyCode);
		// Item 1 opens help over the game screen; 0 restarts at a life's cost; 2 quits.
		Phone.choose(1);
		assertSame(s, Phone.waitFor(OptionMenu.class).parent);
		Phone.cancel();
		Phone.move(s, "D");
		Phone.key(s, BaseCanvas.leftSoftKeyCode);
		Phone.choose(0);
		Phone.restartedAndPlays(s);
		Phone.key(s, BaseCanvas.leftSoftKeyCode);
		Phone.choose(2);
		Phone.waitFor(MainMenu.class);
	}

	@Test
	public void aRestoredGameBuildsTheSameBytes() throws Exception {
		final LevelScreen s = Phone.playing("DRRRRRR");
		Phone.until("a treasure", 3000, () -> Phone.state(s)[11] == 1);
		byte[] d = Phone.state(s);
		// Boulder (3,3) starts falling: its flag, and an entry (row, column) in the falling list.
		d[Phone.cell(d, 3, 3) + 3] = 1;
		// n is the falling list's count byte; the copy writes count 1 and entry row 3, column 3,
		// skipping the old count byte.
		int n = Phone.cell(d, 15, 15) + 1;
		byte[] e = new byte[d.length + 2];
		System.arraycopy(d, 0, e, 0, n);
		e[n] = 1;
		e[n + 1] = 3;
		e[n + 2] = 3;
		System.arraycopy(d, n + 1, e, n + 3, d.length - n - 1);
		// Loading the bytes into a second screen must build them back unchanged.
		LevelScreen copy = new LevelScreen();
		copy.loadData(e, new Gauge("", false, 100, 0));
		assertArrayEquals(e, Phone.state(copy));
	}
}
