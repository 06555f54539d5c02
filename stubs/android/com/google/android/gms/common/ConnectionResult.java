// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult. GoogleApiClient
// here always connects, so no failure result is ever produced.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }

    public int getErrorCode() {
        return 0;
    }
}
