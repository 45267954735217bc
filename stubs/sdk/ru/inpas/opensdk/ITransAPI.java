// Stand-in for the INPAS OpenSDK interface ru.inpas.opensdk.ITransAPI.
package ru.inpas.opensdk;

import android.content.Intent;

public interface ITransAPI {
    /** Starts the bank app with the request; false when no bank app is installed. */
    boolean doTrans(BaseRequest request);

    /** Reads the bank app's activity result; the caller casts it to TransResponse. */
    Object onResult(int requestCode, int resultCode, Intent data);
}
