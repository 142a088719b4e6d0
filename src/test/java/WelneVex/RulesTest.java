/*
 * Checks single PlayField rules on a paused game: which groups explode on easy and on normal, the
 * pair and group scores for each level, how many new Ions each level adds, and when too few empty
 * cells end the game. It also covers how obstacles and bottles respond to a push, what leaves the
 * board, and how a final score enters the high-score table. Each test lays out its own board, sets
 * the level and calls PlayField directly, drawing to an off-screen image wherever a push needs
 * frames to finish.
 */
package WelneVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on, checked on the PlayField of a game the player started and then
 * paused, so that only the test draws the board.
 */
public class RulesTest {
    /**
     * Every cell holds (x + 3y) % 7, so no two neighbours match and nothing on a full board
     * explodes by itself.
     */
    private static final String[] FULL = {"*******", "*******", "*******", "*******", "*******", "*******", "*******"};
    /**
     * An off-screen image the size of the phone's screen, which push draws into so that nothing
     * reaches the display.
     */
    private final Image screen = Image.createImage(176, 208);

    @Before
    public void pausedGame() {
        Phone.newGame();
        Phone.key(-7);
        Phone.shows(WelneVex_2.inGameMenu);
    }

    private static String[] full(int row, String cells) {
        // Cloning keeps FULL itself unchanged across tests.
        String[] rows = FULL.clone();
        rows[row] = cells;
        return rows;
    }

    /** Pushes the cube at (x, y), as the 5 key does there, and draws until its slide ends. */
    private void push(int x, int y) {
        Phone.cursor().setPosition(x, y);
        WelneVex_2.playField.pushCubic();
        // The slide moves on only as the board is drawn, so drawing continues while the state is 1
        // or 11; the cap of 20 draws ends the loop if the state never leaves those values.
        for (int i = 0; i < 20 && (PlayField.state == 1 || PlayField.state == 11); ++i) {
            WelneVex_2.playField.DrawAt(screen.getGraphics(), 6, 10);
        }
    }

    private static int[] types() {
        int[] types = new int[49];
        for (int i = 0; i < 49; ++i) {
            // Index i is x + 7y, so cell 21 is (0, 3) and cell 26 is (5, 3).
            types[i] = Phone.cell(i % 7, i / 7).getType();
        }
        return types;
    }

    private static void killAll() throws Exception {
        // KillAtAllPlayField is private, so reflection reaches it; it runs on the board as it
        // stands, with no push.
        Method kill = PlayField.class.getDeclaredMethod("KillAtAllPlayField");
        kill.setAccessible(true);
        kill.invoke(WelneVex_2.playField);
    }

    @Test
    public void groupsExplodeAlongDiagonalsOnlyOnEasyLoneCellsAndBottlesStay() throws Exception {
        // Rows 0 to 2 put type 0 on the diagonal (0, 0), (1, 1), (2, 2); row 3 holds a type-0 pair
        // at (0, 3) and (1, 3) and a lone 1 at (5, 3); (5, 0) and (6, 0) are two bottles side by
        // side.
        String[] rows = {"0....bb", ".0.....", "..0....", "00...1.", ".......", ".......", "......."};
        WelneVex_2.level = 1;
        Phone.board(rows);
        killAll();
        int[] easy = types();
        for (int cell : new int[] {0, 8, 16, 21, 22}) {
            assertEquals("cell " + cell, 14, easy[cell]);
        }
        // Two bottles next to each other stay 12.
        assertEquals(12, easy[5]);
        assertEquals(12, easy[6]);
        assertEquals(1, easy[26]);

        WelneVex_2.level = 2;
        Phone.board(rows);
        killAll();
        int[] normal = types();
        // On normal the diagonal stays type 0, so those three cells sum to 0, while the
        // side-by-side pair still turns 14.
        assertEquals(0, normal[0] + normal[8] + normal[16]);
        assertEquals(14, normal[21]);
        assertEquals(14, normal[22]);
    }

    @Test
    public void scoreIsTwoFourOrEightForAPairAndNTimesNPlusTwoTimesOneTwoOrFourAbove() {
        // For each level, the score for a pair and for a group of three: level 1 gives 2 and 15,
        // and each level above doubles both.
        int[][] expected = {{2, 15}, {4, 30}, {8, 60}};
        for (int level = 1; level <= 3; ++level) {
            WelneVex_2.level = level;
            for (int big = 0; big < 2; ++big) {
                // The pushed Ion lands at (2, 3); with big set, a third type-0 Ion at (2, 4) below
                // that cell makes a group of three.
                Phone.board(".......", ".......", ".......", ".0.0...", big == 1 ? "..0...." : ".......", ".......", ".......");
                PlayField.score = 0;
                push(3, 3);
                assertEquals("level " + level, expected[level - 1][big], PlayField.score);
            }
        }
    }

    @Test
    public void newIonsAreTwoOnNormalThreeElsewhereAndTooFewEmptyCellsEndTheGame() {
        // New Ions per level: 3 on level 1, 2 on level 2 and 3 on level 3, each time with the
        // state left at 0.
        int[] added = {3, 2, 3};
        for (int level = 1; level <= 3; ++level) {
            WelneVex_2.level = level;
            Phone.board(".......", ".......", ".......", ".......", ".......", ".......", ".......");
            WelneVex_2.playField.putNewCubic();
            assertEquals("level " + level, added[level - 1], Phone.filled());
            assertEquals(0, PlayField.state);
        }
        WelneVex_2.level = 2;
        // Two empty cells in row 0 are enough on level 2, which fills both and keeps the state at
        // 0.
        Phone.board(full(0, "..*****"));
        WelneVex_2.playField.putNewCubic();
        assertEquals(49, Phone.filled());
        assertEquals(0, PlayField.state);

        WelneVex_2.level = 1;
        // Level 1 needs three cells, so with only two it adds none, 47 stay filled, and the state
        // turns 4.
        Phone.board(full(0, "..*****"));
        WelneVex_2.playField.putNewCubic();
        assertEquals(47, Phone.filled());
        assertEquals(4, PlayField.state);
    }

    @Test
    public void obstaclesSwapTheirNeighboursWhichScoreAndBottlesNeverMove() {
        WelneVex_2.level = 2;
        // Row 3 holds 2, 3, 4, the obstacle, 3: the swap brings a 3 beside the 3 at (1, 3).
        Phone.board(full(3, "***83**"));
        PlayField.score = 0;
        push(3, 3);
        assertEquals(4, Phone.cell(4, 3).getType());
        assertEquals(14, Phone.cell(1, 3).getType());
        assertEquals(14, Phone.cell(2, 3).getType());
        // 4 is the level-2 score for a pair.
        assertEquals(4, PlayField.score);

        // A bottle beside the obstacle, a bottle pushed itself, and a type-1 cube pushed at (2, 3)
        // beside a bottle: each push must leave every cell and the state as they were.
        String[][] stuck = {full(3, "**b8***"), full(3, "***b***"), full(3, "**1b***")};
        int[] pushedAt = {3, 3, 2};
        for (int i = 0; i < stuck.length; ++i) {
            Phone.board(stuck[i]);
            int[] before = types();
            push(pushedAt[i], 3);
            assertArrayEquals(stuck[i][3], before, types());
            assertEquals(0, PlayField.state);
        }
    }

    @Test
    public void whatIsPushedOffTheBoardLeavesIt() {
        WelneVex_2.level = 2;
        // (0, 0) holds type 0, which points left.
        Phone.board(FULL);
        push(0, 0);
        assertEquals(Cubic.CUBIC_EMPTY, Phone.cell(0, 0).getType());

        // An obstacle on the edge: its on-board neighbour crosses it and leaves.
        Phone.board(full(3, "82*****"));
        // The obstacle itself stays on the edge cell.
        push(0, 3);
        assertEquals(8, Phone.cell(0, 3).getType());
        assertEquals(Cubic.CUBIC_EMPTY, Phone.cell(1, 3).getType());
    }

    @Test
    public void gameOverRanksAScoreOnlyAboveAnEntry() {
        WelneVex_2.level = 1;
        WelneVex_2.highScore1 = new int[] {0, 500, 300, 100};
        WelneVex_2.highScorePlayer1 = new String[] {null, "A", "B", "C"};
        String me = WelneVex_2.CurrentPlayer;
        int[] scores = {300, 100, 600};
        // Traced: 300 ties B and goes in below B, pushing out C's 100; 100 is below every entry
        // and changes nothing; 600 goes first, and the player's own 300 at the bottom drops off.
        int[][] tables = {{0, 500, 300, 300}, {0, 500, 300, 300}, {0, 600, 500, 300}};
        for (int i = 0; i < scores.length; ++i) {
            // The first round uses the game that @Before started; later rounds start a new one.
            if (i > 0) {
                Phone.newGame();
            }
            PlayField.score = scores[i];
            // Quitting from the in-game menu ends the game and ranks the score.
            Phone.menu();
            assertArrayEquals("score " + scores[i], tables[i], WelneVex_2.highScore1);
        }
        // After the last round the current player holds rank 1, and A and B have each moved down a
        // place.
        assertArrayEquals(new String[] {null, me, "A", "B"}, WelneVex_2.highScorePlayer1);
    }
}
