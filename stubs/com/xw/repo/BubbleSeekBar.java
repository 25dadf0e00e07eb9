package com.xw.repo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the BubbleSeekBar library (not served by any registry), only the members the app
 * calls: a track from min to max in sections, with marks and their texts below, and a thumb that
 * the user drags (or, with touchToSeek, taps) along it; the listener hears each new progress.
 */
public class BubbleSeekBar extends View {
    private final BubbleConfigBuilder config = new BubbleConfigBuilder(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SparseArray<String> sectionTexts = new SparseArray<>();
    private OnProgressChangedListenerAdapter listener;
    private float progress;
    private boolean dragging;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleConfigBuilder getConfigBuilder() {
        return config;
    }

    void config(BubbleConfigBuilder config) {
        progress = Math.max(config.min, Math.min(config.max, config.progress));
        invalidate();
    }

    public void setCustomSectionTextArray(CustomSectionTextArray customSectionTextArray) {
        sectionTexts = customSectionTextArray.onCustomize(config.sectionCount, sectionTexts);
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListenerAdapter listener) {
        this.listener = listener;
    }

    private float px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private float left() {
        return getPaddingLeft() + px(16);
    }

    private float right() {
        return getWidth() - getPaddingRight() - px(16);
    }

    private float xOf(float value) {
        return left() + (value - config.min) / (config.max - config.min) * (right() - left());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) px(72));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = px(28);
        paint.setStrokeWidth(px(3));
        paint.setColor(config.trackColor);
        canvas.drawLine(left(), y, right(), y, paint);
        paint.setColor(config.secondTrackColor);
        canvas.drawLine(left(), y, xOf(progress), y, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i <= config.sectionCount; i++) {
            float x = xOf(config.min + i * (config.max - config.min) / config.sectionCount);
            if (config.showSectionMark) {
                paint.setColor(x <= xOf(progress) ? config.secondTrackColor : config.trackColor);
                canvas.drawCircle(x, y, px(4), paint);
            }
            if (config.showSectionText && sectionTexts.get(i) != null) {
                paint.setColor(config.sectionTextColor);
                paint.setTextSize(px(config.sectionTextSize));
                canvas.drawText(sectionTexts.get(i), x, y + px(28), paint);
            }
        }
        paint.setColor(config.thumbColor);
        canvas.drawCircle(xOf(progress), y, px(dragging ? 10 : 7), paint);
        // BubbleSeekBar shows the progress in a bubble above the thumb; this stub only draws the
        // number as plain text above the thumb while it is dragged.
        if (config.showThumbText && dragging) {
            paint.setTextSize(px(config.thumbTextSize));
            canvas.drawText(String.valueOf(progress), xOf(progress), y - px(14), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = config.min + (event.getX() - left()) / (right() - left()) * (config.max - config.min);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = config.touchToSeek || Math.abs(event.getX() - xOf(progress)) <= px(20);
                if (!dragging) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                moveTo(value, false);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(value, false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                moveTo(value, config.snapToSection);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float value, boolean snap) {
        value = Math.max(config.min, Math.min(config.max, value));
        if (snap) {
            float section = (config.max - config.min) / config.sectionCount;
            value = config.min + Math.round((value - config.min) / section) * section;
        }
        progress = value;
        invalidate();
        if (listener != null) {
            // Every change, including the last one on release, goes to onProgressChanged with
            // fromUser true. The library's adapter also has getProgressOnActionUp and
            // getProgressOnFinally, which this stub neither declares nor calls.
            listener.onProgressChanged(this, Math.round(progress), progress, true);
        }
    }

    /** Where the section texts are drawn. */
    public @interface TextPosition {
        int BELOW_SECTION_MARK = 2;
    }

    public interface CustomSectionTextArray {
        SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array);
    }

    public static class OnProgressChangedListenerAdapter {
        public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        }
    }
}
