package pl.sysazo.Controls;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Calls afterTextChangedDelayed on the main thread once the text has not changed for delayMillis.
 * Each change cancels the pending call and schedules a new one.
 */
public abstract class DelayedTextWatcher implements TextWatcher {

    private final long delayMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public DelayedTextWatcher(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public abstract void afterTextChangedDelayed(Editable s);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        pending = () -> afterTextChangedDelayed(s);
        handler.postDelayed(pending, delayMillis);
    }
}
