package jp.co.welrirel.psnb.hwcanvas;

import java.io.Serializable;

/**
 * Manage a stroke and the operation of the stroke.
 * Type definition is the following.
 * TYPE_NONE : The initial value of the type.
 * TYPE_STROKE : Means that the operation is stroked stroke.
 * TYPE_CLEAR : Means that the operation is clear operation.
 * TYPE_DELETE : Means that the operation is delete operation.
 */
public class Operation implements Serializable {
    /**
     * Changing this value makes operations serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -4737559587677240111L;

    /** Type of the operation. */
    public static final int TYPE_NONE = -1;
    /** Type of the operation. */
    public static final int TYPE_STROKE = 0;
    /** Type of the operation. */
    public static final int TYPE_CLEAR = 1;
    /** Type of the operation. */
    public static final int TYPE_DELETE = 2;

    private int mType;
    private Stroke mStroke;
    private boolean mIsValid;
    private int mDeletedOpIndex;

    /**
     * Constructor.
     */
    public Operation() {
        init(TYPE_NONE);
    }

    /**
     * Constructor.
     * @param type Type of the operation.
     */
    public Operation(int type) {
        init(type);
    }

    /**
     * Constructor.
     * @param op Operation to copy.
     */
    public Operation(Operation op) {
        // The deleted-operation index is not carried over, so the copy holds 0. The source must
        // hold a stroke. Clear, delete and none operations get none from init, so copying one
        // throws NullPointerException unless setStroke was called.
        mType = op.getType();
        mStroke = new Stroke(op.getStroke());
        mIsValid = op.isValid();
    }

    /**
     * Setter of the type of the operation.
     * @param type The operation to set.
     */
    public void setType(int type) {
        mType = type;
    }

    /**
     * Getter of the type of the operation.
     * @return The type of the operation.
     */
    public int getType() {
        return mType;
    }

    /**
     * Setter of the stroke.
     * @param stroke The stroke to set.
     */
    public void setStroke(final Stroke stroke) {
        mStroke = stroke;
    }

    /**
     * Getter of the stroke.
     * @return The stroke of the operation.
     */
    public Stroke getStroke() {
        return mStroke;
    }

    /**
     * Setter of valid flag.
     * @param valid Set true if this operation is valid, otherwise set false.
     */
    public void setValid(boolean valid) {
        mIsValid = valid;
    }

    /**
     * Getter of valid flag.
     * @return true if this operation is valid, otherwise false.
     */
    public boolean isValid() {
        return mIsValid;
    }

    /**
     * Getter of the operation index.
     * @return mDeletedOpIndex The delete operation index
     */
    public int getDeletedOperationIndex() {
        return mDeletedOpIndex;
    }

    /**
     * Setter of the operation index which delete operation is delete target.
     * @param deletedOpIndex The deleted operation index
     */
    public void setDeletedOperationIndex(int deletedOpIndex) {
        mDeletedOpIndex = deletedOpIndex;
    }

    /**
     * Initialize operation.
     * @param type Type of operation. 0:Stroke, 1:Clear, 2:Delete.
     */
    private void init(int type) {
        mType = type;
        // Only stroke operations get an empty stroke here; other types keep a null stroke until
        // setStroke.
        if (mType == TYPE_STROKE) {
            mStroke = new Stroke();
        }
        // Every new operation starts valid, with mDeletedOpIndex left at 0.
        mIsValid = true;
    }
}
