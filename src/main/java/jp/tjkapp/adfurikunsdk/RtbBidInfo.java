/*
 * Holds bid settings with defaults: empty ids and currency, the ${AUCTION_PRICE} macro, valid set
 * to true, an exchange rate of 1.0, and a second price built by BackoffFactory from 0.0. That
 * makes secondPrice non-null once construction ends.
 */
package jp.tjkapp.adfurikunsdk;

class RtbBidInfo {
    public String bidId;
    public String dealId;
    public BackoffFactory.BackoffStep secondPrice;
    public String currency;
    public String priceMacro;
    public boolean valid;
    public float exchangeRate;

    public RtbBidInfo() {
        this.bidId = "";
        this.dealId = "";
        this.secondPrice = null;
        this.currency = "";
        this.priceMacro = "${AUCTION_PRICE}";
        this.valid = true;
        this.exchangeRate = 1.0F;
        this.secondPrice = new BackoffFactory().create(0.0D);
    }
}
