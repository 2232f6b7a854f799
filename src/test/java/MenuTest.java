/*
 * Drives the splash, the main menu, the help pages and the text and choice lists through their own
 * key and pointer handlers on the host's event thread, reading private list fields by reflection.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {

	@Test
	public void launchShowsTheSplashThenTheMainMenu() throws Exception {
		Phone.start();
		assertTrue(Phone.first instanceof SplashCanvas);
		SplashCanvas splash = (SplashCanvas) Phone.first;
		assertNotNull(splash.logoImage);
		assertNotNull(splash.altImage);
		Phone.waitFor(MainMenu.class);
		// The splash stays at least two seconds after launch.
		assertTrue(System.currentTimeMillis() - Phone.startedAt >= 2000);
	}

	@Test
	public void mainMenuWrapsAndActivatesOnRelease() throws Exception {
		final MainMenu m = Phone.home();
		final int fire = m.getKeyCode(Canvas.FIRE);
		Phone.host(() -> m.pointerPressed(10, m.itemsTop + 1));
		assertEquals(0, m.selectedIndex);
		Phone.press(m, m.getKeyCode(Canvas.UP));
		// Up from the first of three items wraps to the last; down wraps back.
		assertEquals(2, m.selectedIndex);
		Phone.press(m, m.getKeyCode(Canvas.DOWN));
		assertEquals(0, m.selectedIndex);
		Phone.press(m, m.getKeyCode(Canvas.DOWN));
		// Only a release activates, and only of the key pressed last.
		Phone.host(() -> m.keyPressed(fire));
		assertSame(m, Qian.currentDisplay);
		Phone.host(() -> m.keyReleased(fire));
		assertEquals(OptionMenu.HELP_MODE, Phone.waitFor(OptionMenu.class).mode);
		Phone.cancel();
		// The left soft key opens an option menu with the main menu as its parent.
		Phone.press(m, BaseCanvas.leftSoftKeyCode);
		assertSame(m, Phone.waitFor(OptionMenu.class).parent);
		Phone.cancel();
		// A pointer release on the row pressed activates it.
		final int y = m.itemsTop + ScreenMetrics.font.getHeight() + 3;
		Phone.host(() -> m.pointerPressed(10, y));
		assertEquals(1, m.selectedIndex);
		Phone.host(() -> m.pointerReleased(10, y));
		Phone.waitFor(OptionMenu.class);
	}

	@Test
	public void helpShowsTheChosenTextAndGoesBack() throws Exception {
		Phone.select(Canvas.DOWN);
		OptionMenu help = Phone.waitFor(OptionMenu.class);
		// Item 1 of help opens a page holding its description and a newline.
		Phone.choose(1);
		final ListScreen page = Phone.waitFor(ListScreen.class);
		Field text = ListScreen.class.getDeclaredField("textBuffer");
		text.setAccessible(true);
		assertEquals(help.descriptions[1] + "\n", text.get(page).toString());
		Phone.host(() -> {
			// The right soft key goes back to the help menu, and cancelling it back to the same
			// main menu.
			page.keyPressed(BaseCanvas.rightSoftKeyCode);
			page.keyReleased(BaseCanvas.rightSoftKeyCode);
		});
		assertSame(help, Phone.waitFor(OptionMenu.class));
		Phone.cancel();
		assertSame(Qian.mainMenu, Phone.waitFor(MainMenu.class));
	}

	@Test
	public void aLongTextPagesByKeysAndTapsAndTheCornerGoesBack() throws Exception {
		StringBuffer text = new StringBuffer();
		for (int i = 1; i <= 40; i++)
			text.append(i + "\n");
		Qian.showMessage("t", text.toString(), Phone.home());
		final ListScreen page = Phone.waitFor(ListScreen.class);
		final Field top = ListScreen.class.getDeclaredField("topIndex");
		top.setAccessible(true);
		final int rows = ListScreen.visibleRows, down = page.getKeyCode(Canvas.DOWN);
		Phone.host(() -> page.keyPressed(down));
		// Each down press pages by a full screen of rows.
		assertEquals(rows, top.get(page));
		// The last page stays full: 41 lines, the last one empty.
		Phone.host(() -> {
			for (int i = 0; i < 5; i++)
				page.keyPressed(down);
		});
		assertEquals(41 - rows, top.get(page));
		// A tap just above mid-screen pages up, one at mid-screen or below pages down; the up key
		// also pages up, stopping at 0.
		Phone.host(() -> page.pointerReleased(50, ScreenMetrics.screenHeight / 2 - 1));
		assertEquals(41 - 2 * rows, top.get(page));
		Phone.host(() -> page.keyPressed(page.getKeyCode(Canvas.UP)));
		assertEquals(Math.max(0, 41 - 3 * rows), top.get(page));
		Phone.host(() -> page.pointerReleased(50, ScreenMetrics.screenHeight / 2));
		assertEquals(Math.max(0, 41 - 3 * rows) + rows, top.get(page));
		// A tap in the top-left corner leaves the text for the main menu.
		Phone.host(() -> page.pointerReleased(1, 1));
		Phone.waitFor(MainMenu.class);
	}

	@Test
	public void aChoiceListConfirmsOnlyASelectionAndTapsLeftOfTheBarSelect() throws Exception {
		Phone.home();
		final ListScreen list = new ListScreen(null, 0);
		list.setSelectMode(1, 0);
		Field selected = ListScreen.class.getDeclaredField("selectedIndex");
		selected.setAccessible(true);
		// Nothing selected, no entries: the confirm key does nothing.
		Phone.host(() -> list.keyPressed(BaseCanvas.leftSoftKeyCode));
		list.addEntry("a", 1, false);
		list.addEntry("b", 1, false);
		list.scrollable = true;
		list.scrollWidth = 8;
		// Entries start one line down, so a tap in the third line selects the second entry, index
		// 1.
		Phone.host(() -> list.pointerReleased(10, ListScreen.lineHeight * 2 + 1));
		assertEquals(1, selected.get(list));
		// A tap inside the 8-pixel bar at the right edge leaves the selection on index 1, though
		// it is on the first entry's line.
		Phone.host(() -> list.pointerReleased(ScreenMetrics.screenWidth - 4, ListScreen.lineHeight + 1));
		assertEquals(1, selected.get(list));
	}
}
