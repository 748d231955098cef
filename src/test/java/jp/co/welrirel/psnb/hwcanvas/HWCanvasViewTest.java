/*
 * Checks HWCanvasView under Robolectric only through its public calls: views are laid out at 100
 * by 80 and fed synthetic touch sequences through drawInk or deleteStroke. Pixels are read either
 * from the screen, by drawing the view into a bitmap, or from the export, which replays the
 * operation history. Most tests pair a screen check with an export check, and several then undo or
 * redo to show that the history, not only the pixels, holds the change.
 */
package jp.co.welrirel.psnb.hwcanvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.welrirel.android.common.DbHistoryList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Tests of the jobs of HWCanvasView, made through its public calls as a host app makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class HWCanvasViewTest {
    /** Opaque black, the default pen colour. */
    private static final int BLACK = 0xFF000000;

    /** A view of 100 by 80, laid out and initialized. */
    private HWCanvasView mView;

    /**
     * Makes the view of each test.
     */
    @Before
    public void setUp() {
        // Each test gets a fresh view, so ink settings and history never carry over between tests.
        mView = newView();
    }

    /**
     * Makes a view laid out at 100 by 80 and initialized to that size.
     * @return The view.
     */
    private static HWCanvasView newView() {
        // The view is laid out first, so initialize finds it already 100 by 80; the first test
        // covers the other order.
        HWCanvasView view = new HWCanvasView(RuntimeEnvironment.getApplication());
        layout(view);
        view.initialize();
        return view;
    }

    /**
     * Lays a view out at 100 by 80.
     * @param view The view.
     */
    private static void layout(View view) {
        // EXACTLY specs fix the measured size at 100 by 80 whatever the view asks for, and layout
        // at the origin makes screen and view coordinates the same.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 80);
    }

    /**
     * Touches the view as a finger does: DOWN at the first point, MOVE at each next one, UP at the last.
     * @param view The view.
     * @param delete true to hand the events to deleteStroke, false to drawInk.
     * @param xy The points, x and y in turn.
     */
    private static void touch(HWCanvasView view, boolean delete, float... xy) {
        // Steps by pairs and runs once past the end so the last point is sent again as UP: (50, 5,
        // 50, 35) gives DOWN at (50,5), MOVE at (50,35) and UP at (50,35), and a single point
        // gives only DOWN and UP there.
        for (int i = 0; i <= xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The index is clamped to the last pair so the UP step reuses it.
            float x = xy[Math.min(i, xy.length - 2)];
            float y = xy[Math.min(i, xy.length - 2) + 1];
            if (delete) {
                view.deleteStroke(x, y, action);
            } else {
                view.drawInk(x, y, action);
            }
        }
    }

    /**
     * Draws ink along the points.
     * @param view The view.
     * @param xy The points, x and y in turn.
     */
    private static void stroke(HWCanvasView view, float... xy) {
        touch(view, false, xy);
    }

    /**
     * Draws what the view shows on screen.
     * @param view The view.
     * @return The screen pixels of the view.
     */
    private static Bitmap screen(View view) {
        // The bitmap starts fully transparent and is never filled, so a screen pixel the view
        // leaves untouched reads 0.
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        return bmp;
    }

    /**
     * Tells the pixel of the exported canvas at factor 1.
     * @param view The view.
     * @param x X coordinate.
     * @param y Y coordinate.
     * @return The colour.
     */
    private static int pixel(HWCanvasView view, int x, int y) {
        // Reads the export rather than the screen, so the result is in canvas coordinates at scale
        // 1, whatever the view's zoom or scroll.
        return view.getHWCanvasBitmap(1f).getPixel(x, y);
    }

    /**
     * Initialize before layout makes the canvas at layout, at the view's size, transparent and on screen;
     * initialize with a size makes a new empty canvas of that size.
     */
    @Test
    public void initializeMakesTransparentCanvasShownOnScreen() {
        HWCanvasView view = new HWCanvasView(RuntimeEnvironment.getApplication());
        // initialize runs while the view has no size yet; the canvas size checked below comes from
        // the layout that follows.
        view.initialize();
        layout(view);
        stroke(view, 10, 10, 50, 10);
        Bitmap bmp = view.getHWCanvasBitmap(1f);
        assertEquals(100, bmp.getWidth());
        assertEquals(80, bmp.getHeight());
        // A value of 0 is fully transparent: the empty canvas has no background colour, in the
        // export or on screen.
        assertEquals(0, bmp.getPixel(30, 40));
        assertEquals(0, screen(view).getPixel(30, 40));
        assertTrue(Color.alpha(screen(view).getPixel(30, 10)) > 0);

        // Re-initializing with an explicit size drops the earlier stroke and its history, so the
        // ink at (30,10) is gone.
        view.initialize(40, 30, Bitmap.Config.ARGB_8888);
        bmp = view.getHWCanvasBitmap(1f);
        assertEquals(40, bmp.getWidth());
        assertEquals(30, bmp.getHeight());
        assertEquals(0, screen(view).getPixel(30, 10));
        assertFalse(view.hasOperation());
    }

    /**
     * Pen ink draws a black line and records one stroke with its points and settings.
     */
    @Test
    public void penInkDrawsLineAndRecordsStroke() {
        stroke(mView, 10, 10, 30, 10, 50, 10);
        int ink = pixel(mView, 40, 10);
        assertTrue(Color.alpha(ink) > 0);
        // Masking off alpha leaves the RGB part, which must be 0 for black ink, while alpha only
        // has to be above 0.
        assertEquals(0, ink & 0xFFFFFF);
        assertEquals(0, pixel(mView, 40, 30));
        assertTrue(Color.alpha(screen(mView).getPixel(40, 10)) > 0);

        assertEquals(1, mView.getOperationIndex());
        Operation op = mView.getOperationHistory().get(0);
        assertEquals(Operation.TYPE_STROKE, op.getType());
        Stroke stroke = op.getStroke();
        // These are the stroke's own codes, not MotionEvent's: DOWN, MOVE, MOVE and UP are stored
        // as 0, 1, 1 and 2, whereas MotionEvent uses 1 for UP and 2 for MOVE.
        assertEquals(Arrays.asList(0, 1, 1, 2), stroke.getActionList());
        assertEquals(30f, stroke.getPositionList().get(1).getX(), 0f);
        assertEquals(HWCanvasView.INK_MODE_PEN, stroke.getInkMode());
        assertEquals(BLACK, stroke.getInkColor());
        // With no settings changed, a stroke records the defaults: pen mode, opaque black, width 1
        // and normal direction.
        assertEquals(1f, stroke.getInkWidth(), 0f);
        assertEquals(HWCanvasView.INK_DIR_NORMAL, stroke.getInkDirection());
        // Times only have to be positive and ordered, since DOWN and UP can fall within the same
        // millisecond.
        assertTrue(stroke.getStartTime() > 0 && stroke.getEndTime() >= stroke.getStartTime());
    }

    /**
     * The marker draws a translucent straight segment, held at the DOWN point's y, and shows only where the
     * canvas is empty.
     */
    @Test
    public void markerInkIsTranslucentHorizontalAndOnlyOnEmptyCanvas() {
        // A 6-wide pen line down x=60 from y=0 to 40 gives the marker existing ink to cross.
        mView.setInkWidth(HWCanvasView.INK_MODE_PEN, 6);
        stroke(mView, 60, 0, 60, 40);
        mView.setInkMode(HWCanvasView.INK_MODE_MARKER);
        mView.setInkWidth(HWCanvasView.INK_MODE_MARKER, 4);
        // The marker is touched on a slope from (10,20) to (80,35) but draws along y=20, the DOWN
        // point's y.
        stroke(mView, 10, 20, 40, 30, 80, 35);

        int marker = pixel(mView, 30, 20);
        assertEquals(0x64, Color.alpha(marker));
        assertEquals(0xFF, Color.red(marker));
        // (40,30) lies on the touched path but off y=20, so it stays empty.
        assertEquals(0, pixel(mView, 40, 30));
        // Where the marker crosses the black pen line at (60,20) the pixel has no red, so the
        // marker leaves existing ink as it was.
        assertEquals(0, Color.red(pixel(mView, 60, 20)));
        assertEquals(0xFF, Color.red(screen(mView).getPixel(30, 20)));
    }

    /**
     * Eraser ink makes the pixels under it transparent, and is replayed like any stroke.
     */
    @Test
    public void eraserInkClearsPixelsAndReplays() {
        mView.setInkWidth(HWCanvasView.INK_MODE_PEN, 6);
        // A 6-wide pen line along y=20, which a vertical eraser stroke at x=50 then cuts.
        stroke(mView, 10, 20, 90, 20);
        mView.setInkMode(HWCanvasView.INK_MODE_ERASER);
        mView.setInkWidth(HWCanvasView.INK_MODE_ERASER, 6);
        stroke(mView, 50, 5, 50, 35);

        // The eraser leaves transparent pixels, not white ones, while the line away from the cut,
        // at (30,20), stays black.
        assertEquals(0, pixel(mView, 50, 20));
        assertEquals(0, screen(mView).getPixel(50, 20));
        assertEquals(BLACK, pixel(mView, 30, 20));
        assertEquals(HWCanvasView.INK_MODE_ERASER, mView.getOperationHistory().get(1).getStroke().getInkMode());
        // Undo redraws from the history without the eraser stroke, so the cut fills in; redo
        // replays it and the cut returns.
        mView.undo();
        assertEquals(BLACK, screen(mView).getPixel(50, 20));
        mView.redo();
        assertEquals(0, screen(mView).getPixel(50, 20));
    }

    /**
     * Colour, width and direction go to new strokes and stay in the history; a vertical lock holds x.
     */
    @Test
    public void inkSettingsGoToNewStrokesAndStay() {
        mView.setInkColor(HWCanvasView.INK_MODE_PEN, 0xFF0000FF);
        mView.setInkWidth(HWCanvasView.INK_MODE_PEN, 6);
        // The vertical lock keeps every point at the DOWN x, so the slope from (20,10) to (40,50)
        // is drawn down x=20.
        mView.setInkDirection(HWCanvasView.INK_MODE_PEN, HWCanvasView.INK_DIR_VERTICAL);
        stroke(mView, 20, 10, 40, 50);
        // The live paint changes after the stroke ends; the export below still shows blue because
        // replay uses the colour stored in the stroke.
        mView.getInkPaint(HWCanvasView.INK_MODE_PEN).setColor(0xFFFF0000);

        assertEquals(0xFF0000FF, pixel(mView, 20, 40));
        // (18,30) is 2 from the line's centre, inside the half width of 3 of a 6-wide line.
        assertEquals(0xFF0000FF, pixel(mView, 18, 30));
        // (40,50), the touched end point, is empty because the lock moved the stroke off it.
        assertEquals(0, pixel(mView, 40, 50));
        Stroke stroke = mView.getOperationHistory().get(0).getStroke();
        assertEquals(0xFF0000FF, stroke.getInkColor());
        assertEquals(6f, stroke.getInkWidth(), 0f);
        assertEquals(HWCanvasView.INK_DIR_VERTICAL, stroke.getInkDirection());
        stroke(mView, 60, 10, 60, 50);
        // The changed paint colour reaches the next stroke.
        assertEquals(0xFFFF0000, pixel(mView, 60, 30));
    }

    /**
     * A stroke crossed by the deletion path disappears as one undoable delete operation.
     */
    @Test
    public void deleteStrokeRemovesCrossedStroke() {
        mView.setInkWidth(HWCanvasView.INK_MODE_PEN, 6);
        stroke(mView, 10, 20, 90, 20);
        stroke(mView, 10, 60, 90, 60);
        mView.setDeletionRadius(3);
        // The deletion path runs down x=50 from y=5 to 35, crossing the line at y=20 but not the
        // one at y=60.
        touch(mView, true, 50, 5, 50, 35);

        assertEquals(0, screen(mView).getPixel(30, 20));
        assertEquals(BLACK, screen(mView).getPixel(30, 60));
        // The delete is added as a third operation rather than removing the stroke from the list,
        // and it points at operation 0, which is why undo can bring the stroke back.
        assertEquals(3, mView.getOperationIndex());
        Operation op = mView.getOperationHistory().get(2);
        assertEquals(Operation.TYPE_DELETE, op.getType());
        assertEquals(0, op.getDeletedOperationIndex());
        mView.undo();
        assertEquals(BLACK, screen(mView).getPixel(30, 20));
    }

    /**
     * Rules of deleteStroke's hit test: a stroke point within the radius, not at it; vertical and horizontal
     * strokes tested along the line that is drawn.
     */
    @Test
    public void deleteStrokeHitTest() {
        HWCanvasView view = newView();
        stroke(view, 10, 10, 30, 30, 50, 10);
        view.setDeletionRadius(3);
        // The stroke point (30,30) is exactly 3 from (30,33), equal to the radius, so it does not
        // count; from (30,32.9) it is 2.9 away and the stroke goes.
        touch(view, true, 30, 33);
        assertEquals("at the radius is outside", 1, view.getOperationIndex());
        touch(view, true, 30, 32.9f);
        assertEquals("within the radius", 2, view.getOperationIndex());

        view = newView();
        view.setInkDirection(HWCanvasView.INK_MODE_PEN, HWCanvasView.INK_DIR_VERTICAL);
        // Touched on a slope from (20,10) to (35,40) but drawn down x=20: a path from x=30 to 45
        // at y=25 stays right of it and misses, while one from x=10 to 30 crosses x=20 and deletes
        // it.
        stroke(view, 20, 10, 35, 40);
        touch(view, true, 30, 25, 45, 25);
        assertEquals("a miss", 1, view.getOperationIndex());
        touch(view, true, 10, 25, 30, 25);
        assertEquals("vertical", 2, view.getOperationIndex());

        view = newView();
        view.setInkDirection(HWCanvasView.INK_MODE_PEN, HWCanvasView.INK_DIR_HORIZONTAL);
        // The horizontal case mirrors it: drawn along y=20, missed by a path from y=30 to 45 at
        // x=25 and hit by one from y=10 to 30.
        stroke(view, 10, 20, 40, 35);
        touch(view, true, 25, 30, 25, 45);
        assertEquals(1, view.getOperationIndex());
        touch(view, true, 25, 10, 25, 30);
        assertEquals("horizontal", 2, view.getOperationIndex());
    }

    /**
     * Clear empties the canvas as one undoable operation.
     */
    @Test
    public void clearEmptiesCanvasUndoably() {
        mView.setInkWidth(HWCanvasView.INK_MODE_PEN, 6);
        stroke(mView, 10, 20, 90, 20);
        // clear is recorded as operation 1 of type clear instead of dropping the stroke, which is
        // why undo can show the line again.
        mView.clear();

        assertEquals(0, screen(mView).getPixel(30, 20));
        assertEquals(0, pixel(mView, 30, 20));
        assertEquals(Operation.TYPE_CLEAR, mView.getOperationHistory().get(1).getType());
        mView.undo();
        assertEquals(BLACK, screen(mView).getPixel(30, 20));
    }

    /**
     * Undo and redo step the canvas one operation back and forth.
     */
    @Test
    public void undoAndRedoStepThroughHistory() {
        mView.setInkWidth(HWCanvasView.INK_MODE_PEN, 6);
        stroke(mView, 10, 20, 90, 20);
        stroke(mView, 10, 60, 90, 60);
        // Undo hides the latest stroke but keeps it in the history, so redo can bring it back.
        mView.undo();

        assertEquals(BLACK, screen(mView).getPixel(30, 20));
        assertEquals(0, screen(mView).getPixel(30, 60));
        assertTrue(mView.isRedoable());
        mView.redo();
        assertEquals(BLACK, screen(mView).getPixel(30, 60));
        assertFalse(mView.isRedoable());
        mView.undo();
        mView.undo();
        // With everything undone nothing is undoable, yet the operations are still held, so
        // hasOperation stays true.
        assertFalse(mView.isUndoable());
        assertTrue(mView.hasOperation());
        assertEquals(0, screen(mView).getPixel(30, 20));
    }

    /**
     * Rules of the history: replay starts at the last clear, so strokes before it can't be deleted; a new
     * stroke after undo drops the redo tail.
     */
    @Test
    public void historyRules() {
        mView.setInkWidth(HWCanvasView.INK_MODE_PEN, 6);
        stroke(mView, 10, 20, 90, 20);
        mView.clear();
        // The path crosses where the cleared stroke was, but replay starts after the clear, so
        // nothing is hit and no delete is added: the index stays at 2, the stroke and the clear.
        touch(mView, true, 50, 5, 50, 35);
        assertEquals(2, mView.getOperationIndex());

        stroke(mView, 10, 60, 90, 60);
        mView.undo();
        // A new stroke after undo replaces the undone one: the list becomes stroke, clear, new
        // stroke, and the line at y=60 is gone from the export.
        stroke(mView, 10, 40, 90, 40);
        assertEquals(3, mView.getOperationHistory().size());
        assertFalse(mView.isRedoable());
        assertEquals(0, pixel(mView, 30, 60));
        assertEquals(BLACK, pixel(mView, 30, 40));
    }

    /**
     * The export is the canvas size times the factor, with the history replayed at that scale.
     */
    @Test
    public void exportReplaysAtFactor() {
        mView.setInkWidth(HWCanvasView.INK_MODE_PEN, 4);
        stroke(mView, 10, 20, 90, 20);

        // At factor 2 the 100 by 80 canvas exports as 200 by 160, and the line at y=20 replays at
        // y=40.
        Bitmap bmp = mView.getHWCanvasBitmap(2f);
        assertEquals(200, bmp.getWidth());
        assertEquals(160, bmp.getHeight());
        assertEquals(BLACK, bmp.getPixel(60, 40));
        assertEquals(0, bmp.getPixel(60, 80));
        // Factor 0.5 halves the width to 50, and the config argument sets the export's pixel
        // format.
        bmp = mView.getHWCanvasBitmap(0.5f, Bitmap.Config.RGB_565);
        assertEquals(50, bmp.getWidth());
        assertEquals(Bitmap.Config.RGB_565, bmp.getConfig());
    }

    /**
     * A background decoded from a PNG, kept at scale 1, shows under the ink in the export; eraser ink
     * removes it and undo brings it back.
     */
    @Test
    public void backgroundImageUnderInk() {
        Bitmap yellow = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        yellow.eraseColor(Color.YELLOW);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        yellow.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Compressing and decoding gives a 60 by 40 opaque yellow bitmap as BitmapFactory returns
        // it.
        Bitmap decoded = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
        // initialize with a bitmap sizes the canvas to it, 60 by 40, as the export width below
        // shows.
        mView.initialize(decoded);
        mView.setScaleFactor(1f);
        mView.setInkWidth(HWCanvasView.INK_MODE_PEN, 4);
        stroke(mView, 5, 10, 55, 10);
        mView.setInkMode(HWCanvasView.INK_MODE_ERASER);
        mView.setInkWidth(HWCanvasView.INK_MODE_ERASER, 4);
        // Pen ink runs along y=10 and eraser along y=30, leaving plain background between them at
        // y=20.
        stroke(mView, 5, 30, 55, 30);

        Bitmap bmp = mView.getHWCanvasBitmap(1f);
        assertEquals(60, bmp.getWidth());
        assertEquals(Color.YELLOW, bmp.getPixel(30, 20));
        assertEquals(BLACK, bmp.getPixel(30, 10));
        // The eraser removes the background as well as the ink, leaving (30,30) transparent; undo
        // restores yellow there in the export and on screen.
        assertEquals(0, bmp.getPixel(30, 30));
        assertEquals(Color.YELLOW, screen(mView).getPixel(30, 20));
        mView.undo();
        assertEquals(Color.YELLOW, pixel(mView, 30, 30));
        assertEquals(Color.YELLOW, screen(mView).getPixel(30, 30));
    }

    /**
     * The history, kept in a serialized DbHistoryList, restores the drawing up to the index in a new view,
     * laid out or not yet, and undo and redo go on from there.
     * @throws Exception if serialization fails.
     */
    @Test
    public void historyRestoresThroughDbHistoryList() throws Exception {
        mView.setInkWidth(HWCanvasView.INK_MODE_PEN, 6);
        stroke(mView, 10, 20, 90, 20);
        stroke(mView, 10, 60, 90, 60);
        // After undo the index is 1 while the history still holds both strokes; the list is saved
        // whole and the index kept separately.
        mView.undo();
        DbHistoryList saved = new DbHistoryList();
        saved.setOpHistoryList(mView.getOperationHistory());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // ObjectOutputStream needs everything reachable from the saved list, operations, strokes
        // and positions, to be serializable.
        new ObjectOutputStream(bytes).writeObject(saved);
        int index = mView.getOperationIndex();

        DbHistoryList loaded = (DbHistoryList) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        HWCanvasView view = newView();
        // Given index 1, the restored view replays only operation 0, so the first line shows and
        // the second waits for redo.
        assertTrue(view.setOperationHistory(loaded.getOpHistoryList(), index));
        assertEquals(BLACK, screen(view).getPixel(30, 20));
        assertEquals(0, screen(view).getPixel(30, 60));
        view.redo();
        assertEquals(BLACK, screen(view).getPixel(30, 60));

        view = new HWCanvasView(RuntimeEnvironment.getApplication());
        view.initialize();
        // Without an index the whole history is replayed, here before layout, and the second line
        // shows once the view is laid out.
        assertTrue(view.setOperationHistory(loaded.getOpHistoryList()));
        layout(view);
        assertEquals(BLACK, screen(view).getPixel(30, 60));
        view.undo();
        assertEquals(0, screen(view).getPixel(30, 60));
        // resetOperationHistory empties the history, so hasOperation turns false.
        view.resetOperationHistory();
        assertFalse(view.hasOperation());
    }

    /**
     * Rules of the event limit: drawInk refuses events past 16384, and setOperationHistory a history over the
     * limit, keeping the current one.
     */
    @Test
    public void eventLimit() {
        mView.drawInk(10, 10, MotionEvent.ACTION_DOWN);
        // DOWN plus 16383 MOVEs, i running from 2 to 16384, make exactly 16384 events, all
        // accepted, as the action list size confirms.
        for (int i = 2; i <= 16384; i++) {
            assertTrue(mView.drawInk(10 + i % 50, 10, MotionEvent.ACTION_MOVE));
        }
        assertEquals(16384, mView.getOperationHistory().get(0).getStroke().getActionList().size());
        // The 16385th event, even a DOWN that would start a new stroke, is refused and draws
        // nothing.
        assertFalse(mView.drawInk(50, 50, MotionEvent.ACTION_DOWN));
        assertEquals(0, pixel(mView, 50, 50));

        HWCanvasView view = newView();
        stroke(view, 10, 20, 90, 20);
        Operation big = new Operation(Operation.TYPE_STROKE);
        // A single stroke holding 16385 events, one over the limit, is refused as a history, and
        // the view keeps its earlier stroke and ink.
        for (int i = 0; i <= 16384; i++) {
            big.getStroke().add(Stroke.ACTION_MOUSE_MOVE, 10, 60);
        }
        ArrayList<Operation> history = new ArrayList<Operation>();
        history.add(big);
        assertFalse(view.setOperationHistory(history));
        assertEquals(1, view.getOperationHistory().size());
        assertTrue(Color.alpha(pixel(view, 30, 20)) > 0);
    }

    /**
     * A new scale, or a resize in a fit mode, redraws the canvas at that scale, and ink drawn at a scale is
     * stored in canvas coordinates.
     */
    @Test
    public void zoomRedrawsAtScale() {
        // A 50 by 50 canvas inside the 100 by 80 view leaves room to scale up.
        mView.initialize(50, 50);
        mView.setInkWidth(HWCanvasView.INK_MODE_PEN, 4);
        stroke(mView, 10, 20, 40, 20);
        // The line at y=20 shows at y=32, a scale of 1.6, which is the height ratio 80/50, and
        // nothing remains at y=20.
        mView.setScaleMode(HWCanvasView.SCALE_MODE_FIT_TO_PAGE);
        assertEquals(BLACK, screen(mView).getPixel(48, 32));
        assertEquals(0, screen(mView).getPixel(48, 20));
        // A new layout at 200 by 160 in the fit mode rescales the canvas, and a stroke touched at
        // y=100 shows at y=100 on screen.
        mView.layout(0, 0, 200, 160);
        stroke(mView, 60, 100, 140, 100);
        assertEquals(BLACK, screen(mView).getPixel(100, 100));

        // Setting a factor switches the mode to unfixed; the first line, at y=20 with x from 10 to
        // 40, now shows at y=40 with x from 20 to 80.
        mView.setScaleFactor(2f);
        assertEquals(BLACK, screen(mView).getPixel(60, 40));
        assertEquals(HWCanvasView.SCALE_MODE_UNFIXED, mView.getScaleMode());
        stroke(mView, 20, 60, 80, 60);
        // The third operation's third point is its UP at screen (80,60), stored divided by the
        // scale 2 as (40,30), so the export at scale 1 has ink at (30,30).
        Position end = mView.getOperationHistory().get(2).getStroke().getPositionList().get(2);
        assertEquals(40f, end.getX(), 0f);
        assertEquals(30f, end.getY(), 0f);
        assertEquals(BLACK, pixel(mView, 30, 30));
    }

    /**
     * Scrolling shifts the canvas on screen, and new ink lands where it is touched.
     */
    @Test
    public void scrollShiftsCanvasAndInk() {
        mView.setInkWidth(HWCanvasView.INK_MODE_PEN, 4);
        stroke(mView, 30, 20, 60, 20);
        // Position (20,10) shifts the canvas up and left: canvas (40,20), on the first line, shows
        // at screen (20,10), and screen (45,20) shows the empty canvas point (65,30).
        mView.setPosition(20, 10);
        assertEquals(BLACK, screen(mView).getPixel(20, 10));
        assertEquals(0, screen(mView).getPixel(45, 20));

        // Touched at screen (10,40) to (50,40), the stroke is stored with the position added, from
        // (30,50) to (70,50), so the export has ink at (50,50) while the screen shows it where it
        // was touched.
        stroke(mView, 10, 40, 50, 40);
        assertEquals(BLACK, screen(mView).getPixel(30, 40));
        assertEquals(BLACK, pixel(mView, 50, 50));
        assertEquals(30f, mView.getOperationHistory().get(1).getStroke().getPositionList().get(0).getX(), 0f);
    }
}
