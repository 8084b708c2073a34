// Stand-in for REI's Rectangle (REI isn't available here): only the members FracturePoint uses.
package me.shedaniel.math;

/** A screen rectangle. */
public class Rectangle {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return "[" + x + ", " + y + " " + width + "x" + height + "]";
    }
}
