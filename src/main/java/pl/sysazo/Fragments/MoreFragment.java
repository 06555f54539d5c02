/*
 * Builds the "more" menu tab: once the view exists it binds the rows, applies one typeface, fills
 * the activation, profile, language and theme labels, and shows or hides sections from the
 * activation state and the named feature switches held by AppController. Each row click opens a
 * screen, a dialog or a store page, and several are started for a result. onActivityResult then
 * branches on the request code to relaunch the host's own intent, run deactivation or open package
 * usage. myContext, set in onAttach, and the text-view fields, bound in onViewCreated, are shared
 * by the click handlers, onActivityResult, the deactivation callback and SetDisplayThemeName, so
 * attach must precede view creation.
 */
package pl.sysazo.Fragments;

import static android.app.Activity.RESULT_OK;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import pl.sysazo.Activitis.DialogConfirmationActivity;
import pl.sysazo.Activitis.DialogInformationActivity;
import pl.sysazo.Activitis.LanguageActivity;
import pl.sysazo.Activitis.MoreAboutActivity;
import pl.sysazo.Activitis.MoreContactActivity;
import pl.sysazo.Activitis.MoreFaqActivity;
import pl.sysazo.Activitis.MoreMoreOkActivity;
import pl.sysazo.Activitis.MoreNewObjectsActivity;
import pl.sysazo.Activitis.MoreNewsActivity;
import pl.sysazo.Activitis.MorePhoneNumberActivity;
import pl.sysazo.Activitis.MyPackageUsageActivity;
import pl.sysazo.Activitis.PersonEntryActivity;
import pl.sysazo.AppController;
import pl.sysazo.Common.LocaleManager;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Controls.Dialogs.DisplayThemeDialog;
import pl.sysazo.Models.Enabled;
import pl.sysazo.Models.ResultValue;
import pl.sysazo.R;
import pl.sysazo.RestService.DataLoader.Deactivation;

public class MoreFragment extends Fragment {

    private Toolbar toolbar;
    /**
     * Kept as fields, not locals, because onActivityResult, the deactivation callback and
     * SetDisplayThemeName update these labels after onViewCreated has returned.
     */
    private TextView mypackageValue;
    private TextView nrTelefonuValue;
    private TextView nrTelefonuTitle;
    private TextView displayValue;
    /**
     * Host activity cast in onAttach and used as the Context for every Intent, typeface lookup,
     * drawable and relaunch in this class.
     */
    private FragmentActivity myContext;

    /**
     * Returns a fragment built with the no-argument constructor, which the framework also calls
     * when it recreates the fragment, and sets no arguments bundle.
     */
    public static MoreFragment newInstance(String text) {

        return new MoreFragment();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        myContext = (FragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // setupToolbar looks the toolbar up through getView(), which only returns the view once
        // onCreateView has produced it, so it runs here rather than during inflation.
        setupToolbar();

        TextView mypackageTitle = view.findViewById(R.id.mypackageTitle);
        nrTelefonuTitle = view.findViewById(R.id.nrTelefonuTitle);
        TextView aboutTitle = view.findViewById(R.id.aboutTitle);
        TextView newobjectsTitle = view.findViewById(R.id.newobjectsTitle);
        TextView moreOKTitle = view.findViewById(R.id.MoreOKTitle);
        TextView contactTitle = view.findViewById(R.id.contactTitle);
        TextView moreNewsTitle = view.findViewById(R.id.MoreNewsTitle);
        TextView rateusTitle = view.findViewById(R.id.RateusTitle);
        TextView faqTitle = view.findViewById(R.id.faqTitle);
        TextView displayTitle = view.findViewById(R.id.displayTitle);
        displayValue  = view.findViewById(R.id.displayValue);

        TextView languageTitle = view.findViewById(R.id.LanguageTitle);
        TextView languageValue = view.findViewById(R.id.LanguageValue);
        ImageView languageFlag = view.findViewById(R.id.LanguageFlag);

        RelativeLayout rPhone = view.findViewById(R.id.rPhone);
        RelativeLayout rMyPackages = view.findViewById(R.id.rMyPackages);
        RelativeLayout rNewObjects = view.findViewById(R.id.rNewObjects);
        RelativeLayout rContact = view.findViewById(R.id.rContact);
        RelativeLayout rAbout = view.findViewById(R.id.rAbout);
        RelativeLayout rMoreOK  = view.findViewById(R.id.rMoreOK);
        RelativeLayout rMoreNews = view.findViewById(R.id.rMoreNews);
        RelativeLayout rRateus = view.findViewById(R.id.rRateus);
        RelativeLayout rLanguage = view.findViewById(R.id.rLanguage);
        RelativeLayout rFaq = view.findViewById(R.id.rFaq);
        RelativeLayout rDisplay = view.findViewById(R.id.rDisplay);

        CoordinatorLayout constrMoreOK = view.findViewById(R.id.constrMoreOK);
        CoordinatorLayout constrNews = view.findViewById(R.id.constrNews);
        CoordinatorLayout constrMoreRateus = view.findViewById(R.id.constrMoreRateus);
        CoordinatorLayout clMyPackages = view.findViewById(R.id.clMyPackages);
        CoordinatorLayout constrFaq = view.findViewById(R.id.constrFaq);
        CoordinatorLayout clDisplay  = view.findViewById(R.id.clDisplay);

        nrTelefonuValue = view.findViewById(R.id.nrTelefonuValue);
        if(nrTelefonuValue  != null) {
            // One status drives both labels: when activated, the value shows the aktywna text and
            // the title the deacivate text; otherwise they show the nieaktywna and activate texts,
            // so the row offers whichever action is available.
            Boolean isActivated = AppController.getInstance().getActivatedStatus();

            nrTelefonuValue.setTypeface(TypefaceUtil.getTypeface(0, myContext));
            nrTelefonuTitle.setTypeface(TypefaceUtil.getTypeface(0, myContext));
            nrTelefonuValue.setText(isActivated ? getString(R.string.text_more_main_activate_application_aktywna_title) : getString(R.string.text_more_main_activate_application_nieaktywna_title));
            nrTelefonuTitle.setText(isActivated ? getString(R.string.text_more_main_deacivate_application_title) : getString(R.string.text_more_main_activate_application_title));
        }
        mypackageValue = view.findViewById(R.id.mypackageValue);
        if(mypackageValue != null) {
            mypackageValue.setVisibility(View.VISIBLE);
            // getProfilesName gives an empty string when there is no current profile, so the label
            // is blank rather than missing.
            mypackageValue.setText(getProfilesName());

            mypackageValue.setTypeface(TypefaceUtil.getTypeface(0, myContext));
            mypackageTitle.setTypeface(TypefaceUtil.getTypeface(0, myContext));
        }

        if(languageValue  != null) {
            // The label comes from the stored preference code; only pl, en and uk swap the flag,
            // so any other code keeps the drawable set in the layout.
            languageValue.setText(LocaleManager.getLocaleName(LocaleManager.getLanguagePref(myContext)));
            String lang = LocaleManager.getLanguagePref(myContext);
            if (lang.equals("pl")) {
                languageFlag.setImageDrawable(myContext.getDrawable(R.drawable.ic_pl));
            } else if (lang.equals("en")) {
                languageFlag.setImageDrawable(myContext.getDrawable(R.drawable.ic_en));
            } else if (lang.equals("uk")) {
                languageFlag.setImageDrawable(myContext.getDrawable(R.drawable.ic_ua));
            }
        }

        aboutTitle.setTypeface(TypefaceUtil.getTypeface(0, myContext));
        contactTitle.setTypeface(TypefaceUtil.getTypeface(0, myContext));
        newobjectsTitle.setTypeface(TypefaceUtil.getTypeface(0, myContext));

        moreOKTitle.setTypeface(TypefaceUtil.getTypeface(0, myContext));
        moreNewsTitle.setTypeface(TypefaceUtil.getTypeface(0, myContext));
        rateusTitle.setTypeface(TypefaceUtil.getTypeface(0, myContext));
        languageTitle.setTypeface(TypefaceUtil.getTypeface(0, myContext));
        languageValue.setTypeface(TypefaceUtil.getTypeface(0, myContext));
        faqTitle.setTypeface(TypefaceUtil.getTypeface(0,myContext));
        displayTitle.setTypeface(TypefaceUtil.getTypeface(0,myContext));
        displayValue.setTypeface(TypefaceUtil.getTypeface(0,myContext));

        // Hidden first and shown only when activated, so the package section appears only for an
        // activated app each time the view is built.
        clMyPackages.setVisibility(View.GONE);
        if(AppController.getInstance().getActivatedStatus() == true) {
            clMyPackages.setVisibility(View.VISIBLE);
        }

        // Each feature switch follows one rule: hidden by default, visible only when an entry with
        // that name exists and its status is non-zero; status 0 or no entry leaves it GONE, while
        // any other status such as 1 makes it VISIBLE.
        Enabled enabled = AppController.getInstance().getEnabledByName("more-ok");
        constrMoreOK.setVisibility(View.GONE);
        if (enabled != null) {
            constrMoreOK.setVisibility(enabled.getStatus() == 0 ? View.GONE : View.VISIBLE);
        }
        enabled = AppController.getInstance().getEnabledByName("more-news");
        constrNews.setVisibility(View.GONE);
        if(enabled != null)
            constrNews.setVisibility(enabled.getStatus() == 0 ? View.GONE : View.VISIBLE);

        enabled = AppController.getInstance().getEnabledByName("more-rateapp");
        constrMoreRateus.setVisibility(View.GONE);
        if(enabled != null)
            constrMoreRateus.setVisibility(enabled.getStatus() == 0 ? View.GONE : View.VISIBLE);

        // Unlike the switches above, FAQ is not hidden first, so when no more-faq2 entry exists
        // the section keeps the visibility from the layout.
        enabled = AppController.getInstance().getEnabledByName("more-faq2");
        if(enabled != null)
            constrFaq.setVisibility(enabled.getStatus() == 0 ? View.GONE : View.VISIBLE);

        // Same refresh the theme dialog triggers on close, so the label always reflects the stored
        // display mode.
        SetDisplayThemeName();


        // The row toggles on activation state: a non-activated app opens phone-number entry under
        // request 10, an activated one opens the confirmation dialog under request 1020;
        // onActivityResult handles each code.
        rPhone.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(AppController.getInstance().getActivatedStatus() != true) {
                    Intent intent = new Intent(myContext, MorePhoneNumberActivity.class);
                    startActivityForResult(intent, 10);
                }
                else {
                    Intent intent = new Intent(myContext, DialogConfirmationActivity.class);
                    // CLEAR_TOP with SINGLE_TOP means an instance of the dialog activity already
                    // at the top of the stack is reused instead of a second copy being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("image", R.drawable.ic_question_mark);
                    intent.putExtra("title", getString(R.string.dialog_deactivate_application_title));
                    intent.putExtra("description", getString(R.string.dialog_deactivate_application_description));
                    intent.putExtra("positiveButtonText", getString(R.string.dialog_activate_application_button_YesDesactivate));
                    intent.putExtra("negativeButtonText", getString(R.string.dialog_activate_application_button_NoDesactivate));
                    // Image, texts and layout hint travel as extras under these keys, which the
                    // dialog activity reads.
                    intent.putExtra("description:gravity", "left");

                    startActivityForResult(intent,1020);
                }
            }
        });
        // Nothing happens when there is no current profile.
        rMyPackages.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(AppController.getInstance().getCurrentProfile() != null) {
                    // Demo profile: show an information dialog instead of the package usage
                    if (AppController.getInstance().getCurrentProfile().getId().equals("999999999")) {
                        Intent intent = new Intent(getActivity(), DialogInformationActivity.class);
                        intent.putExtra("image", R.drawable.logo_bluedark);
                        intent.putExtra("title", getString(R.string.text_dialog_domo_title));
                        intent.putExtra("description", getString(R.string.text_dialog_demo_description));
                        intent.putExtra("positiveButtonText", getString(R.string.text_dialog_zamknij));
                        // Request code 0 matches no branch in onActivityResult, so closing this
                        // dialog has no follow-up.
                        startActivityForResult(intent, 0);
                    } else {
                        Intent intent = new Intent(getActivity(), PersonEntryActivity.class);
                        // Request 30 yields the chosen person and profile, which onActivityResult
                        // forwards to package usage.
                        startActivityForResult(intent, 30);
                    }
                }
            }
        });
        // The next five rows just open their screen and expect no result.
        rNewObjects.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(myContext, MoreNewObjectsActivity.class);
                startActivity(intent);
            }
        });
        rContact.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(myContext, MoreContactActivity.class);
                startActivity(intent);
            }
        });
        rAbout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(myContext, MoreAboutActivity.class);
                startActivity(intent);
            }
        });

        rMoreOK.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(myContext, MoreMoreOkActivity.class);
                startActivity(intent);
            }
        });
        rMoreNews.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(myContext, MoreNewsActivity.class);
                startActivity(intent);
            }
        });
        // Opens the store listing for this app's own package name.
        rRateus.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String appPackageName = myContext.getApplicationContext().getPackageName();
                try {
                    // Tries the market scheme first; when no installed app handles it,
                    // ActivityNotFoundException is caught and the https listing opens in whatever
                    // handles web links.
                    myContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    myContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        rLanguage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(myContext, LanguageActivity.class);
                // Request 20: a RESULT_OK from the language screen relaunches the host intent
                // marked for this tab.
                startActivityForResult(intent, 20);
            }
        });
        rFaq.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(myContext, MoreFaqActivity.class);
                // Request 101: a RESULT_OK relaunches the host aimed at SearchFragment instead of
                // this tab.
                startActivityForResult(intent, 101);
            }
        });
        rDisplay.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dialog writes the display mode itself; this fragment only refreshes the
                // label when the dialog reports closing through onCloce.
                DisplayThemeDialog customDialogModel = new DisplayThemeDialog(getActivity());
                customDialogModel.setOnClickListener(new DisplayThemeDialog.OnCloseListener() {
                    @Override
                    public void onCloce() {
                        SetDisplayThemeName();
                    }
                });
                customDialogModel.show();

            }
        });
    }

    /**
     * Reads the current profile twice from AppController and returns its name, or an empty string
     * when none is set.
     */
    private String getProfilesName(){
        if(AppController.getInstance().getCurrentProfile() != null){
            return AppController.getInstance().getCurrentProfile().getName();
        }
        return "";
    }

    /**
     * Installs the layout toolbar as the support action bar, centres the custom title view and
     * turns off the action bar's own title so only the custom text shows.
     */
    private void setupToolbar() {
        View v = getView();
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        // The action bar is only replaced when the layout has a toolbar; the title and display
        // settings below still run either way.
        if(toolbar != null)
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        TextView tvToolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        if(tvToolbarTitle != null) {
            tvToolbarTitle.setText(getResources().getString(R.string.text_more_title));
            tvToolbarTitle.setTypeface(TypefaceUtil.getTypeface(0, getView().getContext()));
            tvToolbarTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        }
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if(actionBar != null)
            actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Every branch requires RESULT_OK, so a cancelled or backed-out screen changes nothing; codes
     * 0 and 15 match no branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Labels are refreshed first, then the host is relaunched with its own starting intent
        // carrying MenuItemName set to this tab.
        if(requestCode == 10 && resultCode == RESULT_OK) {
            if(nrTelefonuValue != null) {
                Boolean isActivated = AppController.getInstance().getActivatedStatus();
                nrTelefonuValue.setText(isActivated ? getString(R.string.text_more_main_activate_application_aktywna_title) : getString(R.string.text_more_main_activate_application_nieaktywna_title));
                nrTelefonuTitle.setText(isActivated ? getString(R.string.text_more_main_deacivate_application_title) : getString(R.string.text_more_main_activate_application_title));
            }
            // getIntent returns the intent that started the host, so putExtra changes that same
            // object and the extra is still set if the host reads its intent again later.
            Intent intent = myContext.getIntent();
            intent.putExtra("MenuItemName", "MoreFragment");
            startActivity(intent);
        }

        if(requestCode == 20 && resultCode == RESULT_OK) {
            Intent intent = myContext.getIntent();
            intent.putExtra("MenuItemName", "MoreFragment");
            startActivity(intent);
        }

        if(requestCode == 101 && resultCode == RESULT_OK) {
             Intent intent = myContext.getIntent();
            intent.putExtra("MenuItemName", "SearchFragment");
            // NEW_TASK with CLEAR_TOP clears any activities above an existing host instance before
            // the intent is delivered, unlike the other relaunches, which add no flags.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        if(requestCode == 1020 && resultCode == RESULT_OK) {
            // Reached only after the user confirmed deactivation in the dialog opened from the
            // phone row.
            removePhoneNumberToSharedPreferences();
        }
        if(requestCode == 30 && resultCode == RESULT_OK) {
            // Both values are read by the keys selPerson and selProfile and forwarded under the
            // same keys, so the package usage screen receives exactly what the person entry screen
            // returned.
            Bundle res = data.getExtras();
            String selPerson = res.getString("selPerson");
            String selProfile = res.getString("selProfile");

            Intent intent = new Intent(myContext, MyPackageUsageActivity.class);
            intent.putExtra("selPerson", selPerson);
            intent.putExtra("selProfile", selProfile);
            // Request 15 is not handled above, so returning from package usage leaves this tab as
            // it is.
            startActivityForResult(intent, 15);
        }
    }

    /**
     * Runs the deactivation request; on success AppController finalizes unregistration, the phone
     * labels are reread from the new status and the host is relaunched on this tab; on failure
     * nothing is changed.
     */
    private void removePhoneNumberToSharedPreferences() {
        Deactivation deactivate = new Deactivation(myContext);
        // An empty lambda is registered as the link listener, so link clicks from the loader do
        // nothing here.
        deactivate.setOnLinkClickListener(() -> {});
        deactivate.setOnEventListener(new Deactivation.IDataLoaderCallback<ResultValue>() {
            @Override
            public void onCallSuccess(ResultValue response) {
                // Status is read only after unregistration is finalized, so the labels reflect the
                // post-deactivation state, normally inactive.
                AppController.getInstance().unregisterApplicationFinalize();

                Boolean isActivated = AppController.getInstance().getActivatedStatus();

                // The callback writes to views that were bound in onViewCreated, and takes texts
                // and the relaunch from the host, so it also runs after the user left the tab.
                nrTelefonuValue.setTypeface(TypefaceUtil.getTypeface(0, myContext));
                nrTelefonuTitle.setTypeface(TypefaceUtil.getTypeface(0, myContext));
                // Texts are looked up through myContext rather than getString, so they come from
                // the host's resources.
                nrTelefonuValue.setText(myContext.getString(isActivated ? R.string.text_more_main_activate_application_aktywna_title : R.string.text_more_main_activate_application_nieaktywna_title));
                nrTelefonuTitle.setText(myContext.getString(isActivated ? R.string.text_more_main_deacivate_application_title : R.string.text_more_main_activate_application_title));
                Intent intent = myContext.getIntent();
                intent.putExtra("MenuItemName", "MoreFragment");
                myContext.startActivity(intent);
            }
            @Override
            public void onCallFailure(String  errorMsg) {

            }
        });
        // Call() starts the request once both listeners are in place.
        deactivate.Call();
    }
    /**
     * Maps the stored display mode to a label through AppCompatDelegate's night-mode constants.
     */
    private void SetDisplayThemeName(){

            // The stored mode is a string parsed to int; a non-numeric value throws
            // NumberFormatException. Example: "2" parses to MODE_NIGHT_YES and shows the dark
            // label, "-1" is MODE_NIGHT_FOLLOW_SYSTEM and shows default.
            int themeId = Integer.parseInt(AppController.GetAppDisplayMode());
            switch (themeId){
                case AppCompatDelegate.MODE_NIGHT_NO:
                    displayValue.setText(getResources().getString(R.string.radio_theme_light));
                    break;
                case AppCompatDelegate.MODE_NIGHT_YES:
                    displayValue.setText(getResources().getString(R.string.radio_theme_dark));
                    break;
                case AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM:
                    displayValue.setText(getResources().getString(R.string.radio_theme_default));
                    break;
                // Any other value, such as MODE_NIGHT_AUTO_BATTERY (3), also shows the default
                // label.
                default:
                    displayValue.setText(getResources().getString(R.string.radio_theme_default));
                    break;

            }
    }
}
