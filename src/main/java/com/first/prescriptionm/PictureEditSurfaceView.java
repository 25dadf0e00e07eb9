/*
 * Transparent overlay that lets the user drag out rectangles, circles, arrows, freehand lines and
 * wrapping text frames over an image. The static mode, set through setState, picks the tool.
 * onTouchEvent records the start point on press and redraws a live preview through redraw on each
 * move. On release it either commits a PathStroke, ArrowStroke or TextItem to items or, if the
 * drag was too small, repaints without it. drawItems paints the committed list in order, both onto
 * the surface and, through renderTo, onto a bitmap.
 */
package com.first.prescriptionm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片编辑SurfaceView
 */

public class PictureEditSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;  //画布容器
    /**
     * The canvas most recently locked from the holder. drawArrow and drawDashedRect always draw on
     * this field, not on a passed canvas.
     */
    private Canvas canvas;
    private Path path = new Path();
    private Paint paint = new Paint();
    private TextPaint textPaint = new TextPaint();
    /**
     * Live text of the frame being edited. A committed TextItem holds a reference to this same
     * builder, so setText keeps updating that item until the next press replaces the builder.
     */
    private StringBuilder textBuffer = new StringBuilder();
    private TextEditListener listener;
    /**
     * Committed PathStroke, ArrowStroke and TextItem objects in drawing order; undo removes from
     * the end.
     */
    private List<Object> items = new ArrayList<Object>();
    private Context context;
    int startX;
    int startY;
    int endX;
    int endY;
    /**
     * Arrow head and body corner points. drawArrow writes them during the move preview, and the
     * release handler reads them again to build the stored arrow paths.
     */
    int arrowAx = 0, arrowAy = 0;
    int arrowBx = 0, arrowBy = 0;
    int arrowCx = 0, arrowCy = 0;
    int arrowDx = 0, arrowDy = 0;
    private int radius;
    /**
     * Static, so every instance of this view shares one mode. Values above 4 (undo sets 5) draw no
     * preview and ignore moves and releases.
     */
    private static int mode;//0空心正方形 1空心圆形 2箭头 3涂鸦 4文字
    private int viewWidth, viewHeight;

    public interface TextEditListener {
        void onTextEditStart();
    }
    /*
     * 构造函数，调用初始化
     */
    public PictureEditSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureEditSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
        // Replaces the instance made by the field initializer, so text is always red at 20dp.
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(DensityUtils.dpToPx(context, 20));
    }

    /**
     * 画虚线框
     */
    private void drawDashedRect(int left, int top, int width, int height) {
        // Grey 2dp outline, dashed 5 on and 5 off, marking a text frame's bounds.
        PathEffect effect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        Paint rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setPathEffect(effect);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setColor(Color.GRAY);
        rectPaint.setStrokeWidth(DensityUtils.dpToPx(context, 2));
        canvas.drawRect(left, top, left + width,
                top + height, rectPaint);
    }

    /*
     * SurfaceView初始化函数
     */
    private void init() {
        // The view is drawn above the window with a transparent pixel format, so only painted
        // strokes cover the photo beneath.
        this.setZOrderOnTop(true);
        holder = getHolder();//获得surfaceHolder引用
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSPARENT); //设置背景透明
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private void redrawAll() {
        canvas = holder.lockCanvas();
        // Clears to fully transparent, so any previous preview disappears and only committed items
        // remain.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawItems(canvas);
        holder.unlockCanvasAndPost(canvas);
    }

    private void drawItems(Canvas canvas) {
        for (int i = 0; i < items.size(); i++) {
            Object object = items.get(i);
            Path path;
            Paint paint;
            if (object instanceof PathStroke) {
                PathStroke pathStroke = (PathStroke) object;
                path = pathStroke.path;
                paint = pathStroke.paint;
            } else if (object instanceof TextItem) {
                TextItem textItem = (TextItem) object;
                // An empty text frame is dropped from items as it is reached. The i-- keeps the
                // loop on the element that shifts into slot i.
                if (textItem.text.length() == 0) {
                    items.remove(i);
                    i--;
                    continue;
                }
                // Text is laid out in local coordinates, so the canvas moves to the frame's corner
                // and moves back before the outline is drawn. A negative width, from a leftward
                // drag, is laid out at width 0.
                canvas.translate(textItem.left, textItem.top);
                StaticLayout layout = new StaticLayout(textItem.text, textPaint, textItem.width > 0 ? textItem.width : 0, Layout.Alignment.ALIGN_NORMAL, 1, 0,
                        false);
                layout.draw(canvas);
                canvas.translate(-textItem.left, -textItem.top);
                drawDashedRect(textItem.left, textItem.top, textItem.width, layout.getHeight());
                continue;
            } else if (object instanceof ArrowStroke) {
                ArrowStroke arrowStroke = (ArrowStroke) object;
                // An arrow is two filled triangles that share one paint. The head is drawn here,
                // and the body falls through to the common drawPath below.
                canvas.drawPath(arrowStroke.firstPath, arrowStroke.paint);
                path = arrowStroke.secondPath;
                paint = arrowStroke.paint;
            } else {
                continue;
            }
            canvas.drawPath(path, paint);
        }
    }

    private void updatePaint() {
        // Only modes 0 to 3 configure the shared paint; other modes leave it as last set. A new
        // Paint is created on each press, so each stored stroke keeps its own paint.
        if (mode == 0 || mode == 1) {//空心正方形 空心圆形
            paint.setAntiAlias(true);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(DensityUtils.dpToPx(context, 3));
        } else if (mode == 2) {//箭头
            paint.setAntiAlias(true);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1);
        } else if (mode == 3) {//涂鸦
            paint.setAntiAlias(true);
            paint.setColor(Color.RED);
            paint.setStrokeWidth(DensityUtils.dpToPx(context, 3));
            paint.setStyle(Paint.Style.STROKE);
        }
    }

    /**
     * 画箭头
     *
     * @param x0 画箭头起始点x
     * @param y0 画箭头起始点y
     * @param x1 画箭头结束点x
     * @param y1 画箭头结束点y
     */
    public void drawArrow(int x0, int y0, int x1, int y1) {
        // side is the integer length of the drag. Example, from (0,0) to (300,400): side is 500,
        // the head is 100 long and 33 wide (integer division), and the body taper is 83 by 16.
        int a = (Math.abs(x1 - x0) * Math.abs(x1 - x0));
        int b = (Math.abs(y1 - y0) * Math.abs(y1 - y0));
        int side = (int) Math.sqrt(a + b);
        double arrLenght = side / 5;
        double arrWidth = side / 15;
        arrowAx = 0;
        arrowAy = 0;
        arrowBx = 0;
        arrowBy = 0;
        arrowCx = 0;
        arrowCy = 0;
        arrowDx = 0;
        arrowDy = 0;
        // angle is the half-opening of the head around the shaft. h is the distance from the tip
        // to each barb, about 105 in the example.
        double angle = Math.atan(arrWidth / arrLenght);
        double h = Math.sqrt(arrWidth * arrWidth + arrLenght * arrLenght);
        // The vector from the tip back to the start, (-300,-400) in the example, is turned by plus
        // and minus angle and scaled to h. This gives barbs A and B relative to the tip.
        double[] endCoord = rotatePoint(x0 - x1, y0 - y1, angle, true, h);
        double[] startCoord = rotatePoint(x0 - x1, y0 - y1, -angle, true, h);
        double bodyLength = side / 6;
        double bodyWidth = side / 30;
        double bodyAngle = Math.atan(bodyWidth / bodyLength);
        double h1 = Math.sqrt(bodyWidth * bodyWidth + bodyLength * bodyLength);
        // The body uses the same method with a narrower angle, so C and D sit about 84 px back
        // from the tip. path2 joins them to the start point, forming a wedge that narrows toward
        // the tail.
        double[] endCoordS = rotatePoint(x0 - x1, y0 - y1, bodyAngle, true, h1);
        double[] startCoordS = rotatePoint(x0 - x1, y0 - y1, -bodyAngle, true, h1);
        arrowAx = (int) (x1 + endCoord[0]);//箭头端点坐标
        arrowAy = (int) (y1 + endCoord[1]);
        arrowBx = (int) (x1 + startCoord[0]);
        arrowBy = (int) (y1 + startCoord[1]);
        arrowCx = (int) (x1 + endCoordS[0]);//箭身端点坐标
        arrowCy = (int) (y1 + endCoordS[1]);
        arrowDx = (int) (x1 + startCoordS[0]);
        arrowDy = (int) (y1 + startCoordS[1]);
        Path path1 = new Path();
        path1.moveTo(x1, y1);
        path1.lineTo(arrowAx, arrowAy);
        path1.lineTo(arrowBx, arrowBy);
        path1.close();
        canvas.drawPath(path1, paint);
        Path path2 = new Path();
        path2.moveTo(x0, y0);
        path2.lineTo(arrowCx, arrowCy);
        path2.lineTo(arrowDx, arrowDy);
        path2.close();
        canvas.drawPath(path2, paint);
    }

    public void redraw() {
        // Preview frame: committed items first, then the shape under the finger, built from the
        // current start, end and radius.
        canvas = holder.lockCanvas();
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawItems(canvas);
        updatePaint();
        if (mode == 0) {//空心矩形
            canvas.drawRect(startX, startY, endX, endY, paint);
        } else if (mode == 1) {//空心圆形
            canvas.drawCircle(startX, startY, radius, paint);
        } else if (mode == 2) {//箭头
            drawArrow(startX, startY, endX, endY);
        } else if (mode == 3) {//涂鸦
            // The freehand path gains one segment on every redraw, collecting one point per move
            // event.
            path.lineTo(endX, endY);
            canvas.drawPath(path, paint);
        } else if (mode == 4) {//文字
            canvas.translate(startX, startY);
            StaticLayout layout = new StaticLayout(textBuffer, textPaint, endX - startX > 0 ? endX - startX : 0, Layout.Alignment.ALIGN_NORMAL, 1, 0,
                    false);
            layout.draw(canvas);
            canvas.translate(-startX, -startY);
            // Before any text is typed the frame shows the dragged size. Once text exists, the
            // frame's height follows the laid-out text.
            if (textBuffer.length() > 0) {
                drawDashedRect(startX, startY, endX - startX, layout.getHeight());
            } else {
                drawDashedRect(startX, startY, endX - startX, endY - startY);
            }
        }
        holder.unlockCanvasAndPost(canvas);
    }

    /*
     * 将已绘制的内容画到图片上
     */
    public Bitmap renderTo(Bitmap bitmap) {
        // Draws the bitmap onto itself, scaled into viewWidth by viewHeight, then draws the
        // committed items on top. The passed bitmap is changed and returned, and it must be
        // mutable for Canvas to accept it.
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, viewWidth, viewHeight), null);
        drawItems(canvas);
        return bitmap;
    }

    public void setText(String text) {//供输入文本框修改实时绘制的文本框
        // Replaces the contents in place instead of making a new builder, so a TextItem sharing it
        // shows the new text.
        textBuffer.setLength(0);
        textBuffer.append(text);
        redraw();
    }

    public void undo() {
        // Does nothing on an empty list. Otherwise it also sets mode 5, so the repaint shows no
        // preview and later drags do nothing until setState picks a tool.
        if (items.size() > 0) {
            items.remove(items.size() - 1);
            mode = 5;
            redraw();
        }
    }

    /**
     * 某一点绕另一点(默认为原点)顺时针旋转以后的点的坐标计算
     *
     * @param X          需要旋转的点的x坐标
     * @param Y          需要旋转的点的y坐标
     * @param rotateA    旋转角度
     * @param isSameSize 是否按新长度缩放，为false时返回(0, 0)
     * @param newSize    旋转后向量的长度
     * @return 该点旋转后的点坐标
     */
    public double[] rotatePoint(int X, int Y, double rotateA, boolean isSameSize, double newSize) {
        double[] point = new double[2];
        // Rotates the vector (X, Y) by rotateA radians; with the screen's y axis pointing down, a
        // positive angle turns clockwise. With isSameSize, the result is rescaled to length
        // newSize, and a zero vector divides by zero, giving NaN.
        double rotatedX = X * Math.cos(rotateA) - Y * Math.sin(rotateA);
        double rotatedY = X * Math.sin(rotateA) + Y * Math.cos(rotateA);
        if (isSameSize) {
            double ratio = Math.sqrt(rotatedX * rotatedX + rotatedY * rotatedY);
            point[0] = rotatedX / ratio * newSize;
            point[1] = rotatedY / ratio * newSize;
        }
        return point;
    }

    /**
     *SurfaceView视图创建，响应此函数
     */
    public void surfaceCreated(SurfaceHolder holder) {
        // Posts one empty frame as soon as the surface exists, before any item is drawn.
        canvas = super.getHolder().lockCanvas();
        super.getHolder().unlockCanvasAndPost(canvas);
    }

    /**
     *SurfaceView控件属性发生变化时，响应此函数
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Repaints the committed items whenever the surface is resized or recreated.
        redrawAll();
    }

    /**
     *SurfaceView视图销毁时，响应此函数
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth and getHeight report the size from the last layout, not from this measurement.
        // They are therefore 0 before the first layout, and renderTo uses them as its target size.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    /*
     * 触摸事件监听
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each press gets a fresh builder, path and paint. The previous TextItem keeps its
                // own text and earlier strokes keep their own objects, so the new gesture cannot
                // change them.
                textBuffer = new StringBuilder();
                path = new Path();
                paint = new Paint();
                startX = (int) event.getX();
                startY = (int) event.getY();
                // A tap with no move ends where it starts, not at the last gesture's end.
                endX = startX;
                endY = startY;
                radius = 0;
                path.moveTo(startX, startY);
                break;
            case MotionEvent.ACTION_MOVE:
                endX = (int) event.getX();
                endY = (int) event.getY();
                // Only the circle needs extra state while moving; modes 0, 2, 3 and 4 redraw from
                // the start and end points alone.
                if (mode == 0 || mode == 3) {//空心正方形 涂鸦重绘
                } else if (mode == 1) {//空心圆形
                    // The radius is the drag distance from the centre; for example, start
                    // (100,100) and end (130,140) give 50.
                    radius = (int) Math.sqrt(Math.abs(endX - startX) * Math.abs(endX - startX) + Math.abs(endY - startY) * Math.abs(endY - startY));
                } else if (mode == 2 || mode == 4) {//箭头重绘 文字重绘
                } else {
                    return true;
                }
                redraw();
                break;
            case MotionEvent.ACTION_UP:
                // Release thresholds: a rectangle needs more than 20dp on both axes; a circle,
                // arrow or freehand line needs more than 10dp on either axis; a text frame needs
                // more than 30dp on both axes.
                updatePaint();
                if (mode == 0) {//空心正方形
                    if (Math.abs(startX - endX) > DensityUtils.dpToPx(context, 20) && Math.abs(endY - startY) > DensityUtils.dpToPx(context, 20)) {
                        path.moveTo(startX, startY);
                        path.lineTo(startX, endY);
                        path.lineTo(endX, endY);
                        path.lineTo(endX, startY);
                        path.lineTo(startX, startY);
                        path.close();
                        // A committed shape returns without repainting, so the last preview frame
                        // stays on screen as the drawn item.
                        items.add(new PathStroke(paint, path));
                        return true;
                    }
                } else if (mode == 1) {//空心圆形
                    if (Math.abs(startX - endX) > DensityUtils.dpToPx(context, 10) || Math.abs(endY - startY) > DensityUtils.dpToPx(context, 10)) {
                        path.addCircle(startX, startY, radius, Path.Direction.CW);
                        items.add(new PathStroke(paint, path));
                        return true;
                    }
                } else if (mode == 2) {//箭头
                    if (Math.abs(startX - endX) > DensityUtils.dpToPx(context, 10) || Math.abs(endY - startY) > DensityUtils.dpToPx(context, 10)) {
                        ArrowStroke arrowStroke = new ArrowStroke();
                        arrowStroke.paint = paint;
                        // Builds the stored arrow from the barb and body points left by the last
                        // drawArrow call in the move preview.
                        path.moveTo(endX, endY);
                        path.lineTo(arrowAx, arrowAy);
                        path.lineTo(arrowBx, arrowBy);
                        path.close();
                        canvas.drawPath(path, paint);
                        arrowStroke.firstPath = path;
                        path = new Path();
                        path.moveTo(startX, startY);
                        path.lineTo(arrowCx, arrowCy);
                        path.lineTo(arrowDx, arrowDy);
                        path.close();
                        canvas.drawPath(path, paint);
                        arrowStroke.secondPath = path;
                        items.add(arrowStroke);
                        return true;
                    }
                } else if (mode == 3) {//涂鸦
                    if (Math.abs(startX - endX) > DensityUtils.dpToPx(context, 10) || Math.abs(endY - startY) > DensityUtils.dpToPx(context, 10)) {
                        path.lineTo(endX, endY);
                        canvas.drawPath(path, paint);
                        items.add(new PathStroke(paint, path));
                        return true;
                    }
                } else if (mode == 4) {//文字
                    if (Math.abs(startX - endX) > DensityUtils.dpToPx(context, 30) && Math.abs(endY - startY) > DensityUtils.dpToPx(context, 30)) {
                        // The listener is told before the item is added. In the activity shown, it
                        // clears the input field, which empties this builder, and the TextItem
                        // then grows with each setText.
                        if (listener != null) {
                            listener.onTextEditStart();
                        }
                        items.add(new TextItem(startX, startY, textBuffer, endX - startX));
                        return true;
                    }
                } else {
                    return true;
                }
                // A drag too small to commit reaches this point, and redrawAll wipes its preview.
                redrawAll();
                break;
            default:
                break;
        }
        return true;
    }

    public void setState(int state) {// 设置mode 0空心正方形 1空心圆形 2箭头 3涂鸦 4文字
        // Only stores the mode; nothing is repainted until the next touch or text change.
        mode = state;
    }

    private class PathStroke {
        public Paint paint;
        public Path path;

        public PathStroke(Paint paint, Path path) {
            this.paint = paint;
            this.path = path;
        }
    }

    private class ArrowStroke {
        public Paint paint;
        public Path firstPath;
        public Path secondPath;
    }

    /**
     * Holds the live StringBuilder rather than a copy of its text. width is negative when the
     * frame was dragged leftwards.
     */
    private class TextItem {
        public int left;
        public int top;
        public StringBuilder text;
        public int width;

        public TextItem(int left, int top, StringBuilder text, int width) {
            this.left = left;
            this.top = top;
            this.text = text;
            this.width = width;
        }
    }

    public void setTextEditListener(TextEditListener listener) {
        this.listener = listener;
    }
}
