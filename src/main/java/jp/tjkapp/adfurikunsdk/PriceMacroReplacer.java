/*
 * Puts a price into a macro placeholder inside the template or any other text. When encrypted is
 * false, the price is written as its decimal string, such as 1.5 becoming "1.5". Otherwise it is
 * encrypted with key and cipherParam through HttpClient.encrypt. The render methods store the
 * result in cachedPrice, so later encrypted calls reuse it instead of encrypting again.
 */
package jp.tjkapp.adfurikunsdk;

class PriceMacroReplacer {
    private String template;
    private String macro;
    private String key;
    private double price;
    private String cipherParam;
    private boolean encrypted;
    private AdLogger logger;
    private String cachedPrice = "";

    public PriceMacroReplacer(String template, String key, double price, String macro, String cipherParam, boolean encrypted, AdLogger logger) {
        this.template = template;
        this.macro = macro;
        this.key = key;
        this.price = price;
        this.cipherParam = cipherParam;
        this.encrypted = encrypted;
        this.logger = logger;
    }

    /**
     * An unencrypted price refreshes the cache on every call. An encrypted price is computed only
     * while the cache is empty, so an encryption that returns an empty string is attempted again
     * on the next call.
     */
    public String resolvePrice() {
        String ePrice = "";

        if (!this.encrypted) {
            ePrice = this.cachedPrice = String.valueOf(this.price);
        } else if (this.cachedPrice.length() > 0) {
            ePrice = this.cachedPrice;
        } else {
            this.logger.trace(AdConfig.TAG, "--- RTBBasicSecondPriceEncryptManager: getEncryptredPrice ---");
            ePrice = HttpClient.encrypt(this.key, String.valueOf(this.price), this.logger, this.cipherParam).value;
        }

        return ePrice;
    }

    /**
     * Saving the result in cachedPrice is what lets later encrypted renders skip encryption.
     */
    public String renderTemplate() {
        String ePrice = this.cachedPrice = resolvePrice();
        return this.template.replace(this.macro, ePrice);
    }

    public String renderWith(String text) {
        String ePrice = this.cachedPrice = resolvePrice();
        this.logger.trace(AdConfig.TAG, "--- RTBBasicSecondPriceEncryptManager:encryptredPrice:" + ePrice + "---");

        return text.replace(this.macro, ePrice);
    }

    public boolean hasMacro() {
        return this.template.indexOf(this.macro) > -1;
    }
}
