import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Exit on the title menu; in a JVM of its own, since it ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitStopsTheFrameLoopAndDestroysTheMidlet() throws Exception {
        FlowerGameCanvas c = Game.start();
        Game.toTitle();
        Game.run(() -> c.menuCursor = 5);
        Game.key(Game.KEY5);
        long end = System.currentTimeMillis() + 5000;
        while (MainMidlet.instance != null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(FlowerGameCanvas.running);
        assertNull(MainMidlet.instance);
    }
}
