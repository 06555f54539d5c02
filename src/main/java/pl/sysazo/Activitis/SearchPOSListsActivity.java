/*
 * Lets the user pick a point of sale from a history list or by typed or spoken search, and returns
 * the pick to the caller. The frame layout holds either PosHistoryFragment or
 * PosSearchResultFragment, tracked in the fragment field. Tapping the collapsed hint swaps in the
 * results fragment and opens the text box. The magnifying glass swaps back to history, or closes
 * the screen when history is already shown. Typed text and the first speech result reach the
 * results fragment through updateApi. The Pos placed in itemSelected decides what finish() stores
 * in preferences and hands back as the result.
 */
package pl.sysazo.Activitis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import pl.sysazo.Common.Alerts.Alerts;
import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Controls.DelayedTextWatcher;
import pl.sysazo.Fragments.PosHistoryFragment;
import pl.sysazo.Fragments.PosSearchResultFragment;
import pl.sysazo.Interfaces.ISetFavourite;
import pl.sysazo.Models.Pos;
import pl.sysazo.R;

public class SearchPOSListsActivity extends BaseAppCompactActivity implements ISetFavourite {

    private static final String TAG = "SearchPOSListsActivity";
    /**
     * Request code for the voice search
     */
    private static final int SPEECH_REQUEST_CODE = 0;

    // App Search related
    TextView msearch_box_collapsed_hint;
    EditText msearch_expanded_edit_text;
    ImageView msearch_magnifying_glass;
    ImageView btn_voice_search;

    private FragmentTransaction ft;

    /**
     * The fragment now in frame_layout; the text watcher, setFavorite, showSearch and the
     * magnifying glass test or cast it, so it must be reassigned with every replace transaction.
     */
    private Fragment fragment;
    /**
     * finish() reports this as the result; a null value makes finish() close without setting a
     * result.
     */
    public Pos itemSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchview_pos_list);

        setConnectionOnStart();

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        msearch_box_collapsed_hint = findViewById(R.id.search_box_collapsed_hint);
        msearch_expanded_edit_text = findViewById(R.id.search_expanded_edit_text);
        msearch_magnifying_glass = findViewById(R.id.search_magnifying_glass);

        msearch_box_collapsed_hint.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        msearch_box_collapsed_hint.setOnClickListener(v -> showSearch());

        // The watcher is built with 1500L, and afterTextChangedDelayed drops queries of one or two
        // characters, so "ab" sends nothing while "abc" calls updateApi("abc").
        msearch_expanded_edit_text.addTextChangedListener(new DelayedTextWatcher(1500L){
            @Override
            public void afterTextChangedDelayed(Editable s) {
                if (s.length() > 2) {
                    // This cast needs the results fragment to be shown while text is entered;
                    // showSearch installs it when it opens the edit text.
                    PosSearchResultFragment fragment = (PosSearchResultFragment) SearchPOSListsActivity.this.fragment;
                    fragment.updateApi(s.toString());
                }
            }
        });

        btn_voice_search = findViewById(R.id.btn_voice_search);

        btn_voice_search.setOnClickListener(v -> displaySpeechRecognizer());

        msearch_expanded_edit_text.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        msearch_magnifying_glass.setOnClickListener(v -> {
            // From the history list the glass closes the screen with no selection; from search
            // results it collapses the search box and returns to history.
            if(fragment.getClass().getSimpleName().equals("PosHistoryFragment")){
                itemSelected = null;
                SearchPOSListsActivity.this.finish();
            }else{
                msearch_box_collapsed_hint.setVisibility(View.VISIBLE);
                // Clear the text from EditText view
                msearch_expanded_edit_text.setText("");
                // Hide the EditText view
                msearch_expanded_edit_text.setVisibility(View.GONE);
                // Delay the hide keyboard process for smooth animation
                new Handler().postDelayed(() -> {
                    // Hide keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(msearch_expanded_edit_text.getWindowToken(), 0);

                }, 500);

                // Reassigning the field together with the transaction keeps the type checks in
                // showSearch and in this listener accurate.
                fragment = new PosHistoryFragment();
                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frame_layout, fragment);
                ft.commit();
            }
        });

        // After recreation the fragment saved under "currentFrag" comes back with a fade; on a
        // first start the history list gets the launching intent's extras as arguments.
        if (findViewById(R.id.frame_layout) != null) {
            if (savedInstanceState != null) {
                fragment = getSupportFragmentManager().getFragment(savedInstanceState, "currentFrag");

                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frame_layout, fragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
            } else {
                fragment = new PosHistoryFragment();
                fragment.setArguments(getIntent().getExtras());
                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frame_layout, fragment);
                ft.commit();
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The shown fragment, under the key onCreate restores it from.
        getSupportFragmentManager().putFragment(outState, "currentFrag", fragment);
    }

    private void showSearch() {
        // This only acts from the history list while the box is hidden, so repeated taps or a
        // voice result during an open search do not recreate the results fragment.
        if(fragment.getClass().getSimpleName().equals("PosHistoryFragment")){
            if(!msearch_expanded_edit_text.isShown()){
                // Hide collapsed hint
                msearch_box_collapsed_hint.setVisibility(View.GONE);
                // Display the EditText view
                msearch_expanded_edit_text.setVisibility(View.VISIBLE);
                msearch_expanded_edit_text.callOnClick();
                msearch_expanded_edit_text.setFocusableInTouchMode(true);
                msearch_expanded_edit_text.setSelection(0);
                msearch_expanded_edit_text.requestFocus();

                fragment = new PosSearchResultFragment();
                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frame_layout, fragment);
                ft.commit();

                // Delay the showing of keyboard for smooth animation
                new Handler().postDelayed(() -> {
                    InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    imgr.showSoftInput(msearch_expanded_edit_text, InputMethodManager.SHOW_FORCED);
                }, 500);
            }
        }

    }

    @Override
    public void setFavorite(Context context, String id, Boolean favorite) {
         // Favourite changes go to whichever fragment is shown, which must implement ISetFavourite
         // or the cast throws ClassCastException.
         ISetFavourite fragment = (ISetFavourite) this.fragment;
         fragment.setFavorite(context, id, favorite);
    }

    /**
     * Starts the speech recognizer to get the text query
     */
    private void displaySpeechRecognizer() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        startActivityForResult(intent, SPEECH_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // user has finished inputting text
        // automatically using speech -> text
        if (requestCode == SPEECH_REQUEST_CODE && resultCode == RESULT_OK) {
            List<String> results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            // Only the first recognizer result is used.
            String spokenText = results.get(0);
            // set value
            showSearch();
            // showSearch runs first so that the results fragment is in place before this text
            // reaches the text watcher and its cast.
            msearch_expanded_edit_text.setText(spokenText);
        }
    }

    /* --------------------------------
     * TOOLBAR
     * -------------------------------- */

    /**
     * Setup the toolbar -> add it, hide title, hide the back button and the toolbar
     */
    private void setupToolbar(final Toolbar toolbar) {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        final ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(false);

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.hide();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home: {

                itemSelected = null;
                finish();

                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true but adds no items.
        return true;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // When nothing has focus, a new View is created so that getWindowToken still has a view to
        // be called on.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void finish() {
        // Prepare data intent
        Intent data = new Intent();
        Bundle extras = new Bundle();
        hideKeyboard(this);
        // Without a selection nothing is stored, and the activity closes with no result set.
        if (itemSelected != null) {
            SharedPreferences prefs = getSharedPreferences("ForFilter", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The id is tested against digits with an optional decimal part. "0" stores mCity "-1"
            // with the item's name. An id failing the pattern, such as "-1" or "abc", is stored as
            // it is. Other numeric ids, such as "7", leave the preferences untouched.
            if (itemSelected.getId().matches("\\d+(?:\\.\\d+)?")) {
                if (Integer.parseInt(itemSelected.getId()) < 0) {
                    itemSelected = null;
                        editor.apply();
                    // Returning here skips super.finish(), so the activity stays open.
                    return;
                } else if (Integer.parseInt(itemSelected.getId()) == 0) {

                        editor.putString("mCity", "-1");
                        editor.putString("mCityText", itemSelected.getName());
                        editor.commit();

                }
            } else {

                    editor.putString("mCity", itemSelected.getId());
                    editor.putString("mCityText", itemSelected.getName());
                    editor.commit();

            }

            // For id "-1", a false result from Alerts.checkForEnablingGPS drops the selection and
            // keeps the screen open; otherwise the id and the whole Pos go back to the caller.
            if (itemSelected.getId().equals("-1") && !Alerts.checkForEnablingGPS(this)) {
                itemSelected = null;
                return;
            }
            data.putExtra("sId", itemSelected.getId());
            extras.putSerializable("SearchObj", itemSelected);
            data.putExtras(extras);
            setResult(Activity.RESULT_OK, data);

        }
        super.finish();

    }

}
