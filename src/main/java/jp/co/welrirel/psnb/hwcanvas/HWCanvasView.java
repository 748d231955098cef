/*
 * Records freehand ink as strokes on an offscreen bitmap and keeps each stroke, stroke deletion
 * and clear as an Operation in a history list, with mOpIndex marking how much of that list is
 * applied. One of the initialize overloads must run first: it sets the canvas size, scale factor
 * and bitmap, and resets the history. drawInk paints each touch event straight onto mHWCanvas
 * through touch_down, touch_move and touch_up, and records the point in unscaled canvas units into
 * mStroke, which is appended on UP. Undo, redo, deletion, rescaling and loading a history all
 * rebuild the bitmap by replaying the list through operateHistory. onDraw copies the bitmap onto
 * the view, shifted by mPosition.
 */
package jp.co.welrirel.psnb.hwcanvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 手書きキャンバス描画のためのViewクラス。<br>
 * ペン書き、削除または消去、マーカーによるペン描画ができる。<br>
 * また、これらの操作を履歴として保持し、表示、画像ファイルへの保存ができる。
 */
public class HWCanvasView extends View {
    // ログ用タグ
    @SuppressWarnings("unused")
    private static final String TAG = "HWCanvasView";
    
    /**
     * ペンインク描画モードを示す定数
     */
    public static final int INK_MODE_PEN = 0;
    
    /**
     * 消しペンインク描画モードを示す定数
     */
    public static final int INK_MODE_ERASER = 1;
    
    /**
     * マーカーインク描画モードを示す定数
     */
    public static final int INK_MODE_MARKER = 2;
    
    /**
     * 通常インク描画モードを示す定数
     */
    public static final int INK_DIR_NORMAL = 0;
    
    /**
     * 縦インク描画モードを示す定数
     */
    public static final int INK_DIR_VERTICAL = 1;
    
    /**
     * 横インク描画モードを示す定数
     */
    public static final int INK_DIR_HORIZONTAL = 2;
    
    /**
     * スケーリングモード：スケールしない
     */
    public static final int SCALE_MODE_NO_SCALE = 0;
    
    /**
     * スケーリングモード：枠にフィット
     */
    public static final int SCALE_MODE_FIT_TO_PAGE = 1;
    
    /**
     * スケーリングモード：幅にフィット
     */
    public static final int SCALE_MODE_FIT_TO_WIDTH = 2;
    
    /**
     * スケーリングモード：高さにフィット
     */
    public static final int SCALE_MODE_FIT_TO_HEIGHT = 3;
    
    /**
     * スケーリングモード：固定せず
     */
    public static final int SCALE_MODE_UNFIXED = 4;
	
    // インクデフォルト色
    private static final int DEFAULT_PEN_COLOR = 0xFF000000;
    /**
     * The eraser paint uses PorterDuff CLEAR, which zeroes the covered pixels whatever the source
     * color is, so this color has no visible effect.
     */
    private static final int DEFAULT_ERASER_COLOR = 0x00000000;
    private static final int DEFAULT_MARKER_COLOR = 0x64FF0000;
    
    // インクデフォルト太さ
    private static final float DEFAULT_PEN_WIDTH = 1.0f;
    /**
     * Widths are in unscaled canvas units. Live drawing and replay multiply them by the current
     * scale factor, so a width of 1.0 at factor 2.0 draws 2 pixels wide.
     */
    private static final float DEFAULT_ERASER_WIDTH = 1.0f;
    private static final float DEFAULT_MARKER_WIDTH = 1.0f;
    
    // ビットマップ形式
    private static final Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    
    // スケーリングモード
    private static final int DEFAULT_SCALE_MODE = HWCanvasView.SCALE_MODE_NO_SCALE;
    
    //消しペンの半径
    private static final float DEFAULT_DELETION_RADIUS = 2.0f;
    
    /**
     * Caps the drawInk calls counted since the last initialize or setOperationHistory. A call that
     * pushes mEventCount past the cap returns false without drawing. A DOWN or MOVE that lands
     * exactly on the cap commits the open stroke at once, because no later UP will be accepted.
     */
    private static final int MAX_NUMBER_OF_EVENTS = 16384;
  
    // 現在のインク描画モード
    protected int mInkMode = INK_MODE_PEN;
    
    // ペンの描画方向
    protected int[] mInkDirections = new int[3];
    {  
      // The array is indexed by ink mode, and this initializer runs before either constructor
      // body. With the marker set to horizontal, marker strokes stay on the row of their DOWN
      // point unless setInkDirection changes it.
      mInkDirections[INK_MODE_PEN] = INK_DIR_NORMAL;
      mInkDirections[INK_MODE_ERASER] = INK_DIR_NORMAL; 
      mInkDirections[INK_MODE_MARKER] = INK_DIR_HORIZONTAL;
    }
    
    // 描画用ペンオブジェクト
    protected Paint[] mPaints = new Paint[3];
    
    // 位置情報
    protected Position mPosition = new Position();
    
    // 拡大縮小率
    protected float mScaleFactor = 1.0f;
    
    // 手書きキャンバスサイズ
    protected Size mHWCanvasSize = new Size();
    
    // 手書きキャンバスの描画に用いるビットマップオブジェクト
    protected Bitmap mHWCanvasBitmap;
    
    // 手書きキャンバス描画用Canvasオブジェクト
    protected Canvas mHWCanvas;
    
    // 操作履歴
    protected ArrayList<Operation> mOpHistoryList = new ArrayList<Operation>();
    
    // 操作索引
    protected int mOpIndex = 0;
    
    // 初期化済みフラグ
    protected boolean mIsInitialized = false;
    
    // ビットマップオブジェクトのフォーマット・タイプ
    protected Bitmap.Config mBitmapConfig = DEFAULT_BITMAP_CONFIG;
    
    // 手書きキャンバスの設定画像
    protected Bitmap mOrigHWCanvasBitmap;
    
    // 手書きキャンバス変倍モード
    protected int mScaleMode = DEFAULT_SCALE_MODE;
    
    
    // variables for drawing lines
    // 作業用変数(線描画用)
    protected Path mHWPath = new Path();
    /**
     * mX, mY hold the previous input point after axis locking. It serves as the control point of
     * the next curve segment and as the start of the marker line.
     */
    protected float mX, mY;
    /**
     * sX, sY hold where the next curve segment starts: the midpoint computed by the previous MOVE,
     * or the DOWN point itself.
     */
    protected float sX, sY;
    protected float oldX, oldY;

    // about Stroke
    protected Stroke mStroke;

    // definitions of the rectangle region into which the stroke is drawn
    protected Rect mDirtyRect = new Rect();
    
    //消しペンの半径
    private float mDeletionRadius = DEFAULT_DELETION_RADIUS;
    
    //p1は前回の座標、p2は今回の座標
    private Position p1;
    /**
     * Eraser positions in unscaled canvas units. p1 is set on DOWN and p2 on every later event,
     * and p1 takes p2's value after each hit test, so p1→p2 traces the eraser path one event at a
     * time.
     */
    private Position p2;

    // 操作イベントを数える
    private int mEventCount = 0;

    /**
     * コンストラクタ。
     * @param context コンテキスト
     */
    public HWCanvasView(Context context) {
        // Both constructors do the same setup. No bitmap or mHWCanvas exists yet, so drawing calls
        // need an initialize overload to run first.
        super(context);
        // The view's drawing cache is turned off. onDraw copies mHWCanvasBitmap on each draw
        // instead.
        this.setWillNotCacheDrawing(true);
        
        // フォーカス有効化
        this.setFocusableInTouchMode(true);
        
        // ペンの初期化
        initPaint();
        
    }
    
    /**
     * コンストラクタ。
     * @param context コンテキスト
     * @param attrs 属性
     */
    public HWCanvasView(Context context, AttributeSet attrs) {
        // Same setup as the single-argument constructor. Attributes from the layout are passed
        // only to View.
        super(context, attrs);
        this.setWillNotCacheDrawing(true);
        
        // フォーカス有効化
        this.setFocusableInTouchMode(true);
        
        // ペンの初期化
        initPaint();
        
    }
    
    /**
     * View自身のサイズが変更された時に呼ばれる。
     * @param w 変更後の幅
     * @param h 変更後の高さ
     * @param oldw 変更前の幅
     * @param oldh 変更前の高さ
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // Before initialize, size changes are ignored. A later initialize() reads the view size
        // directly.
        if(!mIsInitialized) {
            // 未初期化状態では処理は行わない
            return;
        }
        
        // サイズが取得できる時点まで何もできないので、ここでビットマップの生成を行う
        if ((mHWCanvasSize.getWidth() == 0) && (mHWCanvasSize.getHeight() == 0)) {
            // A 0x0 canvas size means initialize() ran before the view had a size, so the first
            // real size becomes the canvas size. A size given explicitly to initialize is kept.
            mHWCanvasSize.set(w, h);
        }
        
        // 拡大縮小率の算出
        mScaleFactor = calcScaleFactorFromMode(mScaleMode);
        
        // ビットマップの生成
        if(mHWCanvasBitmap == null) {
            // The first bitmap is the canvas size times the factor. For example, an 800x600 canvas
            // at factor 0.5 gives a 400x300 bitmap, on which the existing history is then
            // replayed.
            mHWCanvasBitmap = Bitmap.createBitmap(
                    (int)(mHWCanvasSize.getWidth() * mScaleFactor),
                    (int)(mHWCanvasSize.getHeight() * mScaleFactor),
                    mBitmapConfig);
    
            // ビットマップを書き込み対象にするためにCanvasを生成、ビットマップに対応づける
            mHWCanvas = new Canvas(mHWCanvasBitmap);
        } else {
            // A resize rebuilds the existing bitmap at the new scale, with its background, and
            // replays the history onto it.
            setScaleMode(mScaleMode);
            return;
        }
        
        // 今までの履歴をCanvassに適用し、画像を再生する
        operateHistory(mHWCanvas, mScaleFactor, mOpIndex);
        
    }
        
    /**
     * onDrawコールバックメソッド
     * @param canvas 描画用のCanvasオブジェクト
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // 手書きキャンバスビットマップを表示する
        if (mHWCanvasBitmap != null) {
            // With no bitmap yet (not initialized), the view draws nothing of its own.
            drawHWCanvasBitmap(canvas);
        }
        
    }
    
    /**
     * インクのタッチイベント（DOWN）が発生した際に呼ばれる。
     * @param x イベントが発生した位置のX座標 
     * @param y イベントが発生した位置のY座標
     */
    private void touch_down(float x, float y) {
        // マーカー以外のモードでは、点を描画する
        if(mInkMode != HWCanvasView.INK_MODE_MARKER) {
            // A copy is scaled so the width in mPaints stays in unscaled units. drawInk records
            // that unscaled width into the stroke.
            Paint paint = new Paint(mPaints[mInkMode]);
            paint.setStrokeWidth(mPaints[mInkMode].getStrokeWidth() * mScaleFactor);
            // The view coordinate plus the scroll offset gives the bitmap coordinate. The marker
            // mode draws no dot, only lines.
            mHWCanvas.drawPoint(x + mPosition.getX(), y + mPosition.getY(), paint);
          
            //アクションされた領域（矩形）とその幅を保持。Rect(線の太さを考慮)
            final float margin = (paint.getStrokeWidth() / 2) + 1;
            // The dirty rect is in view coordinates, so the offset is not added. With a scaled
            // width of 4 the margin is 3, and a tap at (10,10) gives (7,7,13,13).
            int left   = (int) (x - margin);
            int top    = (int) (y - margin);
            int right  = (int) (x + margin);
            int bottom = (int) (y + margin);
            mDirtyRect.set(left, top, right, bottom);
        }
        // On DOWN, both the control point and the segment start are the touch point, so the first
        // MOVE curves out from it.
        mX = x;
        sX = x;
        mY = y;
        sY = y;
    }
  
    /**
     * インクのタッチイベント（MOVE）が発生した際に呼ばれる。
     * @param x イベントが発生した位置のX座標 
     * @param y イベントが発生した位置のY座標
     */
    private void touch_move(float x, float y) {
        // ax, ay become the new point after the direction lock for the current mode is applied.
        float ax = 0f;
        float ay = 0f;

        // ペンの書き進め方向によりaxあるいはayの値を変える
        switch (mInkDirections[mInkMode]) {
        // NORMAL uses the point as given. VERTICAL keeps the previous x, so the line runs
        // vertically. HORIZONTAL keeps the previous y.
        case INK_DIR_NORMAL:
            ax = x;
            ay = y;
            break;
        case INK_DIR_VERTICAL:
            ax = mX;
            ay = y;
            break;
        case INK_DIR_HORIZONTAL:
            ax = x;
            ay = mY;
            break;
        }

        // The segment ends at the midpoint between the previous point and the new one. For
        // example, with sX=0, mX=10 and ax=20, the curve runs from 0 to 15 with 10 as control,
        // which smooths the corners between raw samples.
        float eX = (ax + mX) / 2;
        float eY = (ay + mY) / 2;

        // パスを書き進める
        mHWPath.moveTo(sX + mPosition.getX(), sY + mPosition.getY());
        // Both the curve and the marker line are built in bitmap coordinates by adding the scroll
        // offset to each point.
        mHWPath.quadTo(mX + mPosition.getX(), mY + mPosition.getY(), eX + mPosition.getX(), eY + mPosition.getY());

        // ペンの描画に反映
        Paint paint = new Paint(mPaints[mInkMode]);
        paint.setStrokeWidth(mPaints[mInkMode].getStrokeWidth() * mScaleFactor);
        // The marker draws a straight line from the previous point to the new point instead of the
        // curve. With BUTT caps, each event adds one flat-ended piece.
        if (mInkMode == HWCanvasView.INK_MODE_MARKER) {
            mHWCanvas.drawLine(mX + mPosition.getX(), mY + mPosition.getY(),
                    ax + mPosition.getX(), ay + mPosition.getY(), paint);
        } else {
            mHWCanvas.drawPath(mHWPath, paint);
        }
        // Resetting the path means the next event draws only its own segment, not the whole stroke
        // again.
        mHWPath.reset();

       // アクションされた領域（矩形）とその幅を保持。Rect(線の太さを考慮)
        final float margin = (paint.getStrokeWidth() / 2) + 1;
        // The dirty rect covers the start, control and end of the curve plus half the stroke width
        // and one pixel, in view coordinates.
        int left   = (int) (Math.min(Math.min(sX, mX), eX) - margin);
        int top    = (int) (Math.min(Math.min(sY, mY), eY) - margin);
        int right  = (int) (Math.max(Math.max(sX, mX), eX) + margin);
        int bottom = (int) (Math.max(Math.max(sY, mY), eY) + margin);
        mDirtyRect.set(left, top, right, bottom);
    
        // The midpoint becomes the start of the next segment, and the locked point becomes the
        // next control point.
        sX = eX;
        sY = eY;
        mX = ax;
        mY = ay;
    }

    /**
     * インクのタッチイベント（UP）が発生した際に呼ばれる。
     * @param x イベントが発生した位置のX座標 
     * @param y イベントが発生した位置のY座標
     */
    private void touch_up(float x, float y) {
        // Closes the stroke from the last midpoint to the UP point, held on the locked axis, as
        // operateHistory replays it.
        float ax = (mInkDirections[mInkMode] == INK_DIR_VERTICAL) ? mX : x;
        // With the horizontal lock, the UP point keeps the y of the last point; with the vertical
        // lock, its x.
        float ay = (mInkDirections[mInkMode] == INK_DIR_HORIZONTAL) ? mY : y;
        // A straight piece from the last midpoint to the final point finishes the curve chain.
        // Without it, the stroke would stop half a sample short.
        mHWPath.moveTo(sX + mPosition.getX(), sY + mPosition.getY());
        mHWPath.lineTo(ax + mPosition.getX(), ay + mPosition.getY());
        
        // As in the other touch handlers, a copy scaled by mScaleFactor leaves the stored width
        // unscaled.
        Paint paint = new Paint(mPaints[mInkMode]);
        paint.setStrokeWidth(mPaints[mInkMode].getStrokeWidth() * mScaleFactor);
        // The marker closes with a line from the last point instead, matching touch_move.
        if (mInkMode == HWCanvasView.INK_MODE_MARKER) {
            mHWCanvas.drawLine(mX + mPosition.getX(), mY + mPosition.getY(),
                    ax + mPosition.getX(), ay + mPosition.getY(), paint);
        } else {
            mHWCanvas.drawPath(mHWPath, paint);
        }
        
        mHWPath.reset();
        
        // アクションされた領域（矩形）とその幅を保持。Rect（線の太さを考慮）
        final float margin = (paint.getStrokeWidth() / 2) + 1;
        // Covers the last midpoint, the last point and the final point, widened by the stroke
        // margin.
        int left   = (int) (Math.min(Math.min(sX, mX), ax) - margin);
        int top    = (int) (Math.min(Math.min(sY, mY), ay) - margin);
        int right  = (int) (Math.max(Math.max(sX, mX), ax) + margin);
        int bottom = (int) (Math.max(Math.max(sY, mY), ay) + margin);
        mDirtyRect.set(left, top, right, bottom);
    }
  
    /**
     * Paintクラスの初期化を行う。
     */
    private void initPaint() {
        // 各モードに応じたPaintオブジェクトの設定
        for(int i = 0; i < 3; i++) {
            // One Paint per ink mode, indexed by the INK_MODE_ constants 0 to 2.
            mPaints[i] = new Paint();
            mPaints[i].setDither(true);
            mPaints[i].setAntiAlias(true);
            mPaints[i].setStyle(Paint.Style.STROKE);
        }
        
        // A null xfermode gives ordinary source-over drawing for pen ink.
        mPaints[HWCanvasView.INK_MODE_PEN].setXfermode(null);
        mPaints[HWCanvasView.INK_MODE_PEN].setStrokeJoin(Paint.Join.ROUND);
        mPaints[HWCanvasView.INK_MODE_PEN].setStrokeCap(Paint.Cap.ROUND);
        mPaints[HWCanvasView.INK_MODE_PEN].setColor(DEFAULT_PEN_COLOR);
        mPaints[HWCanvasView.INK_MODE_PEN].setStrokeWidth(DEFAULT_PEN_WIDTH);

        // CLEAR makes covered bitmap pixels fully transparent, including pixels of a background
        // image copied into the bitmap.
        mPaints[HWCanvasView.INK_MODE_ERASER].setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaints[HWCanvasView.INK_MODE_ERASER].setStrokeJoin(Paint.Join.ROUND);
        mPaints[HWCanvasView.INK_MODE_ERASER].setStrokeCap(Paint.Cap.ROUND);
        mPaints[HWCanvasView.INK_MODE_ERASER].setColor(DEFAULT_ERASER_COLOR);
        mPaints[HWCanvasView.INK_MODE_ERASER].setStrokeWidth(DEFAULT_ERASER_WIDTH);
        
        // DST_ATOP keeps pixels the bitmap already has under the marker and lets the marker color
        // show only where the bitmap was transparent, so marker ink sits beneath existing ink.
        mPaints[HWCanvasView.INK_MODE_MARKER].setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        mPaints[HWCanvasView.INK_MODE_MARKER].setStrokeJoin(Paint.Join.BEVEL);
        mPaints[HWCanvasView.INK_MODE_MARKER].setStrokeCap(Paint.Cap.BUTT);
        mPaints[HWCanvasView.INK_MODE_MARKER].setColor(DEFAULT_MARKER_COLOR);
        mPaints[HWCanvasView.INK_MODE_MARKER].setStrokeWidth(DEFAULT_MARKER_WIDTH);
        // The loop above turned anti-aliasing on for every mode, and this turns it off for the
        // marker only.
        mPaints[HWCanvasView.INK_MODE_MARKER].setAntiAlias(false);    
    }
  
    /**
     * 履歴に従って、Canvasへの転写を行う。
     * @param canvas 転写対象のCanvas
     * @param factor 拡大・縮小率(1.0:等倍)
     * @param opIndex 操作索引
     */
    protected void operateHistory(Canvas canvas, float factor, int opIndex) {
        
        // Replay builds its own Paints and takes color and width from each stroke record, so
        // strokes come back as drawn even after the current ink settings changed. The xfermode,
        // join and cap settings mirror initPaint and must be kept in step with it.
        Paint[] paint = new Paint[3];
        
        // 各モードに応じたPaintオブジェクトの設定
        for (int k = 0; k < 3; k++) {
            paint[k] = new Paint();
            paint[k].setDither(true);
            paint[k].setAntiAlias(true);
            paint[k].setStyle(Paint.Style.STROKE);
        }

        paint[HWCanvasView.INK_MODE_PEN].setXfermode(null);
        paint[HWCanvasView.INK_MODE_PEN].setStrokeJoin(Paint.Join.ROUND);
        paint[HWCanvasView.INK_MODE_PEN].setStrokeCap(Paint.Cap.ROUND);
        
        paint[HWCanvasView.INK_MODE_ERASER].setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint[HWCanvasView.INK_MODE_ERASER].setStrokeJoin(Paint.Join.ROUND);
        paint[HWCanvasView.INK_MODE_ERASER].setStrokeCap(Paint.Cap.ROUND);
    
        paint[HWCanvasView.INK_MODE_MARKER].setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        paint[HWCanvasView.INK_MODE_MARKER].setStrokeJoin(Paint.Join.BEVEL);
        paint[HWCanvasView.INK_MODE_MARKER].setStrokeCap(Paint.Cap.BUTT);
        paint[HWCanvasView.INK_MODE_MARKER].setAntiAlias(false);

        // Replay covers only [start, opIndex). Ops at or beyond opIndex are the redo tail and are
        // not drawn.
        int start = 0;
        // Replay starts at the most recent clear operation (TYPE_CLEAR) before opIndex. The clear
        // itself is included, so its TYPE_CLEAR case wipes the canvas first. With no clear, replay starts
        // at 0.
        for (int z = opIndex-1; z >= 0; z--) {

            Operation op = mOpHistoryList.get(z);
            if(op.getType() == Operation.TYPE_CLEAR) {
                // canvasのクリア操作までは反映させない
                start = z;
                break;
            } 

        }
        
        // Gathers the history indexes named by delete operations (TYPE_DELETE), but only within [start,
        // opIndex). Deletes that are undone, or that lie before the last clear, hide nothing.
        HashSet<Integer> allDelOpIndexSet = new HashSet<Integer>();

        // A delete whose own index is outside this range hides nothing. So undoing a delete, which
        // lowers opIndex below it, brings its stroke back.
        for(int i = start; i < opIndex; i++) {
            Operation op = mOpHistoryList.get(i);
            // 削除操作
            if(op.getType() == Operation.TYPE_DELETE) {
                allDelOpIndexSet.add(op.getDeletedOperationIndex());
            }
        }
        // The valid flag is what deleteStroke and setOperationHistory read. Ops before the last
        // clear are marked invalid, so the eraser cannot hit them and they are not counted.
        for(int i = 0; i < start; i++) {
            Operation op = mOpHistoryList.get(i);
            op.setValid(false);
            mOpHistoryList.set(i, op);
        }
        // Ops at or beyond opIndex keep whatever flag they had from an earlier replay.
        for (int i = start; i < opIndex; i++) {

            Operation op = mOpHistoryList.get(i);
            // The index compared is the op's position in the list, which is what TYPE_DELETE
            // stored.
            if(allDelOpIndexSet.contains(i)) {
                op.setValid(false);
                mOpHistoryList.set(i, op);
            } else {
                // 履歴から画面を再構成する
                op.setValid(true);
                mOpHistoryList.set(i, op);
                
                switch (op.getType()) {
                case Operation.TYPE_STROKE:
                    // ストローク
                    Stroke stroke = op.getStroke();
                    {
                        // Local mX, mY, sX and sY hide the fields, so replay, which may run
                        // mid-stroke through setScaleFactor, leaves live stroke state untouched.
                        Path path = new Path(); 
                        float mX, mY;
                        float sX, sY;
                        
                        mX = 0;
                        mY = 0;
                        sX = 0;
                        sY = 0;

                        // The stroke's own mode picks the paint, and the paint's color and width
                        // are set again for each stroke.
                        int inkMode = stroke.getInkMode();
                        paint[inkMode].setColor(stroke.getInkColor());
                        // The stored width is unscaled. For example, width 3 at factor 0.5 replays
                        // at 1.5.
                        paint[inkMode].setStrokeWidth(stroke.getInkWidth() * factor);

                        int direction = stroke.getInkDirection();
                        for (int j = 0; j < stroke.getActionList().size(); j++) {

                            float eX, eY, ax, ay;
                            int action = stroke.getActionList().get(j);
                            Position position = stroke.getPositionList().get(j);
                            // Positions are stored in unscaled canvas units and map to bitmap
                            // pixels by the factor alone. For example, (100,50) at factor 0.5
                            // becomes (50,25). No scroll offset applies because the target is the
                            // bitmap itself.
                            ax = position.getX() * factor;
                            ay = position.getY() * factor;

                            switch (action) {
                            case Stroke.ACTION_MOUSE_DOWN:
                                // DOWN
                                if(inkMode != HWCanvasView.INK_MODE_MARKER) {
                                    // Replay matches touch_down: a dot for pen and eraser, nothing
                                    // for the marker.
                                    canvas.drawPoint(ax, ay, paint[inkMode]);
                                }
                                mX = ax;
                                mY = ay;
                                sX = ax;
                                sY = ay;
                                break;
                            case Stroke.ACTION_MOUSE_MOVE:
                                // MOVE
                                switch (direction) {
                                case HWCanvasView.INK_DIR_VERTICAL:
                                    ax = mX;
                                    break;
                                case HWCanvasView.INK_DIR_HORIZONTAL:
                                    ay = mY;
                                    break;
                                }
                                // Midpoint smoothing identical to touch_move, so a replayed stroke
                                // matches the live one for the same points.
                                eX = (ax + mX) / 2;
                                eY = (ay + mY) / 2;

                                path.moveTo(sX, sY);
                                path.quadTo(mX, mY, eX, eY);
                                if (inkMode == HWCanvasView.INK_MODE_MARKER) {
                                    canvas.drawLine(mX, mY, ax, ay, paint[inkMode]);
                                } else {
                                    canvas.drawPath(path, paint[inkMode]);
                                }
                                path.reset();
    
                                sX = eX;
                                sY = eY;
                                mX = ax;
                                mY = ay;
                                break;
                            case Stroke.ACTION_MOUSE_UP:
                                // UP
                                switch (direction) {
                                case HWCanvasView.INK_DIR_VERTICAL:
                                    ax = mX;
                                    break;
                                case HWCanvasView.INK_DIR_HORIZONTAL:
                                    ay = mY;
                                    break;
                                }
                                // Same closing piece as touch_up: from the last midpoint to the
                                // final point, axis-locked.
                                path.moveTo(sX, sY);
                                path.lineTo(ax, ay);
                                if (inkMode == HWCanvasView.INK_MODE_MARKER) {
                                    canvas.drawLine(mX, mY, ax, ay, paint[inkMode]);
                                } else {
                                    canvas.drawPath(path, paint[inkMode]);
                                }
                                path.reset();
                                break;
                            default:
                                break;
                            }
                        }
                    }
                    break;
                case Operation.TYPE_CLEAR:
                    // クリア
                    canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                    break;
                default:
                    break;
    
                }
            }
        }
    }
  
    /**
     * 手書きキャンバスビットマップの描画を行う。
     * @param canvas 転写先のキャンバス
     */
    private void drawHWCanvasBitmap(Canvas canvas) {
        // src is the whole scaled bitmap and dst has the same size, so drawBitmap copies without
        // further scaling.
        Rect src = new Rect();
        Rect dst = new Rect();
        
        src.set(0, 0, (int)(mHWCanvasSize.getWidth() * mScaleFactor), (int)(mHWCanvasSize.getHeight() * mScaleFactor));
        // dst is shifted by minus the offset. For example, offset (30,20) with a 400x300 bitmap
        // gives (-30,-20,370,280), so positive offsets scroll content up and left.
        dst.set(
                -(int)(mPosition.getX()),
                -(int)(mPosition.getY()),
                -(int)(mPosition.getX()) + (int)(mHWCanvasSize.getWidth() * mScaleFactor),
                -(int)(mPosition.getY()) + (int)(mHWCanvasSize.getHeight() * mScaleFactor));
        
        // ビットマップをCanvasに描画
        canvas.drawBitmap(mHWCanvasBitmap, src, dst, null);
    }
    
    /**
     * スケーリングモードから縮小率を算出する。
     * @param scaleMode  スケーリングモード
     * @return 縮小率
     */
    private float calcScaleFactorFromMode(int scaleMode) {
        // These are the ratios of view size to unscaled canvas size. The division is in float, so
        // a zero canvas dimension yields Infinity or NaN rather than an exception.
        float width_factor = (float)getWidth() / mHWCanvasSize.getWidth();
        float height_factor = (float)getHeight() / mHWCanvasSize.getHeight();
        float scaleFactor;
        switch (scaleMode) {
        case SCALE_MODE_NO_SCALE:
            scaleFactor = 1.0f;
            break;
        case SCALE_MODE_FIT_TO_PAGE:
            // The smaller ratio makes the whole canvas fit. For example, a 1080x1920 view and an
            // 800x600 canvas give 1.35 and 3.2, so 1.35 is chosen.
            scaleFactor = (width_factor < height_factor) ? width_factor : height_factor;
            break;
        case SCALE_MODE_FIT_TO_WIDTH:
            scaleFactor = width_factor;
            break;
        case SCALE_MODE_FIT_TO_HEIGHT:
            scaleFactor = height_factor;
            break;
        case SCALE_MODE_UNFIXED:
            // UNFIXED keeps whatever factor setScaleFactor last set.
            scaleFactor = mScaleFactor;
            break;
        default:
            scaleFactor = 1.0f;
            break;
        }
        return scaleFactor;
    }
    
    /**
     * 2つの線分が交差しているかどうかを判定する。
     * @param p1 始点1
     * @param p2 終点1
     * @param p3 始点2
     * @param p4 終点2
     * @return 交差していればtrue、さもなくばfalse
     */
    private boolean checkIntersection(Position p1, Position p2, Position p3, Position p4){
        // Each factor is a cross product whose sign tells which side of one segment's line an
        // endpoint lies on, so a negative product means the endpoints straddle the line. The test
        // against line p1p2 is strict and the test against p3p4 allows zero. For example, p1(0,0),
        // p2(2,2), p3(0,2), p4(2,0) give -4*4 = -16 and 4*-4 = -16, so the segments cross.
        // Collinear segments make the first product zero, so they never count.
        boolean result = false;
        if((((p1.getX()-p2.getX())*(p3.getY()-p1.getY())+(p1.getY()-p2.getY())*(p1.getX()-p3.getX()))*
            ((p1.getX()-p2.getX())*(p4.getY()-p1.getY())+(p1.getY()-p2.getY())*(p1.getX()-p4.getX()))<0)&&
           (((p3.getX()-p4.getX())*(p1.getY()-p3.getY())+(p3.getY()-p4.getY())*(p3.getX()-p1.getX()))*
            ((p3.getX()-p4.getX())*(p2.getY()-p3.getY())+(p3.getY()-p4.getY())*(p3.getX()-p2.getX()))<=0)) {
            result = true;
        }
        return result;
    }
    /**
     * 点が円の範囲の内外を判定する。
     * @param p1 中心位置
     * @param p2 点p2
     * @param r 円の半径
     * @return 範囲内であればtrue、さもなくばfalse
     */
    private boolean checkCircleRange(Position p1, Position p2, float r) {
        // Squared distance is compared with the squared radius, with no square root. The
        // comparison is strict: with r=2, an offset of (1,1) gives 2 < 4 and is inside, while
        // (2,0) gives 4 and is outside.
        float ax = p2.getX() - p1.getX();
        float ay = p2.getY() - p1.getY();
        float l = (ax*ax)+(ay*ay);
        if(l < r*r) {
           return true;
        }
        return false;
    }
    /**
     * canvasの初期化を行う。
     */
    private void resetCanvas() {
        // Restores the base that replay draws onto, because operateHistory only adds ink over
        // existing pixels. Callers run this before each replay onto mHWCanvas.
        if (mOrigHWCanvasBitmap != null) {
            // 背景PNG指定時
            // 一旦クリア
            mHWCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
            Rect src = new Rect();
            Rect dst = new Rect();
            // The background is stretched to the current scaled bitmap size. For example, 800x600
            // at factor 0.5 is drawn into 400x300.
            src.set(0, 0, mOrigHWCanvasBitmap.getWidth(), mOrigHWCanvasBitmap.getHeight());
            dst.set(0, 0, (int)(mHWCanvasSize.getWidth() * mScaleFactor), (int)(mHWCanvasSize.getHeight() * mScaleFactor));
            mHWCanvas.drawBitmap(mOrigHWCanvasBitmap, src, dst, null);
            
        } else {
            
            mHWCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        }
    }
    
    /**
     * 現在のストロークを操作としてリストに追加する。
     */
    private void addStrokeToHistory() {
        
        // ストローク操作
        Operation op = new Operation(Operation.TYPE_STROKE);
        // The caller already trimmed the redo tail on DOWN, so the stroke lands at mOpIndex, and
        // the increment puts it inside the replay range.
        op.setStroke(mStroke);
        mOpHistoryList.add(op);
        mOpIndex++;
        mStroke = null;
    }
  
    /**
     * 初期化を行う。(設定画像指定無しとして既存サイズに対して作成する)
     */
    public void initialize() {
        // Uses the default bitmap format with no background; the canvas takes the view's current
        // size.
        initialize(DEFAULT_BITMAP_CONFIG);
    }
    
    /**
     * 初期化を行う。(設定画像指定無しとして既存サイズに対して作成する)
     * @param bitmapConfig ビットマップ形式
     */
    public void initialize(Bitmap.Config bitmapConfig) {
        // 全ての設定値をデフォルト値に戻す
        mPosition.set(0, 0);
        // Only position, format, scale mode and background are reset here. Ink mode, colors,
        // widths and directions keep their values.
        mBitmapConfig = bitmapConfig;
        mScaleMode = DEFAULT_SCALE_MODE;
        
        // 設定画像ビットマップをクリア
        mOrigHWCanvasBitmap = null;
        
        // 操作履歴を初期化
        resetOperationHistory();
         
        // With a measured view, the canvas is the view size, and NO_SCALE makes the factor 1.0, so
        // the bitmap matches the view pixel for pixel. Otherwise the canvas size becomes 0x0 and
        // onSizeChanged creates the bitmap.
        if (getWidth() != 0 && getHeight() != 0) {
            // サイズが取得できる状態であれば即座に反映させる
            mHWCanvasSize.set(getWidth(), getHeight());
            
            // 拡大縮小率の算出
            mScaleFactor = calcScaleFactorFromMode(mScaleMode);
            
            // ビットマップの生成
            mHWCanvasBitmap = Bitmap.createBitmap(
                    (int)(mHWCanvasSize.getWidth() * mScaleFactor),
                    (int)(mHWCanvasSize.getHeight() * mScaleFactor),
                    mBitmapConfig);
    
            // ビットマップを書き込み対象にするためにCanvasを生成、ビットマップに対応づける
            mHWCanvas = new Canvas(mHWCanvasBitmap);
            // Redraws with the new empty bitmap.
            invalidate();
        } else {
            mHWCanvasSize.set(0, 0);
        }
        
        // Restarts the budget counted against MAX_NUMBER_OF_EVENTS.
        mEventCount = 0;
        
        // Set last. onSizeChanged and setScaleMode do nothing until this is true.
        mIsInitialized = true;
    }
    
    /**
     * 初期化を行う。(設定画像ビットマップをサイズとする)
     * @param orig 設定画像
     */
    public void initialize(Bitmap orig) {
        // The canvas takes the image's own pixel size.
        initialize(orig.getWidth(), orig.getHeight(), orig);
    }
    
    /**
     * 初期化を行う。(設定画像指定無しとして指定のサイズで作成する)
     * @param width 手書きキャンバスの幅
     * @param height 手書きキャンバスの高さ
     */
    public void initialize(int width, int height) {
        initialize(width, height, DEFAULT_BITMAP_CONFIG);
    }
    
    /**
     * 初期化を行う。(設定画像指定無しとして指定のサイズで作成する)
     * @param width 手書きキャンバスの幅
     * @param height 手書きキャンバスの高さ
     * @param bitmapConfig ビットマップ形式
     */
    public void initialize(int width, int height, Bitmap.Config bitmapConfig) {
        // ビットマップサイズを設定する
        mHWCanvasSize.set(width, height);
    
        // その他の設定値をデフォルト値に戻す
        mPosition.set(0, 0);
        // The factor is recomputed only once the view has a size, and NO_SCALE then yields 1.0.
        // Before that, the previous mScaleFactor stays. For example, after setScaleFactor(2.0) on
        // an unmeasured view, a 100x100 canvas gets a 200x200 bitmap.
        mScaleMode = DEFAULT_SCALE_MODE;
        if (getWidth() != 0 && getHeight() != 0) {
            // 拡大縮小率の算出
            mScaleFactor = calcScaleFactorFromMode(mScaleMode);
        }
        
        mBitmapConfig = bitmapConfig;
        
        // 設定画像ビットマップをクリア
        mOrigHWCanvasBitmap = null;
    
        // ビットマップの生成
        mHWCanvasBitmap = Bitmap.createBitmap(
                (int)(width * mScaleFactor),
                (int)(height * mScaleFactor),
                mBitmapConfig);
    
        // ビットマップを書き込み対象にするためにCanvasを生成、ビットマップに対応づける
        mHWCanvas = new Canvas(mHWCanvasBitmap);
        // The bitmap is new and empty, so no replay is needed before clearing the history.
        invalidate();
         
        // 操作履歴を初期化
        resetOperationHistory();
        
        // Restarts the event budget, as the other initialize overloads do.
        mEventCount = 0;
        
        mIsInitialized = true;
    }
    
    /**
     * 初期化を行う。(設定画像を指定のサイズで表示する)
     * @param width 手書きキャンバスの幅
     * @param height 手書きキャンバスの高さ
     * @param orig 設定画像
     */
    public void initialize (int width, int height, Bitmap orig) {
        // ビットマップサイズを設定する
        mHWCanvasSize.set(width, height);
        
        // その他の設定値をデフォルト値に戻す
        mPosition.set(0, 0);
        mScaleMode = DEFAULT_SCALE_MODE;
        if (getWidth() != 0 && getHeight() != 0) {
            // 拡大縮小率の算出
            mScaleFactor = calcScaleFactorFromMode(mScaleMode);
        }
        
        // The format follows the background image. The background is stretched to width×height,
        // unscaled, and the drawing bitmap starts as a copy of it. onSizeChanged or setScaleMode
        // later rebuild it at the scaled size.
        mBitmapConfig = orig.getConfig();
    
        // 設定画像ビットマップにビットマップサイズを設定する
        // (At the same size createScaledBitmap may return orig itself, so the view keeps a mutable copy.)
        mOrigHWCanvasBitmap = Bitmap.createScaledBitmap(
                orig,
                width,
                height,
                false).copy(mBitmapConfig, true);
    
        // 設定画像の画像ビットマップの生成
        mHWCanvasBitmap = mOrigHWCanvasBitmap.copy(mBitmapConfig, true);
    
        // 設定画像ビットマップを設定した場合はコピーを行う
        mHWCanvasBitmap = Bitmap.createBitmap(mHWCanvasBitmap);
    
        // ビットマップを書き込み対象にするためにCanvasを生成、ビットマップに対応づける
        mHWCanvas = new Canvas(mHWCanvasBitmap);
        // Shows the background straight away; the history is emptied afterwards.
        invalidate();
        
        // 操作履歴を初期化
        resetOperationHistory();
        
        mEventCount = 0;
        
        mIsInitialized = true;
    }
    
    /**
     * 描画モードを変更する。
     * @param mode 描画モード
     */
    public void setInkMode(int mode) {
        // mode must be one of the INK_MODE_ values, because it indexes mPaints and mInkDirections
        // on the next touch.
        mInkMode = mode;
    }
    
    /**
     * 描画モードを取得する。
     * @return 描画モード
     */
    public int getInkMode() {
        return mInkMode;
    }
    
    /**
     * 指定したモードのペン描画方向を変更する。
     * @param mode 描画モード
     * @param dir ペン描画方向
     */
    public void setInkDirection(int mode, int dir) {
        // drawInk copies the direction into the Stroke on DOWN, so replay uses the value in effect
        // when the stroke began.
        mInkDirections[mode] = dir;
    }
    
    /**
     * 指定したモードの描画方向を取得する。
     * @param mode 描画モード
     * @return ペン描画方向
     */
    public int getInkDirection(int mode) {
        return mInkDirections[mode];
    }
    
    /**
     * 指定したモードの描画用Paintオブジェクトを取得する。
     * @param mode 描画モード
     * @return 描画用Paintオブジェクト
     */
    public Paint getInkPaint(int mode) {
        // Returns the shared Paint itself, so changes to it apply to later strokes in that mode.
        return mPaints[mode];
    }
    
    /**
     * 指定したモードのペン色を変更する。
     * @param mode 描画モード
     * @param color ペン色
     */
    public void setInkColor(int mode, int color) {
        // Takes effect for strokes started later. Recorded strokes keep their own color.
        mPaints[mode].setColor(color);
    }
    
    /**
     * 指定したモードのペン色を取得する。
     * @param mode 描画モード
     * @return ペン色
     */
    public int getInkColor(int mode) {
        return mPaints[mode].getColor();
    }
    
    /**
     * 指定したモードのペン線幅を変更する。
     * @param mode 描画モード
     * @param width ペン線幅
     */
    public void setInkWidth(int mode, float width) {
        // width is in unscaled canvas units and is multiplied by the scale factor when drawn.
        mPaints[mode].setStrokeWidth(width);
    }
    
    /**
     * 指定したモードのペン線幅を取得する。
     * @param mode 描画モード
     * @return ペン線幅
     */
    public float getInkWidth(int mode) {
        return mPaints[mode].getStrokeWidth();
    }
  
    /**
     * キャンバス表示の左上の位置(オフセット)を設定する。
     * @param x X座標
     * @param y Y座標
     */
    public void setPosition(float x, float y) {
        // The offset shifts both the on-screen placement in onDraw and the mapping of touch points
        // into the bitmap. The bitmap is not rebuilt.
        mPosition.set(x, y);
        invalidate();
    }
  
    /**
     * キャンバス表示の左上の位置(オフセット)を設定する。
     * @param position 位置
     */
    public void setPosition(Position position) {
        // Copies the two values, so later changes to position do not move the view.
        setPosition(position.getX(), position.getY());
    }
  
    /**
     * X軸上の位置を取得する。
     * @return X軸上の位置
     */
    public float getPositionX() {
        return mPosition.getX();
    }
  
    /**
     * Y軸上の位置を取得する。
     * @return Y軸上の位置
     */
    public float getPositionY() {
        return mPosition.getY();
    }
    
    /**
     * 位置データを取得する。
     * @return 位置データ
     */
    public Position getPosition() {
        // Returns the live object. Setting it directly bypasses the invalidate that setPosition
        // does.
        return mPosition;
    }
  
    /**
     * キャンバス表示の拡大率を設定する。
     * scaleFactorは0より大きい必要がある
     * @param scaleFactor 倍率
     */
    public void setScaleFactor(float scaleFactor) {
        
        // Bitmap.createBitmap rejects a zero or negative size, so the factor must stay large
        // enough for at least one pixel. For example, an 800x600 canvas at 1.5 becomes 1200x900.
        mScaleFactor = scaleFactor;
        
        // A fresh bitmap is either blank or the background rescaled, so no resetCanvas is needed
        // before replay.
        if(mOrigHWCanvasBitmap == null) {
            mHWCanvasBitmap = Bitmap.createBitmap(
                (int)(mHWCanvasSize.getWidth() * mScaleFactor),
                (int)(mHWCanvasSize.getHeight() * mScaleFactor),
                mBitmapConfig);
        } else {
            mHWCanvasBitmap = Bitmap.createScaledBitmap(
                    mOrigHWCanvasBitmap,
                    (int)(mHWCanvasSize.getWidth() * mScaleFactor),
                    (int)(mHWCanvasSize.getHeight() * mScaleFactor),
                    false);
        }
        
        // mHWCanvas is replaced, so later touch drawing goes to the new bitmap.
        mHWCanvas = new Canvas(mHWCanvasBitmap);
        
        // 今までの履歴をCanvassに適用し、画像を再生する
        operateHistory(mHWCanvas, mScaleFactor, mOpIndex);
        
        // スケーリングモードの変更
        mScaleMode = SCALE_MODE_UNFIXED;
        
        // After this call the scale mode reads UNFIXED, so a later resize keeps this factor.
        invalidate();
    }
    
    /**
     * キャンバス表示の拡大率を取得する。
     * @return 拡大率
     */
    public float getScaleFactor() {
        return mScaleFactor;
    }
    
    /**
     * キャンバス表示のスケーリングモードを変更する。
     * @param scaleMode スケーリングモード
     */
    public void setScaleMode(int scaleMode) {
        // The mode is stored even when the rebuild is deferred, and onSizeChanged applies it once
        // the view has a size.
        mScaleMode = scaleMode;
  
        // 拡大縮小率の算出
        if(getWidth() == 0 || getHeight() == 0 || mIsInitialized == false) {
            // サイズが未確定の場合、サイズが変化する時点まで進まない。
            // また、初期化されていない状態でも進まない。
            return;
        }
        
        // The new factor drives the bitmap size, the width of replayed ink and the mapping of
        // touch points.
        mScaleFactor = calcScaleFactorFromMode(mScaleMode);
            
        // As in setScaleFactor, a new bitmap is either blank or the rescaled background, followed
        // by a full replay.
        if(mOrigHWCanvasBitmap == null) {
            mHWCanvasBitmap = Bitmap.createBitmap(
                (int)(mHWCanvasSize.getWidth() * mScaleFactor),
                (int)(mHWCanvasSize.getHeight() * mScaleFactor),
                mBitmapConfig);
        } else {
            mHWCanvasBitmap = Bitmap.createScaledBitmap(
                    mOrigHWCanvasBitmap,
                    (int)(mHWCanvasSize.getWidth() * mScaleFactor),
                    (int)(mHWCanvasSize.getHeight() * mScaleFactor),
                    false);
        }
        
        // The old Canvas and bitmap are dropped, so a stroke in progress continues on the new
        // bitmap.
        mHWCanvas = new Canvas(mHWCanvasBitmap);
        
        // 今までの履歴をCanvassに適用し、画像を再生する
        operateHistory(mHWCanvas, mScaleFactor, mOpIndex);
        
        // Redraws the whole view at the new size.
        invalidate();
    }
    
    /**
     * スケーリングモードを取得する。
     * @return スケーリングモード
     */
    public int getScaleMode() {
        return mScaleMode;
    }
  
    /**
     * インク描画を行う。
     * @param x X座標
     * @param y Y座標
     * @param motionType 動作タイプ
     * @return 描画実行時true、取りこぼしした等描画実行されなかった場合はfalse
     */
    public boolean drawInk(float x, float y, int motionType) {
        
        // Counts every call, including rejected and unknown motion types, so once past the cap the
        // count keeps growing and all later calls are refused.
        mEventCount++;
        
        // For example, call 16384 still draws and call 16385 returns false.
        if(mEventCount > MAX_NUMBER_OF_EVENTS) {
            return false;
        }
        
        // Paints first so the ink appears at once, then records the point below.
        switch (motionType) {
        
            case MotionEvent.ACTION_DOWN:
                touch_down(x, y);
                break;
            case MotionEvent.ACTION_UP:
                touch_up(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                break;
            default:
                break;
        }
        
        // 書き込み領域だけを現時点で速やかに反映
        invalidate(mDirtyRect);
        
        // Converts view coordinates to unscaled canvas units, the inverse of replay's multiply and
        // onDraw's shift. For example, x=100, offset 20 and factor 2 give 60.
        float tmpX = (mPosition.getX() + x) / mScaleFactor;
        float tmpY = (mPosition.getY() + y) / mScaleFactor;
        
        switch (motionType) {
        case MotionEvent.ACTION_DOWN:
            // 逐次実行ができるように、undoした空の履歴は切り捨てる。
            for(int index = mOpHistoryList.size()-1; index >= mOpIndex ; index--) {
                // Starting a stroke discards undone ops, so redo is no longer possible after new
                // ink.
                mOpHistoryList.remove(index);
            }
            
            // The stroke captures mode, color, unscaled width and direction at DOWN, so replay
            // ignores later changes to the ink settings.
            mStroke = new Stroke();
            mStroke.setInkMode(mInkMode);
            mStroke.setInkColor(mPaints[mInkMode].getColor());
            mStroke.setInkWidth(mPaints[mInkMode].getStrokeWidth());
            mStroke.setInkDirection(mInkDirections[mInkMode]);
            // DOWN
            mStroke.add(Stroke.ACTION_MOUSE_DOWN, tmpX, tmpY);
            
            // Start and end times are stored only in the Stroke; this class does not read them
            // back.
            mStroke.setStartTime(System.currentTimeMillis());
            
            // The cap is reached on this very event, so the stroke is committed with its single
            // DOWN point.
            if(mEventCount == MAX_NUMBER_OF_EVENTS) {
                mStroke.setEndTime(System.currentTimeMillis());
                addStrokeToHistory();
            }
            break;
        case MotionEvent.ACTION_UP:
            // UP relies on the mStroke created by the last accepted DOWN.
            mStroke.setEndTime(System.currentTimeMillis());
            // UP
            mStroke.add(Stroke.ACTION_MOUSE_UP, tmpX, tmpY);
            // Appends the stroke and moves mOpIndex past it, making it undoable.
            addStrokeToHistory();
            break;
        case MotionEvent.ACTION_MOVE:
            // MOVE
            mStroke.add(Stroke.ACTION_MOUSE_MOVE, tmpX, tmpY);
            // Commits the stroke early when the cap is reached mid-stroke, since the following UP
            // will be refused.
            if(mEventCount == MAX_NUMBER_OF_EVENTS) {
                mStroke.setEndTime(System.currentTimeMillis());
                addStrokeToHistory();
            }
            break;
        default:
            break;
        }
        return true;
    }
    
    /**
     * 消去を行う。
     * @param x X座標
     * @param y Y座標
     * @param type 動作タイプ
     */
    public void deleteStroke(float x, float y, int type) {
        
        // DOWN only records where the eraser starts. Hit testing runs on every later event, using
        // the segment from the previous eraser point to the current one.
        if(type == MotionEvent.ACTION_DOWN) {
            //p1にDOWNで押した座標を保持
            p1 = new Position((x + mPosition.getX())/mScaleFactor, (y + mPosition.getY())/mScaleFactor);
        } else {
            //p2に押している座標を保持
            p2 = new Position((x + mPosition.getX())/mScaleFactor, (y + mPosition.getY())/mScaleFactor);
            
            //削除する対象の列挙
            for(int i = 0; i < mOpIndex; i++ ) {
                // The bound is re-read on each pass, so TYPE_DELETE ops appended during the scan
                // are also visited but skipped, since they are not strokes.
                boolean isDeleted = false;
                Operation op = mOpHistoryList.get(i);                
                //ストロークである場合のみ削除判定を行う
                if(op.isValid() == true && op.getType() == Operation.TYPE_STROKE) {
                    // Validity comes from the last replay, so strokes already deleted, undone
                    // past, or before a clear are never hit again. The replay at the end of each
                    // call marks new deletions invalid before the next event.
                    Stroke stroke = op.getStroke();
                    ArrayList<Position> posList = stroke.getPositionList();
                    int dir = stroke.getInkDirection();
                    //ストロークの座標と消しペンの軸との当たり判定を行う
                    switch(dir) {
                    // Walks consecutive recorded points. A hit is either the current eraser point
                    // being within the radius of a stroke point, or the eraser segment crossing a
                    // stroke segment. The final point enters only as a segment end, and a stroke
                    // with one recorded point runs no iteration.
                    case INK_DIR_NORMAL:
                        {
                            // Copies are made so the recorded positions are not modified.
                            Position p3 = new Position(posList.get(0));
                            for(int j = 0; j < posList.size()-1; j++) {
                                //点と点の当たり判定
                                if(checkCircleRange(p2, p3, mDeletionRadius)){
                                    isDeleted = true;
                                    break;
                                }
                                Position p4  = new Position(posList.get(j+1));
                                //線分と線分の当たり判定
                                if(checkIntersection(p1, p2, p3, p4)) {
                                    isDeleted = true;
                                    break;
                                }
                                p3 = p4;
                            }
                        }
                        break;
                    // A vertically locked stroke is treated as one segment at its first x,
                    // spanning the smallest to the largest recorded y. Its two ends get the circle
                    // test, then the segment crossing test.
                    case HWCanvasView.INK_DIR_VERTICAL:
                        {
                            Position p3 = new Position();
                            Position p4 = new Position();
                            p3.setX(posList.get(0).getX());
                            p4.setX(posList.get(0).getX());
                            
                            float yMin = Float.MAX_VALUE;
                            // yMin starts high and yMax starts at 0, and the loop narrows both
                            // over all recorded points.
                            float yMax = 0;
                            
                            //点と点の当たり判定
                            for(int j = 0; j < posList.size(); j++) {
                                float yy = posList.get(j).getY();
                                if(yy < yMin) {
                                    yMin = yy;
                                }
                                if(yy > yMax) {
                                    yMax = yy;
                                }
                            }
                            p3.setY(yMin);
                            p4.setY(yMax);
                            if(checkCircleRange(p2,p3,mDeletionRadius) || checkCircleRange(p2, p4, mDeletionRadius)) {
                                isDeleted = true;
                            }
                            else if(checkIntersection(p1,p2,p3,p4)) {
                            //線分と線分の当たり判定
                                isDeleted = true;
                            }
                        }
                        break;
                    // The horizontal case mirrors the vertical one: a segment at the first y from
                    // the smallest to the largest recorded x.
                    case INK_DIR_HORIZONTAL:
                        {
                            Position p3 = new Position();
                            Position p4 = new Position();
                            p3.setY(posList.get(0).getY());
                            p4.setY(posList.get(0).getY());
                            
                            float xMin = Float.MAX_VALUE;
                            float xMax = 0;
                            
                            //点と点の当たり判定
                            for(int j = 0; j < posList.size(); j++) {
                                float xx = posList.get(j).getX();
                                if(xx < xMin) {
                                    xMin = xx;
                                }
                                if(xx > xMax) {
                                    xMax = xx;
                                }
                            }
                            p3.setX(xMin);
                            p4.setX(xMax);
                            if(checkCircleRange(p2,p3,mDeletionRadius) || checkCircleRange(p2,p4,mDeletionRadius)) {
                                isDeleted = true;
                            }
                            else 
                              if(checkIntersection(p1,p2,p3,p4)) {
                            //線分と線分の当たり判定
                                isDeleted = true;
                                }
                        }
                        break;
                    }
                    // A hit first drops any redo tail, then appends a delete naming history index
                    // i and advances mOpIndex. The stroke disappears once the replay below runs.
                    if(isDeleted) {
                        for(int index = mOpHistoryList.size()-1; index >= mOpIndex; index--) {
                            mOpHistoryList.remove(index);
                        }
                        // 削除操作
                        Operation delOp = new Operation(Operation.TYPE_DELETE);
                        delOp.setDeletedOperationIndex(i);
                        mOpHistoryList.add(delOp);
                        mOpIndex++;
                    }
                    isDeleted = false;
                }
            }
            
            // キャンバス更新
            resetCanvas();
            // Rebuilds from the base after every eraser event, hit or not, which also refreshes
            // the valid flags used by the next event.
            operateHistory(mHWCanvas, mScaleFactor, mOpIndex);
            
            invalidate();
            
            // The current point becomes the start of the next eraser segment.
            p1 = p2;
        }
    }
    
    /**
     * キャンバスの内容を消去する。
     */
    public void clear() {
        
        // Wipes the bitmap at once, background included, because the clear is replayed as a full
        // wipe.
        mHWCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        invalidate();
        
        // CLEAR操作を履歴に追加
        
        // 逐次実行が出来るようにし、undoした空の履歴は切り捨てる
        for(int index = mOpHistoryList.size()-1; index >= mOpIndex ; index--) {
            // As with new strokes, undone ops are discarded before the clear is appended.
            mOpHistoryList.remove(index);
        }
        Operation op = new Operation(Operation.TYPE_CLEAR);
        mOpHistoryList.add(op);
        // The replay that follows starts at this clear. It draws nothing new but marks every
        // earlier op invalid, so the eraser ignores them.
        mOpIndex ++;
     
        // 「操作を履歴に追加」してからcanvasに反映させる
        operateHistory(mHWCanvas, mScaleFactor, mOpIndex);

        // Redraws the now empty bitmap.
        invalidate();
    }
    
    /**
     * 操作をUndoする。
     */
    public void undo() {

        // Nothing to undo when no op is applied.
        if(!isUndoable())
        {
            return;
        }
        
        // Restores the base first, since replay only draws on top.
        resetCanvas();
        // The pre-decrement leaves the last op out of the replay. For example, with index 3, ops 0
        // and 1 are replayed. Undoing a delete brings its stroke back, and undoing a clear lets
        // replay start at an earlier clear or at 0.
        operateHistory(mHWCanvas, mScaleFactor, --mOpIndex);
        
        invalidate();
    }
    
    /**
     * 操作をRedoする。
     */
    public void redo() {
        
        // Nothing to redo when every op in the list is applied.
        if(!isRedoable()) {
            return;
        }
        
        resetCanvas();
        // The pre-increment puts the next undone op back into the replay range.
        operateHistory(mHWCanvas, mScaleFactor, ++mOpIndex);
        
        invalidate();
    }
    
    /**
     * 画像ビットマップを取得する。
     * @param factor 縮小率
     * @return 画像ビットマップ
     */
    public Bitmap getHWCanvasBitmap(float factor) {
        // Uses the default bitmap format.
        return getHWCanvasBitmap(factor, DEFAULT_BITMAP_CONFIG);
    }
    
    /**
     * 画像ビットマップを取得する。
     * @param factor 縮小率
     * @param bitConfig ビットマップ形式
     * @return 画像ビットマップ
     */
    public Bitmap getHWCanvasBitmap(float factor, Bitmap.Config bitConfig) { 
        // The result is independent of the display bitmap and can use any factor. For example,
        // factor 2.0 on an 800x600 canvas gives 1600x1200.
        Bitmap bmp ;
        
        // bitConfig is used only without a background. With one, createScaledBitmap builds the
        // bitmap from the background, and bitConfig is not passed.
        if(mOrigHWCanvasBitmap == null) {
            bmp = Bitmap.createBitmap(
                    (int)(mHWCanvasSize.getWidth() * factor),
                    (int)(mHWCanvasSize.getHeight() * factor),
                    bitConfig);
        } else {
            bmp = Bitmap.createScaledBitmap(
                    mOrigHWCanvasBitmap,
                    (int)(mHWCanvasSize.getWidth() * factor),
                    (int)(mHWCanvasSize.getHeight() * factor),
                    false);
        }
        // Replay here also rewrites the valid flags in the shared history list, just as on-screen
        // replays do.
        Canvas cvs = new Canvas(bmp);
        
        // 今までの履歴をCanvassに適用し、画像を再生する
        operateHistory(cvs, factor, mOpIndex);
        
        // The caller gets a new bitmap; the view keeps no reference to it.
        return bmp;
    }
    
    /**
     * ビットマップのフォーマット・タイプを取得する。
     * @return ビットマップのフォーマット・タイプ
     */
    public Bitmap.Config getHWCanvasBitmapConfig() {
        // This is the format passed to initialize, or the background's format.
        return(mBitmapConfig);
    }
    
    /**
     * 画像サイズを表すデータを取得する。
     * @return 画像サイズを表すデータ
     */
    public Size getHWCanvasSize() {
        // Returns the live Size object used for all bitmap sizing.
        return mHWCanvasSize;
    }
    
    /**
     * 画像の幅を取得する。
     * @return 幅
     */
    public int getHWCanvasWidth() {
        // Width in unscaled canvas units.
        return mHWCanvasSize.getWidth();
    }
    
    /**
     * 画像の高さを取得する。
     * @return 高さ
     */
    public int getHWCanvasHeight() {
        // Height in unscaled canvas units.
        return mHWCanvasSize.getHeight();
    }
    
    /**
     * 操作履歴を設定する。
     * @param history 操作履歴
     * @return boolean 設定した場合にtrue
     */
    public boolean setOperationHistory(ArrayList<Operation> history) {
        // Applies the whole list: index equals size, so nothing is left to redo.
        return setOperationHistory(history, history.size());
    }
    
    /**
     * 操作履歴と操作インデックスを設定する。
     * @param history 操作履歴
     * @param index 操作インデックス
     * @return boolean 設定した場合にtrue
     */
    public boolean setOperationHistory(ArrayList<Operation> history, int index ) {
        // Counts only the recorded actions of strokes flagged valid in the supplied list. Clears
        // and deletes add nothing.
        int totalNumberOfEvents = 0;
        for(int i = 0; i < history.size(); i++) {
            Operation operation  = history.get(i);
            // 有効なストローク操作のイベント数を数える
            if(operation.getType() == Operation.TYPE_STROKE
               && operation.isValid()) {
                totalNumberOfEvents += operation.getStroke().getActionList().size();
            }
        }
        // Loading is refused when the total is over the cap. For example, 16384 actions are
        // accepted and 16385 are not.
        if(totalNumberOfEvents <= MAX_NUMBER_OF_EVENTS) {
            mOpHistoryList.clear();
            // The list holds the same Operation objects as history, and later replays change their
            // valid flags.
            mOpHistoryList.addAll(history);
            // index is not range-checked. operateHistory reads entries below it, so it must not
            // exceed history.size().
            mOpIndex = index;
            
            // Replays onto a cleared bitmap. Before the view has one, onSizeChanged replays instead.
            if (mHWCanvas != null) {
                resetCanvas();
                operateHistory(mHWCanvas, mScaleFactor, mOpIndex);
            }
            invalidate();
        
            // Further drawing continues counting from the loaded total, so the remaining budget is
            // the cap minus that total.
            mEventCount = totalNumberOfEvents;
    
            // true means the history was taken and, when a bitmap exists, already replayed.
            return(true);
        }
        // false leaves the current history and bitmap unchanged.
        return false;
    }

    
    /**
     * 操作履歴をクリアする。
     */
    public void resetOperationHistory() {
        // Leaves the bitmap as it is. Callers redraw or replace it themselves.
        mOpHistoryList.clear();
        mOpIndex = 0;
    }
    
    /**
     * 消去モード時の消しペンの半径を設定する。
     * @param deletionRadius 消しペンの半径
     */
    public void setDeletionRadius(float deletionRadius) {
        // The radius is compared in unscaled canvas units, so at factor 2.0 a radius of 2 reaches
        // 4 view pixels.
        mDeletionRadius = deletionRadius;
    }
    
    /**
     * 消去モード時の消しペンの半径を取得する。
     * @return 消しペンの半径
     */
    public float getDeletionRadius() {
        // The default is DEFAULT_DELETION_RADIUS until set.
        return mDeletionRadius;
    }
    
    /**
     * 操作履歴リストを取得する。
     * @return 操作履歴リスト
     */
    public ArrayList<Operation> getOperationHistory() {
        // Returns the live list, including ops beyond mOpIndex that are waiting for redo.
        return mOpHistoryList;
    }
    
    /**
     * 操作インデックスを取得する。
     * @return 操作インデックス
     */
    public int getOperationIndex() {
        // Count of applied ops, from 0 to the list size.
        return mOpIndex;
    }
    
    /**
     * 初期化済みかどうかを判定する。
     * @return 初期化済みの場合true、さもなくばfalse
     */
    public boolean isInitialized() {
        // Becomes true only after an initialize overload has finished.
        return mIsInitialized;
    }
    
    /**
     * Undo操作が行えるかどうかを判定する。
     * @return Undo操作が行える場合true、さもなくばfalse
     */
    public boolean isUndoable() {
        // True when at least one op is applied.
        return (mOpIndex > 0);
    }
    
    /**
     * Redo操作が行えるかどうかを判定する。
     * @return Redo操作が行える場合true、さもなくばfalse
     */
    public boolean isRedoable() {
        // True when undone ops remain past the index.
        return (mOpIndex < mOpHistoryList.size());
    }  
  
    /**
     * 操作履歴が存在するかどうかを判定する。
     * @return 操作履歴が存在する場合true、さもなくばfalse
     */
    public boolean hasOperation() {
        // Counts undone ops too, so it can be true even when nothing is applied.
        return !mOpHistoryList.isEmpty();
    }
    
}
