// Stand-in for the card-reader library callback ru.fenvavo.connectionreaders.activate.handler.ConnectionReader.
package ru.fenvavo.connectionreaders.activate.handler;

import java.util.List;

import ru.fenvavo.cardreaderlib.manager.CardReader;

public interface ConnectionReader {
    void onConnected(CardReader cardReader);

    void onDisconnected(CardReader cardReader);

    void onConnectedError(CardReader cardReader);

    void onDeviceList(List<String> devices);
}
