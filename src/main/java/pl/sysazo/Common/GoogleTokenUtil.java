/*
 * Generates a random UUID string as a token, stores it through AppController, and then passes it
 * to the callback given at construction.
 */
package pl.sysazo.Common;

import android.content.Context;

import java.util.UUID;

import pl.sysazo.AppController;

public class GoogleTokenUtil {

    private IGoogleTokenCallback<String> onGenerateTokenListener;

    public GoogleTokenUtil(IGoogleTokenCallback<String> onCallbackListener) {
        this.onGenerateTokenListener = onCallbackListener;
    }

    public void GenerateToken(Context context) {
        String token = UUID.randomUUID().toString();
        AppController.getInstance().setToken(token);

        // A null callback is allowed; the token is still stored.
        if (onGenerateTokenListener != null)
            onGenerateTokenListener.onGenerateToken(token);
    }

    public interface IGoogleTokenCallback<T> {
        void onGenerateToken(String token);
    }

}
