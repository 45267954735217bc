/*
 * Draws an osmdroid map marker made of an icon plus up to three text labels rendered into bitmaps:
 * a red date line, a red number line and a white priority number on a coloured box.
 * setIconWithText builds the label bitmaps. On each frame, draw projects the geographic position
 * to screen pixels, and drawAt lays out the icon and labels around that point, rotates them and
 * skips drawing when nothing meets the canvas clip. drawAt also leaves the combined screen bounds
 * in orientedMarkerRect, which hitTest reads, so tap detection follows the most recent draw. The
 * shared companion textSize sets the font size and the label scale for every instance.
 */
package com.galnodex.datamobile.trade.common.elements

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.MotionEvent

import kotlin.math.roundToInt

import org.osmdroid.util.RectL
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Marker

class OSMPinMarker(mapView: MapView?, var context: Context): Marker(mapView) {

    /**
     * Reused paint for icon transparency, created the first time a bitmap icon is drawn with alpha
     * below 1.
     */
    private var mPaint: Paint? = null
    /**
     * Set by drawAt to whether the marker's bounds met the canvas clip on the last draw.
     */
    private var displayed = false
    var text: String? = ""

    private var dateTextIcon: Drawable? = null
    private var numberTextIcon: Drawable? = null
    private var priorityTextIcon: Drawable? = null

    /**
     * Pixel limits for every label bitmap; text wider or taller than these is cut off at the
     * bitmap edge.
     */
    private val maxTextWidth: Int = 350
    private val maxTextHeight: Int = 50

    /**
     * Scratch rectangles overwritten on every drawAt call rather than allocated per frame;
     * orientedMarkerRect also keeps the last bounds for hitTest.
     */
    private val imageRect = Rect()
    private val dateTextRect = Rect()
    private val numberTextRect = Rect()
    private val priorityTextRect = Rect()
    private val orientedMarkerRect = Rect()
    private val labelBoundsRect = Rect()

    companion object {
        // Shared by all markers: it is the font size for labels built after it changes, and it
        // also picks the scale factor in getSizeMultiplier.
        public var textSize: Float = 30f
    }

    /**
     * A null or empty date or number, or a null or zero priority, skips that label, and a skipped
     * label keeps whatever bitmap an earlier call built. The icon is set first, and a null icon
     * falls back to the default.
     */
    public fun setIconWithText(
        icon: Drawable?,
        date: String?,
        number: String?,
        priority: Int?
        ) {
        setIcon(icon)
        if (date != null && date != "")
            setTextIcon(date)
        if (number != null && number != "")
            setNumberTextIcon(number)
        if (priority != null && priority != 0)
            setPriorityTextIcon(priority.toString())
    }

    /**
     * Stores the drawable directly in mIcon; null falls back to setDefaultIcon.
     */
    override fun setIcon(icon: Drawable?) {
        if (icon != null) {
            mIcon = icon
        } else {
            setDefaultIcon()
        }
    }

    fun setIconOverrided(icon: Drawable?) {
        setIcon(icon)
    }

    /**
     * Unlike the base marker, this does not replace the icon; it renders the text as the date
     * label bitmap. The bitmap takes the measured text size, capped at 350×50. For example, a
     * string measuring 400 px wide gives a 350 px bitmap with its tail cut off. The baseline sits
     * at -ascent, so the tallest glyphs start at the bitmap top. An empty string measures 0 wide,
     * which Bitmap.createBitmap rejects, and setIconWithText screens out empty strings before
     * calling this.
     */
    override fun setTextIcon(pText: String?) {
        val backgroundPaint = Paint()
        backgroundPaint.color = Color.TRANSPARENT

        val textPaint = Paint()
        textPaint.textSize = textSize
        textPaint.color = Color.RED
        textPaint.isAntiAlias = true
        textPaint.typeface = Typeface.DEFAULT_BOLD
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.isSubpixelText = true

        var measuredTextWidth = textPaint.measureText(pText).toInt()
        val measuredTextHeight: Int = (textPaint.descent() - textPaint.ascent()).toInt()
        measuredTextWidth = if (measuredTextWidth > maxTextWidth) maxTextWidth else measuredTextWidth
        val textHeight = if (measuredTextHeight > maxTextHeight) maxTextHeight else measuredTextHeight
        val bitmap = Bitmap.createBitmap(measuredTextWidth, textHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawPaint(backgroundPaint)
        canvas.drawText(pText ?: "", 0f, -textPaint.ascent(), textPaint)
        dateTextIcon = BitmapDrawable(mResources, bitmap)
        // Centres the icon on the map point; drawAt uses the same anchor to place every label
        // rect.
        setAnchor(0.5f, 0.5f)
    }

    /**
     * Builds the number label the same way setTextIcon builds the date label, with the same red
     * bold style and the same 350×50 cap.
     */
    fun setNumberTextIcon(pText: String?) {
        val backgroundPaint = Paint()
        backgroundPaint.color = Color.TRANSPARENT

        val textPaint = Paint()
        textPaint.textSize = textSize
        textPaint.color = Color.RED
        textPaint.isAntiAlias = true
        textPaint.typeface = Typeface.DEFAULT_BOLD
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.isSubpixelText = true

        var measuredTextWidth = textPaint.measureText(pText).toInt()
        val measuredTextHeight: Int = (textPaint.descent() - textPaint.ascent()).toInt()
        measuredTextWidth = if (measuredTextWidth > maxTextWidth) maxTextWidth else measuredTextWidth
        val textHeight = if (measuredTextHeight > maxTextHeight) maxTextHeight else measuredTextHeight
        val bitmap = Bitmap.createBitmap(measuredTextWidth, textHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawPaint(backgroundPaint)
        canvas.drawText(pText ?: "", 0f, -textPaint.ascent(), textPaint)
        numberTextIcon = BitmapDrawable(mResources, bitmap)
        setAnchor(0.5f, 0.5f)
    }

    fun setPriorityTextIcon(pText: String?) {
        // The text must parse as an integer or toInt throws NumberFormatException; setIconWithText
        // passes priority.toString(). Priority 7, for example, gets the "#FFA300" background.
        val priority = pText?.toInt() ?: 0
        val backgroundPaint = Paint()
        backgroundPaint.color = Color.parseColor(getPriorityBackgroundColor(priority))

        val textPaint = Paint()
        textPaint.textSize = textSize
        textPaint.color = Color.WHITE
        textPaint.isAntiAlias = true
        textPaint.typeface = Typeface.DEFAULT_BOLD
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.isSubpixelText = true

        // Adds 20 px of padding in each dimension, used below as a 10 px left margin and a 7 px
        // baseline shift, so the number sits inside the coloured box; the 350×50 cap applies after
        // the padding.
        var measuredTextWidth = textPaint.measureText(pText).toInt() + 20
        val measuredTextHeight: Int = (textPaint.descent() - textPaint.ascent()).toInt() + 20
        measuredTextWidth = if (measuredTextWidth > maxTextWidth) maxTextWidth else measuredTextWidth
        val textHeight = if (measuredTextHeight > maxTextHeight) maxTextHeight else measuredTextHeight
        val bitmap = Bitmap.createBitmap(measuredTextWidth, textHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawPaint(backgroundPaint)
        canvas.drawText(pText ?: "", 10f, 7f - textPaint.ascent(), textPaint)
        priorityTextIcon = BitmapDrawable(mResources, bitmap)
        setAnchor(0.5f, 0.5f)
    }

    /**
     * Returns early when there is no icon. Otherwise it converts mPosition to screen pixels in
     * mPositionPixels. A flat marker turns only by its own bearing, while an upright one also
     * cancels the map rotation.
     */
    public override fun draw(canvas: Canvas, pj: Projection) {
        if (mIcon == null) return
        pj.toPixels(mPosition, mPositionPixels)
        val mapOrientation = pj.orientation
        val angle = if (mFlat) -mBearing else -mapOrientation - mBearing
        val x = mPositionPixels.x
        drawAt(canvas, x, mPositionPixels.y, angle)
    }

    /**
     * Stores the listener that onSingleTapConfirmed calls on a hit.
     */
    override fun setOnMarkerClickListener(listener: OnMarkerClickListener) {
        mOnMarkerClickListener = listener
    }

    /**
     * Each element gets a rect placed around (pX, pY) by the anchor. With anchor 0.5 and a 48×48
     * icon at pX = 100, iconX = 100 - 24 = 76. Label sizes are first scaled by getSizeMultiplier,
     * and an absent label gives a zero-size rect at the point.
     */
    override fun drawAt(pCanvas: Canvas, pX: Int, pY: Int, pOrientation: Float) {
        val iconWidth = mIcon?.intrinsicWidth ?: 0
        val iconHeight = mIcon?.intrinsicHeight ?: 0
        val scaledLeftOffset = -(iconWidth * mAnchorU).roundToInt()
        val scaledTopOffset = -(iconHeight * mAnchorV).roundToInt()
        val iconX = pX + scaledLeftOffset
        val iconY = pY + scaledTopOffset

        val dateTextWidth = getTextWidth(dateTextIcon?.intrinsicWidth ?: 0)
        val dateTextHeight = getTextHeight(dateTextIcon?.intrinsicHeight ?: 0)
        val dateTextLeftOffset = -(dateTextWidth * mAnchorU).roundToInt()
        val dateTextTopOffset = -(dateTextHeight * mAnchorV).roundToInt()
        val dateTextX = pX + dateTextLeftOffset
        val dateTextY = pY + dateTextTopOffset

        val numberTextWidth = getTextWidth(numberTextIcon?.intrinsicWidth ?: 0)
        val numberTextHeight = getTextHeight(numberTextIcon?.intrinsicHeight ?: 0)
        val numberTextLeftOffset = -(numberTextWidth * mAnchorU).roundToInt()
        val numberTextTopOffset = -(numberTextHeight * mAnchorV).roundToInt()
        val numberTextX = pX + numberTextLeftOffset
        val numberTextY = pY + numberTextTopOffset

        val priorityTextWidth = getTextWidth(priorityTextIcon?.intrinsicWidth ?: 0)
        val priorityTextHeight = getTextHeight(priorityTextIcon?.intrinsicHeight ?: 0)
        val priorityTextLeftOffset = -(priorityTextWidth * mAnchorU).roundToInt()
        val priorityTextTopOffset = -(priorityTextHeight * mAnchorV).roundToInt()
        val priorityTextX = pX + priorityTextLeftOffset
        val priorityTextY = pY + priorityTextTopOffset

        // rect[a, b, c] = d is Kotlin's indexed-set form of Rect.set(left, top, right, bottom).
        imageRect[iconX, iconY, iconX + iconWidth]  = iconY + iconHeight
        dateTextRect[dateTextX, dateTextY, dateTextX + dateTextWidth]            = dateTextY + dateTextHeight
        numberTextRect[numberTextX, numberTextY, numberTextX + numberTextWidth] = numberTextY + numberTextHeight
        priorityTextRect[priorityTextX, priorityTextY, priorityTextX + priorityTextWidth] = priorityTextY + priorityTextHeight

        // Each rect is rotated about (pX, pY), and its bounding box is merged into
        // orientedMarkerRect; Rect.union ignores empty rects, so absent labels add nothing.
        RectL.getBounds(imageRect, pX, pY, pOrientation.toDouble(), orientedMarkerRect)
        RectL.getBounds(dateTextRect, pX, pY, pOrientation.toDouble(), labelBoundsRect)
        orientedMarkerRect.union(labelBoundsRect)
        RectL.getBounds(numberTextRect, pX, pY, pOrientation.toDouble(), labelBoundsRect)
        orientedMarkerRect.union(labelBoundsRect)
        RectL.getBounds(priorityTextRect, pX, pY, pOrientation.toDouble(), labelBoundsRect)
        orientedMarkerRect.union(labelBoundsRect)
        // Culling happens before the alpha check, so displayed is updated even for a fully
        // transparent marker.
        displayed = Rect.intersects(orientedMarkerRect, pCanvas.clipBounds)
        if (!displayed) {
            return
        }
        if (mAlpha == 0F) {
            return
        }
        // Rotation is applied only when the orientation is non-zero, and the restore at the end is
        // guarded by the same test, so save and restore stay paired.
        if (pOrientation != 0f) {
            pCanvas.save()
            pCanvas.rotate(pOrientation, pX.toFloat(), pY.toFloat())
        }
        // A bitmap icon is drawn on its own at (iconX, iconY); the text labels are drawn only in
        // the other branch, for non-bitmap icons.
        if (mIcon is BitmapDrawable) {
            var paint: Paint? = null
            // A null paint draws fully opaque. Otherwise the alpha is scaled to 0..255, so an
            // alpha of 0.5 gives a paint alpha of 127.
            if (mAlpha != 1F) {
                if (mPaint == null) {
                    mPaint = Paint()
                }
                mPaint?.alpha = (mAlpha * 255).toInt()
                paint = mPaint
            }
            pCanvas.drawBitmap((mIcon as BitmapDrawable?)!!.bitmap, iconX.toFloat(), iconY.toFloat(), paint)
        } else {
            // Other drawables draw into imageRect, with alpha converted from 0..1 to 0..255.
            mIcon?.alpha = (mAlpha * 255).toInt()
            mIcon?.bounds = imageRect
            mIcon?.draw(pCanvas)
            if (dateTextIcon != null) {
                // The date label is drawn 80 px below its centred rect and inset 10 px on the
                // left.
                dateTextIcon?.bounds = Rect(
                    dateTextRect.left + 10,
                    dateTextRect.top + 80,
                    dateTextRect.right,
                    dateTextRect.bottom + 80)
                dateTextIcon?.draw(pCanvas)
            }

            if (numberTextIcon != null) {
                // The number label moves 120 px down when a date label exists, and takes the
                // date's 80 px slot otherwise.
                var addTextTopOffset: Int
                if (dateTextIcon != null) {
                    addTextTopOffset = 120
                } else {
                    addTextTopOffset = 80
                }
                numberTextIcon?.bounds = Rect(
                    numberTextRect.left + 10,
                    numberTextRect.top + addTextTopOffset,
                    numberTextRect.right,
                    numberTextRect.bottom + addTextTopOffset)
                numberTextIcon?.draw(pCanvas)
            }

            if (priorityTextIcon != null) {
                // The priority box keeps its vertical position and shifts 70 px to the right.
                priorityTextIcon?.bounds = Rect(
                    priorityTextRect.left + 70,
                    priorityTextRect.top,
                    priorityTextRect.right + 70,
                    priorityTextRect.bottom)
                priorityTextIcon?.draw(pCanvas)
            }
        }
        if (pOrientation != 0F) {
            pCanvas.restore()
        }
    }

    /**
     * A null event returns false. On a hit, the listener decides the return value, or the default
     * handler does if no listener is set; that value tells the map whether the tap was consumed.
     */
    public override fun onSingleTapConfirmed(event: MotionEvent?, mapView: MapView?): Boolean {
        if (event == null) return false
        var touchedMarker = hitTest(event, mapView)
        if (touchedMarker) {
            touchedMarker = if (mOnMarkerClickListener == null) {
                onMarkerClickDefault(this, mapView)
            } else {
                mOnMarkerClickListener.onMarkerClick(this, mapView)
            }
        }
        return touchedMarker
    }

    /**
     * Tests against the bounds stored by the last drawAt, widened by 140 px on the left, 100 px on
     * the right and 160 px at the bottom, with the top unchanged. A marker without an icon never
     * reports a hit.
     */
    public override fun hitTest(event: MotionEvent, mapView: MapView?): Boolean {
        return mIcon != null && Rect(
            orientedMarkerRect.left - 140,
            orientedMarkerRect.top,
            orientedMarkerRect.right + 100,
            orientedMarkerRect.bottom + 160).contains(event.x.toInt(),
            event.y.toInt())
    }

    /**
     * Applies the factor from getSizeMultiplier and truncates the result toward zero.
     */
    private fun getTextWidth(textIntrinsicWidth: Int): Int {
        return (textIntrinsicWidth * getSizeMultiplier()).toInt()
    }

    private fun getTextHeight(textIntrinsicHeight: Int): Int {
        return (textIntrinsicHeight * getSizeMultiplier()).toInt()
    }

    /**
     * Matches textSize exactly, so only whole values from 30 to 40 change the scale. A textSize of
     * 35 gives 1.4, turning a 100 px label into 140 px, while any other value, such as 35.5 or 45,
     * gives 1.
     */
    private fun getSizeMultiplier(): Float {
        return when(textSize) {
            30f -> 1f
            31f -> 1.05f
            32f -> 1.1f
            33f -> 1.2f
            34f -> 1.3f
            35f -> 1.4f
            36f -> 1.5f
            37f -> 1.6f
            38f, 39f -> 1.7f
            40f -> 1.8f
            else -> 1f
        }
    }

    /**
     * Priorities 1 to 10 each have their own colour. Anything above 10 reuses the colour of 10,
     * and zero or negative values use the colour of 1.
     */
    private fun getPriorityBackgroundColor(priority: Int): String {
        return when(priority) {
            1 -> "#A9C3D8"
            2 -> "#A0BCD4"
            3 -> "#7DC5D3"
            4 -> "#5EBCAC"
            5 -> "#B8CA00"
            6 -> "#FFCB00"
            7 -> "#FFA300"
            8 -> "#FF7300"
            9 -> "#FF4B00"
            10 -> "#F21700"
            in 10 .. Int.MAX_VALUE -> "#F21700"
            else -> "#A9C3D8"
        }
    }
}
