package jp.co.welrirel.psnb.hwcanvas;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Manage the stroke.
 * [Mouse event action list]
 * ACTION_MOUSE_DOWN : The action when the mouse is down.
 * ACTION_MOUSE_MOVE : The action when the mouse is moved.
 * ACTION_MOUSE_UP   : The action when the mouse is up.
 */
public class Stroke implements Serializable {
    /**
     * Changing this value makes strokes serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 89521071950994386L;

    /** The action list of the mouse event. */
    public static final int ACTION_MOUSE_DOWN = 0;
    /** The action list of the mouse event. */
    public static final int ACTION_MOUSE_MOVE = 1;
    /** The action list of the mouse event. */
    public static final int ACTION_MOUSE_UP = 2;

    /** The ink mode of the stroke. */
    private int mInkMode;
    /** The ink color of the stroke. */
    private int mInkColor;
    /** The ink width of the stroke. */
    private float mInkWidth;
    /** The list of the mouse event action. */
    private ArrayList<Integer> mActionList;
    /** The list of the mouse event coordinate. */
    private ArrayList<Position> mPositionList;
    /** The ink direction of the stroke. */
    private int mInkDirection;
    /** The start time of the drawn stroke. */
    private long mStartTime;
    /** The end time of the drawn stroke. */
    private long mEndTime;

    /**
     * Constructor.
     */
    public Stroke() {
        // Starts with empty lists; mode, color, width, direction and both times stay 0 until set.
        mActionList = new ArrayList<Integer>();
        mPositionList = new ArrayList<Position>();
    }

    /**
     * Constructor.
     * @param stroke Stroke to copy.
     */
    public Stroke(final Stroke stroke) {
        mInkMode = stroke.getInkMode();
        mInkColor = stroke.getInkColor();
        mInkWidth = stroke.getInkWidth();
        // The lists are new, so adding to the copy leaves the source alone. Both strokes still
        // refer to the same Position objects.
        mActionList = new ArrayList<Integer>(stroke.getActionList());
        mPositionList = new ArrayList<Position>(stroke.getPositionList());
        mInkDirection = stroke.getInkDirection();
        mStartTime = stroke.getStartTime();
        mEndTime = stroke.getEndTime();
    }

    /**
     * Setter of the mode.
     * @param inkMode Ink mode to set.
     */
    public void setInkMode(int inkMode) {
        mInkMode = inkMode;
    }

    /**
     * Getter of the mode.
     * @return Ink mode of the stroke.
     */
    public int getInkMode() {
        return mInkMode;
    }

    /**
     * Setter of the ink color.
     * @param inkColor The ink color of the stroke to set.
     */
    public void setInkColor(int inkColor) {
        mInkColor = inkColor;
    }

    /**
     * Getter of the ink color.
     * @return Ink color.
     */
    public int getInkColor() {
        return mInkColor;
    }

    /**
     * Setter of the ink width.
     * @param inkWidth The ink width of the stroke to set.
     */
    public void setInkWidth(float inkWidth) {
        mInkWidth = inkWidth;
    }

    /**
     * Getter of the ink width.
     * @return Ink width of the stroke.
     */
    public float getInkWidth() {
        return mInkWidth;
    }

    /**
     * Setter of the ink direction.
     * @param inkDir The ink direction of the stroke to set.
     */
    public void setInkDirection(int inkDir) {
        mInkDirection = inkDir;
    }

    /**
     * Getter of the ink direction.
     * @return Ink direction.
     */
    public int getInkDirection() {
        return mInkDirection;
    }

    /**
     * Getter of start time.
     * @return Start time.
     */
    public long getStartTime() {
        return mStartTime;
    }

    /**
     * Setter of the start time.
     * @param startTime Start time.
     */
    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    /**
     * Getter of end time.
     * @return End time.
     */
    public long getEndTime() {
        return mEndTime;
    }

    /**
     * Setter of the end time.
     * @param endTime End time.
     */
    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    /**
     * Set the action and the position.
     * @param action Mouse action. Either of ACTION_MOUSE_DOWN, ACTION_MOUSE_MOVE or ACTION_MOUSE_UP.
     * @param x X coordinate of the mouse event.
     * @param y Y coordinate of the mouse event.
     */
    public void add(int action, float x, float y) {
        // Each call wraps the raw coordinates in a new Position.
        add(action, new Position(x, y));
    }

    /**
     * Set the action and the position.
     * @param action Mouse action. Either of ACTION_MOUSE_DOWN, ACTION_MOUSE_MOVE or ACTION_MOUSE_UP.
     * @param position Position of the coordinate.
     */
    public void add(int action, Position position) {
        // The two lists grow together, so action i belongs to position i. For example, a down,
        // move, up sequence gives three entries in each.
        mActionList.add(action);
        mPositionList.add(position);
    }

    /**
     * Getter of the action list.
     * @return The list of the actions.
     */
    public ArrayList<Integer> getActionList() {
        // Returns the live list. Adding or removing here without the same change to the position
        // list breaks the pairing by index.
        return mActionList;
    }

    /**
     * Getter of the coordinate list.
     * @return The list of the coordinates.
     */
    public ArrayList<Position> getPositionList() {
        // Also the live list; edits must stay in step with the action list.
        return mPositionList;
    }
}
