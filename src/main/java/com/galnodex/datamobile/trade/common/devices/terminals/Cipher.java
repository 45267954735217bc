/*
 * Receives barcodes as system broadcasts rather than through a driver library. connectToScanner
 * registers a receiver for one action on the current context. The receiver takes the decoded text
 * from the intent extra and hands it to sendBarcode, which passes it to the ScanInterface
 * callback. Start and stop do nothing here. Changing the context unregisters the receiver from the
 * old context and registers it on the new one.
 */
package com.galnodex.datamobile.trade.common.devices.terminals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.helpers.interfaces.ScanInterface;
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs;

public class Cipher extends BaseScanner {

  Context context;
  ScanInterface mScanInterface;
  /**
   * Created anew on each connect, holding the single scan-data action.
   */
  private IntentFilter filter;

  public Cipher(Context con, ScanInterface scanInterface) {
    this.context = con;
    this.mScanInterface = scanInterface;
  }

  @Override
  public boolean connectToScanner() {
    try {

      filter = new IntentFilter();
      filter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
      // Registration is tied to this context, so closeScanner must unregister from the same
      // context before it is replaced.
      this.context.registerReceiver(myDataReceiver, filter);

    } catch (Exception ex) {
      ex.printStackTrace();
      // The error is shown and the method returns false.
      Utils.showError(Utils.getResourcesString(R.string.res_scanner_connect_error), "" + ex);
      return false;
    }

    return true;
  }

  @Override
  public void closeScanner() {
    try {
      // Throws if the receiver is not registered on this context, for example when setContext runs
      // before any connect. The error is shown and swallowed.
      this.context.unregisterReceiver(myDataReceiver);

    } catch (Exception ex) {
      ex.printStackTrace();
      Utils.showError(Utils.getResourcesString(R.string.res_scanner_disconnect_error), "" + ex);
    }
  }

  @Override
  public void onStartScan() {
  }

  @Override
  public void onStopScan() {

  }

  @Override
  public void sendBarcode(BarcodeArgs ba) {
    try {
      mScanInterface.onBarcodeScanned(ba);

    } catch (Exception ex) {
      ex.printStackTrace();
      Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), "" + ex);
    }
  }

  @Override
  public void openSettings() {

  }

  @Override
  public void setContext(Context con) {
    // Unregister before swapping the context, since the receiver is registered on the old one.
    closeScanner();
    this.context = con;
    connectToScanner();
  }

  @Override
  public void setContext(Context con, ScanInterface scanInterface) {
    closeScanner();
    this.context = con;
    this.mScanInterface = scanInterface;
    connectToScanner();
  }

  private final BroadcastReceiver myDataReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, Intent intent) {

      try {
        String ScanAction = intent.getAction();
        if (ScanAction.equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP")) {
          // A missing extra yields a null barcode, which is still forwarded.
          String barcode = intent.getStringExtra("Decoder_Data");
          sendBarcode(new BarcodeArgs(barcode));
        }

      } catch (Exception ex) {
        ex.printStackTrace();
        Utils.showError(Utils.getResourcesString(R.string.res_scanner_connect_error), "" + ex);
      }
    }
  };

}
