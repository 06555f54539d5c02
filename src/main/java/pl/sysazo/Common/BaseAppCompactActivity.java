/*
 * Base activity that applies the saved language and day/night display mode when it is created, and
 * that watches network connectivity. onCreate builds a ConnectionReceiver that reports back
 * through onNetworkConnectionChanged, which shows an OffLineDialog when the connection is lost.
 * The receiver is registered in onResume and unregistered in onPause, but only when a subclass
 * sets isSetRegisterConnectionReceiver. An immediate connection check runs in onCreate only if
 * setConnectionOnStart was called before super.onCreate. The checkConnection overloads return the
 * current state and can show the offline dialog.
 */
package pl.sysazo.Common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import pl.sysazo.AppController;
import pl.sysazo.Controls.Dialogs.OffLineDialog;
import pl.sysazo.Interfaces.INetworkConnection;
import pl.sysazo.R;
import pl.sysazo.Receivers.ConnectionReceiver;

public class BaseAppCompactActivity extends AppCompatActivity implements ConnectionReceiver.ConnectionReceiverListener, INetworkConnection {

    private Context _context;
    /**
     * Read in both onResume and onPause, so it must hold the same value at both points to keep
     * registration and unregistration paired.
     */
    public boolean isSetRegisterConnectionReceiver = false;
    private boolean isCheckConnectionOnStart = false;
    private ProgressBar pProgressBar;
    private ConnectionReceiver connectionReceiver = null;

    public BaseAppCompactActivity() {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocaleManager with the saved language preference
        // before any resources of this activity are resolved.
        super.attachBaseContext(LocaleManager.setNewLocale(newBase, LocaleManager.getLanguagePref(newBase)));
    }

    /**
     * Wykonuje sie na polczatku jak tworyszy sie formularz
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored so that getContext and the checkConnection overloads use this activity for the
        // connectivity query and the dialog.
        _context= BaseAppCompactActivity.this;
        AppController.setContext(this);

        // A receiver is created on every onCreate, but the system only delivers broadcasts to it
        // after registerReceiver runs.
        connectionReceiver = new ConnectionReceiver();

        connectionReceiver.setCustomObjectListener(this);

        // Only true if a subclass called setConnectionOnStart before calling super.onCreate.
        if (isCheckConnectionOnStart) {
            this.checkConnection();
        }

        //Ustawiamy tryb ekranu
        if (Integer.parseInt(AppController.GetAppDisplayMode()) == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            if (AppController.CheckSystemIsNightModeActive()) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        } else {
            AppCompatDelegate.setDefaultNightMode(Integer.parseInt(AppController.GetAppDisplayMode()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's home/up button simply closes this activity.
            case android.R.id.home:
                finish();
                return true;
        }
        return (super.onOptionsItemSelected(item));
    }

    /**
     * Nakładamy sluchacz na event połączenia sieci
     */
    @Override
    protected void onResume() {
        // Registration happens on every resume and is undone on every pause, so the receiver is
        // active only while the activity is in the foreground.
        if (isSetRegisterConnectionReceiver) {
            this.registerReceiver();
        }
        super.onResume();
    }

    /**
     * Odkładamy sluchacz
     */
    @Override
    protected void onPause() {
        if (isSetRegisterConnectionReceiver) {
            if (connectionReceiver != null)
                unregisterReceiver(connectionReceiver);
        }
        super.onPause();
    }

    /**
     * Metoda pomocnicza przyjmuje wyniki callback
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection is reported; regaining the connection shows nothing.
        if(isConnected==false){
            OffLineDialog dlg=new OffLineDialog(this);
            dlg.show();
        }
    }

    /**
     * Must be called before super.onCreate, because the flag is read only there.
     */
    public void setConnectionOnStart(){
        isCheckConnectionOnStart=true;
    }

    /**
     * Sprawdzamy stan połoczenia ze styrnoi
     */
    @Override
    public boolean checkConnection(boolean showDialogMsg) {
        boolean isConnected = ConnectionReceiver.isConnectedOrConnecting(getContext());
        if (!isConnected && showDialogMsg) {
            OffLineDialog offLine = new OffLineDialog(getContext());
            offLine.show();
        }
        return isConnected;
    }

    /**
     * Works like checkConnection(boolean), but the dialog's negative button is forwarded to
     * mOnClickListener when that listener is non-null.
     */
    public boolean checkConnection(boolean showDialogMsg, final OffLineDialog.OnClickListener mOnClickListener) {
        boolean isConnected = ConnectionReceiver.isConnectedOrConnecting(getContext());
        if (!isConnected && showDialogMsg) {
            OffLineDialog offLine = new OffLineDialog(getContext());
            offLine.setOnClickListener(new OffLineDialog.OnClickListener() {
                @Override
                public void onClickNegative(DialogInterface dlg, int which) {
                    if(mOnClickListener!=null)
                        mOnClickListener.onClickNegative(dlg,which);
                }
            });
            offLine.show();
        }
        return isConnected;
    }

    @Override
    public boolean checkConnection() {
        // Always shows the offline dialog when disconnected, the same as checkConnection(true).
        boolean isConnected = ConnectionReceiver.isConnectedOrConnecting(getContext());
        if (!isConnected) {
            OffLineDialog offLine = new OffLineDialog(getContext());
            offLine.show();
        }
        return isConnected;
    }

    /**
     * Nakładamy callback na event connection
     */
    public void registerReceiver() {
        // Listens for the system connectivity-change broadcast action; the receiver stays
        // registered until onPause unregisters it.
        this.registerReceiver(connectionReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * Ukrywamy toolbar progressbar
     */
    public void hideProgressBar(){
        // The view is looked up on every call, so this follows whatever layout is current, and a
        // layout without R.id.progressBar is ignored.
        pProgressBar = findViewById(R.id.progressBar);
        if(pProgressBar!=null) {
            pProgressBar.setVisibility(View.GONE);

        }
    }

    /**
     * Wyswietlamy toolbar progressbar
     */
    public void showProgressBar(){
        pProgressBar=findViewById(R.id.progressBar);
        if(pProgressBar!=null)
            pProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null until onCreate has run.
     */
    public Context getContext() {
        return _context;
    }

}
