// Stand-in for the ngame framework's RegisteredMIDlet, which no registry serves: a plain MIDlet
// that hands the phone's start, pause and destroy calls on to the subclass.
package ngame.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class RegisteredMIDlet extends MIDlet {
    protected String appName;
    protected Display display;
    private boolean started = false;

    protected abstract void startRegisteredApp();

    protected abstract void pauseRegisteredApp();

    protected abstract void destroyRegisteredApp(boolean unconditional) throws MIDletStateChangeException;

    protected void startApp() throws MIDletStateChangeException {
        display = Display.getDisplay(this);
        // A resume after a pause must not build the screens again.
        if (!started) {
            started = true;
            startRegisteredApp();
        }
    }

    protected void pauseApp() {
        pauseRegisteredApp();
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        destroyRegisteredApp(unconditional);
    }
}
