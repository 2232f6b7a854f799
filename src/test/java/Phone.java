import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Gauge;

import org.microemu.app.Headless;

/**
 * Starts Qian once per JVM in MicroEmulator's headless runner and drives its screens through
 * their own handlers, as the host does.
 */
public class Phone {
	/** A little longer than the 2 s intro of each loaded level, during which moves are ignored. */
	static final int INTRO = 2300;

	static Object first;
	static long startedAt;

	interface Check {
		boolean ok() throws Exception;
	}

	static synchronized void start() {
		if (startedAt == 0) {
			startedAt = System.currentTimeMillis();
			Headless.main(new String[] { "--appclassloader", "system", "Qian" });
			first = Qian.currentDisplay;
		}
	}

	static boolean within(long ms, Check check) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(20);
		}
		return true;
	}

	static void until(String what, long ms, Check check) throws Exception {
		if (!within(ms, check))
			throw new AssertionError("timed out waiting for " + what + ", showing " + Qian.currentDisplay);
	}

	static <T> T waitFor(final Class<T> type) throws Exception {
		until(type.getName(), 8000, () -> type.isInstance(Qian.currentDisplay));
		return type.cast(Qian.currentDisplay);
	}

	/** The main menu, shown by the program's own helper once the splash is over. */
	static MainMenu home() throws Exception {
		start();
		until("the splash to end", 8000, () -> Qian.mainMenu != null);
		Qian.showMainMenu();
		return waitFor(MainMenu.class);
	}

	/**
	 * Runs input on the host's event thread, as the host delivers it: after the events queued
	 * before it, such as the showNotify of a screen just shown.
	 */
	static void host(final Runnable input) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(Qian.getInstance()).callSerially(() -> {
			input.run();
			done.countDown();
		});
		if (!done.await(5, TimeUnit.SECONDS))
			throw new AssertionError("the host did not deliver the input");
	}

	static void press(final MainMenu m, final int keyCode) throws Exception {
		host(() -> {
			m.keyPressed(keyCode);
			m.keyReleased(keyCode);
		});
	}

	static void key(final LevelScreen s, final int keyCode) throws Exception {
		host(() -> s.keyPressed(keyCode));
	}

	static void choose(final int index) throws Exception {
		final OptionMenu m = waitFor(OptionMenu.class);
		host(() -> {
			m.setSelectedIndex(index, true);
			m.commandAction(new Command("确定", Command.OK, 0), m);
		});
	}

	static void cancel() throws Exception {
		final OptionMenu m = waitFor(OptionMenu.class);
		host(() -> m.commandAction(new Command("返回", Command.CANCEL, 1), m));
	}

	/** Chooses a main menu item: from the first, presses the given direction keys, then FIRE. */
	static void select(int... actions) throws Exception {
		final MainMenu m = home();
		host(() -> m.pointerPressed(10, m.itemsTop + 1));
		for (int action : actions)
			press(m, m.getKeyCode(action));
		press(m, m.getKeyCode(Canvas.FIRE));
	}

	/** 开始 from the main menu; returns the game screen as soon as it shows. */
	static LevelScreen play() throws Exception {
		select();
		return waitFor(LevelScreen.class);
	}

	/** 开始, then after the intro the given moves: the first made, the rest queued behind it. */
	static LevelScreen playing(String moves) throws Exception {
		LevelScreen s = play();
		Thread.sleep(INTRO);
		move(s, moves.substring(0, 1));
		keys(s, moves.substring(1));
		return s;
	}

	static byte[] state(LevelScreen s) throws Exception {
		byte[] d;
		// buildData fails (null) when the game thread changes the grid under it: read again.
		while ((d = s.buildData(new Gauge("", false, 100, 0))) == null)
			Thread.sleep(5);
		return d;
	}

	static int col(byte[] d) throws Exception {
		return new DataInputStream(new ByteArrayInputStream(d, 1, 4)).readInt() / 16;
	}

	static int row(byte[] d) throws Exception {
		return new DataInputStream(new ByteArrayInputStream(d, 5, 4)).readInt() / 16;
	}

	/** Puts the player on cell (col, row) of buildData's bytes. */
	static byte[] place(byte[] d, int col, int row) {
		for (int i = 0; i < 4; i++) {
			d[1 + i] = (byte) (col * 16 >> 24 - 8 * i);
			d[5 + i] = (byte) (row * 16 >> 24 - 8 * i);
		}
		return d;
	}

	/** Index of cell (col, row) of a 16 x 16 level in buildData's bytes. */
	static int cell(byte[] d, int col, int row) {
		int i = 13;
		for (int c = 0; c < 16; c++)
			for (int r = 0; r < 16; r++, i++) {
				if (c == col && r == row)
					return i;
				if (d[i] >= 30 && d[i] < 45)
					i += 3;
			}
		throw new IllegalArgumentException(col + "," + row);
	}

	/**
	 * Presses a direction (U, D, L or R) until the player stands on another cell: again if the
	 * press came while a slow host still showed the intro.
	 */
	static void move(final LevelScreen s, String key) throws Exception {
		final byte[] before = state(s);
		for (int i = 0; i < 3; i++) {
			keys(s, key);
			if (within(1000, () -> {
				byte[] d = state(s);
				return col(d) != col(before) || row(d) != row(before);
			}))
				return;
		}
		throw new AssertionError("no move, showing " + Qian.currentDisplay);
	}

	/** Waits for the level to restart with a life less, then for its intro, and makes a move. */
	static void restartedAndPlays(final LevelScreen s) throws Exception {
		until("a life lost and the level restarted", 6000, () -> {
			byte[] d = state(s);
			return d[12] == 4 && row(d) == 1;
		});
		Thread.sleep(INTRO);
		move(s, "D");
	}

	/** Queues moves (U, D, L, R) one after another, as quick key presses do. */
	static void keys(LevelScreen s, String moves) throws Exception {
		int[] actions = { Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT };
		for (char k : moves.toCharArray())
			key(s, s.getKeyCode(actions["UDLR".indexOf(k)]));
	}

	/**
	 * Save bytes of a game on level 0 whose grid is drawn by its top rows, the rest ground inside
	 * a wall: # wall, . ground, space empty, O boulder, $ treasure, o and s a falling boulder and
	 * treasure, M a monster, P the player.
	 */
	static byte[] game(String... top) throws Exception {
		ByteArrayOutputStream grid = new ByteArrayOutputStream();
		ByteArrayOutputStream falling = new ByteArrayOutputStream();
		ByteArrayOutputStream monsters = new ByteArrayOutputStream();
		byte[] d = new byte[13];
		d[12] = 5;
		for (int c = 0; c < 16; c++)
			for (int r = 0; r < 16; r++) {
				char k = (r < top.length ? top[r] : r == 15 ? "################" : "#..............#").charAt(c);
				int v = new int[] { 20, 10, 0, 30, 30, 40, 40, 0, 0 }["#. Oo$sMP".indexOf(k)];
				grid.write(v);
				if (v >= 30)
					grid.write(new byte[] { (byte) c, (byte) r, (byte) (k == 'o' || k == 's' ? 1 : 0) });
				if (k == 'o' || k == 's')
					falling.write(new byte[] { (byte) r, (byte) c });
				if (k == 'M')
					monsters.write(new byte[] { 0, (byte) c, (byte) r, 0, -1, 0, 0, 0 });
				if (k == 'P')
					place(d, c, r);
			}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(d);
		b.write(grid.toByteArray());
		b.write(falling.size() / 2);
		b.write(falling.toByteArray());
		b.write(monsters.size() / 8);
		b.write(monsters.toByteArray());
		return b.toByteArray();
	}

	/** Restores bytes into a new LevelScreen through loadData and shows it. */
	static LevelScreen restore(byte[] d) throws Exception {
		home();
		LevelScreen s = new LevelScreen();
		s.loadData(d, new Gauge("", false, 100, 0));
		Qian.gameScreen = s;
		Qian.show(s);
		return s;
	}
}
