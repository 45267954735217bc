// Stand-in for the card data of an iBox payment SDK transaction (TransactionItem.getCard()).
package ibox.pro.sdk.external.entities;

public class Card {
    private final String panMasked;

    public Card(String panMasked) {
        this.panMasked = panMasked;
    }

    public String getPanMasked() { return panMasked; }
}
