/*
 * Offers four passport periods and buys the chosen one through PlayBilling, built with the app's
 * key. A returned order id stores the SKU and order id in Utils' static fields and sets RESULT_OK.
 * Otherwise a toast shows and RESULT_CANCELED is set. The screen finishes after either answer,
 * which returns the result to the activity that started it.
 */
package com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.vending.billing.PlayBilling;
import com.ralvelin.activities.R;
import com.ralvelin.activities.Utils;
import com.ralvelin.blundell.tutorial.simpleinappbillingv3.domain.items.Passport;
import com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui.util.AppProperties;

public class PurchasePassportActivity extends Activity implements View.OnClickListener {

    private PlayBilling billing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_passport);
        billing = new PlayBilling(this, AppProperties.BASE_64_KEY);

        findViewById(R.id.purchase_btn_1m).setOnClickListener(this);
        findViewById(R.id.purchase_btn_3m).setOnClickListener(this);
        findViewById(R.id.purchase_btn_6m).setOnClickListener(this);
        findViewById(R.id.purchase_btn_12m).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String sku;
        // The 1-month button, and any other view that is clicked, falls to the default SKU.
        switch (v.getId()) {
            case R.id.purchase_btn_3m:
                sku = Passport.SKU3;
                break;
            case R.id.purchase_btn_6m:
                sku = Passport.SKU6;
                break;
            case R.id.purchase_btn_12m:
                sku = Passport.SKU12;
                break;
            default:
                sku = Passport.SKU;
                break;
        }
        // only a paid answer carries an order id
        String orderId = billing.purchase(sku);
        if (orderId != null) {
            // These are set before setResult and finish, so they are in place when the caller
            // receives RESULT_OK.
            Utils.PACKAGE_RESULT = sku;
            Utils.ODERIDINRESPONSE = orderId;
            setResult(RESULT_OK);
        } else {
            Toast.makeText(this, getResources().getString(R.string.purchase_unpaid), Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
