/*
 * Callback a screen implements to handle a click on a purchase item view.
 */
package com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui.base;

import android.view.View;

public interface MainMenu {

    void onPurchaseItemClick(View view);
}
