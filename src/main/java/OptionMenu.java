/*
 * A native implicit List serves as the help, in-game or pause menu, chosen by mode. OK acts on the
 * selected entry through Qian's static screens. CANCEL returns to the parent. Help entries open
 * message screens. Game and pause entries replay, resume, open help or return to the main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class OptionMenu extends List implements CommandListener {
	int slot;
	Displayable parent = null;
	int mode = 0;

	/**
	 * Kept in step with aboutItems, so help entry i shows descriptions[i]; the two arrays must
	 * match in order and length.
	 */
	String[] descriptions = {
			BaseCanvas.introText,
			"左功能键－弹出游戏菜单/确定，右功能键－暂停。\r\n"
					+ "方向键和数字键2、4、6、8控制上左右下行走。\r\n",
			"SAMPLE.EXAMPLE 示例网络公司\r\n"
					+ "明日在线 今日再现\r\n"
					+ "www.sample.example\r\n"
					+ "客服电话：000-00000000\r\n"
					+ "service@sample.example\r\n"
					+ "内容提供：\r\n"
					+ "示例工作室"
	    };
	String[] aboutItems = { "简介", "操作说明", "关于" };
	String[] gameItems = { "重玩本关", "帮助", "退出" };
	String[] pauseItems = { "继续", "重玩本关", "帮助", "退出" }; 
	/**
	 * Indexed by mode, so any mode outside 0 to 2 throws in the super call before items are added.
	 */
	public static String[] titles = { "帮助", "操作", "操作" };

	public static final int HELP_MODE = 0;
	public static final int GAME_MODE = 1;
	public static final int PAUSE_MODE = 2;

	public OptionMenu(Displayable parent, int mode) {
		super(titles[mode], List.IMPLICIT);
		this.mode = mode;
		this.parent = parent;
		this.setCommandListener(this);
		switch (mode) {
		case HELP_MODE:
			for (int i = 0; i < aboutItems.length; i++) {
				this.append(aboutItems[i], null);
			}
			break;
		case GAME_MODE:
			for (int i = 0; i < gameItems.length; i++) {
				this.append(gameItems[i], null);
			}
			break;
		case PAUSE_MODE:
			for (int i = 0; i < pauseItems.length; i++) {
				this.append(pauseItems[i], null);
			}
			break;
		}
		// Preselects the first entry; each mode's item list is non-empty.
		this.setSelectedIndex(0, true);
		this.addCommand(new Command("确定", Command.OK, 0));
		this.addCommand(new Command("返回", Command.CANCEL, 1));

	}

	public void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.OK) {
			if (mode ==HELP_MODE) {
				
				// Passing this menu as parent makes the message screen return to the help list.
				Qian.showMessage(aboutItems[this.getSelectedIndex()] ,
						descriptions[this.getSelectedIndex()], this);
			} else if (mode ==GAME_MODE) {
				switch (this.getSelectedIndex()) {
				case 0:
					// Relies on startGame having created gameScreen.
					Qian.gameScreen.killPlayer();
					Qian.show(parent);
					break;
				case 1:
					// The new help menu gets this menu's parent, so cancelling it returns straight
					// there, not to this menu.
					OptionMenu c0 = new OptionMenu(parent,
							OptionMenu.HELP_MODE);
					Qian.show(c0);
					break;
				case 2:
					Qian.showMainMenu();
					break;
				}
			} else if (mode ==PAUSE_MODE) {
				switch (this.getSelectedIndex()) {
				case 0:
					// Clears the pause flag before restarting the game thread, then shows the
					// parent.
					Qian.gameScreen.setPaused(false);
					Qian.gameScreen.startThread();
					Qian.show(parent);
					break;
				case 1:
					Qian.gameScreen.killPlayer();
					Qian.show(parent);
					break;
				case 2:
					OptionMenu c0 = new OptionMenu(parent,
							OptionMenu.HELP_MODE);
					Qian.show(c0);
					break;
				case 3:
					Qian.showMainMenu();
					break;
				}
			}
		} else if (c.getCommandType() == Command.CANCEL) {
			Qian.show(parent);
		}
	}
}
