/*
 * Draws a horizontal row of identical zigzag tiles across the view's width. init reads the tile
 * size, color and an angle from XML, tints the drawable resource with that color and renders it
 * once into a bitmap of the tile size. onDraw then repeats that bitmap from the left edge,
 * stepping by a width from getWidthForItem that is chosen so a whole number of steps spans the
 * measured width. Each method catches and prints its own exceptions instead of passing them on.
 */
package com.galnodex.datamobile.trade.common.elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.galnodex.datamobile.trade.R;

@Deprecated
public class ZigZagView extends View {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Tile size in pixels, replaced by the XML dimensions in init; it fixes the size of the cached
     * bitmap.
     */
    double mItemWidth = 20;
    double mItemHeight = 20;
    int mItemColor = Color.BLACK;
    /**
     * Passed as degrees to canvas.rotate in onDraw; zero or negative means no rotation.
     */
    int mScale = 0;

    /**
     * Rendered once in init and reused for every tile on every draw, so later changes to the size
     * or color fields are not seen until init runs again.
     */
    Bitmap mBitmapZigZag;
    Drawable mZigzagDrawable;
    Paint mPaint;

    public ZigZagView(Context context) {
        super(context);
        init(null);
    }

    public ZigZagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ZigZagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public ZigZagView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            canvas.save();
            // The rotation pivots on the view center and is undone by the restore below, so it
            // affects only this draw.
            if (mScale > 0) canvas.rotate(mScale, getWidth() / 2, getHeight() / 2);

            if (mPaint == null) mPaint = new Paint();
            int widthForItem = getWidthForItem();
            // With the step from getWidthForItem this is a whole number: width 100 and item width
            // 30 give step 25 and count 4, so tiles go at 0, 25, 50 and 75. A zero measured width
            // gives NaN here, and the loop does not run.
            double countItem = (double) getMeasuredWidth() / widthForItem;
            float leftPosition = 0f;
            for (int i = 0; i < countItem; i++) {
                canvas.drawBitmap(mBitmapZigZag, leftPosition, 0f, mPaint);
                leftPosition += widthForItem;
            }
            canvas.restore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void init(AttributeSet attrs) {
        try {
            // Определение аттрибутов из xml
            if (attrs != null) {
                // The numeric indices are positions in the ZigZagView styleable array; defaults
                // are 20 px for both sizes, black, and angle 0.
                TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ZigZagView, 0, 0);
                mItemWidth = a.getDimensionPixelOffset(2, 20);
                mItemHeight = a.getDimensionPixelOffset(1, 20);
                mItemColor = a.getColor(0, Color.BLACK);
                mScale = a.getInt(3, 0);
                a.recycle();
            }

            //Задаем цвет
            mZigzagDrawable = AppCompatDrawableManager.get().getDrawable(getContext(), R.drawable.image_zigzag);
            // SRC_ATOP paints mItemColor over the drawable's pixels while keeping their alpha, so
            // the shape is recolored in a single color.
            mZigzagDrawable.setColorFilter(new PorterDuffColorFilter(mItemColor, PorterDuff.Mode.SRC_ATOP));

            //Получаем тайл кусок графики для дальнейшего использования при растяжении
            mBitmapZigZag = getBitmapZigZag();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap getBitmapZigZag() {
        try {
            // Sizes are truncated to whole pixels; a zero size makes createBitmap throw, which
            // lands in the catch and yields null.
            Bitmap result = Bitmap.createBitmap((int)mItemWidth, (int)mItemHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            mZigzagDrawable.setBounds(0,0, canvas.getWidth(), canvas.getHeight());
            mZigzagDrawable.draw(canvas);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Возвращает ширину одного элемента зигзага с учетом кол-ва зигзагов на экран
     */
    private int getWidthForItem(){
        int result = 0;

        try {
            double countItem = (double)getMeasuredWidth() / mItemWidth;
            // Rounding the count up shrinks the step so the row ends at the right edge: width 101
            // and item 30 give 3.37, rounded to 4, step 25; truncation to int can leave a pixel or
            // two uncovered.
            double step = Math.ceil(countItem);
            result = (int)((double)getMeasuredWidth() / step);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
