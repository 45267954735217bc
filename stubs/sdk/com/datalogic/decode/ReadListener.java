// Stand-in for the Datalogic SDK callback com.datalogic.decode.ReadListener.
package com.datalogic.decode;

public interface ReadListener {
    void onRead(DecodeResult result);
}
