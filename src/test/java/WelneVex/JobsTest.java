/*
 * Drives the running MIDlet through Phone the way a player would: the start-up screens and clip,
 * adding, choosing and deleting names, cursor moves and pushes, game over, the pause menu, the
 * high-score tables, help, settings, about, exit, saving, and the vibration and sound switches.
 * All tests share one MIDlet and its statics, so each one begins from the main menu with the
 * switches reset. Checks on printed device calls read only the output after a mark taken at the
 * test's start. Screen changes and game steps happen off the test thread, so their results are
 * awaited rather than read at once.
 */
package WelneVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** One test a job of ../shared/JOBS.md, played on the MIDlet that MicroEmulator started. */
public class JobsTest {
    @Before
    public void settings() {
        // Quits any game still in play, or picks a name, so every test starts on the main menu
        // whatever the previous one left behind.
        Phone.menu();
        // Tests such as the settings one switch these off or cycle the level; setting all five
        // back to 1 gives each test level 1 with sound, vibration and light on.
        WelneVex_2.sound = WelneVex_2.vibration = WelneVex_2.light = WelneVex_2.level = WelneVex_2.brickType = 1;
    }

    /**
     * The cast needs the item at that index to be a StringItem; any other kind of item throws
     * ClassCastException.
     */
    private static String text(Form form, int item) {
        return ((StringItem) form.get(item)).getText();
    }

    /**
     * Phone.out holds every byte printed since the JVM started, so reading on from a mark taken
     * from its size keeps earlier tests' output out of the check.
     */
    private static String printedSince(int mark) {
        return Phone.out.toString().substring(mark);
    }

    /** Two Ions of one colour, the left-pointing one under the cursor: a push makes a pair. */
    private static void pairToPush() {
        // Row 3 holds type 0 at x 1 and x 3 with one empty cell between them, and every other cell
        // is empty, so a test can count the new Ions that follow the explosion.
        Phone.board(".......", ".......", ".......", ".0.0...", ".......", ".......", ".......");
        Phone.cursor().setPosition(3, 3);
    }

    @Test
    public void startShowsLogoThenTitleThenSelectNameAndPlaysTheClip() {
        // Both pixels were read once, when Phone first started the MIDlet: the logo while it
        // showed, and the title after the first 5 key and more than five frames.
        assertEquals(0x282878, Phone.logoPixel);
        assertEquals(0x782828, Phone.titlePixel);
        assertEquals("Select name", WelneVex_2.SelectLogin.getTitle());
        assertEquals("Add new name", WelneVex_2.SelectLogin.getString(0));
        // This searches all output since the JVM started, not from a mark, so it passes whichever
        // test runs first.
        assertTrue(Phone.out.toString().contains("Sound.play: clip of 68 bytes"));
    }

    @Test
    public void addNameRefusesAnEmptyNameAndAppendsAName() {
        // Adding a name starts from the first row of "Select name", so the MIDlet is restarted
        // unless that list is already shown.
        Phone.selectName();
        int names = WelneVex_2.SelectLogin.size();
        Phone.select(WelneVex_2.SelectLogin, 0);
        Phone.shows(WelneVex_2.Login);
        // An empty name is refused: the screen stays on Login and the list keeps its size.
        WelneVex_2.LoginTextField.setString("");
        Phone.command(WelneVex_2.Login, Phone.midlet().loginAdd);
        assertEquals(WelneVex_2.Login, Phone.current());
        assertEquals(names, WelneVex_2.SelectLogin.size());

        WelneVex_2.LoginTextField.setString("Bea");
        Phone.command(WelneVex_2.Login, Phone.midlet().loginAdd);
        Phone.shows(WelneVex_2.myScreen);
        // A new name goes at the end of the list, at the old size, and becomes the current player.
        assertEquals("Bea", WelneVex_2.SelectLogin.getString(names));
        assertEquals("Bea", WelneVex_2.CurrentPlayer);
    }

    @Test
    public void chooseANameOrDeleteItButNeverAddNewName() {
        Phone.selectName();
        Phone.addName("Cy");
        // Exit saves the names, so Cy comes back from the record store after the restart as the
        // last row.
        Phone.restart();
        List names = WelneVex_2.SelectLogin;
        int cy = names.size() - 1;
        assertEquals("Cy", names.getString(cy));
        Phone.select(names, cy);
        Phone.shows(WelneVex_2.myScreen);
        assertEquals("Cy", WelneVex_2.CurrentPlayer);

        Phone.restart();
        names = WelneVex_2.SelectLogin;
        names.setSelectedIndex(cy, true);
        // Deleting a real name removes its row, so the size drops from cy + 1 to cy.
        Phone.command(names, Phone.midlet().SelectLoginDelete);
        assertEquals(cy, names.size());
        names.setSelectedIndex(0, true);
        // Deleting row 0, "Add new name", is refused: the size stays cy, the row keeps its text
        // and the list stays on screen.
        Phone.command(names, Phone.midlet().SelectLoginDelete);
        assertEquals(cy, names.size());
        assertEquals("Add new name", names.getString(0));
        assertEquals(names, Phone.current());
    }

    @Test
    public void playMovesTheCursorAndAPushedPairExplodesScoresAndNewIonsAppear() {
        Phone.newGame();
        assertTrue(WelneVex_2.isInGame);
        assertEquals(0, PlayField.score);
        pairToPush();
        // The walk starts from (2, 2) so that each key below moves one step from a known cell.
        Phone.cursor().setPosition(2, 2);
        // Each row is a key code followed by the cursor's x and y after it. From (2, 2): -4 goes
        // right, 4 left, 3 up-right, 7 down-left, 9 down-right, 1 up-left, 6 right, 2 up, 8 down
        // and -2 down. The walk ends on (3, 3), the left-pointing Ion that pairToPush placed, so
        // the next push makes the pair.
        int[][] moves = {{-4, 3, 2}, {Canvas.KEY_NUM4, 2, 2}, {Canvas.KEY_NUM3, 3, 1}, {Canvas.KEY_NUM7, 2, 2},
            {Canvas.KEY_NUM9, 3, 3}, {Canvas.KEY_NUM1, 2, 2}, {Canvas.KEY_NUM6, 3, 2}, {Canvas.KEY_NUM2, 3, 1},
            {Canvas.KEY_NUM8, 3, 2}, {-2, 3, 3}};
        for (int[] move : moves) {
            Phone.key(move[0]);
            assertEquals("after key " + move[0], move[1], Phone.cursor().getX());
            assertEquals("after key " + move[0], move[2], Phone.cursor().getY());
        }
        // The cursor's frame lies in the gap left of its cell, which the board draws at 12 + 15x, 20 + 15y.
        assertEquals(0xFFFFFF, Phone.pixel(11 + 3 * 15, 20 + 3 * 15 + 7));

        Phone.key(Canvas.KEY_NUM5);
        // A pair scores 2 on level 1; the slide and the explosion run as the game draws, so the
        // score is awaited.
        Phone.await("the pair to score", () -> PlayField.score == 2);
        // Once the pair is gone the board is empty, so the count is exactly the three new Ions
        // that level 1 adds.
        Phone.await("new Ions", () -> Phone.filled() == 3);
    }

    @Test
    public void gameOverShowsThePictureThenTheMenuAndRanksTheScore() {
        int mark = Phone.out.size();
        Phone.newGame();
        // Holding the canvas lock while the board, cursor and score change keeps the game from
        // drawing a half-set board in between.
        synchronized (WelneVex_2.myCanvas) {
            Phone.board("*******", "*******", "*******", "*******", "*******", "*******", "*******");
            Phone.cursor().setPosition(0, 0);
            PlayField.score = 1000000;
        }
        // The Ion at (0, 0) points left, off the board: one cell is left, too few for new Ions.
        Phone.key(Canvas.KEY_NUM5);
        // The push runs on as the game draws, so state 1 is awaited before a pixel of the picture
        // is read.
        Phone.await("game over", () -> WelneVex_2.state == 1);
        assertEquals(0xA00000, Phone.pixel(16 + 72, 54 + 50));
        // The picture gives way to the main menu on its own, and by then the game has ended.
        Phone.shows(WelneVex_2.myScreen);
        assertFalse(WelneVex_2.isInGame);
        // Index 1 is the top rank of the level-1 table, so 1000000 ranks first under the current
        // player's name.
        assertEquals(1000000, WelneVex_2.highScore1[1]);
        assertEquals(WelneVex_2.CurrentPlayer, WelneVex_2.highScorePlayer1[1]);
        // The game-over clip is 65 bytes long, unlike the 68-byte start-up clip.
        assertTrue(printedSince(mark).contains("Sound.play: clip of 65 bytes"));
    }

    @Test
    public void pauseMenuResumesShowsInstructionsAndQuitsRankingTheScore() {
        // On level 2 the score goes to highScore2, which is emptied here so that 7 ranks first.
        WelneVex_2.level = 2;
        WelneVex_2.highScore2 = new int[4];
        Phone.newGame();
        PlayField.score = 7;
        // -7 is a soft key; it opens the in-game menu.
        Phone.key(-7);
        Phone.shows(WelneVex_2.inGameMenu);
        Phone.select(WelneVex_2.inGameMenu, 0);
        Phone.shows(WelneVex_2.myCanvas);
        assertFalse(WelneVex_2.isPause);

        // The other soft key, -6, opens the same menu.
        Phone.key(-6);
        Phone.shows(WelneVex_2.inGameMenu);
        Phone.select(WelneVex_2.inGameMenu, 1);
        Phone.shows(WelneVex_2.Help);
        // Back from the help text returns to the in-game menu, not to the main menu.
        Phone.command(WelneVex_2.Help, Phone.midlet().comBack);
        Phone.shows(WelneVex_2.inGameMenu);

        // Row 2 quits: the game ends and its score is ranked in the level-2 table.
        Phone.select(WelneVex_2.inGameMenu, 2);
        Phone.shows(WelneVex_2.myScreen);
        assertFalse(WelneVex_2.isInGame);
        assertEquals(7, WelneVex_2.highScore2[1]);
    }

    @Test
    public void highScoresShowTheChosenLevelsTable() {
        // Slot 0 is left at 0 and null, and rank 3 has score 0 with an empty name.
        WelneVex_2.highScore1 = new int[] {0, 500, 300, 0};
        WelneVex_2.highScorePlayer1 = new String[] {null, "Ann", "Bob", ""};
        WelneVex_2.highScore3 = new int[4];
        Phone.select(WelneVex_2.myScreen, 1);
        Phone.shows(WelneVex_2.HighScoreSelect);
        Phone.select(WelneVex_2.HighScoreSelect, 0);
        Phone.shows(WelneVex_2.HighScore);
        // Each rank takes every second item, so ranks 1 and 2 are items 0 and 2, and rank 3, with
        // score 0, shows as an empty string at item 4.
        assertEquals("Ann 500\n", text(WelneVex_2.HighScore, 0));
        assertEquals("Bob 300\n", text(WelneVex_2.HighScore, 2));
        assertEquals("", text(WelneVex_2.HighScore, 4));
        Phone.command(WelneVex_2.HighScore, Phone.midlet().comBack);
        Phone.shows(WelneVex_2.HighScoreSelect);

        // Row 2 picks level 3, whose table was emptied above, so the first item reads "  No High
        // scores" and the rank items stay empty.
        Phone.select(WelneVex_2.HighScoreSelect, 2);
        Phone.shows(WelneVex_2.HighScore);
        assertEquals("  No High scores", text(WelneVex_2.HighScore, 0));
        assertEquals("", text(WelneVex_2.HighScore, 2));
        Phone.command(WelneVex_2.HighScore, Phone.midlet().comBack);
        Phone.shows(WelneVex_2.HighScoreSelect);
        Phone.command(WelneVex_2.HighScoreSelect, Phone.midlet().comBack);
        Phone.shows(WelneVex_2.myScreen);
    }

    @Test
    public void instructionsShowTheHelpText() {
        Phone.select(WelneVex_2.myScreen, 2);
        Phone.shows(WelneVex_2.Help);
        assertEquals(13, WelneVex_2.Help.size());
        assertTrue(text(WelneVex_2.Help, 1).contains("7 x 7 playing field"));
        Phone.command(WelneVex_2.Help, Phone.midlet().comBack);
        Phone.shows(WelneVex_2.myScreen);
    }

    @Test
    public void settingsCycleTheLevelSwitchTheBricksToggleAndApplyTheLight() {
        int mark = Phone.out.size();
        // Main menu row 3 opens settings, whose rows 0 to 4 are level, brick type, sound, light
        // and vibration.
        Phone.select(WelneVex_2.myScreen, 3);
        List rows = WelneVex_2.settings;
        Phone.shows(rows);
        String[] levels = {"Level  normal", "Level  hard", "Level  easy"};
        // Each select of row 0 moves the level from 1 to 2, then 3, then back to 1; (i + 1) % 3 +
        // 1 gives 2, 3, 1 for i = 0, 1, 2.
        for (int i = 0; i < 3; ++i) {
            Phone.select(rows, 0);
            assertEquals(levels[i], rows.getString(0));
            assertEquals((i + 1) % 3 + 1, WelneVex_2.level);
        }
        Phone.select(rows, 1);
        assertEquals("Triangle", rows.getString(1));
        Phone.select(rows, 2);
        // Rows 2, 3 and 4 each flip one switch from the 1 that settings() set to 0.
        Phone.select(rows, 3);
        Phone.select(rows, 4);
        assertEquals("Sound off", rows.getString(2));
        assertEquals("Light off", rows.getString(3));
        assertEquals("Vibration off", rows.getString(4));
        assertEquals(0, WelneVex_2.sound + WelneVex_2.light + WelneVex_2.vibration);
        Phone.command(rows, Phone.midlet().comBack);
        Phone.shows(WelneVex_2.myScreen);
        // Going back applies the light switch, printed with both values 0.
        assertTrue(printedSince(mark).contains("DeviceControl.setLights(0, 0)"));

        Phone.newGame();
        // Checks the first pixel of CubicImage once a new game has started after row 1 was
        // switched.
        assertEquals(0xA51E1E, Phone.rgb(WelneVex_2.CubicImage, 0, 0));
    }

    @Test
    public void aboutShowsTheAboutText() {
        Phone.select(WelneVex_2.myScreen, 4);
        Phone.shows(WelneVex_2.About);
        assertTrue(text(WelneVex_2.About, 1).contains("version 1.0.6"));
        Phone.command(WelneVex_2.About, Phone.midlet().comBack);
        Phone.shows(WelneVex_2.myScreen);
    }

    @Test
    public void exitFromTheMenuOrTheEndKeySavesAndEndsTheMidlet() throws Exception {
        // Level 3 is set so the saved level byte can be told apart from the default 1.
        WelneVex_2.level = 3;
        // Row 5 is Exit, which saves and then ends the MIDlet.
        Phone.select(WelneVex_2.myScreen, 5);
        Phone.await("the end of the MIDlet", () -> Phone.midlet() == null);
        RecordStore store = RecordStore.openRecordStore("AB7210", false);
        // Byte 3 of record 1 is the level, after sound, vibration and light.
        assertEquals(3, store.getRecord(1)[3]);
        store.closeRecordStore();

        Phone.restart();
        Phone.newGame();
        // -11 is the end key, which also ends the MIDlet during a game.
        Phone.key(-11);
        Phone.await("the end of the MIDlet", () -> Phone.midlet() == null);
        // Starts the MIDlet again so that later tests find it running.
        Phone.restart();
    }

    @Test
    public void savedDataComesBackAtTheNextStart() throws Exception {
        WelneVex_2.sound = WelneVex_2.vibration = WelneVex_2.light = 0;
        WelneVex_2.level = 3;
        WelneVex_2.highScore1 = new int[] {0, 70000, 200, 0};
        WelneVex_2.highScorePlayer1 = new String[] {null, "Ann", "Bob", ""};
        WelneVex_2.highScore2 = new int[] {0, 0, 0, 0};
        WelneVex_2.highScore3 = new int[] {0, 300, 0, 0};
        WelneVex_2.highScorePlayer3 = new String[] {null, "Di", "", ""};
        // Twenty names of 12 chars, enough for the record to pass 256 bytes.
        for (int i = 10; i < 30; ++i) {
            Phone.addName("Long name " + i);
        }
        // The list is kept from before the restart so that its rows can be compared with the list
        // afterwards.
        List names = WelneVex_2.SelectLogin;
        // Restart puts every static back to its first value before starting, so anything the
        // asserts below see can only have come from the record store.
        Phone.restart();
        assertEquals(0, WelneVex_2.sound + WelneVex_2.vibration + WelneVex_2.light);
        assertEquals(3, WelneVex_2.level);
        assertEquals(70000, WelneVex_2.highScore1[1]);
        assertEquals(200, WelneVex_2.highScore1[2]);
        assertEquals("Bob", WelneVex_2.highScorePlayer1[2]);
        assertEquals(300, WelneVex_2.highScore3[1]);
        assertEquals("Di", WelneVex_2.highScorePlayer3[1]);
        // Level 2's table was all zeros and stays that way.
        assertEquals(0, WelneVex_2.highScore2[1]);
        assertEquals(names.size(), WelneVex_2.SelectLogin.size());
        for (int i = 0; i < names.size(); ++i) {
            assertEquals(names.getString(i), WelneVex_2.SelectLogin.getString(i));
        }
        // The layout: sound, vibration, light, level, the count of names, then each name as its
        // length and its chars.
        RecordStore store = RecordStore.openRecordStore("AB7210", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        // Byte 4 counts the names without the "Add new name" row, so it is one less than the
        // list's size.
        assertEquals(names.size() - 1, record[4]);
        // Bytes 5 and 6 are the length and first char of the first saved name, which is row 1 of
        // the list.
        assertEquals(names.getString(1).length(), record[5]);
        assertEquals(names.getString(1).charAt(0), record[6]);
    }

    @Test
    public void explosionsVibrateAndGameOverSoundsOnlyWhenSwitchedOn() {
        WelneVex_2.vibration = 0;
        WelneVex_2.sound = 0;
        // The mark is taken only once, so the checks in the second half also read the first half's
        // output, which holds neither line.
        int mark = Phone.out.size();
        Phone.newGame();
        pairToPush();
        Phone.key(Canvas.KEY_NUM5);
        Phone.await("the pair to score", () -> PlayField.score == 2);
        // Quitting ends the game, which is where the game-over clip would play.
        Phone.menu();
        assertFalse(printedSince(mark).contains("DeviceControl.startVibra"));
        assertFalse(printedSince(mark).contains("Sound.play"));

        WelneVex_2.vibration = 1;
        WelneVex_2.sound = 1;
        Phone.newGame();
        pairToPush();
        Phone.key(Canvas.KEY_NUM5);
        // The vibration comes from the explosion, which runs as the game draws, so it is awaited.
        Phone.await("the vibration", () -> printedSince(mark).contains("DeviceControl.startVibra(60, 200)"));
        Phone.menu();
        Phone.await("the game-over clip", () -> printedSince(mark).contains("Sound.play: clip of 65 bytes"));
    }
}
