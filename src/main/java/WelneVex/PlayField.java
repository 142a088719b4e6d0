/*
 * Runs a 7x7 board puzzle: random fill, removal of connected same-type groups, pushes of cubes and
 * obstacles, drops of new cubes, scoring and game over. onKeypress moves the cursor or calls
 * pushCubic, which records the moving cells in the ch fields and sets state. DrawAt, called each
 * frame, draws the board, steps the animation that state names and, when it ends, commits the
 * move, runs KillAtAllPlayField and scores by the rise in empty cells. putNewCubic fills random
 * empty cells or switches to state 4, where DrawAt rewrites random cells until WelneVex_2.GameOver
 * is called. initPlayfield creates every Cubic, so it must run before drawing or key handling.
 */
package WelneVex;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class PlayField {
    /**
     * Type of the group being removed: set by KillAt and compared by Kill and KillWithDiagonals
     * during the recursion. It keeps its last value after a pass, and putNewCubic excludes that
     * value as a colour for new cubes.
     */
    private int killType;
    private Random rand;    //to disorde
    /**
     * Indexed [row][column], that is [y][x]; cells are drawn 15 pixels apart. Every Cubic is
     * created by initPlayfield, so the array holds nulls before that call.
     */
    private Cubic[][] playfieldData = new Cubic[7][7];
    private Cursor cursor;
    /**
     * Static, so there is one value for all PlayField instances; initPlayfield resets both to 0.
     */
    static int score = 0;
    static int state = 0; //статус  0 - ждем ,1 - двигаем , 2 - взрываем, 3 - добавляем , 4 - gameover, 11 - двигаем препятствие

    /**
     * ch1 and ch2 are the two cells that move during an animation, chx/chy and chType describe the
     * pushed obstacle, and chFrame is the pixel offset reached so far. A coordinate or type of -1
     * marks a neighbour that lies off the board.
     */
    private int ch1x, ch1y, ch2x, ch2y, chx, chy, chType, ch1Type, ch2Type, chFrame; // ch - changing


    public PlayField() {
        this.rand = new Random();
        // The cursor starts at (1,1) until initPlayfield moves it to the first filled cell.
        cursor = new Cursor(1, 1);
    }


    /**
     * Flood fill from (x,y) over the up, down, left and right neighbours whose type equals
     * killType. Each matched neighbour and the cell it was reached from are set to 14 before the
     * recursive call, and that rewrite is what keeps a cell from being matched again. Example: a
     * vertical pair at (2,3),(2,4), started at (2,3), marks both cells; the call at (2,4) then
     * finds no more matches.
     */
    private void Kill(int x, int y) //вариант 1 - рекурсивное удаление всего
    {

        if (y > 0)   //сверху
          if (playfieldData[y - 1][x].getType() == killType) {
                playfieldData[y - 1][x].setType(14);
                // The current cell is marked only once a neighbour matches, so a lone cell with no
                // same-type neighbour is left as it is.
                playfieldData[y ][x].setType(14);
                Kill(x,y-1);
            }
        if (y < 6)   //снизу
          if (playfieldData[y + 1][x].getType() == killType) {
                playfieldData[y + 1][x].setType(14);
                playfieldData[y ][x].setType(14);
                Kill(x,y+1);
            }
        if (x > 0)   //слева
          if (playfieldData[y ][x - 1].getType() == killType) {
                playfieldData[y ][x - 1].setType(14);
                playfieldData[y ][x].setType(14);
                Kill(x-1,y);
            }
        if (x < 6)   //справа
          if (playfieldData[y][x + 1].getType() == killType) {
                playfieldData[y ][x + 1].setType(14);
                playfieldData[y ][x].setType(14);
                Kill(x+1,y);
            }
    }

    /**
     * Same flood fill as Kill, but over all eight neighbours, so cells touching only at a corner
     * join a group. Same-type cells at (1,1) and (2,2) are both marked here but not by Kill.
     * KillAt uses this version only on level 1.
     */
    private void KillWithDiagonals(int x, int y) //вариант 2 - рекурсивное удаление всего(с диагоналями)
    {

        if (y > 0)   //сверху
            {
            if (playfieldData[y - 1][x].getType() == killType) {
                playfieldData[y - 1][x].setType(14);
                playfieldData[y ][x].setType(14);
                KillWithDiagonals(x, y - 1);
            }
            if (x > 0)  //верхний-левый
                if (playfieldData[y - 1][x - 1].getType() == killType) {
                    playfieldData[y - 1][x - 1].setType(14);
                    playfieldData[y ][x].setType(14);
                    KillWithDiagonals(x - 1, y - 1);
                }
            if (x < 6)   //верхний-правый
                if (playfieldData[y - 1][x + 1].getType() == killType) {
                    playfieldData[y - 1][x + 1].setType(14);
                    playfieldData[y ][x].setType(14);
                    KillWithDiagonals(x + 1, y - 1);
                }
        }
        if (y < 6)   //снизу
          {
            if (playfieldData[y + 1][x].getType() == killType) //снизу
            {
                playfieldData[y + 1][x].setType(14);
                playfieldData[y ][x].setType(14);
                KillWithDiagonals(x,y+1);
            }
            if (x > 0) //нижний-левый
            if (playfieldData[y + 1][x - 1].getType() == killType) {
                playfieldData[y + 1][x - 1].setType(14);
                playfieldData[y ][x].setType(14);
                KillWithDiagonals(x-1,y+1);
            }
            if (x < 6) //нижний-правый
                if (playfieldData[y + 1][x + 1].getType() == killType) {
                    playfieldData[y + 1][x + 1].setType(14);
                    playfieldData[y ][x].setType(14);
                    KillWithDiagonals(x+1,y+1);
                }

        }

        if (x<6) //правый
         if (playfieldData[y ][x + 1].getType() == killType) {
                    playfieldData[y ][x + 1].setType(14);
                    playfieldData[y ][x].setType(14);
                    KillWithDiagonals(x+1,y);
        }
        if (x>0) //левый
           if (playfieldData[y ][x - 1].getType() == killType) {  //слева
               playfieldData[y][x - 1].setType(14);
               playfieldData[y][x].setType(14);
               KillWithDiagonals(x - 1, y);
           }
    }

    /**
     * Starts a removal from (x,y) using that cell's own type. Because killType is never 12 when a
     * fill runs, bottles are never marked by either flood fill.
     */
    private void KillAt(int x, int y) {
        killType = playfieldData[y][x].getType();
        if (killType == 12) return;   // не стираем коробки
        if (killType < Cubic.CUBIC_EMPTY) //если не пустая
        {
            if (WelneVex_2.level == 1) {
                KillWithDiagonals(x, y);
            } else {
                Kill(x, y);    // удаляем
            }
        }
    }

    /**
     * Tries a removal starting from every cell. The arguments reach KillAt as (y, x), but since
     * both loops cover 0..6, every cell is still used once as a start point, only visited column
     * by column.
     */
    private void KillAtAllPlayField() {
        // Проходим все плейфилд
        for (int y = 0; y < 7; ++y) //посмотреть координатик чей
            for (int x = 0; x < 7; ++x) {
                KillAt(y, x);
            }
    }


    //Заполняет режим по-умолчанию
    public void initPlayfield() {

        score = 0;
        state = 0;
        // Все клеточки получают рандомные типы без взрывов первой стадии
        for (int y = 0; y < 7; ++y)
            for (int x = 0; x < 7; ++x) {
                // nextInt may be negative, and Math.abs(Integer.MIN_VALUE) stays negative, but
                // masking with 7 still yields 0..7, the eight colour types.
                int col = (Math.abs(rand.nextInt())) & 7;
                playfieldData[y][x] = new Cubic((byte) col);
            }
        // Removes any groups the random fill created, so the board does not open with ready-made
        // matches.
        KillAtAllPlayField();
        // Коробки
        for (;;) {
            // Each round drops new cubes and runs a removal pass, then turns every cell whose type
            // is at or above Cubic.CUBIC_EMPTY, such as the 14 left by a removal, into a plain
            // empty cell and counts them in c. A board with ten or more such cells goes round
            // again.
            putNewCubic();
            KillAtAllPlayField();
            int c = 0;
            for (int y = 0; y < 7; ++y)
                for (int x = 0; x < 7; ++x) {
                    if (playfieldData[y][x].getType() >= Cubic.CUBIC_EMPTY) {
                        ++c;
                        playfieldData[y][x].setType(Cubic.CUBIC_EMPTY);   // пустая $$$
                    }
                }
            // Then 11 - c random cells are emptied; c = 6 gives 5 picks. A pick can land on a cell
            // that is already empty, so the final count of empty cells may stay below 11. The
            // picks skip only type 8.
            if (c < 10) {
                for (int i = 0; i < 11 - c; ++i) {
                    while (true) {
                        int col1 = Math.abs(rand.nextInt()) % 7;
                        int row1 = Math.abs(rand.nextInt()) % 7;
                        if (playfieldData[row1][col1].getType() != 8) // не попадать в коробку
                        {
                            playfieldData[row1][col1].setType(Cubic.CUBIC_EMPTY);  // пустая $$$
                            break;
                        }
                    }
                }
                break;
            }
        }
        // The cursor goes to the first non-empty cell in row-major order. found stops the outer
        // loop.
        boolean found = false;
        // If every cell is empty, no cell is selected and the cursor keeps its previous position.
        for (int y = 0; !found && y < 7; ++y)
            for (int x = 0; x < 7; ++x) {
                if (!playfieldData[y][x].isEmpty()) {
                    cursor.setPosition(x, y);
                    playfieldData[y][x].SetSelected(true);
                    found = true;
                    break;
                }
            }

    }

    /**
     * Called once per frame. It draws the board and cursor, advances by one step whichever
     * animation state names and, when that animation ends, commits its result. The state 4 and
     * state 3 branches, and the end of each animation, change state for the next call.
     */
    public void DrawAt(Graphics g, int x, int y)

    {
        // Shifts the origin by (x,y); the translate(-x, -y) calls undo it.
        g.translate(x, y);


        if (state == 4) //доабавляем сколько можно и выкидываем на game over, как только можно
        {

            // Up to five random cells per frame are rewritten as 14. rand.nextInt() % 7 lies in
            // -6..6, and abs brings it to 0..6. Once countEmptyCubics exceeds 47, meaning at least
            // 48 of the 49 cells, state returns to 0 and WelneVex_2.GameOver is called.
            for (int attempt = 0; attempt < 5; attempt++) {
                int i = Math.abs(rand.nextInt() % 7);
                int j = Math.abs(rand.nextInt() % 7);
                if (playfieldData[j][i].getType() < Cubic.CUBIC_EMPTY) {
                    playfieldData[j][i].setType(14);
                }

                if (countEmptyCubics() > 47) //если GAMEOVER
                {
                    state = 0;

                    WelneVex_2.GameOver();
                    g.translate(-x, -y);
                    return;

                }

            }

        }
        //рисуем поле
        for (int j2 = 0; j2 < 7; j2++) {
            for (int i2 = 0; i2 < 7; i2++) {

                // Each cell is drawn 15 pixels further right per column and 15 pixels further down
                // per row.
                playfieldData[j2][i2].DrawAt(g, x + i2 * 15, y + j2 * 15);
            }
        }

        //рисуем кursor, если не анимируем
        if (state != 1 && state != 4 && state != 11) {
            cursor.DrawAt(g, x, y);
        }
        //перемещаем при  движении 2 клеток
        if (state == 11) //если двигаем препятствие, то
        {
            // Obstacle animation. ch1 (left of a type 8 obstacle, above a type 9) slides toward
            // larger x or y by chFrame pixels while ch2 slides the other way, so the two
            // neighbours pass over the obstacle and trade places. pushCubic already cleared both
            // cells, so each cell is given its moving type only long enough to be drawn, then
            // reset to empty.
            int m1 = 0;
            int m2 = 0;

            // Neighbours that are off the board (-1) or empty are not drawn; the bounds check
            // keeps the array access in range.
            if (ch1Type != Cubic.CUBIC_EMPTY && ch1Type != -1) {

                if (ch1y >= 0 && ch1x >= 0 && ch1y <= 6 && ch1x <= 6) {

                    Cubic cs1 = playfieldData[ch1y][ch1x];
                    cs1.SetSelected(false);

                    if (chType == 8) {
                        m1 = x + ch1x * 15 + chFrame;
                        m2 = y + ch1y * 15;
                    }
                    if (chType == 9) {
                        m1 = x + ch1x * 15;
                        m2 = y + ch1y * 15 + chFrame;
                    }
                    cs1.setType(ch1Type);
                    cs1.DrawAt(g, m1, m2);
                    cs1.setType(Cubic.CUBIC_EMPTY);
                    cs1.SetSelected(false);
                }
            }
            if (ch2Type != Cubic.CUBIC_EMPTY && ch2Type != -1) {
                if (ch2y >= 0 && ch2x >= 0 && ch2y <= 6 && ch2x <= 6) {
                    Cubic cs = playfieldData[ch2y][ch2x];
                    cs.SetSelected(false);

                    if (chType == 8) {
                        m1 = x + ch2x * 15 - chFrame;
                        m2 = y + ch2y * 15;
                    }
                    if (chType == 9) {
                        m1 = x + ch2x * 15;
                        m2 = y + ch2y * 15 - chFrame;
                    }
                    cs.setType(ch2Type);
                    cs.DrawAt(g, m1, m2);
                    cs.setType(Cubic.CUBIC_EMPTY);

                    cs.SetSelected(false);


                }
            }
            // Three pixels per frame, so after ten frames chFrame reaches 30. That is two 15-pixel
            // cells, the distance from one side of the obstacle to the other.
            chFrame += 3;

            ////////////////////когда перемещение окончено
            if (chFrame >= 30) {

                // A neighbour that crosses to the off-board side (-1) leaves the board.
                if (ch1Type != -1) {
                    playfieldData[ch1y][ch1x].setType(ch2Type == -1 ? Cubic.CUBIC_EMPTY : ch2Type);
                    playfieldData[ch1y][ch1x].SetSelected(false);
                }
                if (ch2Type != -1) {
                    playfieldData[ch2y][ch2x].setType(ch1Type == -1 ? Cubic.CUBIC_EMPTY : ch1Type);

                    playfieldData[ch2y][ch2x].SetSelected(false);
                }
                // state returns to 0 before the removal pass. b and a count the empty cells before
                // and after the pass, and scoring treats a - b as the number of cells removed.
                state = 0;
                int b = countEmptyCubics();
                KillAtAllPlayField();
                int a = countEmptyCubics();
                // Exactly 2 cells give 2 points on level 1, 4 on level 2 and 8 on level 3. For
                // more than 2 cells, with n = a - b, level 1 gives n*(n+2), level 2 doubles that
                // and level 3 quadruples it, so n = 3 yields 15, 30 or 60. The second vibrate
                // argument also grows with n.
                if (a - b == 2) {
                    WelneVex_2.gameFx.vibrate(60, 200);    //вибро


                    score += 2;
                    if (WelneVex_2.level == 2) {
                        score += 2;
                    }
                    if (WelneVex_2.level == 3) {
                        score += 6;
                    }
                }
                if (a - b > 2) {
                    WelneVex_2.gameFx.vibrate(60, 100 * (a - b));    //вибро
                    if (WelneVex_2.level == 1) {
                        score += (a - b) * (2 + a - b);
                    }
                    if (WelneVex_2.level == 2) {
                        score += (a - b) * (2 + a - b) * 2;
                    }
                    if (WelneVex_2.level == 3) {
                        score += (a - b) * (2 + a - b) * 4;
                    }
                }

                // If nothing was removed, new cubes are dropped (state 3). Otherwise the
                // obstacle's own cell is overwritten with type 15, and WelneVex_2.frame is set to
                // 9999. The state 2 branch below reacts only when that counter equals 10003.
                if (b == a) {
                    state = 3;
                } else {
                    WelneVex_2.frame = 9999;
                    playfieldData[chy][chx].setType(15);    //отмечаем место взрыва в течении некоторого времени
                    state = 0;
                }

            }
        }

        ////////////////рисуем перемещение что ли  - анимация

        if (state == 1) {


            {


                // Cube animation. The pushed cube at ch1 moves chFrame pixels along its own
                // direction while the cell it enters slides back the other way. Over five frames,
                // 15 pixels or one cell, the two trade places.
                int m1 = 0;
                int m2 = 0;

                ///

                Cubic cs1 = null;
                Cubic cs2 = null;
                m1 = x + ch1x * 15;
                m2 = y + ch1y * 15;


                if (ch1y == -1 || ch1x == -1) {
                    return;

                }
                cs1 = playfieldData[ch1y][ch1x];
                cs1.SetSelected(false);

                cs1.setType(ch1Type);
                // cs1 holds ch1Type at this point, so getDx and getDy give the pushed cube's
                // direction.
                cs1.DrawAt(g, m1 + chFrame * cs1.getDx(), m2 + chFrame * cs1.getDy());
                // When the target was off the board, pushCubic set ch2Type to CUBIC_EMPTY, so only
                // the pushed cube is drawn.
                if (ch2Type != Cubic.CUBIC_EMPTY) {

                    cs2 = playfieldData[ch2y][ch2x];
                    cs2.SetSelected(false);
                    m1 = x + ch2x * 15;
                    m2 = y + ch2y * 15;
                    // The entered cell moves by cs1's direction rather than its own, so both
                    // sprites travel along the same line in opposite directions.
                    m1 -= chFrame * cs1.getDx();
                    m2 -= chFrame * cs1.getDy();

                    cs2.setType(ch2Type);
                    cs2.DrawAt(g, m1, m2);
                    cs2.setType(Cubic.CUBIC_EMPTY);

                }
                cs1.setType(Cubic.CUBIC_EMPTY);


                chFrame += 3;

                ////////////////////когда перемещение окончено
                if (chFrame >= 15) {

                    if (ch1y != -1 && ch1x != -1) {
                        // Commits the swap. ch1 receives whatever was in front of the cube, which
                        // is CUBIC_EMPTY when the target was off the board, so the cube leaves the
                        // board. ch2 receives the cube and is selected, because pushCubic already
                        // moved the cursor there.
                        playfieldData[ch1y][ch1x].setType(ch2Type);
                        playfieldData[ch1y][ch1x].SetSelected(false);
                    }
                    if (ch2y != -1 && ch2x != -1) {
                        playfieldData[ch2y][ch2x].setType(ch1Type);
                        playfieldData[ch2y][ch2x].SetSelected(true);
                    }
                    state = 0;
                    int b = countEmptyCubics();
                    KillAtAllPlayField();
                    int a = countEmptyCubics();
                    // Same scoring as after an obstacle push.
                    if (a - b == 2) {
                        WelneVex_2.gameFx.vibrate(60, 200);    //вибро


                        score += 2;
                        if (WelneVex_2.level == 2) {
                            score += 2;
                        }
                        if (WelneVex_2.level == 3) {
                            score += 6;
                        }
                    }
                    if (a - b > 2) {
                        WelneVex_2.gameFx.vibrate(60, 100 * (a - b));    //вибро
                        if (WelneVex_2.level == 1) {
                            score += (a - b) * (2 + a - b);
                        }
                        if (WelneVex_2.level == 2) {
                            score += (a - b) * (2 + a - b) * 2;
                        }
                        if (WelneVex_2.level == 3) {
                            score += (a - b) * (2 + a - b) * 4;
                        }
                    }

                    // A push that removes nothing brings in new cubes through state 3; a push that
                    // removes cells does not.
                    if (b == a) {
                        state = 3;
                    } else {

                        state = 0;
                    }

                }
            }

        }


        ////////// Действия после взрыва - таймер с задержкой и проверкой размещений    
        if (state == 2 && WelneVex_2.frame == 10003) //на кадре 10003 ставим новую
        {
            state = 3;    //ставим сколько-то новых коробок
        }   ///perexod 2->3

        // State 3 lasts a single frame, since putNewCubic sets state to 0 or 4. Groups formed by
        // the new cubes are then removed without scoring.
        if (state == 3) {
            putNewCubic();
            KillAtAllPlayField();
        }
        g.setColor(0);

        g.translate(-x, -y);
    }

    ////////////двигаем кубик под курсором
    void pushCubic() {
        // Starts a push of the cell under the cursor. Empty cells and bottles (12) do nothing.
        // Types above 7 are obstacles: type 8 trades its left and right neighbours and type 9 its
        // upper and lower ones, through state 11. Types 0..7 move one cell along their own
        // direction through state 1. Every bottle check comes before any cell is cleared, so an
        // aborted push leaves the board unchanged.
        int x;    /// текущие координаты
        int y;    ///

        x = cursor.getX();
        y = cursor.getY();
        if (playfieldData[y][x].isEmpty()) {
            return;
        }  //чтобы не двигать если нет кубиков

        if (playfieldData[y][x].getType() == 12)    //если коробка, то ничего
        {
            return;
        }

        // Types 0..7 are cubes; any larger type takes the obstacle path.
        int chType1 = playfieldData[y][x].getType();
        if (chType1 > 7) {    //двигаем коробки
            chType = chType1;
            chx = x;
            chy = y;
            if (chType1 == 8) {
                ch1x = x - 1;
                ch1y = y;
                ch2x = x + 1;
                ch2y = y;
            }

            if (chType1 == 9) {
                ch1x = x;
                ch1y = y - 1;
                ch2x = x;
                ch2y = y + 1;

            }
            // state is set first, and each bottle check below resets it to 0.
            state = 11;

            chFrame = 0;
            // When ch1 is on the board, ch2 is also read here, so a bottle on the far side aborts
            // the push before ch1 is cleared.
            if (ch1x >= 0 && ch1x <= 6 && ch1y >= 0 && ch1y <= 6) {
                ch1Type = playfieldData[ch1y][ch1x].getType();
                if (ch1Type == 12) {
                    state = 0;
                    return;
                }    // BOTTLE CAN'T PUSHED
                if (ch2x >= 0 && ch2x <= 6 && ch2y >= 0 && ch2y <= 6) {
                    ch2Type = playfieldData[ch2y][ch2x].getType();
                    if (ch2Type == 12) {
                        state = 0;
                        return;
                    }    //BOTTLE CAN'T PUSHED
                } else {
                    ch2Type = -1;
                    ch2x = -1;
                    ch2y = -1;
                }

                playfieldData[ch1y][ch1x].setType(Cubic.CUBIC_EMPTY);    //освобождаем места
            } else {
                ch1Type = -1;
                ch1x = -1;
                ch1y = -1;
            }

            // Covers the case where ch1 lay off the board; when ch1 was on the board, this repeats
            // the same read of ch2.
            if (ch2x >= 0 && ch2x <= 6 && ch2y >= 0 && ch2y <= 6) {
                ch2Type = playfieldData[ch2y][ch2x].getType();
                if (ch2Type == 12) {
                    state = 0;
                    return;
                }    //BOTTLE CAN'T PUSHED
                playfieldData[ch2y][ch2x].setType(Cubic.CUBIC_EMPTY);

            } else {
                ch2Type = -1;
                ch2x = -1;
                ch2y = -1;
            }
            // If neither side holds anything that can move, no animation runs and state 3 just
            // drops new cubes on the next frame.
            if ((ch1Type == -1 || ch1Type == Cubic.CUBIC_EMPTY) && (ch2Type == -1 || ch2Type == Cubic.CUBIC_EMPTY)) {
                state = 3;
            }
        } else {
            // Cube push: ch1 is the cursor cell and ch2 is one step along the cube's direction. A
            // cube at column 3, row 6 that points down targets row 7, which is off the board.
            state = 1;    //двигаем кубики
            chFrame = 0;

            ch1x = cursor.getX();
            ch1y = cursor.getY();
            ch2x = cursor.getX() + playfieldData[cursor.getY()][cursor.getX()].getDx();
            ch2y = cursor.getY() + playfieldData[cursor.getY()][cursor.getX()].getDy();

            chType1 = playfieldData[ch1y][ch1x].getType();
         
            // An on-board target, empty or not, trades places with the cube, and the cursor
            // follows the cube. A bottle as the target aborts the push with nothing changed.
            if (ch2y >= 0 && ch2y <= 6 && ch2x >= 0 && ch2x <= 6) {

                int chType2 = playfieldData[ch2y][ch2x].getType();
                if (chType2 == 12) {
                    state = 0;
                    return;
                }    // BOTTLE CAN'T PUSHED
                ch1Type = chType1;
                ch2Type = chType2;
                moveCursor(playfieldData[cursor.getY()][cursor.getX()].getDx(), playfieldData[cursor.getY()][cursor.getX()].getDy());
                playfieldData[ch1y][ch1x].setType(Cubic.CUBIC_EMPTY);    //освобождаем места
                playfieldData[ch2y][ch2x].setType(Cubic.CUBIC_EMPTY);
            } else {
                // Off-board target: only the cube's cell is cleared, and ch2Type is CUBIC_EMPTY,
                // so the commit in DrawAt refills ch1 with CUBIC_EMPTY and the cube is gone.
                ch1Type = chType1;
                ch2Type = Cubic.CUBIC_EMPTY;
                playfieldData[ch1y][ch1x].setType(Cubic.CUBIC_EMPTY);
            }
            // Coordinates outside 0..6 become -1, the value DrawAt checks for an off-board cell.
            if (ch1x < 0 || ch1x > 6) {
                ch1x = -1;
            }
            if (ch1y < 0 || ch1y > 6) {
                ch1y = -1;
            }
            if (ch2x < 0 || ch2x > 6) {
                ch2x = -1;
            }
            if (ch2y < 0 || ch2y > 6) {
                ch2y = -1;
            }


        }
    }

    ///////- подсчитывает количесвто пустых клеток 

    int countEmptyCubics() {
        // Counts how many of the 49 cells report isEmpty, giving 0..49. DrawAt and putNewCubic
        // compare this count against thresholds and measure it before and after a removal pass.
        int count = 0;
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 7; j++) {
                if (playfieldData[i][j].isEmpty()) {
                    count++;
                }
            }
        }
        return count;
    }

    ///////////добавить клеточку 

    void putNewCubic() {
        // Drops new cubes into randomly chosen empty cells: two on level 2 and three on other
        // levels, then sets state 0. With too few empty cells it sets state 4 instead, which makes
        // DrawAt run the game-over sequence.
        int emptyCount = countEmptyCubics();

        // && binds tighter than ||, so level 2 ends with fewer than 2 empty cells and every other
        // level with fewer than 3, matching the number of cubes each level places.
        if (emptyCount < 2 && WelneVex_2.level == 2 || emptyCount < 3 && WelneVex_2.level != 2)  // мало пустых клеток
        {
            state = 4;    //игровой окончание
            return;
        }



        for (;;)    //cчитаем позиции на заполнение
        {
            // Three distinct empty-cell ranks are drawn from ranges emptyCount, emptyCount-1 and
            // emptyCount-2, and any draw with a repeat is retried. For example, with emptyCount = 3
            // the ranks come from 0..2, 0..1 and 0, so only a draw such as (2,1,0) is kept. The
            // modulo by emptyCount - 1 needs emptyCount >= 2, which the check above guarantees.
            int emptyCubics1 = Math.abs(rand.nextInt() % emptyCount);
            int emptyCubics2 = Math.abs(rand.nextInt() % (emptyCount - 1));
            int emptyCubics3;


            // On level 2 with exactly 2 empty cells there is no third rank, and the draw keeps
            // only (1,0). -1 never equals an index, and the third rank is ignored on level 2
            // anyway.
            if (emptyCount > 2) {
                emptyCubics3 = Math.abs(rand.nextInt() % (emptyCount - 2));
            } else {
                emptyCubics3 = -1;
            }


            if (emptyCubics1 == emptyCubics2 || emptyCubics1 == emptyCubics3 || emptyCubics2 == emptyCubics3) {
                continue;
            }


            // index counts empty cells in row-major order, so the cell with rank k is the k-th
            // empty cell. A cell filled during the scan has already been counted, so the ranks of
            // later cells do not shift.
            int index = -1;
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 7; j++) {
                    if (!playfieldData[i][j].isEmpty()) {
                        continue;
                    }
                    ++index;

                    // && applies only to the third test, so level 2 fills two cells and other
                    // levels fill three.
                    if (index == emptyCubics1 || index == emptyCubics2 || (index == emptyCubics3) && WelneVex_2.level != 2)    //если на попадание
                    {
                        // type decides obstacles (0..3 out of 0..15, one chance in four) and type1
                        // decides bottles (0..1 out of 0..31, one chance in sixteen). Level 1
                        // forces type to 15 and so never gets obstacles; level 3 forces type1 to
                        // 16 and so never gets bottles.
                        int type = Math.abs(rand.nextInt() & 15);
                        int type1 = Math.abs(rand.nextInt() & 31);

                        if (WelneVex_2.level == 1) {
                            type = 15;
                        }
                        if (WelneVex_2.level == 3) {
                            type1 = 16;
                        }


                        int[] colors = new int[8];
                        int cn = 0;    // сколько цветв рандом не запрещать (Color Number)



                        // New obstacles and bottles go only to rows and columns 1..5, so each
                        // starts with all four neighbours on the board. The obstacle type is 8 or
                        // 9 with equal odds.
                        if (type <= 3 && i > 0 && i < 6 && j > 0 && j < 6) {
                            int co = Math.abs(rand.nextInt() & 1) + 8;
                            playfieldData[i][j].setType(co);    //коробка

                        } else if (type1 <= 1 && i > 0 && i < 6 && j > 0 && j < 6) {
                            playfieldData[i][j].setType(12);    //Bottle кор

                        } else {
                            // A colour 0..7 is kept only if it differs from killType and from the
                            // four orthogonal neighbours. When b2 is true (5 times in 16), it must
                            // also differ from the cells two steps away in a straight line. Level
                            // 1 also excludes diagonal neighbours, matching the diagonal removal
                            // used on that level, so a new cube does not form a group at once.
                            boolean b2 = Math.abs(rand.nextInt() & 15) < 5; //фильтр на 2 расстоянии

                            for (int c = 0; c < 8; ++c) {
                                if (c != killType && (j >= 6 || c != playfieldData[i][j + 1].getType()) && (j <= 0 || c != playfieldData[i][j - 1].getType())) {
                                    if (i < 6 && c == playfieldData[i + 1][j].getType()) {
                                        continue;
                                    }
                                    if (i > 0 && c == playfieldData[i - 1][j].getType()) {
                                        continue;
                                    }
                                    if (b2) {
                                        if (j < 5 && c == playfieldData[i][j + 2].getType()) {
                                            continue;
                                        }
                                        if (j > 1 && c == playfieldData[i][j - 2].getType()) {
                                            continue;
                                        }
                                        if (i < 5 && c == playfieldData[i + 2][j].getType()) {
                                            continue;
                                        }
                                        if (i > 1 && c == playfieldData[i - 2][j].getType()) {
                                            continue;
                                        }
                                    }

                                    if (WelneVex_2.level == 1) {
                                        if (j > 0 && i > 0 && c == playfieldData[i - 1][j - 1].getType()) //повторяющиеся диагональные
                                        {
                                            continue;
                                        }
                                        if (j < 6 && i > 0 && c == playfieldData[i - 1][j + 1].getType()) //повторяющиеся диагональные
                                        {
                                            continue;
                                        }
                                        if (j > 0 && i < 6 && c == playfieldData[i + 1][j - 1].getType()) //повторяющиеся диагональные
                                        {
                                            continue;
                                        }
                                        if (j < 6 && i < 6 && c == playfieldData[i + 1][j + 1].getType()) //повторяющиеся диагональные
                                        {
                                            continue;
                                        }

                                    }
                                    colors[cn] = c;
                                    ++cn;

                                }
                            }
                            // If every colour is excluded, colors still holds only zeros, so the
                            // cell gets type 0.
                            if (cn != 0) {
                                playfieldData[i][j].setType(colors[Math.abs(rand.nextInt() % cn)]);
                            } else {
                                playfieldData[i][j].setType(colors[Math.abs(rand.nextInt() % 8)]);
                            }
                        }
                    }
                }
            }

            // The for loop repeats only through continue; once the ranks are accepted, a single
            // fill pass runs.
            state = 0;
            break;
        }

    }

    ///////////////обработка спецкоманд 
    void onKeypress(int gameAction, int keyCode) {

        // Nothing happens while a cube slides (state 1), and keys -6 and -7 open the in-game menu.
        // Each number key returns straight after its action, so the gameAction switch does not act
        // on the same press. Keys 1, 3, 7 and 9 move the cursor diagonally, and 5, like FIRE,
        // pushes only in state 0.
        if (WelneVex_2.isInGame) {

            if (state == 1) {
                return;

            }
            if (keyCode == -6 || keyCode == -7) {
                WelneVex_2.myDisplay.setCurrent(WelneVex_2.inGameMenu);
                return;
            }
            switch (keyCode) {

                case -6:
                    moveCursor(1, 1);
                    return;

                case Canvas.KEY_NUM9:
                    moveCursor(1, 1);
                    return;

                case Canvas.KEY_NUM3:
                    moveCursor(1, -1);
                    return;


                case Canvas.KEY_NUM5:
                    if (state == 0) {
                        pushCubic();

                    }
                    return;

                case Canvas.KEY_NUM7:
                    moveCursor(-1, 1);
                    return;


                case Canvas.KEY_NUM1:
                    moveCursor(-1, -1);
                    return;

            }

            // Each arrow action moves the cursor one cell.
            switch (gameAction) {
                case Canvas.LEFT:
                    moveCursor(-1, 0);
                    break;

                case Canvas.RIGHT:
                    moveCursor(1, 0);
                    break;

                case Canvas.DOWN:
                    moveCursor(0, 1);
                    break;

                case Canvas.UP:
                    moveCursor(0, -1);
                    break;

                case Canvas.FIRE:
                    if (state == 0) {
                        pushCubic();

                    }
                    break;


            }

        }

    }

////////////////- двигаем курсор и выделение

    void moveCursor(int dx, int dy) {
        // Moves the cursor by (dx,dy) only when the target stays within 0..6 on both axes;
        // otherwise it does nothing. The old cell is deselected and the new one selected, so the
        // highlight follows the cursor.
        int x = cursor.getX();
        int y = cursor.getY();
        int x1 = x + dx;
        int y1 = y + dy;
        if (x1 < 0 || y1 < 0 || x1 > 6 || y1 > 6) {
            return;
        }
        playfieldData[y][x].SetSelected(false);
        cursor.setPosition(x1, y1);
        playfieldData[y1][x1].SetSelected(true);
    }
}
