// Stand-in for the card-reader library callback ru.fenvavo.cardreaderlib.manager.methods.output.CardReaderConnectionHandler.
package ru.fenvavo.cardreaderlib.manager.methods.output;

import java.util.List;

public interface CardReaderConnectionHandler {
    void onReaderConnected();

    void onReaderDisconnected();

    void onReaderDisconnectedWithOutCallbacks();

    void onReaderError();

    void viewDeviceOfList(List<String> devices);
}
