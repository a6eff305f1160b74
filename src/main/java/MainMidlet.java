import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet
{
    public static MainMidlet instance;
    public Displayable savedDisplayable;

    public MainMidlet() {
        // Set nullified values (if any)
        this.savedDisplayable = null;

        // Set instance reference
        MainMidlet.instance = this;
    }

    public void startApp() {
        // Check if saved
        if (this.savedDisplayable != null) {
            // Resume game here
            Display.getDisplay(this).setCurrent(this.savedDisplayable);
        } else {
            // Start Game Here
            MainMidlet.instance = this;
            final FlowerGameCanvas canvas = new FlowerGameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    public void pauseApp() {
        // Remember the current screen so it can be restored on resume
        this.savedDisplayable = Display.getDisplay(this).getCurrent();
    }

    public void destroyApp(final boolean unconditional) {
        MainMidlet.instance.notifyDestroyed();
        // Cleared after notifying, so instance is null once the MIDlet is destroyed.
        MainMidlet.instance = null;
    }
}
