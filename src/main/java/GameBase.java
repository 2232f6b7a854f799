/*
 * Abstract game canvas that declares the level-loading hooks, each taking a progress Gauge. It
 * also holds the pause, game-over and level state. Music and sound flags are static, so every
 * instance shares them. A random helper draws on one time-seeded generator.
 */
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;

public abstract class GameBase extends BaseCanvas {

	public  byte[] fontStyles = { 64, 64, 64, 64, 64, 64, 64 };

	public String[] messages = { "过关！", "游戏结束", "完成游戏", "欢迎！", "重玩本关",
			"暂停", "关" };

	protected boolean paused;

	protected boolean gameOver;

	protected int level;

	protected static final int rightSoftKeyCode2 = -7;

	private static boolean musicOn;

	private static boolean soundOn;

	private static Random random = new Random(new Date().getTime());

	public abstract void startLoad(int level, Gauge gauge);

	public abstract void updateProgress(Gauge gauge);

	public abstract byte[] buildData(Gauge gauge);

	public abstract void loadData(byte[] bytes, Gauge gauge) throws Exception;

	public void setMusicOn(boolean b) {
		musicOn = b;
	}

	public boolean getMusicOn() {
		return musicOn;
	}

	public void setSoundOn(boolean b) {
		soundOn = b;
	}

	public boolean getSoundOn() {
		return soundOn;
	}

	public void setVibrate(boolean b) {

	}

	public void setPaused(boolean b) {
		paused = b;
	}

	public void setGameOver(boolean b) {
		gameOver = b;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * @param max
	 * @return 随机得到0~max范围内的值
	 */
	public static synchronized int randomInt(int max) {
		int randomInt = random.nextInt();
		// Uses -(r+1) rather than -r so Integer.MIN_VALUE becomes MAX_VALUE instead of overflowing
		// back to a negative.
		if (randomInt < 0)
			randomInt = -(randomInt + 1);
		// Buckets have width MAX_VALUE/max; with max 10 the width is 214748364 and 2147483647
		// gives 10, so max itself can be returned; max 0 throws ArithmeticException.
		return (randomInt / (Integer.MAX_VALUE / max));
	}

	public static void discard(Object o) {

	}

	public static void discardPair(int s, int e) {

	}

	public Font makeFont(int style) {
		// Unpacks face (0x60), style (low three bits) and size (0x18) in MIDP Font constant
		// layout, so 64 gives a proportional, plain, medium font.
		return (Font.getFont(style & 0x60, style & 7, style & 0x18));
	}
}
