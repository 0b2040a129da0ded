/*
 * Holds one payment's outcome as immutable values: the payment id, a numeric result code and its
 * description, all set once by the constructor.
 */
package com.quarorix.in.sdk;

/** What the host's payment reports back for one order. */
public class PayResult {
    private final String payId;
    private final int resultCode;
    private final String resultDesc;

    public PayResult(String payId, int resultCode, String resultDesc) {
        this.payId = payId;
        this.resultCode = resultCode;
        this.resultDesc = resultDesc;
    }

    public String getPayId() {
        return payId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }
}
