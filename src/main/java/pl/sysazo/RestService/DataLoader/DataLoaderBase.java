/*
 * Holds the state shared by the request loaders: the request client, the query or body Params, an
 * optional progress dialog and the Context. It also implements the callbacks the client reports
 * to. A subclass fills Params through addParam, then its Call sends the request, and the three
 * callbacks here react on the main thread. In silent mode they only hide the progress dialog.
 * Otherwise, failures open an information dialog whose close button hides the progress dialog and
 * fires the close listener.
 */
package pl.sysazo.RestService.DataLoader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

import pl.sysazo.Controls.Dialogs.InformationDialog;
import pl.sysazo.R;
import pl.sysazo.RestService.Client.ApiCall;

public class DataLoaderBase implements ApiCall.IListenerApiCallback
{
    protected ApiCall api;
    protected ProgressDialog pDialog;
    protected HashMap<String, String> Params;
    protected Context mContext;
    private InformationDialog.OnCloseInformationDialogClickListener onCloseInformationDialogClickListener;

    /**
     * Defaults to silent, so a loader that never calls unSetSilentMode shows no information
     * dialogs.
     */
    protected boolean silentMode = true;
    protected InformationDialog informationDialog;

    protected DataLoaderBase(Context pContext)
    {
        Params = new HashMap<String, String>();
        api = new ApiCall();
        mContext = pContext;
    }

    /**
     * The first value for a key wins: addParam("id","1") followed by addParam("id","2") leaves "1"
     * in Params.
     */
    public void addParam(String key, String value)
    {
        if (Params.containsKey(key))
            return;
        Params.put(key, value);
    }


    protected void Call()
    {
       // Subclasses that call super.Call get the progress dialog shown before their request
       // starts.
       if(pDialog!=null)
           pDialog.show();
    }
    public void setProgressDialog(ProgressDialog dialog) { pDialog = dialog;}
    public void setSilentMode() { silentMode = true; }
    public void unSetSilentMode() { silentMode = false; }

    public void setOnLinkClickListener(InformationDialog.OnCloseInformationDialogClickListener listener)
    {
        onCloseInformationDialogClickListener = listener;
    }

    public void setServiceUnavailableDialog(String header,String description1, String description2)
    {
        setInformationDialog(R.layout.dialog_service_unavailable,header,description1,description2);
    }
    public void setBussinessInformationDialog(String header, String description)
    {
        setInformationDialog( R.layout.dialog_information, header, description,"");
    }

    private void setInformationDialog(int layout,String header, String description1, String description2)
    {
          if(mContext !=null)
          {
              // A finishing Activity can no longer host a dialog, so none is built here, just as
              // with a null Context.
              if ((mContext instanceof Activity) && (((Activity) mContext).isFinishing() == true))
                  return;
              informationDialog = new InformationDialog(mContext,layout);
              informationDialog.setImage(R.drawable.info);
              informationDialog.setTitle(header);
              informationDialog.setDescriptionL1(description1);
              informationDialog.setDescriptionL2(description2);
              // With silent mode off, closing this dialog is what hides the progress dialog,
              // because the failure handlers do not hide it themselves.
              informationDialog.setOnButtonPositiveDialogListener(mContext.getString(R.string.text_dialog_zamknij), () -> {
                      if(pDialog!=null)
                          pDialog.hide();
                      if(onCloseInformationDialogClickListener !=null)
                          onCloseInformationDialogClickListener.onClick();
              });
              informationDialog.show();
          }
    }

    @Override
    public void onApiCallFailure(String message)
    {
        if (mContext == null)
            return;
        if(!silentMode)
        {
            // Posting to the main executor keeps dialog work on the UI thread, whatever thread the
            // callback arrives on.
            ContextCompat.getMainExecutor(mContext).execute(() -> {
                setBussinessInformationDialog( mContext.getString(R.string.information_title), message);
            });
        }else
            ContextCompat.getMainExecutor(mContext).execute(() -> {
                // In silent mode a failure only hides the progress dialog; unlike the
                // service-unavailable case, the close listener is not called.
                if(pDialog!=null)
                    pDialog.hide();
            });
    }
    @Override
    public void onApiCallServiceUnavailable(){
        if (mContext == null)
            return;
        if(!silentMode)
        {
            ContextCompat.getMainExecutor(mContext).execute(() -> {
                setServiceUnavailableDialog(mContext.getString(R.string.information_error_header),
                                            mContext.getString(R.string.information_error_description_1),
                                            mContext.getString(R.string.information_error_description_2));
            });
        }else
            ContextCompat.getMainExecutor(mContext).execute(()->
            {
                if(pDialog!=null)
                    pDialog.hide();
                // The close listener fires even without a dialog, so callers still learn of an
                // unavailable service in silent mode.
                if(onCloseInformationDialogClickListener !=null)
                    onCloseInformationDialogClickListener.onClick();
            } );
    }
    @Override
    public void onApiCallSuccess(String response)
    {
        if (mContext == null)
            return;
        // Only silent mode hides the progress dialog on success; with silent mode off the dialog
        // is left as it is.
        if(silentMode)
           ContextCompat.getMainExecutor(mContext).execute(() -> {
                if(pDialog!=null)
                    pDialog.hide();
            });
    }
}
