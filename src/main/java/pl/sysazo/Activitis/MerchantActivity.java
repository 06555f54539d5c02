/*
 * Shows the detail screen of one merchant point of sale, named by the "merchantsId" intent extra.
 * onCreate checks the connection and starts loadContent. Only when the Merchant loader succeeds is
 * the layout inflated; setupWindowData, setupToolbar, setupList and setupImageGalery then wire the
 * views before setFields fills them. mPos is the shared state that the click handlers, the menu
 * and finish all read, and finish hands the pos id and favourite flag back to the caller. Entry
 * registration is a chain of startActivityForResult calls, and onActivityResult routes each
 * request code to the next screen: person choice, SMS variant, then entry.
 */
package pl.sysazo.Activitis;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.akrb.viewpagerindicator.LoopingCirclePageIndicator;
import pl.sysazo.Adapters.SectionedGridRecyclerViewAdapter;
import pl.sysazo.Adapters.ServicesMerchantsAdapter;
import pl.sysazo.AppController;
import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Controls.Dialogs.RatingsDialog;
import pl.sysazo.Interfaces.INetworkConnection;
import pl.sysazo.Models.CustomerInfo;
import pl.sysazo.Models.Hours;
import pl.sysazo.Models.MerchantImage;
import pl.sysazo.Models.Pos;
import pl.sysazo.Models.SMSVariants;
import pl.sysazo.Models.Service;
import pl.sysazo.Models.ServicePackageModel;
import pl.sysazo.PagerView.StartPagePagerAdapter;
import pl.sysazo.R;
import pl.sysazo.RestService.DataLoader.Merchant;
import pl.sysazo.RestService.DataLoader.MerchantFavourite;
import pl.sysazo.RestService.DataLoader.MerchantImageLoader;

public class MerchantActivity extends BaseAppCompactActivity {
    /**
     * Request code sent with the CALL_PHONE permission request in checkCallPermission;
     * onRequestPermissionsResult here only forwards to super and does not branch on it.
     */
    public static final int MY_PERMISSIONS_REQUEST_CALL = 88;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    /**
     * Request code used whenever PersonEntryActivity is launched; a RESULT_OK answer carries the
     * chosen person and profile and leads on to SMSVariantsActivity.
     */
    private static Integer SMSVariantsResulCode = 2021;
    /**
     * Request code for launches of TeaserActivateAppActivity; a RESULT_OK answer continues to
     * MorePhoneNumberActivity.
     */
    private static Integer MorePhoneNumberResulCode = 2030;
    /**
     * Request code for MorePhoneNumberActivity; a RESULT_OK answer reopens PersonEntryActivity
     * under SMSVariantsResulCode, joining the main entry chain.
     */
    private static Integer PersonEntryResultCode = 2020;
    /**
     * Request code for every SMSVariantsActivity launch; a RESULT_OK answer with a "selVariant"
     * extra opens EntryActivity. These boxed Integers are unboxed when compared with the int
     * requestCode, so == compares values.
     */
    private static Integer EntryActivityResultCode = 2025;

    /**
     * Wraps mAdapter and inserts section header rows; the touch listener in setupList converts its
     * adapter positions back to mList indexes through it.
     */
    private SectionedGridRecyclerViewAdapter mSectionedAdapter;
    private RecyclerView mRecyclerView;
    private ServicesMerchantsAdapter mAdapter;
    private Context mContext;

    private CollapsingToolbarLayout collapsingToolbarLayout;

    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private NetworkImageView iv_maps;
    private AppCompatTextView merchantname;

    private TextView mtxt_Description;
    private TextView mEmail;
    private TextView mShowWay;
    private TextView tvRegisterEntry;
    private TextView tvRegisterEntrySMS;
    private TextView txtMoreOkPoints;
    private AppCompatTextView mPhone;
    private AppCompatTextView mnerchantstreet;
    private AppCompatTextView mnerchantscity;
    private AppCompatTextView mHours_Title;
    private AppCompatTextView mServices_Title;
    private AppCompatTextView mServices_TitleInfo;

    private AppCompatTextView mDescription_Title;
    private TextView mWWW;
    private AppCompatTextView mHours_status;

    private LinearLayout btnShowWay;
    private LinearLayout btnSmsVariants;
    private LinearLayout btnSmsVariantsSMS;
    private Button mbtnSetMoreOK;
    private Button mbtnSetMoreOK2;

    /**
     * selPerson, selProfile and selPersonName are filled from the PersonEntryActivity result and
     * read again later, when the variant result starts EntryActivity, so they carry state across
     * two separate result callbacks.
     */
    private String selPerson;
    private String selProfile;
    private String selPersonName;
    /**
     * Holds "", "QR" or "SMS" depending on which open method ran last, and is overwritten by the
     * "entryType" extra returned from PersonEntryActivity.
     */
    private String entryType;

    /**
     * Merchant id from the launching intent; used for the merchant load, the image load, favourite
     * changes and the service details screen.
     */
    private String merchantsId = "";
    /**
     * Set by the favourite callbacks once the server answers; the menu icons read
     * mPos.getIs_favourite instead.
     */
    private Boolean isFavorite=false;
    /**
     * True only after the cancel-entry dialog (request 21) returns RESULT_OK; the three register
     * buttons reset it to false, and it is passed to every entry screen so that screen knows it is
     * cancelling.
     */
    private boolean isEntryCancel = false;

    /**
     * Created in onCreate before loading and handed to the Merchant loader; hidePDialog only hides
     * it so it can be shown again for favourite changes, while onDestroy dismisses it and clears
     * the field.
     */
    private ProgressDialog pDialog;
    /**
     * Captured in onCreateOptionsMenu; until then it is null and setupMenu returns without
     * touching any item.
     */
    private Menu menu;
    /**
     * Copied from mPos after a successful load; only the registration-method-0 branch of
     * openRegisterEntry passes this copy rather than reading mPos directly.
     */
    private SMSVariants[] mSMSVariantsList;

    /**
     * mMyPackageId, mMyPackageName and mFilterPackageId come from the current profile in
     * setupWindowData; they stay empty when there is none, which GetAvailableService treats as
     * package 0 and answers with one section per profile.
     */
    private String mMyPackageId = "";
    private String mMyPackageName = "";
    private String mFilterPackageId = "";

    /**
     * Starts as an empty Pos so handlers and finish have an object before the load; the success
     * callback replaces it with the loaded value.
     */
    public Pos mPos = new Pos();
    /**
     * Rows backing mAdapter; the index produced by sectionedPositionToPosition points into this
     * list.
     */
    private List<ServicePackageModel> mList = new ArrayList<>();
    private List<Service> mListOther = new ArrayList<>();

    private RelativeLayout rvBardzieOK;
    private FrameLayout flbottompan2;
    private FrameLayout flbottompan;
    private ImageView ivBardzieOK;
    private AppCompatTextView txt_Strona_Title;
    private AppCompatTextView txt_Phone_Title;
    private AppCompatTextView txt_Email_Title;
    private AppCompatTextView txt_map_Title;

    StartPagePagerAdapter adapter;
    ViewGroup mFrameLayout;
    private ViewPager pager;
    private List<MerchantImage> mImages = new ArrayList<>();

    /**
     * No layout is set here: setContentView runs only in the load success callback, so until then
     * the screen shows just the progress dialog. When offline the activity finishes at once, and
     * the overridden finish reads the still-empty default mPos.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!checkConnection(false)) {
            finish();
            return;
        }
        Intent intent = getIntent();
        mContext = this;
        merchantsId = intent.getStringExtra("merchantsId");
        // The dialog must exist before loadContent, because the loader receives it through
        // setProgressDialog.
        setupLoadingDialog();

        loadContent(this);
    }

    /**
     * Looks views up in activity_merchant, so it must run after setContentView. It also reads the
     * current profile's package, sets fonts, installs click handlers and sets the register
     * buttons' visibility from the loaded mPos.
     */
    private void setupWindowData() {
        // The field is filled when the object is built; it is fetched again here only if that gave
        // null.
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        // A null profile leaves the three package fields empty, which later selects the
        // per-profile listing.
        pl.sysazo.Models.Package currentProfile = AppController.getInstance().getCurrentProfile();
        if (currentProfile != null) {
            mMyPackageId = currentProfile.getId();
            mFilterPackageId = currentProfile.getId();
            mMyPackageName = currentProfile.getName();
        }

        merchantname= findViewById(R.id.txt_merchantname);

        mnerchantstreet= findViewById(R.id.txt_nerchantstreet);
        mnerchantscity= findViewById(R.id.txt_merchantcity);
        mShowWay = findViewById(R.id.tvShowWay);
        tvRegisterEntry = findViewById(R.id.tvRegisterEntry);
        tvRegisterEntrySMS = findViewById(R.id.tvRegisterEntrySMS);
        txtMoreOkPoints = findViewById(R.id.txtMoreOkPoints);
        mHours_Title = findViewById(R.id.txt_Hours_Title);
        mServices_Title = findViewById(R.id.txt_Services_Title);
        mServices_TitleInfo = findViewById(R.id.txt_Services_Title_Info);
        mDescription_Title = findViewById(R.id.txt_Description_Title);

        mtxt_Description= findViewById(R.id.txt_Description);
        txt_map_Title = findViewById(R.id.txt_map_Title);
        txt_Strona_Title = findViewById(R.id.txt_Strona_Title);
        txt_Email_Title = findViewById(R.id.txt_Email_Title);
        txt_Phone_Title = findViewById(R.id.txt_Phone_Title);

        mWWW = findViewById(R.id.txt_www);
        mEmail= findViewById(R.id.txt_email);
        mPhone = findViewById(R.id.txt_phone);

        mHours_status = findViewById(R.id.txt_Hours_status);

        btnShowWay = findViewById(R.id.btnShowWay);
        btnSmsVariants = findViewById(R.id.btnSmsVariants);
        btnSmsVariantsSMS = findViewById(R.id.btnSmsVariantsSMS);
        mbtnSetMoreOK = findViewById(R.id.btnSetMoreOK);
        mbtnSetMoreOK2 = findViewById(R.id.btnSetMoreOK2);
        rvBardzieOK = findViewById(R.id.rvBardzieOK);
        flbottompan= findViewById(R.id.flbottompan);
        flbottompan2= findViewById(R.id.flbottompan2);
        iv_maps = findViewById(R.id.iv_maps);
        ivBardzieOK = findViewById(R.id.ivBardzieOK);

        // Titles and entry labels get TypefaceUtil index 1 and the other texts index 0; the same
        // index choice repeats across this layout.
        merchantname.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));

        mnerchantstreet.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        mnerchantscity.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        mShowWay.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        tvRegisterEntry.setTypeface(TypefaceUtil.getTypeface(1, getApplicationContext()));
        tvRegisterEntrySMS.setTypeface(TypefaceUtil.getTypeface(1, getApplicationContext()));
        mbtnSetMoreOK.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        mbtnSetMoreOK2.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        mWWW.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        mEmail.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        mPhone.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        mHours_Title.setTypeface(TypefaceUtil.getTypeface(1, getApplicationContext()));
        mServices_Title.setTypeface(TypefaceUtil.getTypeface(1, getApplicationContext()));
        mServices_TitleInfo.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        mDescription_Title.setTypeface(TypefaceUtil.getTypeface(1, getApplicationContext()));
        mtxt_Description.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        mHours_status.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        txt_Strona_Title.setTypeface(TypefaceUtil.getTypeface(1, getApplicationContext()));
        txt_Phone_Title.setTypeface(TypefaceUtil.getTypeface(1, getApplicationContext()));
        txt_map_Title.setTypeface(TypefaceUtil.getTypeface(1, getApplicationContext()));
        txt_Email_Title.setTypeface(TypefaceUtil.getTypeface(1, getApplicationContext()));
        txtMoreOkPoints.setTypeface(TypefaceUtil.getTypeface(1, getApplicationContext()));
        // Builds an ACTION_VIEW intent with a tel: URI for the pos phone and asks the package
        // manager for every activity able to handle it. If a handler's package name contains
        // "sms", the intent is pinned to that component; the loop does not stop, so the last such
        // match wins. Any exception, including no handler, is swallowed so the tap does nothing
        // instead of crashing.
        mPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent callIntent = new Intent(Intent.ACTION_VIEW);

                    callIntent.setData(Uri.parse("tel:"+ mPos.getPhone_number() ));

                    List<ResolveInfo> activities = getPackageManager().queryIntentActivities( callIntent, 0);
                    for( int i=0; i<activities.size(); i++ ) {
                        ResolveInfo info = activities.get(i);
                        String name = info.activityInfo.packageName;
                        if( name.contains("sms") ) {
                            // sms app found
                            callIntent.setComponent(new ComponentName(name, info.activityInfo.name));
                        }
                    }
                    startActivity(callIntent);
                } catch (Exception e) {
                }
            }
        });

        // Uses the address shown in mEmail rather than mPos; ACTION_SENDTO with a mailto: URI
        // limits handlers to mail apps, and "Kontakt" goes in as the subject. A missing mail app
        // is ignored.
        mEmail.setOnClickListener(view -> {
            String mailto = "mailto:"+ mEmail.getText().toString();

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Kontakt");
            emailIntent.setData(Uri.parse(mailto));
            try {
                startActivity(emailIntent);
            } catch (ActivityNotFoundException e) {
            }
        });

        // Opens the raw mPos.getWww value, which still has its scheme even though setFields shows
        // it without one; only ActivityNotFoundException is caught.
        mWWW.setOnClickListener(view -> {
            try {
                String url = mPos.getWww();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            } catch (ActivityNotFoundException e) {
            }
        });

        // Returns early when mPos is null or its phone number is null or empty; otherwise it opens
        // directions to the pos coordinates.
        btnShowWay.setOnClickListener(view -> {
            if (mPos == null )
                return;

            if (mPos.getPhone_number() == null || ( mPos != null && mPos.getPhone_number() != null  &&  mPos.getPhone_number().isEmpty()))
                return;

            // The coordinates become the destination parameter, e.g. latitude 52.1 and longitude
            // 21.0 give daddr=52.1,21.0. The intent is restricted to the Google Maps package and
            // wrapped in a chooser.
            String strUri = "http://maps.google.com/maps?f=d&hl=en&daddr="+mPos.getLatitude()+","+mPos.getLongitude();
            Intent iMap = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
            iMap.setPackage("com.google.android.apps.maps");
            startActivity(Intent.createChooser(iMap, "Select an application"));
        });

        // Both QR triggers clear isEntryCancel first, so a normal entry is never sent as a
        // cancellation left over from an earlier dialog.
        btnSmsVariants.setOnClickListener(view -> {

            isEntryCancel = false;
            openRegisterEntryQR();

        });

        tvRegisterEntry.setOnClickListener(view -> {

            isEntryCancel = false;
            openRegisterEntryQR();

        });

        btnSmsVariantsSMS.setOnClickListener(view -> {

            isEntryCancel = false;
            openRegisterEntrySMS();

        });

        // The map thumbnail hands the whole pos, serialised to JSON with Gson under "SearchObj",
        // to MainBNActivity and closes this screen; the overridden finish still sets the result.
        iv_maps.setOnClickListener(view -> {
            Intent intent = new Intent(this, MainBNActivity.class);
            intent.putExtra("SearchObj", new Gson().toJson(mPos));
            startActivity(intent);
            finish();
        });

        // The QR button shows for registration methods above 0, and the SMS button for every
        // method except 1 (or when mPos is null). For example, method 0 shows only SMS, method 1
        // only QR, and methods 2 and 3 show both.
        btnSmsVariants.setVisibility( mPos != null && mPos.getRegistration_method() > 0 ? View.VISIBLE : View.GONE );
        btnSmsVariantsSMS.setVisibility( mPos == null || mPos.getRegistration_method() == 1 ? View.GONE : View.VISIBLE );
    }

    /**
     * Runs only from onActivityResult after the cancel-entry dialog, with isEntryCancel already
     * true, and resets entryType to "". It branches on registration method. Method 0 opens the
     * variant list. Method 1 opens person choice when activated, otherwise the teaser. Method 3
     * opens an information dialog only when not activated. Method 2 and any other value open
     * person choice when activated, otherwise the variant list. When the pos has no SMS variants
     * in the variant cases, nothing starts.
     */
    private void openRegisterEntry()
    {
        entryType  = "";
        if (mPos != null) {

            if (mPos.getRegistration_method() == 0) {
                // This branch passes mSMSVariantsList, the copy taken after loading, while the
                // other branches read mPos.getSms_variants directly.
                if (mPos.getSms_variants() != null && mPos.getSms_variants().length > 0) {
                    Intent i = new Intent(this, SMSVariantsActivity.class);
                    i.putExtra("listSmsVariants", mSMSVariantsList);
                    i.putExtra("isSMS", true);
                    i.putExtra("isEntryCancel", isEntryCancel);
                    startActivityForResult(i, EntryActivityResultCode);
                }
            } else if (mPos.getRegistration_method() == 1) {
                if (AppController.getInstance().getActivatedStatus()) {
                    // Unlike the other person-choice branches here, this one also sends entryType,
                    // which is "" in this method.
                    Intent intent = new Intent(this, PersonEntryActivity.class);
                    intent.putExtra("isEntryCancel", isEntryCancel);
                    intent.putExtra("entryType", entryType);
                    startActivityForResult(intent, SMSVariantsResulCode);
                } else {
                    Intent intent = new Intent(this, TeaserActivateAppActivity.class);
                    intent.putExtra("isEntryCancel", isEntryCancel);
                    startActivityForResult(intent, MorePhoneNumberResulCode);
                }
            } else if (mPos.getRegistration_method() == 2) {
                // Aktywny
                if (AppController.getInstance().getActivatedStatus()) {
                    //Wybierz osobe
                    Intent intent = new Intent(this, PersonEntryActivity.class);
                    intent.putExtra("isEntryCancel", isEntryCancel);
                    startActivityForResult(intent, SMSVariantsResulCode);
                } else {
                    // Tryb podstawowy
                    if (mPos.getSms_variants() != null && mPos.getSms_variants().length > 0) {
                        Intent i = new Intent(this, SMSVariantsActivity.class);
                        i.putExtra("listSmsVariants", mPos.getSms_variants());
                        i.putExtra("isSMS", true);
                        i.putExtra("isEntryCancel", isEntryCancel);
                        startActivityForResult(i, EntryActivityResultCode);
                    }
                }
            }else if (mPos.getRegistration_method() == 3) {
                // For the demo method an activated app gets no screen at all.
                if (!AppController.getInstance().getActivatedStatus()) {

                    Intent intentIn = new Intent(this, DialogInformationActivity.class);
                    intentIn.putExtra("image", R.drawable.logo_bluedark);

                    String title = "Tekst z wiadomości dla demo" ;
                    intentIn.putExtra("title", title);

                    intentIn.putExtra("negativeButtonText", getString(R.string.text_dialog_zamknij));

                    // Request code 0 has no branch in onActivityResult, so the dialog's answer is
                    // ignored.
                    startActivityForResult(intentIn, 0);
                }
            }else {
                // Aktywny
                if (AppController.getInstance().getActivatedStatus()) {
                    //Wybierz osobe
                    Intent intent = new Intent(this, PersonEntryActivity.class);
                    intent.putExtra("isEntryCancel", isEntryCancel);
                    startActivityForResult(intent, SMSVariantsResulCode);
                } else {
                    // Tryb podstawowy
                    if (mPos.getSms_variants() != null && mPos.getSms_variants().length > 0) {
                        Intent i = new Intent(this, SMSVariantsActivity.class);
                        i.putExtra("listSmsVariants", mPos.getSms_variants());
                        i.putExtra("isSMS", true);
                        i.putExtra("isEntryCancel", isEntryCancel);
                        startActivityForResult(i, EntryActivityResultCode);
                    }
                }
            }
        }

    }

    /**
     * The demo method (3) always shows the information dialog, whatever the activation. Otherwise
     * entryType becomes "QR". An activated app goes to person choice, with that type passed along.
     * A non-activated app goes to the teaser, whose RESULT_OK starts the phone-number, person and
     * variant chain.
     */
    private void openRegisterEntryQR()
    {
        if (mPos.getRegistration_method() == 3) {
            Intent intentIn = new Intent(this, DialogInformationActivity.class);
            intentIn.putExtra("image", R.drawable.logo_bluedark);
            intentIn.putExtra("title", getString(R.string.text_dialog_domo_title ));
            intentIn.putExtra("description", getString(R.string.text_dialog_demo_description ));
            intentIn.putExtra("positiveButtonText", getString(R.string.text_dialog_zamknij));
            startActivityForResult(intentIn, 0);
        } else {
        entryType  = "QR";
        if (mPos != null) {
            // Aktywny
            if (AppController.getInstance().getActivatedStatus()) {
                //Wybierz osobe
                Intent intent = new Intent(this, PersonEntryActivity.class);
                intent.putExtra("isEntryCancel", isEntryCancel);
                intent.putExtra("entryType", entryType);
                startActivityForResult(intent, SMSVariantsResulCode);
            } else {

                Intent intent = new Intent(this, TeaserActivateAppActivity.class);
                intent.putExtra("isEntryCancel", isEntryCancel);
                startActivityForResult(intent, MorePhoneNumberResulCode);
            }
        }
        }
    }

    /**
     * Sets entryType to "SMS" before the method check. The demo method shows the information
     * dialog. An activated app goes to person choice. A non-activated app skips person choice and
     * opens the variant list directly, with SMS variants from the pos, and does nothing if the pos
     * has none.
     */
    private void openRegisterEntrySMS()
    {
        entryType  = "SMS";

        if (mPos != null) {
            if (mPos.getRegistration_method() == 3) {
                Intent intentIn = new Intent(this, DialogInformationActivity.class);
                intentIn.putExtra("image", R.drawable.logo_bluedark);
                intentIn.putExtra("title", getString(R.string.text_dialog_domo_title ));
                intentIn.putExtra("description", getString(R.string.text_dialog_demo_description ));
                intentIn.putExtra("positiveButtonText", getString(R.string.text_dialog_zamknij));
                startActivityForResult(intentIn, 0);
            } else {
            // Aktywny
            if (AppController.getInstance().getActivatedStatus()) {
                //Wybierz osobe
                Intent intent = new Intent(this, PersonEntryActivity.class);
                intent.putExtra("isEntryCancel", isEntryCancel);
                intent.putExtra("entryType", entryType);
                startActivityForResult(intent, SMSVariantsResulCode);
            } else {
                if (mPos.getSms_variants() != null && mPos.getSms_variants().length > 0) {
                    Intent i = new Intent(this, SMSVariantsActivity.class);
                    i.putExtra("listSmsVariants", mPos.getSms_variants());
                    i.putExtra("isSMS", true);
                    i.putExtra("isEntryCancel", isEntryCancel);
                    startActivityForResult(i, EntryActivityResultCode);
                }
            }

            }

        }

    }

    /**
     * Only builds the dialog with the loading text; showing it is left to the Merchant loader and
     * changeFavoriteStatus.
     */
    private void setupLoadingDialog(){
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString( R.string.text_dialog_loadind ));
    }

    /**
     * Resets mImages and requests the merchant's images with the loader in silent mode. On success
     * it builds the pager adapter, which also serves as the page transformer, attaches a looping
     * circle indicator, shows the pager if any images arrived, and reruns setupToolbar.
     */
    private void setupImageGalery(){
        mImages = new ArrayList<>();

        pager = (ViewPager)findViewById(R.id.view_pager);
        mFrameLayout = findViewById(R.id.pagesContainer);
        MerchantImageLoader merchantImageLoader =new MerchantImageLoader(this);
        merchantImageLoader.setSilentMode();
        merchantImageLoader.addParam("merchant_id",merchantsId);

        merchantImageLoader.setOnEventListener(new MerchantImageLoader.IDataLoaderCallback<List<MerchantImage>>(){
            @Override
            public void onCallSuccess(List<MerchantImage> images) {
                mImages = images;

                // mContext is this activity, so the cast only reaches getSupportFragmentManager.
                adapter = new StartPagePagerAdapter<MerchantImage>(mContext, ((MerchantActivity)mContext).getSupportFragmentManager(), mImages);
                pager.setAdapter(adapter);
                pager.setCurrentItem(mImages.size());
                pager.setPageTransformer(true, adapter);
                pager.setOffscreenPageLimit(5);
                pager.setCurrentItem(0, true);

                LoopingCirclePageIndicator indicator = new LoopingCirclePageIndicator(mContext);

                indicator.setViewPager(pager);

                mFrameLayout.addView(indicator);
                if (mImages.size()>0)
                    pager.setVisibility(View.VISIBLE);

                // setupToolbar reads mImages.size() for its margins and toolbar colour, so it runs
                // again once the real image count is known.
                setupToolbar();
            }

            @Override
            public void onCallFailure(String error) {

            }
        });
        // mImages was just reset to empty, so unless the success callback has already run, the
        // pager starts hidden here and the callback makes it visible when images arrive.
        merchantImageLoader.Call();
        if (mImages.size() == 0){
            pager.setVisibility(View.GONE);}
    }

    /**
     * Runs three times per load: right after setContentView, after the image load, and at the end
     * of the load success callback, so each run sees fresher mPos and image data. It installs the
     * toolbar as action bar, styles the collapsing title, sets the margins of the recommendation
     * row, and listens to app bar scrolling.
     */
    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(merchantname.getText() + " ");
        // The expanded title is transparent, so the merchant name only appears as text once the
        // bar collapses.
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        collapsingToolbarLayout.setCollapsedTitleTextColor( getResources().getColor(R.color.white) );
        collapsingToolbarLayout.setCollapsedTitleTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        AppCompatTextView txt_merchantrecoment= (AppCompatTextView) findViewById(R.id.txt_merchantrecoment);
        txt_merchantrecoment.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        LinearLayout ll_merchantrecoment= (LinearLayout) findViewById(R.id.ll_merchantrecoment);

        CollapsingToolbarLayout.LayoutParams lp = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams)ll_merchantrecoment.getLayoutParams();

        // For a pos that is not recommended both top margins go to 0, and with no images the
        // recommendation row is pushed down 35dp instead.
        if (mPos!=null){
            if (!mPos.getIs_recomended())
            {
                lp.topMargin = DptoPxConvertion(0);
                toolbar.setLayoutParams(lp);
                lp2.topMargin = DptoPxConvertion(0);
                ll_merchantrecoment.setLayoutParams(lp2);

                if (mImages.size() == 0 ) {
                    lp2.topMargin = DptoPxConvertion(35);
                    ll_merchantrecoment.setLayoutParams(lp2);
                }
            }
        }

        AppBarLayout appBarLayout = (AppBarLayout)findViewById(R.id.app_bar_layout);
        final CollapsingToolbarLayout toolbarlay = collapsingToolbarLayout;

        // verticalOffset is 0 when fully expanded and grows negative while collapsing. scrollRange
        // is cached from the first call.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, final int verticalOffset) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (scrollRange == -1) {
                            scrollRange = appBarLayout.getTotalScrollRange();
                        }
                        // When expanded to within one pixel and the pos is recommended, the
                        // recommendation row moves 95dp down. Otherwise the toolbar background is
                        // the primary colour if there are no images, or a dark overlay over the
                        // gallery.
                        if (verticalOffset >= -1 && mPos.getIs_recomended()) {
                            CollapsingToolbarLayout.LayoutParams lp = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
                            lp.topMargin = DptoPxConvertion(0);
                            toolbar.setLayoutParams(lp);
                            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams)ll_merchantrecoment.getLayoutParams();
                            lp2.topMargin = DptoPxConvertion(95);
                            ll_merchantrecoment.setLayoutParams(lp2);
                        } else {
                            CollapsingToolbarLayout.LayoutParams lp = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
                            lp.topMargin = DptoPxConvertion(0);
                            toolbar.setLayoutParams(lp);
                            if (mImages.size() == 0 ){
                                toolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.sysazo_color_primary));
                            } else {
                                toolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.black_overlay_bottom_menu));
                            }
                        }

                        // Fully collapsed means range plus offset is zero, e.g. range 400 and
                        // offset -400. The title and primary background are then set. isShow makes
                        // sure the title is blanked only once, on the first scroll back out of
                        // that state.
                        if ((scrollRange + verticalOffset) == 0) {
                            toolbarlay.setTitle(merchantname.getText() + " ");
                            toolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.sysazo_color_primary));
                            isShow = true;
                        } else if (isShow) {
                            toolbarlay.setTitle(" ");
                            isShow = false;
                        }
                    }
                });
            }
        });

        // Enable the Up button
        ActionBar ab = getSupportActionBar();
        // The default title is hidden because the collapsing layout draws it; the close icon acts
        // as Up, and onOptionsItemSelected answers it with finish.
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setHomeAsUpIndicator(R.drawable.ic_close3_dark);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * A NullPointerException thrown while dispatching a touch is caught and reported as not
     * consumed, so the activity keeps running.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        try
        {
            return super.dispatchTouchEvent(event);
        }
        catch( NullPointerException e )
        {
            return false;
        }
    }

    /**
     * Sets up a two-column grid and detects taps by hand with an item touch listener. It maps the
     * touched child to its adapter position, skips section headers, and turns the rest into an
     * index in mList. A tapped service opens its details when the app is activated, or the teaser
     * when it is not.
     */
    private void setupList(){
        mRecyclerView = findViewById(R.id.rv_services);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onSingleTapUp(MotionEvent e) { return true; }
        });
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {}
            @Override public void onRequestDisallowInterceptTouchEvent (boolean disallowIntercept){}
            @Override
            public boolean onInterceptTouchEvent (RecyclerView recyclerView, MotionEvent e) {
                View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
                int adapterPosition = recyclerView.getChildAdapterPosition(view);
                // The gesture detector returns true only for a completed single tap, so down and
                // move events fall through and the list still scrolls.
                if(adapterPosition != RecyclerView.NO_POSITION && !mSectionedAdapter.isSectionHeaderPosition(adapterPosition) && gestureDetector.onTouchEvent(e)){
                    int position = mSectionedAdapter.sectionedPositionToPosition(adapterPosition);
                    ServicePackageModel sp = mList.get(position);

                    String filter = "";
                    // Package filter priority is mFilterPackageId, then mMyPackageId, then the
                    // row's own package id. For example, with no current profile a row built for
                    // package 4 filters on "4", and a non-activated row built with -1 gives "-1".
                    if (mFilterPackageId.equals(""))
                        filter = !mMyPackageId.equals("")?mMyPackageId: sp.getPackageid().toString();
                    else
                        filter = mFilterPackageId;

                    if (!filter.isEmpty()){
                        if (AppController.getInstance().getActivatedStatus()) {
                            //Wybierz osobe
                            Intent intent = new Intent(MerchantActivity.this, MerchantServiceDetailsActivity.class);
                            intent.putExtra("mService", sp.getService());
                            intent.putExtra("mMerchantId", merchantsId);
                            intent.putExtra("mPackageId", filter);
                            startActivity( intent );
                        } else {

                            Intent intent = new Intent(MerchantActivity.this, TeaserActivateAppActivity.class);
                            startActivityForResult (intent, MorePhoneNumberResulCode);
                        }
                    }
                    // Returning true consumes the tap so it is not also handled as a scroll; any
                    // other touch returns false.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Loads the pos by merchantsId through the Merchant loader, which owns the progress dialog. On
     * success the UI is built in order: layout, views, toolbar, list, gallery, adapters, then
     * fields. On failure the dialog hides and the screen closes. A link click from the loader also
     * finishes the activity.
     */
    private void loadContent(Context context)  {
        try
        {
            SharedPreferences settings = getSharedPreferences("ForFilter", MODE_PRIVATE);
            Merchant merchant = new Merchant(this);
            merchant.unSetSilentMode();

            // With the "ForFilter" preferences missing, both defaults leave the package filter
            // off.
            if (settings.getString("mOnlyMyPackage", "0").equals("1"))
            {
                String mppid = settings.getString("mPackage", "0");
                // The ';'-separated list becomes indexed parameters, e.g. "3;7" gives
                // package_id[0]=3 and package_id[1]=7.
                String[] dValues = mppid.split(";");
                for (int i = 0; i < dValues.length; ++i) {
                    merchant.addParam("package_id[" + String.valueOf(i) + "]", dValues[i]);
                }
            }
            merchant.setProgressDialog(pDialog);
            merchant.setOnLinkClickListener(this::finish);

            merchant.setOnEventListener(new Merchant.IDataLoaderCallback<Pos>() {
                @Override
                public void onCallSuccess(Pos pos) {
                    // mPos is assigned before posting to the UI thread, so every setup method
                    // below reads the loaded value.
                    mPos = pos;
                    runOnUiThread( () -> {
                        // Every findViewById in this class depends on this inflation, so the setup
                        // calls must stay after it.
                        setContentView(R.layout.activity_merchant);
                        setupWindowData();
                        setupToolbar();
                        setupList();
                        setupImageGalery();

                        // Without a pos id the menu and service list are skipped, but the text
                        // fields are still filled.
                        if (mPos != null && mPos.getId()!=null)
                        {
                            setupMenu();
                            List<SectionedGridRecyclerViewAdapter.Section> sections = new ArrayList<>();

                            if (mPos.getAvailable_services() != null )
                            {
                                // An activated app gets services grouped under package sections;
                                // otherwise every service becomes one flat row tagged with package
                                // -1 and no headers.
                                if (AppController.getInstance().getActivatedStatus()) {
                                    mList = GetAvailableService(true,Arrays.asList(mPos.getAvailable_services()),sections);

                                } else {
                                    List<ServicePackageModel> temp = new ArrayList<>();
                                    List<Service> list = Arrays.asList(mPos.getAvailable_services());
                                    for( int i = 0 ; i < list.size() ; i++) {
                                        temp.add(ServicePackageModel.createRow(list.get(i), -1));
                                    }
                                    mList= temp;
                                }
                            }
                            if (mPos.getSms_variants() != null )
                                mSMSVariantsList = mPos.getSms_variants();

                            mAdapter = new ServicesMerchantsAdapter(context, mList) {};
                            // The array is only sized for toArray; setSections receives the
                            // section headers in insertion order.
                            SectionedGridRecyclerViewAdapter.Section[] dummy = new SectionedGridRecyclerViewAdapter.Section[sections.size()];
                            mSectionedAdapter = new SectionedGridRecyclerViewAdapter(context, R.layout.section_recycler_view,R.id.section_text, mRecyclerView, mAdapter);
                            mSectionedAdapter.setSections(sections.toArray(dummy));
                            mRecyclerView.setAdapter(mSectionedAdapter);
                        }

                        setFields(mPos);
                        // The overload taking Hours[] builds the opening-hours table rows.
                        setFields(mPos.getOpening_hours());

                        hidePDialog();
                        // Rerun so the collapsed title and margins match the filled fields.
                        setupToolbar();
                    });
                }
                @Override
                public void onCallFailure(String error)
                {
                    runOnUiThread(() -> {
                        hidePDialog();
                        finish();
                    });
                    Log.d("Response onCallFailure", "onFailure");
                }
            });

            merchant.Load(merchantsId);
        }
        catch (Exception ex)
        {
            // An exception while building or sending the request hides the dialog and leaves the
            // screen open without content.
            hidePDialog();
            ex.printStackTrace();
        }
    }

    /**
     * Linear scan; each Integer element is unboxed before ==, so values are compared rather than
     * object identity.
     */
    private boolean containsService(List<Integer> list, int serviceId) {

        for ( int i = 0 ; i < list.size() ; i ++ ) {
            if (list.get(i) == serviceId)
                return true;
        }
        return false;
    }

    /**
     * Returns rows for services that belong to packageId, tagged with that package. It adds each
     * id to the shared services list so a service already listed is skipped. Ids must be numeric,
     * since Integer.parseInt throws otherwise.
     */
    private List<ServicePackageModel> GetAvailableServiceByPackage(List<Service> list,List<Integer> services , int packageId) {
        List<ServicePackageModel> temp = new ArrayList<>();

        for (int i  = 0 ; i < list.size() ; i++ ) {
            Service service = list.get(i);
            if (service.isInMyPackage(packageId) && !containsService(services,Integer.parseInt(service.getId())))
            {
                services.add(Integer.parseInt(service.getId()));
                temp.add(ServicePackageModel.createRow(service, packageId));
            }
        }
        return temp;
    }

    /**
     * The complement of GetAvailableServiceByPackage: services outside packageId and not yet in
     * services become rows tagged with packageId, and their ids are recorded in the same shared
     * list.
     */
    private List<ServicePackageModel> GetNotAvailableServiceByPackage(List<Service> list,List<Integer> services, int packageId) {
        List<ServicePackageModel> temp = new ArrayList<>();

        for (int i  = 0 ; i < list.size() ; i++ ) {
            if (!list.get(i).isInMyPackage(packageId)) {
                Service service = list.get(i);
                if (!containsService(services, Integer.parseInt(service.getId()))) {
                    services.add(Integer.parseInt(service.getId()));
                    temp.add(ServicePackageModel.createRow(service, packageId));
                }
            }
        }
        return temp;
    }

    /**
     * Builds the row list and fills sections with header positions counted in rows, before headers
     * are inserted. For example, 3 available and 2 other services give headers at 0 and 3. A
     * current package above 0 yields one available section and one other section. Otherwise each
     * profile from AppController gets its own section, followed by the services no profile covers.
     */
    private List<ServicePackageModel> GetAvailableService(boolean activated, List<Service> list, List<SectionedGridRecyclerViewAdapter.Section> sections) {

        List<ServicePackageModel> temp = new ArrayList<>();

        int myPackage = 0;

        if (!mMyPackageId.isEmpty())
            myPackage = Integer.parseInt(mMyPackageId);

        if (myPackage > 0 ){
            // Start Availables Services
            List<Integer> services = new ArrayList<>();

            // The available header is always added at row 0, with the package name put into the
            // string resource.
            sections.add(new SectionedGridRecyclerViewAdapter.Section(0,String.format(getString( R.string.text_merchants_services_available ),mMyPackageName)));
            temp.addAll(GetAvailableServiceByPackage(list, services, myPackage));
            if (temp.size() == 0 ) {

                // When the package covers nothing, a second header at the same position carries
                // the text shown in place of the missing rows.
                sections.add(new SectionedGridRecyclerViewAdapter.Section(temp.size(), "Brak dostepnych usług dla tego pakietu",2));
            }

            // Start Not Available Service
            if (list.size() != temp.size()) {
                List<ServicePackageModel> notAvailableServices = GetNotAvailableServiceByPackage(list, services, myPackage);
                if (notAvailableServices.size() > 0 ){
                    sections.add(new SectionedGridRecyclerViewAdapter.Section(temp.size(),getString( R.string.text_merchants_services_other )));
                    temp.addAll(notAvailableServices);
                }
            }
        } else {
            // Start Availables Services
            List<CustomerInfo> profiles = AppController.getInstance().getProfiles();
            for (int i = 0 ; i < profiles.size(); i ++ ) {
                List<ServicePackageModel> profileService = new ArrayList<>();
                // Each profile gets a fresh id list, so a service in two profiles' packages
                // appears under both.
                List<Integer> services = new ArrayList<>();
                int index = temp.size();
                profileService.addAll(GetAvailableServiceByPackage(list,services,Integer.parseInt(profiles.get(i).getProfile().getId())));
                sections.add(new SectionedGridRecyclerViewAdapter.Section(index,String.format(getString( R.string.text_merchants_services_available ),profiles.get(i).getProfile().getName())));
                if (profileService.size() == 0)
                    sections.add(new SectionedGridRecyclerViewAdapter.Section(index,"Brak dostepnych usług dla tego pakietu",2));

                temp.addAll(profileService);
            }

            // Start Not Available Service
            List<ServicePackageModel> notAvailableServices = new ArrayList<>();
            int initPos = temp.size();

            // Ids are compared as strings against every collected row, so this step costs services
            // times rows.
            for (int i = 0 ; i < list.size() ; i ++ ) {
                boolean isFind = false;
                for (int j = 0 ; j < temp.size(); j ++ ) {
                    if (list.get(i).getId().equals(temp.get(j).getService().getId()))
                    {
                        isFind = true;
                        break;
                    }
                }

                if (!isFind)
                    notAvailableServices.add(ServicePackageModel.createRow(list.get(i), Integer.parseInt( profiles.get(0).getProfile().getId() )));
            }

            if (notAvailableServices.size() > 0 ){
                sections.add(new SectionedGridRecyclerViewAdapter.Section(initPos,getString( R.string.text_merchants_services_other )));
                temp.addAll(notAvailableServices);
            }
        }


       return temp;
    }

    /**
     * applyDimension in DIP units gives dp times the display density, and the int cast truncates;
     * e.g. 35dp at density 2.75 gives 96.25, so 96 px.
     */
    private int DptoPxConvertion(int dp)
    {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                r.getDisplayMetrics()
        );

    }

    private void setFields(Pos pos)
    {
        merchantname.setText(pos.getName());
        if (!pos.getStreet().isEmpty())
        {
            SpannableString spanString = new SpannableString(pos.getStreet());
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            mnerchantstreet.setText(spanString);
        }

        if (!pos.getStreet().isEmpty())
        {
            SpannableString spanString = new SpannableString(pos.getPostalcode_city());
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            mnerchantscity.setText(spanString);
        }

        mtxt_Description.setText(pos.getDescription());

        if (!pos.getWww().isEmpty()){
            txt_Strona_Title.setVisibility(View.VISIBLE);
            String www = pos.getWww().replace("http://","").replace("https://","");
            SpannableString spanString = new SpannableString(www);
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            mWWW.setText(spanString);
        }else {txt_Strona_Title.setVisibility(View.GONE);}

        if (!pos.getPhone_number().isEmpty()){
            txt_Phone_Title.setVisibility(View.VISIBLE);
            SpannableString spanString = new SpannableString(pos.getPhone_number());
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            mPhone.setText(spanString);
        }else {txt_Phone_Title.setVisibility(View.GONE);}

        if (!pos.getEmail().isEmpty()){
            txt_Email_Title.setVisibility(View.VISIBLE);
            SpannableString spanString = new SpannableString(pos.getEmail());
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            mEmail.setText(spanString);
        }else {txt_Email_Title.setVisibility(View.GONE);}

        // rvBardzieOK is always hidden; flbottompan is set here and then set again by
        // setButtonMoreOK from the same flags.
        rvBardzieOK.setVisibility(View.GONE);
        if (pos.getMore_ok_enabled())
             flbottompan.setVisibility(View.VISIBLE);
        else flbottompan.setVisibility(View.GONE);

        setButtonMoreOK(pos);

        if (pos.getMap_details() != null)
            iv_maps.setImageUrl(pos.getMap_details().replaceAll(" ","") , imageLoader);

        // A closed pos shows its opening-hour text in red, and an open one in light green.
        if (pos.getIs_open_now() == false)
            mHours_status.setTextColor(getResources().getColor(R.color.sysazo_red));
        else
            mHours_status.setTextColor(getResources().getColor(R.color.sysazo_greenlight));

        mHours_status.setText(pos.getOpening_hour());
        collapsingToolbarLayout.setTitle(pos.getName());

    }

    /**
     * Has three states. With the feature disabled both bottom panels are hidden. When enabled but
     * not marked, flbottompan shows with the orange-bordered button and the set label. When
     * already marked, flbottompan2 shows instead and the button gets the other background and the
     * undo label.
     */
    private void setButtonMoreOK(Pos pos) {
        int sdk = Build.VERSION.SDK_INT;
        if (!pos.getMore_ok_enabled()) {
            this.flbottompan2.setVisibility(View.GONE);
            this.flbottompan.setVisibility(View.GONE);
        } else {
                    if (!pos.getMarked_as_more_ok()) {
                        // View.setBackground exists only from API 16 (JELLY_BEAN), so older
                        // devices use setBackgroundDrawable.
                        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                            this.mbtnSetMoreOK.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.orange_border));
                        } else {
                            this.mbtnSetMoreOK.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.orange_border));
                        }
                        this.flbottompan2.setVisibility(View.GONE);
                        this.flbottompan.setVisibility(View.VISIBLE);
                        this.mbtnSetMoreOK.setText(R.string.text_setbardziejok_button);
                    } else {
                        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                            this.mbtnSetMoreOK.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_dalej_normal));
                        } else {
                            this.mbtnSetMoreOK.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_dalej_normal));
                        }
                        this.flbottompan2.setVisibility(View.VISIBLE);
                        this.flbottompan.setVisibility(View.GONE);
                        this.mbtnSetMoreOK.setText(R.string.text_setbardziejokcofnij_button);
        }
        }
    }

    /**
     * Appends one row per Hours entry to the tlHours table, with the day and hours text
     * right-aligned and a 15dp gap after the day column. It does not clear existing rows, which is
     * fine here because the table comes fresh from setContentView.
     */
    private void setFields(Hours[] item)
    {
        TableLayout table = (TableLayout)findViewById(R.id.tlHours);

        for(int i=0;i<item.length;i++)
        {
            TableRow tablerow = new TableRow(this);

            TableRow.LayoutParams lp = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, DptoPxConvertion(15), 0);

            TextView day = new TextView(this);
            day.setGravity(Gravity.RIGHT);
            day.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
            day.setText(item[i].getDays());
            day.setTextColor(getResources().getColor(R.color.sysazo_color_text_primary_light));

            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT);

            TextView hours = new TextView(this);
            hours.setGravity(Gravity.RIGHT);
            hours.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
            hours.setText(item[i].getHours());
            hours.setTextColor(getResources().getColor(R.color.sysazo_color_text_primary_light));

            tablerow.addView(day, 0, lp);
            tablerow.addView(hours, 1, params);

            TableLayout.LayoutParams rowLayoutParams = new TableLayout.LayoutParams();
            table.addView(tablerow, rowLayoutParams);
        }
    }

    /**
     * Returns false only when the connection check fails. Otherwise it shows the dialog, sends a
     * set or remove request depending on state, and returns true at once without waiting for the
     * answer. The cast needs the passed context to implement INetworkConnection. A successful set
     * also schedules the ratings prompt through showAfter(5).
     */
    private boolean changeFavoriteStatus(Context context,boolean state)
    {
        if (!((INetworkConnection)context).checkConnection(true)){
            return false;
        }

        try {

            if (pDialog != null)
                pDialog.show();

            MerchantFavourite merchantFavourite = new MerchantFavourite(this);
            if (state){
                merchantFavourite.setOnEventListener(new MerchantFavourite.IDataLoaderCallback<String>() {
                    @Override
                    public void onCallSuccess(String data) {
                        isFavorite = true;
                        runOnUiThread(() -> {
                            hidePDialog();
                            RatingsDialog ratingsDialog = new RatingsDialog(context);
                            ratingsDialog.setRateText( getResources().getString(R.string.rates_message) )
                                    .setTitle(  getResources().getString(R.string.rates_title))
                                    .setNeverButtonText(  getResources().getString(R.string.rates_button_remainmelater))
                                    .showAfter(5);
                        });

                    }
                    @Override
                    public void onCallFailure(String error) {
                        runOnUiThread(() -> hidePDialog());
                        Log.d("Response onCallFailure", "onFailure");
                    }
                });

                merchantFavourite.Set(merchantsId);
            }
            else {
                merchantFavourite.setOnEventListener(new MerchantFavourite.IDataLoaderCallback<String>() {
                    @Override
                    public void onCallSuccess(String data) {
                        isFavorite = false;
                        runOnUiThread(() -> hidePDialog());
                    }
                    @Override
                    public void onCallFailure(String error) {
                        runOnUiThread(() -> hidePDialog());
                    }
                });

                merchantFavourite.Remove(merchantsId);
            }
        }
        catch (Exception ex)
        {
            hidePDialog();
            ex.printStackTrace();
        }

        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The reference is kept so setupMenu can restyle items after the pos loads.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_merchant, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // setupMenu runs on every menu preparation and after the load, so the favourite icon
        // follows mPos each time.
        setupMenu();
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Sets the favourite icon from mPos, hides cancel-entry unless it applies, and gives the
     * remaining text items the app font and dark blue through spans. mPos must be set when the
     * menu exists.
     */
    private void setupMenu(){

        Menu menu = this.menu;

        if (menu == null)
            return;

        MenuItem favouriteMenuItem = menu.findItem(R.id.action_favorite);

        if (!mPos.getIs_favourite())
            favouriteMenuItem.setIcon(R.drawable.ic_ulubione_niezaznaczone);
        else
            favouriteMenuItem.setIcon(R.drawable.ic_ulubione_zaznaczone);

        menu.findItem(R.id.action_more);
        MenuItem cancelEntryItem = menu.findItem(R.id.menu_cancel_entry);
        MenuItem faqItem = menu.findItem(R.id.menu_faq);

        // Reduces to hiding the item unless the app is activated and the registration method is
        // not 0. For example, an activated app with method 2 keeps it visible.
        if (!AppController.getInstance().getActivatedStatus() || (AppController.getInstance().getActivatedStatus() && mPos.getRegistration_method() == 0)) {
            cancelEntryItem.setVisible(false);
        }
        else {
            if (cancelEntryItem != null) {
                SpannableString s = new SpannableString(cancelEntryItem.getTitle());
                // The TypefaceSpan constructor that takes a Typeface exists only from API 28 (P),
                // so older devices get only the colour span.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    s.setSpan(new TypefaceSpan(TypefaceUtil.getTypeface(0, mContext)), 0, s.length(), 0);
                }
                s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.sysazo_blue_dark)), 0, s.length(), 0);
                cancelEntryItem.setTitle(s);
            }
        }

        SpannableString s = new SpannableString(faqItem.getTitle());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            s.setSpan(new TypefaceSpan(TypefaceUtil.getTypeface(0, mContext)), 0, s.length(), 0);
        }
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.sysazo_blue_dark)), 0, s.length(), 0);
        faqItem.setTitle(s);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_favorite:
                // The icon and mPos flag flip as soon as the request is sent, since true means
                // only that the connection check passed, not that the server accepted.
                if (!changeFavoriteStatus(mContext, !mPos.getIs_favourite() ) )
                    return true;

                if (mPos.getIs_favourite())
                {
                    menuItem.setIcon(R.drawable.ic_ulubione_niezaznaczone);
                    mPos.setIs_favourite(false);
                }
                else
                {
                    menuItem.setIcon(R.drawable.ic_ulubione_zaznaczone);
                    mPos.setIs_favourite(true);
                }
                return true;
            case R.id.menu_cancel_entry:
                Intent intentIn = new Intent(getApplicationContext(), DialogCancelEntryActivity.class);
                intentIn.putExtra("image", R.drawable.wykrzyknik);
                intentIn.putExtra("title", getString(R.string.dialog_cancel_entry_title_error));
                intentIn.putExtra("description", getString(R.string.dialog_cancel_entry_description_error));
                intentIn.putExtra("positiveButtonText", getString(R.string.dialog_cancel_entry_button_cancel));
                intentIn.putExtra("negativeButtonText", getString(R.string.dialog_cancel_entry_button_yes));
                // Request 21 with RESULT_OK sets isEntryCancel and runs openRegisterEntry, so
                // cancelling reuses the registration chain.
                startActivityForResult(intentIn, 21);
                return true;
            case R.id.menu_faq:
                Intent intentMFaq = new Intent(getApplicationContext(), MoreFaqActivity.class);
                startActivity(intentMFaq);
                // break falls through to super, which gets the item after MoreFaqActivity is
                // started.
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Returns true when CALL_PHONE is already granted. Otherwise it requests the permission and
     * returns false, so the caller has to act again after the user answers. Both rationale
     * branches send the same request.
     */
    public  boolean checkCallPermission(){

        if (ContextCompat.checkSelfPermission(this,Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CALL_PHONE))
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CALL_PHONE }, MY_PERMISSIONS_REQUEST_CALL);
            else
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CALL_PHONE }, MY_PERMISSIONS_REQUEST_CALL);
            return false;
        }else {
            return true;}
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Routes each returning screen to the next step. A typical chain for a non-activated QR tap is
     * teaser (2030), phone number (2020), person (2021), variant (2025), then EntryActivity.
     * Result codes other than RESULT_OK stop the chain at that step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 20 with RESULT_OK shows the same delayed ratings prompt as a successful
        // favourite add.
        if (requestCode == 20 && resultCode == Activity.RESULT_OK){
            RatingsDialog ratingsDialog = new RatingsDialog(mContext);
            ratingsDialog.setRateText( getResources().getString(R.string.rates_message) )
                    .setTitle(  getResources().getString(R.string.rates_title))
                    .setNeverButtonText(  getResources().getString(R.string.rates_button_remainmelater))
                    .showAfter(5);
        } else if (requestCode == 21 && resultCode == Activity.RESULT_OK) {
            isEntryCancel = true;
            openRegisterEntry();
        } else if (requestCode == SMSVariantsResulCode) {
            if (resultCode == Activity.RESULT_OK) {
                // data and its extras are dereferenced without a check, so PersonEntryActivity
                // must return extras with RESULT_OK.
                Bundle extras = data.getExtras();
                selPerson = extras.getString("selPerson");
                selProfile = extras.getString("selProfile");
                selPersonName = extras.getString("person");
                entryType = extras.getString("entryType");
                boolean isChildEntry = extras.getBoolean("isChildEntry", false);
                if (entryType == null) entryType = "";

                Intent i = new Intent(this, SMSVariantsActivity.class);
                i.putExtra("listSmsVariants", mPos.getSms_variants());
                // The variant screen runs in SMS mode only for the "SMS" type; a null type was
                // turned into "" above, so it gives false.
                i.putExtra("isSMS", entryType.equals("SMS"));
                i.putExtra("selPerson", selPerson);
                i.putExtra("person", selPersonName);
                i.putExtra("profile", selProfile);
                i.putExtra("registrationMethod", mPos.getRegistration_method());
                i.putExtra("entryType", entryType);
                i.putExtra("isEntryCancel", isEntryCancel);
                i.putExtra("isChildEntry", isChildEntry);
                startActivityForResult(i, EntryActivityResultCode);
            }
        } else if (requestCode == EntryActivityResultCode) {
                if (resultCode == Activity.RESULT_OK) {
                    // Unlike the person branch, a missing extras bundle just ends the chain here.
                    Bundle extras = data.getExtras();
                    if (extras == null)
                        return;
                    String variant = extras.getString("selVariant");
                    Intent i = new Intent(this, EntryActivity.class);
                    // selPerson and selProfile come from an earlier person result; when variants
                    // were opened directly they keep whatever was stored before, or null if
                    // nothing was.
                    i.putExtra("selPerson", selPerson);
                    i.putExtra("selProfile", selProfile);
                    i.putExtra("selVariant", variant);
                    i.putExtra("isCancel", isEntryCancel);
                    startActivityForResult(i, 0);
                }
            } else if (requestCode == MorePhoneNumberResulCode) {
            if (resultCode == Activity.RESULT_OK) {
                // After the teaser succeeds the user first gives a phone number, then joins the
                // person step below.
                Intent intent = new Intent(this, MorePhoneNumberActivity.class);
                startActivityForResult (intent, PersonEntryResultCode);
            }
        } else if (requestCode == PersonEntryResultCode) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(this, PersonEntryActivity.class);
                startActivityForResult (intent, SMSVariantsResulCode);
            }
        }
    }

    /**
     * Each exit returns the pos id and favourite flag as the result, so the caller can update its
     * copy. Before the load succeeds both values come from the empty default Pos.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("posId", mPos.getId());
        intent.putExtra("posIsFavourite", mPos.getIs_favourite());
        setResult(Activity.RESULT_OK, intent);

        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing, not just hiding, releases the dialog window along with the activity; the
        // field is then null, so later hide calls do nothing.
        dismissDialog();
    }

    private void hidePDialog() {
        if (pDialog != null)
            pDialog.hide();
    }

    private void dismissDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen with AppController so onNetworkConnectionChanged receives
        // connectivity changes while it is in front.
        AppController.getInstance().setConnectionListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only losing the connection shows the offline alert; reconnecting does nothing here.
        if(!isConnected) {
            AppController.showAlertOffline(this);
        }
    }
}
