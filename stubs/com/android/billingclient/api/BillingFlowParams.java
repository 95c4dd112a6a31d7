// Stand-in for Google Play Billing's purchase parameters (stubs/): the product and the buyer's account id.
package com.android.billingclient.api;

public class BillingFlowParams {

    public static final class Builder {
        private String sku;
        private String obfuscatedAccountId;

        private Builder() {
        }

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku, obfuscatedAccountId);
        }
    }

    private final String sku;
    private final String obfuscatedAccountId;

    private BillingFlowParams(String sku, String obfuscatedAccountId) {
        this.sku = sku;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}
