/*
 * Base activity that gives subclasses navigate(), which returns a new Navigator bound to this
 * activity on each call.
 */
package com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui.base;

import android.app.Activity;

import com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui.util.Navigator;

public class BlundellActivity extends Activity {

    protected Navigator navigate() {
        return new Navigator(this);
    }
}
