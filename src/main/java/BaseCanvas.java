/*
 * Shared base for the full-screen canvases: static soft-key codes, intro text, and the title and
 * menu labels that MainMenu draws and lays out.
 */
import com.nokia.mid.ui.FullCanvas;

/**
 * 全屏画布的基类，保存软键键码和菜单文字
 */
// Canvas类用来封装图形输出和键盘输入
public abstract class BaseCanvas extends  FullCanvas {
	public static int leftSoftKeyCode = -6;
	public static int rightSoftKeyCode = -7;

	public static boolean useCommands = false;

	// —————主菜单数据————— //
	String title = "淘宝";

	String[] mainMenuItems = { "开始", "帮助", "退出" };

	public static String introText="博物馆中蕴涵的神秘力量的宝石突然不见了，馆长派雷米去寻找宝石，他在找寻的过程中来到了亚布鲁废墟，他需要躲过怪兽的追杀，发挥聪明才智，拿到所有的宝藏才能走出废墟。。。。";

}
