/*
 * Stand-in for Google Play in-app billing, which no reachable registry serves. Nothing is
 * charged: every purchase answers unpaid (null), unless a test has called answerPaid for the
 * next one, which then answers paid with that order id.
 */
package com.android.vending.billing;

import android.content.Context;

public class PlayBilling {

    private static String paidOrderId;

    public PlayBilling(Context context, String base64PublicKey) {
    }

    public static void answerPaid(String orderId) {
        paidOrderId = orderId;
    }

    /** The order id of a paid purchase of sku, or null when it is not paid. */
    public String purchase(String sku) {
        String orderId = paidOrderId;
        paidOrderId = null;
        return orderId;
    }
}
