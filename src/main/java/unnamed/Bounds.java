/*
 * Holds a rectangle's left, top, width and height as shorts; set narrows each int argument to
 * short, so values outside the short range wrap around.
 */
package unnamed;

/**
 * 轻量级矩形边界盒
 * 存储位置和尺寸(short类型).
 */
public final class Bounds {

    /** left */
    short x;
    /** top */
    short y;
    /** width */
    short width;
    /** height */
    short height;

    public Bounds() {
    }

    /**
     * 便捷构造:直接设置矩形
     */
    public Bounds(final int x, final int y, final int w, final int h) {
        this.set(x, y, w, h);
    }

    /**
     * 设置矩形坐标和尺寸
     */
    public final void set(final int nx, final int ny, final int nw, final int nh) {
        this.x = (short) nx;
        this.y = (short) ny;
        this.width = (short) nw;
        this.height = (short) nh;
    }
}
