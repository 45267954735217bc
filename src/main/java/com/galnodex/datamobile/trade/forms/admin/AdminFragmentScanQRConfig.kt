/*
 * Admin screen fragment that loads device configuration from a QR code and can also export a QR
 * image of the configuration string. A floating action button toggles a menu of three buttons:
 * scan with the camera, pick an image file, or generate a QR. Scan and file results are handled in
 * onActivityResult and passed to a fresh QRDeviceConfiguration, which reports back through the
 * OnQRConfigurationReaderListener callbacks implemented here. Those callbacks are then forwarded
 * to an optional outside listener. Generation encrypts the string, renders it as a 320 by 320
 * black and white bitmap and writes it to a PNG file.
 */
package com.galnodex.datamobile.trade.forms.admin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.helpers.Animations
import com.galnodex.datamobile.trade.common.helpers.QRDeviceConfiguration
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnQRConfigurationReaderListener
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class AdminFragmentScanQRConfig: DMBaseFragment(), OnQRConfigurationReaderListener {

    private lateinit var fbCAdminScanQRActions: FloatingActionButton
    private lateinit var btnCAdminScanQRScan: Button
    private lateinit var btnCAdminScanQRSelectFile: Button
    private lateinit var btnCAdminGenerateQR: Button
    /**
     * Starts false, so the menu buttons begin in the closed, non-clickable state that
     * changeFBSearchState assumes.
     */
    private var fabMenuIsOpen: Boolean = false
    private lateinit var llInfoContainer: LinearLayout
    private lateinit var ivWelcomePageImage: ImageView
    private lateinit var mQRDeviceConfiguration: QRDeviceConfiguration
    /**
     * Optional outside receiver; the success and error callbacks below forward to it after their
     * own handling when it is set.
     */
    var onQRConfigurationReaderListener: OnQRConfigurationReaderListener? = null
    /**
     * Each read builds a new QRDeviceConfiguration and registers this fragment as its listener, so
     * every scan or file read gets a fresh reader whose results come back to
     * onReadConfigurationSuccess or onReadConfigurationError.
     */
    private val qrDeviceConfigurationObject: QRDeviceConfiguration
        get() {
            mQRDeviceConfiguration = QRDeviceConfiguration()
            mQRDeviceConfiguration!!.setOnQRConfigurationReaderListener(this)
            return mQRDeviceConfiguration
        }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // The non-null assertion on inflater throws if the framework passes null.
        var view: View = inflater!!.inflate(R.layout.admin_fragment_scan_qr, container, false)

        parentActivity.initToolbar(Utils.getResourcesString(R.string.res_settings_scan_qr_with_configurations), null,R.menu.toolbar_empty, R.mipmap.ic_menu_white)


        fbCAdminScanQRActions = view.findViewById(R.id.fbCAdminScanQRActions) as FloatingActionButton
        btnCAdminScanQRScan = view.findViewById(R.id.btnCAdminScanQRScan) as Button
        btnCAdminScanQRSelectFile = view.findViewById(R.id.btnCAdminScanQRSelectFile) as Button
        btnCAdminGenerateQR = view.findViewById(R.id.btnCAdminGenerateQR) as Button
        llInfoContainer = view.findViewById(R.id.llInfoContainer) as LinearLayout
        ivWelcomePageImage = view.findViewById(R.id.ivWelcomePageImage) as ImageView

        // The main button only opens or closes the menu; each menu button below also calls
        // changeFBSearchState first, so the menu closes when an action is chosen.
        fbCAdminScanQRActions.setOnClickListener {
            changeFBSearchState()
        }

        btnCAdminScanQRScan.setOnClickListener{
            changeFBSearchState()
            QRDeviceConfiguration.startScan(parentActivity)
        }

        btnCAdminScanQRSelectFile.setOnClickListener {
            changeFBSearchState()
            showFileChoiceDialog()
        }

        btnCAdminGenerateQR.setOnClickListener {
            changeFBSearchState()
            // runBlocking holds the calling thread until the IO work finishes. Any exception from
            // encoding, conversion or file writing is caught and shown as an error.
            runBlocking {
                try {
                    val image = withContext(Dispatchers.IO) { generateQRCode() }
                    val imgByteArray = Utils.convertBitmapToByteArray(image)
                    val destPath = saveQRToDevice(imgByteArray)
                    // The resource string is a format pattern that receives the saved file path.
                    Utils.showSnackbarLong(String.format(Utils.getResourcesString(R.string.res_settings_state_qr_saved_path), destPath))
                }
                catch (e: Exception) {
                    Utils.showError(e)
                }
            }
        }

        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both branches act only on RESULT_OK; other request codes or a cancelled result are
        // ignored.
        if (requestCode == Core.ACTIVITY_FOR_RESULT_QR_CONFIGURATION && resultCode == Activity.RESULT_OK) {
            //Пришли данные со сканера, после окончания процедуры сканирования
            val result = data!!.getStringExtra(Core.INTENT_PHOTOSCANNER_BARCODE) ?: ""
            // A missing barcode extra becomes an empty string, which is still passed to the
            // reader.
            onBarcodeScanned(BarcodeArgs(result))
        } else if (requestCode == Core.ACTIVITY_FOR_RESULT_QR_IMAGE && resultCode == Activity.RESULT_OK) {
            val selectedImage: Uri? = data!!.data
            try {
                // Errors while reading the image are only printed; the reader's listener callbacks
                // carry any user-facing result.
                qrDeviceConfigurationObject.readFromUri(selectedImage)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Returns the written file path, or an empty string when the QR folder constant is null.
     */
    fun saveQRToDevice(imgByteArray: ByteArray): String {
        var resultPath = ""
        val imgPath = Core.FOLDER_DM_RESOURCES_PHOTOS_QR
        if (imgPath != null) {
            // The name holds only the date, so a second QR saved on the same day replaces the
            // first one, for example QR_ followed by the year, month and day, ending in .png.
            val fileName = "QR_" + Utils.getCurrentDateTime("yyyy_MM_dd") + ".png"
            val destPath = "$imgPath/$fileName"
            val directory = File(imgPath)

            if (!directory.exists()) {
                directory.mkdirs()
            }

            // FileOutputStream truncates an existing file; use closes the stream even if the write
            // throws.
            val bos = BufferedOutputStream(FileOutputStream(destPath))
            bos.use {
                bos.write(imgByteArray)
                bos.flush()
            }
            resultPath = destPath
        }
        return resultPath
    }

    /**
     * Returns null after showing an error when encryption fails, or when encodeAsBitmap returns
     * null.
     */
    fun generateQRCode(): Bitmap? {
        val settings = QRDeviceConfiguration()
        val qrString = settings.qrString;
        val encryptedString:String
        try {
            encryptedString = settings.encryptText(qrString)
        } catch (e: Exception) {
            Utils.showError("Ошибка обработки данных")
            return null
        }
        return encodeAsBitmap(encryptedString)
    }

    /**
     * Renders the text as a 320 by 320 QR bitmap; returns null if ZXing rejects the arguments with
     * IllegalArgumentException.
     */
    fun encodeAsBitmap(str: String): Bitmap? {
        var result: BitMatrix
        try {
            result = MultiFormatWriter().encode(
                str, BarcodeFormat.QR_CODE, 320, 320, null
            )
        } catch (iae: IllegalArgumentException) {
            // Unsupported format
            return null
        }

        val w = result.width
        val h = result.height
        // Pixels are stored row by row, so for w = 320 the pixel at x = 5, y = 2 sits at index 2 *
        // 320 + 5 = 645.
        val pixels = IntArray(w * h)
        for (y in 0 until h) {
            val offset = y * w
            for (x in 0 until w) {
                pixels[offset + x] = if (result.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // The stride argument 320 is the number of array entries per row, which matches w when the
        // matrix is 320 wide.
        bitmap.setPixels(pixels, 0, 320, 0, 0, w, h)
        return bitmap
    }

    /**
     * Пришли данные со сканирования
     */
    override fun onBarcodeScanned(barcodeArgs: BarcodeArgs) {
        // The scanned text goes to a newly created reader, whose outcome comes back through this
        // fragment's listener methods.
        qrDeviceConfigurationObject.readFromString(barcodeArgs.barcode)
    }

    /**
     * Toggles the menu: closing rotates the main button back, plays the close animation and
     * disables clicks so hidden buttons cannot fire; opening does the reverse.
     */
    private fun changeFBSearchState() {
        if (fabMenuIsOpen) {
            fbCAdminScanQRActions.startAnimation(Animations.ROTATE_BACKWARD(parentActivity as Context))
            btnCAdminScanQRScan.startAnimation(Animations.FAB_CLOSE(parentActivity as Context))
            btnCAdminScanQRSelectFile.startAnimation(Animations.FAB_CLOSE(parentActivity as Context))
            btnCAdminGenerateQR.startAnimation(Animations.FAB_CLOSE(parentActivity as Context))
            btnCAdminScanQRScan.isClickable = false
            btnCAdminScanQRSelectFile.isClickable = false
            btnCAdminGenerateQR.isClickable = false
        } else {
            fbCAdminScanQRActions.startAnimation(Animations.ROTATE_FORWARD(parentActivity as Context))
            btnCAdminScanQRScan.startAnimation(Animations.FAB_OPEN(parentActivity as Context))
            btnCAdminScanQRSelectFile.startAnimation(Animations.FAB_OPEN(parentActivity as Context))
            btnCAdminGenerateQR.startAnimation(Animations.FAB_OPEN(parentActivity as Context))
            btnCAdminScanQRScan.isClickable = true
            btnCAdminScanQRSelectFile.isClickable = true
            btnCAdminGenerateQR.isClickable = true
        }
        // Flipped after the animations so the next call takes the opposite branch.
        fabMenuIsOpen = !fabMenuIsOpen
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        updateContent()
    }

    private fun showFileChoiceDialog() {
        try {
            var intent: Intent = Intent()
            intent.setType("image/*")
            intent.setAction(Intent.ACTION_GET_CONTENT)
            // The chosen image returns to onActivityResult with ACTIVITY_FOR_RESULT_QR_IMAGE;
            // failure to start the chooser is only printed.
            startActivityForResult(Intent.createChooser(intent, "Выберите изображение"), Core.ACTIVITY_FOR_RESULT_QR_IMAGE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onReadConfigurationSuccess() {
        Utils.showSnackbar(Utils.getResourcesString(R.string.res_settings_state_reading_qr_configuration_success))
        // After a successful read, the admin login screen is opened for a result under
        // ACTIVITY_FOR_RESULT_ADMIN_MAIN_ACTIVITY.
        startActivityForResult(Intent(parentActivity as Context, AdminLoginActivity::class.java), Core.ACTIVITY_FOR_RESULT_ADMIN_MAIN_ACTIVITY)

        // Forwarded only when an outside listener has been set.
        if (onQRConfigurationReaderListener != null)
            onQRConfigurationReaderListener!!.onReadConfigurationSuccess()
    }

    override fun onReadConfigurationError(mError: String) {
        Utils.showError(mError)
        // The error is shown here first, then passed on to the outside listener when one is set.
        if (onQRConfigurationReaderListener != null)
            onQRConfigurationReaderListener!!.onReadConfigurationError(mError)
    }
}
