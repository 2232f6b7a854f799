import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** In a class of its own: surefire gives each class its own JVM, and the MIDlet ends here. */
public class ExitTest {

	@Test
	public void exitDestroysTheMidlet() throws Exception {
		final MainMenu m = Phone.home();
		Phone.host(() -> m.pointerPressed(10, m.itemsTop + 1));
		Phone.press(m, m.getKeyCode(Canvas.UP));
		Phone.press(m, m.getKeyCode(Canvas.FIRE));
		Phone.until("the MIDlet to end", 5000, () -> Qian.getInstance() == null);
	}
}
