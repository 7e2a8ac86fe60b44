/*
 * Splash activity for this app that also stores each new intent it receives as its current intent.
 */
package com.galsalio.zboard.ui;

import android.content.Intent;

public class GalsalioSplashActivity extends GalsalioSplashActivityMain {
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
