// Stand-in for the INPAS OpenSDK class ru.inpas.opensdk.BaseRequest (a request handed to the bank app).
package ru.inpas.opensdk;

import android.os.Bundle;

public abstract class BaseRequest {
    /** The operation this request asks the bank app for; TransResponse.operType echoes it back. */
    public abstract int getOperType();

    /** Writes the request fields as extras of the intent that starts the bank app. */
    abstract void toBundle(Bundle bundle);
}
