/*
 * Draws the start menu over a background image and runs the chosen entry: play, help or exit. Up
 * and down move the selection and wrap at both ends. A key confirms only if released without
 * another key press in between. A tap selects its row on press and confirms on release over that
 * same row.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenu extends BaseCanvas{

	public Displayable displayable = this;

	/**
	 * -999 marks that no press is pending; keyReleased only acts when the released key matches the
	 * stored press.
	 */
	int lastKey = -999;
	/**
	 * Set once at construction, so ScreenMetrics.font and screenHeight must be ready first. With
	 * height 208 and 18-pixel rows, four rows (three items plus one spare) give 136.
	 */
	int itemsTop = ScreenMetrics.screenHeight
			- ((ScreenMetrics.font.getHeight() + 2) * (mainMenuItems.length + 1));

	int selectedIndex = 0;

	static Image tileImage = null;

	Image backgroundImage = null;

	public MainMenu() {
		try{
			// Load failures are ignored and leave the image fields null.
			tileImage =  Image.createImage("/22.png");
			backgroundImage =  Image.createImage("/bj.png");

		}catch (Exception e) {
		}
	}
	protected void paint(Graphics g) {
		g.drawImage(backgroundImage,0,0,Graphics.TOP|Graphics.LEFT);
		g.setColor(0xFFFFFF);
		drawItems(g);
	}
	public static void drawTiles(Graphics g0) {
		// Rows and columns round up to cover partial edges; a width of 176 with 32-pixel tiles
		// gives (176+31)/32 = 6 columns.
		for (int i = 0; i < (ScreenMetrics.screenHeight + tileImage.getHeight() - 1)
				/ tileImage.getHeight(); i++) {
			for (int j = 0; j < (ScreenMetrics.screenWidth + tileImage.getWidth() - 1)
					/ tileImage.getWidth(); j++) {
				g0.drawImage(tileImage, j * tileImage.getWidth(),
						i * tileImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	private void drawItems(Graphics g) {
		g.setColor(0x00FF00);

		for (int i = 0; i < mainMenuItems.length; i++) {
			if (selectedIndex == i) 
				g.setColor(0xFFF);
			else
				g.setColor(0xFFFFFF);
			g.drawString(mainMenuItems[i], (ScreenMetrics.screenWidth - ScreenMetrics.font
					.stringWidth(mainMenuItems[i])) / 2, itemsTop + i
					* (ScreenMetrics.font.getHeight() + 2), Graphics.TOP
					| Graphics.LEFT);

		}
	}
	public void activateItem() {

		switch (selectedIndex) {
		case 0: /* Play */
			
			Qian.startGame();
			break;
		case 1:
			OptionMenu c = new OptionMenu(this,OptionMenu.HELP_MODE);
			Qian.show(c);
			 /* Help */
			break;
		case 2: /* Exit */
			Qian.exitApp();
			break;
		}
	}
	protected void keyPressed(int keyCode) {
		lastKey = keyCode;
		switch (this.getGameAction(keyCode)) {
		case Canvas.UP:

			if (selectedIndex > 0) {
				selectedIndex--;
			} else if (selectedIndex == 0) {
				selectedIndex = mainMenuItems.length - 1;
			}
			break;
		case Canvas.DOWN:
			if (selectedIndex < mainMenuItems.length - 1) {
				selectedIndex++;
			} else if (selectedIndex == mainMenuItems.length - 1) {
				selectedIndex = 0;
			}
			break;
		}
		repaint();
		// Forces the repaint before returning, so the new highlight shows before the next key is
		// handled.
		serviceRepaints();
	}

	protected void hideNotify() { 
	}

	protected void keyRepeated(int keyCode) {
		// A held key keeps moving the selection; each repeat stores the key again, so its release
		// can still confirm.
		keyPressed(keyCode);
	}
	protected void keyReleased(int keyCode) {
		
		if (lastKey == keyCode) {
			int keyAction = getGameAction(keyCode);
			// The left soft key confirms even when getGameAction gives it no FIRE mapping.
			if (keyCode == BaseCanvas.leftSoftKeyCode)
				keyAction = Canvas.FIRE;

			switch (keyAction) {
			case Canvas.FIRE:
				activateItem();
				 break;
			}
		}
		lastKey = -999;
	}

	protected void pointerPressed(int x, int y) {
		if ((y > itemsTop)&& (y < itemsTop + (ScreenMetrics.font.getHeight() + 2)
				* mainMenuItems.length)) {
			// With itemsTop 136 and rows of 18, a tap at y 160 gives 24/18 = row 1; taps outside
			// the rows keep the old selection.
			selectedIndex = (y - itemsTop) / (ScreenMetrics.font.getHeight() + 2);
		}
		repaint();
		serviceRepaints();
	}

	protected void pointerReleased(int x, int y) {
		// A release above itemsTop is on no row; integer division would truncate it to row 0.
		if (y >= itemsTop && selectedIndex == (y - itemsTop) / (ScreenMetrics.font.getHeight() + 2)) {
			activateItem();
		}
	}

	protected void showNotify() {
	}

	
}
