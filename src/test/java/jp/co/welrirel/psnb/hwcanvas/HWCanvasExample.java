/*
 * Runs a host Activity under Robolectric whose content view is an HWCanvasView, feeds it strokes
 * parsed from the strokes system property as synthetic touch events, and writes what the view
 * draws to a PNG file. Strokes are split at semicolons and points at whitespace, and each point is
 * an x,y pair in view coordinates.
 */
package jp.co.welrirel.psnb.hwcanvas;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The example: a host Activity, run by Robolectric, whose content view is an HWCanvasView fed by its touch events.
 * Run it with {@code mvn -B test -Dtest=HWCanvasExample -Dstrokes="10,10 60,40 110,10;20,80 100,80"}; the strokes
 * are touched as a finger does (DOWN at the first point, MOVE at each next one, UP at the last), and what the view
 * shows on screen is written to the PNG file named by -Dout (target/hwcanvas-example.png by default).
 */
@RunWith(RobolectricTestRunner.class)
public class HWCanvasExample {

    /**
     * Sets the view up as a host app does, touches the strokes and writes the screen to the PNG file.
     * @throws Exception if the file can't be written.
     */
    @Test
    public void run() throws Exception {
        // setup moves the Activity through its start-up lifecycle, so content can be set and touch
        // events dispatched to it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final HWCanvasView view = new HWCanvasView(activity);
        activity.setContentView(view);
        view.initialize();
        // Every touch reaching the view goes straight to drawInk with its masked action, and
        // drawInk's result tells the dispatcher whether the event was consumed.
        view.setOnTouchListener((v, event) -> view.drawInk(event.getX(), event.getY(), event.getActionMasked()));
        // Running the pending main-looper work lets layout happen, so the view has its size and
        // window location before any touch is sent.
        ShadowLooper.idleMainLooper();

        int[] origin = new int[2];
        // The events enter through the Activity in window coordinates, so each point is shifted by
        // the view's window offset to land at the same point inside the view.
        view.getLocationInWindow(origin);
        for (String stroke : System.getProperty("strokes", "10,10 60,40 110,10;20,80 100,80").split(";")) {
            String[] points = stroke.trim().split("\\s+");
            long downTime = SystemClock.uptimeMillis();
            // Runs one step past the last point, so n points give n+1 events: for "10,10 60,40
            // 110,10" that is DOWN at (10,10), MOVE at (60,40) and (110,10), then UP repeating
            // (110,10), which the min on the index keeps in range.
            for (int i = 0; i <= points.length; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN
                        : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                String[] xy = points[Math.min(i, points.length - 1)].split(",");
                MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                        Float.parseFloat(xy[0]) + origin[0], Float.parseFloat(xy[1]) + origin[1], 0);
                activity.dispatchTouchEvent(event);
                // Each obtained event goes back to the pool once dispatched.
                event.recycle();
            }
        }

        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Where there is no ink the view draws nothing opaque, so the bitmap is filled white first
        // to give the PNG a plain background.
        screen.eraseColor(Color.WHITE);
        view.draw(new Canvas(screen));
        File out = new File(System.getProperty("out", "target/hwcanvas-example.png"));
        try (OutputStream file = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        // The operation index is reported as the stroke count, since each touched stroke records
        // one operation.
        System.out.println("Wrote " + out.getAbsolutePath() + " (" + screen.getWidth() + "x" + screen.getHeight()
                + ", " + view.getOperationIndex() + " strokes)");
    }
}
