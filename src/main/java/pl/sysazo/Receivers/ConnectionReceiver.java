/*
 * Reports network connectivity changes to one listener held in a static field, so every receiver
 * instance shares it. onReceive asks isConnectedOrConnecting for the current state and passes it
 * on. Constructing a receiver clears the shared listener, so setCustomObjectListener has to be
 * called after construction.
 */
package pl.sysazo.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Objects;

public class ConnectionReceiver extends BroadcastReceiver {

    public static ConnectionReceiverListener connectionReceiverListener;

    public ConnectionReceiver() {
        connectionReceiverListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = isConnectedOrConnecting(context);
        if (connectionReceiverListener != null) {
            connectionReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }

    /**
     * Returns false when the context is null, when there is no active network, or when the lookup
     * throws. It returns true only for a network that is connected or connecting.
     */
    public static boolean isConnectedOrConnecting(Context context) {
        try {
            if (context != null) {
                ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityMgr.getActiveNetworkInfo();

                return (networkInfo != null && networkInfo.isConnectedOrConnecting());
            }
        } catch (Exception e)
        {
            Log.e(ConnectionReceiver.class.getName(), Objects.requireNonNull(e.getMessage()));
        }
        return false;
    }

    public interface ConnectionReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

    /**
     * Writes the static field even though it is called on an instance, so the new listener
     * replaces the one seen by every receiver.
     */
    public void setCustomObjectListener(ConnectionReceiverListener listener) {
        this.connectionReceiverListener = listener;
    }

}
