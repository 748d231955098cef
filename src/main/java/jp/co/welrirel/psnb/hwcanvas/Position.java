/*
 * Holds one mutable pair of float coordinates that callers read and overwrite in place, and that
 * Java serialization can write and read back. All three constructors go through set, so the
 * default one starts at (0, 0) and the copy constructor takes the other position's current x and
 * y, after which the two objects change independently.
 */
package jp.co.welrirel.psnb.hwcanvas;

import java.io.Serializable;

/**
 * Manage a coordinate: a point of a stroke or the offset of the canvas display.
 */
public class Position implements Serializable {
    /**
     * Changing this value makes positions serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /** The X coordinate. */
    private float mX;
    /** The Y coordinate. */
    private float mY;

    /**
     * Constructor. The position starts at (0, 0).
     */
    public Position() {
        set(0, 0);
    }

    /**
     * Constructor.
     * @param x X coordinate.
     * @param y Y coordinate.
     */
    public Position(float x, float y) {
        set(x, y);
    }

    /**
     * Constructor.
     * @param position Position to copy.
     */
    public Position(Position position) {
        set(position.getX(), position.getY());
    }

    /**
     * Getter of the X coordinate.
     * @return X coordinate.
     */
    public float getX() {
        return mX;
    }

    /**
     * Getter of the Y coordinate.
     * @return Y coordinate.
     */
    public float getY() {
        return mY;
    }

    /**
     * Setter of the X coordinate.
     * @param x X coordinate to set.
     */
    public void setX(float x) {
        mX = x;
    }

    /**
     * Setter of the Y coordinate.
     * @param y Y coordinate to set.
     */
    public void setY(float y) {
        mY = y;
    }

    /**
     * Setter of both coordinates.
     * @param x X coordinate to set.
     * @param y Y coordinate to set.
     */
    public void set(float x, float y) {
        // Both coordinates are stored with no checks, so any float, including negative, infinite
        // or NaN values, is kept as given.
        mX = x;
        mY = y;
    }
}
