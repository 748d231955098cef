/*
 * Holds a mutable integer width and height, changed together through one setter and starting at 0
 * by 0.
 */
package jp.co.welrirel.psnb.hwcanvas;

/**
 * Manage the size of the handwriting canvas.
 */
public class Size {
    /** The width. */
    private int mWidth;
    /** The height. */
    private int mHeight;

    /**
     * Constructor. The size starts at 0 by 0.
     */
    public Size() {
        set(0, 0);
    }

    /**
     * Getter of the width.
     * @return Width.
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Getter of the height.
     * @return Height.
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Setter of the width and the height.
     * @param width Width to set.
     * @param height Height to set.
     */
    public void set(int width, int height) {
        // Both values are stored unchecked, so zero or negative sizes are kept as given.
        mWidth = width;
        mHeight = height;
    }
}
