/*
 * Full-screen barcode scanning activity that returns the decoded text to its caller. Open starts
 * it for a result, either with the request code from Core or with a code the caller passes.
 * onCreate places a ZXingScannerView inside the toolbar layout, and onResume and onPause start and
 * stop the camera. The first decoded result is put into the result intent under Core's barcode key
 * with RESULT_OK before the activity finishes, while the toolbar's close button returns
 * RESULT_CANCELED.
 */
package com.galnodex.datamobile.trade.forms.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.zxing.Result;
import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.Core;
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity;
import com.galnodex.datamobile.trade.common.elements.DMToolbar;
import com.galnodex.datamobile.trade.common.helpers.Utils;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class DMPhotoScanner extends DMBaseFragmentActivity implements ZXingScannerView.ResultHandler{
    private ZXingScannerView mScannerView;
    boolean UseFlash = false;

    /**
     * Any exception while starting the activity is caught and shown as the camera-open error
     * string instead of being thrown to the caller.
     */
    public static void Open(Activity oActivity){try {
        Intent intent = new Intent(oActivity, DMPhotoScanner.class);
        oActivity.startActivityForResult(intent, Core.Companion.getACTIVITY_FOR_RESULT_PHOTOSCANNER());
    }catch (Exception oEx){Utils.showError(oActivity.getResources().getString(R.string.res_camera_open_error));}}

    /**
     * Same as above, but the caller chooses the request code it will match in onActivityResult.
     */
    public static void Open(Activity oActivity, int iRequestCode){try {
        Intent intent = new Intent(oActivity, DMPhotoScanner.class);
        oActivity.startActivityForResult(intent, iRequestCode);
    }catch (Exception oEx){Utils.showError(oActivity.getResources().getString(R.string.res_camera_open_error));}}

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Created before setContentView but added to the layout only at the end of onCreate, after
        // the toolbar is set up.
        mScannerView = new ZXingScannerView(this);
        setContentView(R.layout.dmphotoscanner);

        RelativeLayout rlt = (RelativeLayout) findViewById(R.id.relScannerToolbar);
        DMToolbar toolbar = (DMToolbar) findViewById(R.id.cameraScannerToolbar);
        setToolbar(toolbar);
        initToolbar(getResources().getString(R.string.res_action_do_scan_bc),null, R.menu.toolbar_empty, R.mipmap.ic_close_white);
        // Closing from the navigation icon finishes with RESULT_CANCELED and an empty intent, so
        // the caller gets no barcode extra.
        setToolbarNavigationOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {Intent intent = new Intent();setResult(Activity.RESULT_CANCELED, intent);finish();}});

        rlt.addView(mScannerView);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The handler is set on every resume, before the camera starts, so results reach
        // handleResult again after a pause.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the activity leaves the foreground. onResume restarts it.
        mScannerView.stopCamera();
    }
    @Override
    public void handleResult(Result result) {
        Intent oIntent = new Intent();
        // Only the decoded text is returned. The caller reads it with the same key from Core.
        oIntent.putExtra(Core.Companion.getINTENT_PHOTOSCANNER_BARCODE(), result.getText());
        setResult(Activity.RESULT_OK, oIntent);
        finish();
    }
}
