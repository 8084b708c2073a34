// Stand-in for REI's Point (REI isn't available here): only the members FracturePoint uses.
package me.shedaniel.math;

/** A screen position. */
public class Point {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
