/*
 * Pauses a game with the right soft key, checks a move is ignored while paused, then uses the
 * pause menu to resume and, after pausing again, to replay at a life's cost.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest {

	@Test
	public void rightSoftKeyPausesAndThePauseMenuResumesOrReplays() throws Exception {
		final LevelScreen s = Phone.play();
		Thread.sleep(Phone.INTRO);
		Phone.key(s, BaseCanvas.rightSoftKeyCode);
		Phone.keys(s, "D");
		Thread.sleep(500);
		assertEquals(1, Phone.row(Phone.state(s)));
		Phone.key(s, BaseCanvas.leftSoftKeyCode);
		assertEquals(OptionMenu.PAUSE_MODE, Phone.waitFor(OptionMenu.class).mode);
		Phone.choose(0);
		Phone.move(s, "D");
		Phone.key(s, BaseCanvas.rightSoftKeyCode);
		Phone.key(s, BaseCanvas.leftSoftKeyCode);
		Phone.choose(1);
		Phone.restartedAndPlays(s);
	}
}
