/*
 * Full-screen canvas that paints whichever phase WelneVex_2.state selects and passes keys to the
 * play field. State 3 shows the logo, then the title image, and then hands over to the login
 * screen. State 1 flashes the game-over image and then shows myScreen, while state 0 draws the
 * background, the board and the centred score. Timing comes from the frame counter that
 * AnimationThread advances, and keyPressed can move that counter forward to skip the splash.
 */
package WelneVex;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class IncubatorCanvas extends FullCanvas implements Runnable {
    WelneVex_2 main;
    Image ImageLogo = null;
    boolean titleLoaded = false;

    public void setMain(WelneVex_2 main) {
        this.main = main;
    }

    public final void run() {
    }

    public synchronized void paint(Graphics g) {
        synchronized(g) {
            if (WelneVex_2.state == 3) {
                if (this.ImageLogo == null) {
                    try {
                        System.gc();
                        // frame is zeroed again after loading, so the load time does not use up
                        // the logo's five ticks.
                        WelneVex_2.frame = 0;
                        this.ImageLogo = Image.createImage("/WelneVex/logo.png");
                        WelneVex_2.frame = 0;
                    } catch (Throwable e) {
                    }
                }

                // The logo shows for ticks 0 to 4. The title is loaded at the first paint from tick
                // 5 on, and it shows until tick 44; after that the login screen takes over as state
                // 4.
                if (WelneVex_2.frame < 5) {
                    g.drawImage(this.ImageLogo, 0, 0, Graphics.TOP|Graphics.LEFT);
                } else {
                    if (!titleLoaded) {
                        titleLoaded = true;
                        // The logo reference is dropped before the title loads, so both images are
                        // never held together.
                        this.ImageLogo = null;
                        System.gc();

                        try {
                            this.ImageLogo = Image.createImage("/WelneVex/title.png");
                        } catch (Throwable e) {
                        }
                    }

                    if (WelneVex_2.frame < 45) {
                        g.drawImage(this.ImageLogo, 0, 0, Graphics.TOP|Graphics.LEFT);
                    } else {
                        this.ImageLogo = null;
                        WelneVex_2.state = 4;
                        WelneVex_2.myDisplay.setCurrent(WelneVex_2.SelectLogin);
                        System.gc();
                    }
                }
            }

            if (WelneVex_2.state == 1) {
                // Game over: the image shows for ticks below 25, and after tick 47 control moves
                // to myScreen as state 2.
                if (WelneVex_2.frame > 47) {
                    WelneVex_2.myDisplay.setCurrent(WelneVex_2.myScreen);
                    WelneVex_2.state = 2;
                }

                if (WelneVex_2.frame < 25) {
                    g.drawImage(WelneVex_2.GameOverImage, 16, 54, Graphics.TOP|Graphics.LEFT);
                }
            } else if (WelneVex_2.state == 0 || WelneVex_2.state == 1) {
                // The board is drawn with its origin at 6,10, and the score is centred on x = 64.
                g.drawImage(WelneVex_2.BackgroundImage, 0, 0, Graphics.TOP|Graphics.LEFT);
                g.setClip(0, 0, 176, 208);
                if (WelneVex_2.playField != null) {
                    WelneVex_2.playField.DrawAt(g, 6, 10);
                }

                this.drawScore(g, 64, 2);
            }

        }
    }

    public void drawScore(Graphics g, int x, int y) {
        String score = String.valueOf(PlayField.score);
        // shift is half the width of the digit run; for score 120 it is 15, so the digits land at
        // x 49, 59 and 69.
        int shift = score.length() * 10 >> 1;

        for(int i = 0; i < score.length(); ++i) {
            // Subtracting 48 ('0') gives the glyph index, and each glyph is a 10 by 14 cell in
            // FontImage.
            int digit = score.charAt(i) - 48;
            int oldClipX = g.getClipX();
            int oldClipY = g.getClipY();
            int oldClipW = g.getClipWidth();
            int oldClipH = g.getClipHeight();
            g.translate(x - shift + i * 10, y);
            g.setClip(0, 0, 10, 14);
            g.drawImage(WelneVex_2.FontImage, -digit * 10, 0, Graphics.TOP|Graphics.LEFT);
            g.translate(-(x - shift + i * 10), -y);
            g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        }

    }

    public void keyPressed(int nKeyCode) {
        // Keys are ignored while a play field exists and its state is not 0.
        if (WelneVex_2.playField == null || PlayField.state == 0) {
            // -11 is handled as the end-call key, which exits the program.
            if (nKeyCode == -11) {
                WelneVex_2.isEndCall = true;
                this.main.Exit();
            }

            if (WelneVex_2.isInGame) {
                int key = getGameAction(nKeyCode);
                WelneVex_2.playField.onKeypress(key, nKeyCode);
            }

            if (WelneVex_2.state == 3) {
                // Setting 4 makes the next tick show the title, and setting 44 makes the next tick
                // leave for the login screen.
                if (WelneVex_2.frame < 5) {
                    WelneVex_2.frame = 4;
                } else {
                    WelneVex_2.frame = 44;
                }
            }

        }
    }

    public void keyRepeated(int nKeyCode) {
        // Repeated keys go straight to the play field without any of keyPressed's checks.
        int key = getGameAction(nKeyCode);
        WelneVex_2.playField.onKeypress(key, nKeyCode);
    }
}
