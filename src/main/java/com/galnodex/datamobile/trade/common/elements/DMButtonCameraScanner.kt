/*
 * Keeps a draggable floating scan button in a square PopupWindow over the current screen and saves
 * its position in Settings, separately for portrait and landscape. newInstance builds the
 * DMFABScanner, sizes the popup to 56 dp and wires listeners through setFab and initFab;
 * setVisible then shows the popup after a delay or hides it. A tap opens the camera scanner,
 * except in INTERNAL_SCANNER mode, where holding the button starts the activity's scan and
 * releasing it stops the scan. A long press enters edit mode, in which touches move the popup, and
 * the final release leaves edit mode and saves the position.
 */
package com.galnodex.datamobile.trade.common.elements

import android.content.res.Configuration
import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.forms.common.DMPhotoScanner

/**
 * Класс управления кнопкой сканирования с камеры
 */

class DMButtonCameraScanner : PopupWindow, Parcelable, View.OnTouchListener {

    /**
     * Must be set through setFab before setEditMode or getFab run, because both dereference it
     * with !!.
     */
    var mFab: DMFABScanner? = null;
    /**
     * Handler() with no arguments binds to the looper of the creating thread; it delays the switch
     * into edit mode after a press.
     */
    internal var mEditModeHandler = Handler()
    // Handler for the delayed show, so that hiding can cancel a show that is still pending.
    private val mShowHandler = Handler()
    /**
     * Posted on ACTION_DOWN and removed on ACTION_UP, so edit mode starts only if the finger stays
     * down for the whole delay.
     */
    internal var mRunnableEditModeChanger = Runnable {
        setEditMode(true)
    }
    internal var mButtonClickListener = View.OnClickListener {
        // Opens the camera scanner only outside edit mode, and only when the button is not driving
        // the internal scanner.
        if (!isEditMode() && Settings.SOFT_SCANNER_BTN_MODE != DMEnums.DMSoftScannerButtonMode.INTERNAL_SCANNER)
            DMPhotoScanner.Open(mActivity)
    }

    // Координаты фаба
    var mCurrentX: Int = 0
    var mCurrentY: Int = 0
    // Режим редактирования кнопки сканирования
    internal var isEditMode: Boolean = false;
    /**
     * Raw screen coordinates of the last press or release in edit mode; reset to 0 when edit mode
     * ends and written to the parcel.
     */
    var posX: Int = 0;
    var posY: Int = 0;
    /**
     * True between startScan and stopScan, so repeated DOWN and MOVE events start the internal
     * scan only once.
     */
    internal var isScanning: Boolean = false;
    // Ссылка на текущий экран
    var mRootView: View? = null;
    // Ссылка на активити
    var mActivity: DMBaseFragmentActivity? = null;

    /**
     * Конструктор
     */
    constructor(mView: View, mActivity: DMBaseFragmentActivity, mSize: Int): super(mSize, mSize){
        this.mRootView = mView
        this.mActivity = mActivity
        isTouchable = true
    }

    /**
     * Reads the six fields in the same order that writeToParcel writes them. The root view,
     * activity and FAB are not restored and stay null.
     */
    constructor(input: Parcel) {
        mCurrentX = input.readInt()
        mCurrentY = input.readInt()
        isEditMode = input.readByte().toInt() != 0
        posX = input.readInt()
        posY = input.readInt()
        isScanning = input.readByte().toInt() != 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(mCurrentX)
        dest.writeInt(mCurrentY)
        dest.writeByte((if (isEditMode) 1 else 0).toByte())
        dest.writeInt(posX)
        dest.writeInt(posY)
        dest.writeByte((if (isScanning) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Отобразить или скрыть фаб
     */
    fun setVisible(isVisible: Boolean) {
        try {
            // The saved position for the current orientation is reloaded on every call,
            // overwriting the coordinates held in memory.
            if (Utils.getOrientation(mActivity) === Configuration.ORIENTATION_PORTRAIT) {
                mCurrentX = Settings.SOFT_SCANNER_BUTTON_POS_X_PORTRAIT
                mCurrentY = Settings.SOFT_SCANNER_BUTTON_POS_Y_PORTRAIT
            } else {
                mCurrentX = Settings.SOFT_SCANNER_BUTTON_POS_X_LANDSCAPE
                mCurrentY = Settings.SOFT_SCANNER_BUTTON_POS_Y_LANDSCAPE
            }
            if (isVisible) {
                if (!isShowing) {
                    // Shown after 200 ms through mShowHandler; a hide during that delay removes
                    // this pending show.
                    mShowHandler.postDelayed({
                        try {
                            // A position of 0/0 means nothing is saved, so the button is centred
                            // horizontally and placed 60 px above the bottom. For example, a
                            // 1080x1920 root and a 147 px popup give x = 540 - 73 = 467 and y =
                            // 1920 - 207 = 1713.
                            if ((mCurrentX == 0) and (mCurrentY == 0)) {
                                mCurrentX = mRootView!!.width / 2 - width / 2
                                mCurrentY = mRootView!!.height - (height + 60)
                            } else {
                                // Saved coordinates beyond the root's size are pulled back to the
                                // horizontal middle, or to 50 px above the bottom edge.
                                if (mCurrentX >= mRootView!!.width)
                                    mCurrentX = mRootView!!.width / 2
                                if (mCurrentY >= mRootView!!.height)
                                    mCurrentY = mRootView!!.height - 50
                            }
                            showAtLocation(mRootView, Gravity.NO_GRAVITY, mCurrentX, mCurrentY);
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                    }, 200)
                }
            } else {
                // Passing null removes every pending callback on this handler, so a show posted
                // just before the hide never appears.
                mShowHandler.removeCallbacksAndMessages(null)
                if (isShowing) {
                    dismiss()
                }
            }
        } catch (exin: Exception) {
            exin.printStackTrace()
        }
    }

    /**
     * Методы для перетаскивания кнопки сканирования
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        var x: Float? = null;
        var y: Float? = null;
        var intX: Int? = null;
        var intY: Int? = null;

        // Для внутреннего сканнера
        if (Settings.SOFT_SCANNER_BTN_MODE == DMEnums.DMSoftScannerButtonMode.INTERNAL_SCANNER) {
            if (event.action != MotionEvent.ACTION_DOWN && event.action != MotionEvent.ACTION_MOVE) {
                if (event.action == MotionEvent.ACTION_UP) {
                    if (isScanning) {
                        isScanning = false;
                        mActivity!!.stopScan()
                    }
                }
            } else {
                if (!isScanning) {
                    isScanning = true;
                    mActivity!!.startScan()
                }
            }
        }

        // Перемещаем кнопку только если она находится в состоянии редактирования
        if (!isEditMode()) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Вход в режим Редактирования
                mEditModeHandler.postDelayed(mRunnableEditModeChanger, if (Settings.SOFT_SCANNER_BTN_MODE == DMEnums.DMSoftScannerButtonMode.INTERNAL_SCANNER) 5000.toLong() else 2000.toLong())
                return true
            }
            if (event.action == MotionEvent.ACTION_UP) {
                // Движение кнопки не начиналось и сняли палец с кнопки
                mEditModeHandler.removeCallbacks(mRunnableEditModeChanger)
                return true;
            }
        } else {
            // DOWN and UP record raw screen coordinates. UP also leaves edit mode, and
            // setEditMode(false) then persists Settings.
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP) {
                x = event.rawX
                y = event.rawY
                posX = x.toInt()
                posY = y.toInt()
                if (event.action == MotionEvent.ACTION_UP) {
                    setEditMode(false);
                    posX = 0;
                    posY = 0;
                }
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                x = event.rawX
                y = event.rawY

                intX = x.toInt()
                intY = y.toInt()
                // An event at 0/0 is skipped, because 0/0 in Settings means no saved position and
                // would re-centre the button on the next setVisible.
                if (intX == 0 && intY == 0)
                    return true;

                // The raw finger position becomes the popup's top-left corner and is stored in
                // Settings for the current orientation. It reaches storage only when edit mode
                // ends.
                mCurrentX = intX;
                mCurrentY = intY;

                if (Utils.getOrientation(mActivity) === Configuration.ORIENTATION_PORTRAIT) {
                    // portrait
                    Settings.SOFT_SCANNER_BUTTON_POS_X_PORTRAIT = intX
                    Settings.SOFT_SCANNER_BUTTON_POS_Y_PORTRAIT = intY
                } else {
                    // landscape
                    Settings.SOFT_SCANNER_BUTTON_POS_X_LANDSCAPE = intX
                    Settings.SOFT_SCANNER_BUTTON_POS_Y_LANDSCAPE = intY
                }

                // A width and height of -1 keep the popup's current size while it moves.
                update(mCurrentX, mCurrentY, -1, -1);
                return true
            }
            return true
        }
        // Every path returns true, so the FAB's own click and long-click handling never sees the
        // events this listener receives.
        return true
    }

    /**
     * Режим редактирования кнопки сканирования
     */
    fun isEditMode(): Boolean {
        return isEditMode;
    }

    /**
     * Включаем режим Редактирования
     */
    fun setEditMode(editMode: Boolean) {
        // Leaving edit mode resets scanning, restores tap-to-scan and persists Settings. The touch
        // listener stays attached in INTERNAL_SCANNER mode because there it also drives scanning.
        if (!editMode) {
            this.isScanning = false;
            mFab!!.setOnClickListener(mButtonClickListener);
            if (Settings.SOFT_SCANNER_BTN_MODE !== DMEnums.DMSoftScannerButtonMode.INTERNAL_SCANNER) {
                mFab!!.setOnTouchListener(null)
            }
            Settings.writeSettings();
        } else {
            // Entering edit mode removes the click listener so that releasing the finger does not
            // open the scanner, attaches this drag listener and calls Utils.doVibro with 100.
            mFab!!.setOnClickListener(null);
            mFab!!.setOnTouchListener(this);
            Utils.doVibro(mActivity, 100);
        }
        mFab!!.refreshDrawableState();
        mFab!!.requestFocusFromTouch();
        // Assigned last, so if mFab is null the !! above throws before the mode changes.
        isEditMode = editMode;
    }

    fun getFab(): DMFABScanner {
        return mFab!!
    }

    fun setFab(fab: DMFABScanner) {
        this.mFab = fab
        initFab();
    }

    /**
     * The wiring depends on SOFT_SCANNER_BTN_MODE at the time of this call. In INTERNAL_SCANNER
     * mode touches go straight to onTouch; otherwise a long click enters edit mode and returns
     * false, so it is not reported as consumed.
     */
    fun initFab() {
        if (mFab != null) {
            mFab!!.setOnClickListener(mButtonClickListener);

            if (Settings.SOFT_SCANNER_BTN_MODE === DMEnums.DMSoftScannerButtonMode.INTERNAL_SCANNER) {
                mFab!!.setOnTouchListener(this);
                mFab!!.setOnLongClickListener (null)
            } else {
                mFab!!.setOnTouchListener(null)
                mFab!!.setOnLongClickListener {
                    this@DMButtonCameraScanner.setEditMode(true)
                    false
                }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DMButtonCameraScanner> = object : Parcelable.Creator<DMButtonCameraScanner> {
            override fun createFromParcel(input: Parcel): DMButtonCameraScanner {
                return DMButtonCameraScanner(input)
            }

            override fun newArray(size: Int): Array<DMButtonCameraScanner?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Статический метод для инициализации кнопки сканирования
         */
        fun newInstance(mView: View, mActivity: DMBaseFragmentActivity): DMButtonCameraScanner? {
            try {
                val fab = DMFABScanner.newInstanse(mActivity)
                // Converts 56 dp to pixels, for example 147 px at density 2.625; the popup is a
                // square of this size.
                val pxMainFab = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56f, mActivity.resources.displayMetrics).toInt()
                val buttonScanner = DMButtonCameraScanner(mView, mActivity, pxMainFab);
                buttonScanner.setFab(fab);
                buttonScanner.setContentView(fab);
                return buttonScanner;
            } catch (e: Exception) {
                e.printStackTrace();
            }
            // Any failure while building the button is printed and yields null, so callers must
            // handle a missing button.
            return null;
        }
    }
}
