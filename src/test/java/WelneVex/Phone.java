package WelneVex;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * The phone the tests hold: starts WelneVex_2 once per test JVM in MicroEmulator's headless host
 * (its record store is in memory), then acts as the player on the screens the MIDlet made.
 */
class Phone {
    /** Everything printed since the start, where the sound and device stand-ins report. */
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /** What the first start showed at (0, 0) for the logo and for the title. */
    static int logoPixel, titlePixel;

    static {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                console.write(b);
            }
        }, true));
        Headless.main(new String[] {"--appclassloader", "system", "WelneVex.WelneVex_2"});
        await("the logo", () -> current() == WelneVex_2.myCanvas);
        logoPixel = pixel(0, 0);
        skipSplash();
    }

    static WelneVex_2 midlet() {
        return (WelneVex_2) MIDletBridge.getCurrentMIDlet();
    }

    static Displayable current() {
        return WelneVex_2.myDisplay.getCurrent();
    }

    static void await(String what, BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void shows(Displayable screen) {
        await("screen " + screen, () -> current() == screen);
    }

    /** Highlights a row of a list and selects it, as the phone's centre key does. */
    static void select(List list, int index) {
        list.setSelectedIndex(index, true);
        midlet().commandAction(List.SELECT_COMMAND, list);
    }

    static void command(Displayable screen, Command command) {
        midlet().commandAction(command, screen);
    }

    static void key(int keyCode) {
        WelneVex_2.myCanvas.keyPressed(keyCode);
    }

    /** Paints the game's canvas as the phone would and reads one pixel as 0xRRGGBB. */
    static int pixel(int x, int y) {
        Image screen = Image.createImage(176, 208);
        WelneVex_2.myCanvas.paint(screen.getGraphics());
        return rgb(screen, x, y);
    }

    static int rgb(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    private static void skipSplash() {
        key(Canvas.KEY_NUM5);
        await("the title", () -> WelneVex_2.frame > 5);
        if (titlePixel == 0) {
            titlePixel = pixel(0, 0);
        }
        key(Canvas.KEY_NUM5);
        shows(WelneVex_2.SelectLogin);
    }

    /**
     * Ends the MIDlet through its own Exit, which saves the settings, and starts it again as a new
     * run of the phone would: the statics come back to their first values before the start.
     */
    static void restart() {
        if (midlet() != null) {
            midlet().Exit();
        }
        await("the end of the MIDlet", () -> midlet() == null);
        WelneVex_2.state = 3;
        WelneVex_2.frame = 0;
        WelneVex_2.isInGame = WelneVex_2.isPause = false;
        WelneVex_2.playField = null;
        WelneVex_2.sound = WelneVex_2.vibration = WelneVex_2.light = WelneVex_2.level = WelneVex_2.brickType = 1;
        WelneVex_2.highScore1 = new int[4];
        WelneVex_2.highScore2 = new int[4];
        WelneVex_2.highScore3 = new int[4];
        WelneVex_2.highScorePlayer1 = new String[4];
        WelneVex_2.highScorePlayer2 = new String[4];
        WelneVex_2.highScorePlayer3 = new String[4];
        PlayField.state = PlayField.score = 0;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        await("the new start", () -> current() == WelneVex_2.myCanvas);
        skipSplash();
        // GameFX drops every clip while the start-up clip plays.
        await("the start-up clip to end", () -> (Integer) field(WelneVex_2.gameFx, "currentSoundPriority") == 0);
    }

    /** Shows "Select name", starting the MIDlet again when the player has gone past it. */
    static void selectName() {
        if (current() != WelneVex_2.SelectLogin) {
            restart();
        }
    }

    /** "Add new name", types the name and presses Select. */
    static void addName(String name) {
        select(WelneVex_2.SelectLogin, 0);
        shows(WelneVex_2.Login);
        WelneVex_2.LoginTextField.setString(name);
        command(WelneVex_2.Login, midlet().loginAdd);
        shows(WelneVex_2.myScreen);
    }

    /** Brings up the main menu: chooses a name on "Select name", or quits a game in play. */
    static void menu() {
        if (current() == WelneVex_2.SelectLogin) {
            if (WelneVex_2.SelectLogin.size() > 1) {
                select(WelneVex_2.SelectLogin, 1);
            } else {
                addName("Ann");
            }
        }
        if (WelneVex_2.isInGame) {
            if (current() == WelneVex_2.myCanvas) {
                key(-7);
            }
            shows(WelneVex_2.inGameMenu);
            select(WelneVex_2.inGameMenu, 2);
        }
        shows(WelneVex_2.myScreen);
    }

    static void newGame() {
        menu();
        select(WelneVex_2.myScreen, 0);
        shows(WelneVex_2.myCanvas);
    }

    private static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static Cubic cell(int x, int y) {
        return ((Cubic[][]) field(WelneVex_2.playField, "playfieldData"))[y][x];
    }

    static Cursor cursor() {
        return (Cursor) field(WelneVex_2.playField, "cursor");
    }

    /**
     * Lays out the board, row by row: '.' empty, a digit that type, 'b' a bottle (12), '*' the
     * type (x + 3y) % 7, which never matches a neighbour, diagonals included.
     */
    static void board(String... rows) {
        synchronized (WelneVex_2.myCanvas) {
            for (int y = 0; y < 7; ++y) {
                for (int x = 0; x < 7; ++x) {
                    char c = rows[y].charAt(x);
                    cell(x, y).SetSelected(false);
                    cell(x, y).setType(c == '.' ? Cubic.CUBIC_EMPTY : c == 'b' ? 12 : c == '*' ? (x + 3 * y) % 7 : c - '0');
                }
            }
        }
    }

    static int filled() {
        return 49 - WelneVex_2.playField.countEmptyCubics();
    }
}
