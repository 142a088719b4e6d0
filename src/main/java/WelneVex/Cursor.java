package WelneVex;

import javax.microedition.lcdui.Graphics;

public class Cursor {
    private byte x;
    private byte y;

    public Cursor(int x, int y) {
        this.setPosition(x, y);
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public void setPosition(int x, int y) {
        this.x = (byte)x;
        this.y = (byte)y;
    }

    /**
     * Frames the 14 by 14 cell at the same origin that PlayField passes to the cubics, in the one
     * pixel gap between the cells.
     */
    public void DrawAt(Graphics g, int x, int y) {
        int oldColor = g.getColor();
        g.setColor(0xFFFFFF);
        g.drawRect(x + this.x * 15 - 1, y + this.y * 15 - 1, 15, 15);
        g.setColor(oldColor);
    }
}
