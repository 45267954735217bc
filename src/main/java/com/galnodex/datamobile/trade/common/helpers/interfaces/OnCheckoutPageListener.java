/*
 * Callbacks for a paged checkout: enabling and labeling the navigation buttons, page moves, card
 * or cash choice, and press handlers that return a boolean.
 */
package com.galnodex.datamobile.trade.common.helpers.interfaces;

public interface OnCheckoutPageListener {

    void enablePreviousButton(boolean state);
    void enableNextButton(boolean state);
    void setNextButtonText(String text);
    void onCardSelected();
    void onCashSelected();
    void setNextPage();
    void setPreviousPage();
    boolean nextPressed();
    boolean previousPressed();
}
