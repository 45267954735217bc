// Stand-in for the card-reader library class ru.fenvavo.connectionreaders.activate.SelectCardReaderManager
// (makes the CardReader for a reader type).
package ru.fenvavo.connectionreaders.activate;

import android.content.Context;

import ru.fenvavo.cardreaderlib.manager.CardReader;
import ru.fenvavo.cardreaderlib.manager.methods.output.CardReaderConnectionHandler;
import ru.fenvavo.connectionreaders.activate.enums.ReaderType;

public class SelectCardReaderManager {
    private final ReaderType readerType;

    public SelectCardReaderManager(ReaderType readerType) {
        this.readerType = readerType;
    }

    public CardReader create(Context context, CardReaderConnectionHandler connectionHandler) {
        return new CardReader(context, connectionHandler);
    }
}
