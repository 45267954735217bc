/*
 * Callbacks for document edits: adding an order position from an ArtChar and a count, optionally
 * with BarcodeArgs; adding a complex position by card position, characteristic ID and barcode ID;
 * and replacing the BuyerCard.
 */
package com.galnodex.datamobile.trade.common.helpers.interfaces;

import com.galnodex.datamobile.trade.common.objects.ArtChar;
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs;
import com.galnodex.datamobile.trade.common.objects.BuyerCard;

public interface OnDocDataChanged {
    void onSelectedToAddOrderPosition(ArtChar artChar, double count);

    void onSelectedToAddOrderPosition(ArtChar artChar, double count, BarcodeArgs barcodeArgs);

    void onSelectedToAddOrderComplexPosition(int positionCard, int idChar, int charBarcodeId, double count);

    void onBuyerCardChanged(BuyerCard buyerCard);
}
