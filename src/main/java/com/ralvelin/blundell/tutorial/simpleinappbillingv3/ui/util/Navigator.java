/*
 * Starts the passport purchase screen for a result, on behalf of the activity it wraps. Callers
 * match the fixed request code when the answer comes back.
 */
package com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui.util;

import android.app.Activity;
import android.content.Intent;

import com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui.PurchasePassportActivity;

public class Navigator {

    // the screens answer this request code in onActivityResult
    public static final int REQUEST_PASSPORT_PURCHASE = 2012;

    private final Activity activity;

    public Navigator(Activity activity) {
        this.activity = activity;
    }

    public void toPurchasePassportActivityForResult() {
        Intent intent = new Intent(activity, PurchasePassportActivity.class);
        // The answer arrives in the wrapped activity's onActivityResult, not in this class.
        activity.startActivityForResult(intent, REQUEST_PASSPORT_PURCHASE);
    }
}
