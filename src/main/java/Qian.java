import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point. The single instance is kept in a static field so the static screen helpers
 * can reach its Display.
 */
public class Qian extends MIDlet {
	private static Qian instance = null;

	public static  Displayable currentDisplay = null ;	
	public static LevelScreen gameScreen= null;
	public static MainMenu mainMenu = null;
	public static OptionMenu gameMenu = null;
	public static OptionMenu helpMenu = null;
	public static ListScreen messageScreen = null;
	
	static Qian getInstance() {	
		return instance;
	}
	public static void showMessage(String title, String message,
			Displayable parent) {
		
		// A new ListScreen is built on every call and replaces the previous messageScreen.
		messageScreen = new ListScreen(parent, 1);
		messageScreen.setTitleAndText(title, message);
		messageScreen.repaint();
		
		show(messageScreen);
	}
	public static void showMainMenu() {
		// Built once and reused, so the menu keeps its selection when the user returns to it.
		if (mainMenu == null) {
			mainMenu = new MainMenu();
		}
		show(mainMenu);

	}
	public Qian() {
		// Must run before any static helper is used, because getInstance returns null until now.
		instance = this;
		// Text sizes are measured once here so canvases can lay out text from the static
		// ScreenMetrics fields.
		ScreenMetrics.smallDigitWidth = (short) (Font.getFont(
				Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL)
				.stringWidth("8"));
		ScreenMetrics.smallFontHeight = (short) (Font.getFont(
				Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL)
				.getHeight());
		// A font already set on ScreenMetrics is kept; otherwise the default face at medium size
		// is used.
		if (ScreenMetrics.font == null)
			ScreenMetrics.font =Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_MEDIUM);
		ScreenMetrics.digitWidth = (short) ScreenMetrics.font.stringWidth("8");
		ScreenMetrics.hanWidth = (short) ScreenMetrics.font.stringWidth("汉");

		ScreenMetrics.fontHeight = (short) ScreenMetrics.font.getHeight();
		// startApp shows this splash first.
		currentDisplay = new SplashCanvas("logo");
	}
	public static void startGame() {
		Gauge g = new Gauge("123321", false, 100, 0);
		// Each call replaces gameScreen; OptionMenu's replay and continue act on the screen
		// created most recently.
		gameScreen=new LevelScreen();
		gameScreen.startLoad(1, g);
		show(gameScreen);

	}

	// 切换前先释放当前屏幕并回收内存
	public static void show(Displayable displayable) {
		// Clearing the field first leaves the old screen unreferenced from here while gc is
		// requested.
		currentDisplay = null;
		System.gc();
		currentDisplay = displayable;
		Display.getDisplay(getInstance()).setCurrent(currentDisplay);
	}
	protected void startApp() {
		
		Display.getDisplay(getInstance()).setCurrent(currentDisplay);
	}

	protected void pauseApp() {

	}

	/**
	 * Called by the system to indicate to a suspended application that it must enter the Destroyed state. The application's <code>destroyApp</code> method is called and the <code>MIDlet</code> is moved to the Destroyed state.
	 * @param unconditionally When true, the application must cleanup and release all resources and must enter the Destroyed state.
	 */
	protected void destroyApp(boolean unconditionally) {

	}

	/**
	 * 销毁应用并通知系统
	 */
	public void quit() {

		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * 在新线程中退出应用
	 */
	public static void exitApp() {
		// Exit runs on its own thread, so the caller returns before destroyApp and notifyDestroyed
		// run.
		new ExitThread().start();
	}

	static class ExitThread extends Thread {
		public void run() {
			instance.destroyApp(true);
			instance.notifyDestroyed();
			// After this, getInstance returns null and every static show helper throws
			// NullPointerException.
			instance = null;
		}

		public void doNothing() {
		}

	}

}
