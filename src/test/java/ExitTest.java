import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** In a class of its own: surefire gives each class its own JVM, and the MIDlet ends here. */
public class ExitTest {

	@Test
	public void exitDestroysTheMidlet() throws Exception {
		Phone.select(Canvas.UP);
		Phone.until("the MIDlet to end", 5000, () -> Qian.getInstance() == null);
	}
}
