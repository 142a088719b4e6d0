/*
 * Represents one board cell whose type byte selects both its sprite row and its state: types below
 * 13 are pieces, 13 is empty, and 14 to 17 are explosion frames. DrawAt reads the shared
 * WelneVex_2.frame to animate the selected background. It advances an explosion by one frame on
 * each call, and after the last frame it empties the cell and sets PlayField.state. The dx/dy
 * tables hold one direction for each of types 0 to 9.
 */
package WelneVex;

import javax.microedition.lcdui.Graphics;

public class Cubic {
    static final int CUBIC_EMPTY = 13;
    private byte scroll_frame;
    private boolean isSelected;
    private byte type;
    public short cubic_y;
    static byte[] cubic_dx = new byte[]{-1, 1, 0, 0, 1, -1, -1, 1, 0, 0};
    static byte[] cubic_dy = new byte[]{0, 0, 1, -1, -1, -1, 1, 1, 0, 0};

    public Cubic(byte type) {
        this.type = type;
        this.isSelected = false;
        // Each sprite row is 14 pixels tall, so type 3 draws from y = 42 of CubicImage.
        this.cubic_y = (short)(type * 14);
    }

    public int getType() {
        return this.type;
    }

    public boolean isEmpty() {
        // Explosion types 14 to 17 also count as empty here.
        return this.type >= CUBIC_EMPTY;
    }

    public void setType(int type) {
        this.type = (byte)type;
        this.cubic_y = (short)(type * 14);
    }

    private int getThisCubicImagePosX() {
        return !this.isSelected ? 0 : 14;
    }

    private int getThisCubicImagePosY() {
        return this.cubic_y;
    }

    private int getThisCubicBackgroundImagePosX() {
        if (this.type >= CUBIC_EMPTY) {
            return 0;
        } else {
            // scroll_frame runs from 0 to 15, so the selected background slides across source x 34
            // to 49.
            return this.scroll_frame + 34;
        }
    }

    private int getThisCubicBackgroundImagePosY() {
        if (this.type >= CUBIC_EMPTY) {
            return 182;
        } else {
            return 0;
        }
    }

    int getDx() {
        return cubic_dx[this.type];
    }

    int getDy() {
        return cubic_dy[this.type];
    }

    public void DrawAt(Graphics g, int x, int y) {
        if (this.type == CUBIC_EMPTY) {
            // Skip drawing for empty cubics
            return;
        }

        this.scroll_frame = (byte)(WelneVex_2.frame & 15);
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        g.translate(x, y);
        if (this.type >= 14) {
            g.setClip(0, 0, 14, 14);
            // Explosion frames sit 17 pixels apart, so type 14 draws from source x 17 and type 17
            // from x 68.
            g.drawImage(WelneVex_2.ExplosionImage, -(this.type - 13) * 17, 0, Graphics.TOP|Graphics.LEFT);
            ++this.type;
            // After type 17 is drawn the cell becomes 13, and PlayField.state becomes 3 unless it
            // is already 4.
            if (this.type == 18) {
                this.type = CUBIC_EMPTY;
                if (PlayField.state != 4) {
                    PlayField.state = 3;
                }
            }
        } else if (!this.isSelected) {
            g.setClip(0, 0, 14, 14);
            if (this.type != CUBIC_EMPTY) {
                g.drawImage(WelneVex_2.CubicImage, 0, -this.cubic_y, Graphics.TOP|Graphics.LEFT);
            }
        } else {
            // The animated background is drawn one pixel in from the cell corner, and the selected
            // sprite, taken from column x = 14, is drawn over it.
            g.setClip(1, 1, 14, 14);
            g.drawImage(WelneVex_2.CubicImage, -this.getThisCubicBackgroundImagePosX(), -this.getThisCubicBackgroundImagePosY(), Graphics.TOP|Graphics.LEFT);
            g.setClip(0, 0, 14, 14);
            g.drawImage(WelneVex_2.CubicImage, -14, -this.cubic_y, Graphics.TOP|Graphics.LEFT);
        }

        g.translate(-x, -y);
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    public void SetSelected(boolean sel) {
        this.isSelected = sel;
    }
}
