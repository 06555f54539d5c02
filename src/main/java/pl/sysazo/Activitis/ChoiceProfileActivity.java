/*
 * Lists the customer's profiles and stores the one the user picks. loadContent builds the list
 * from the AppController profiles, removing duplicate ids and marking the current profile. When
 * more than one entry remains, it appends a combined entry with an empty id, which stands for all
 * profile ids joined with semicolons. Clicking an item makes it the current profile, writes its
 * package id or ids and its name to the "ForFilter" preferences, and finishes with RESULT_OK.
 * setupList runs before loadContent because loadContent attaches the adapter to recyclerView.
 */
package pl.sysazo.Activitis;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pl.sysazo.Adapters.PackagesAdapter;
import pl.sysazo.AppController;
import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.CustomerInfo;
import pl.sysazo.Models.Package;
import pl.sysazo.R;

public class ChoiceProfileActivity extends BaseAppCompactActivity {
	
	/*
     *
     * TODO: 	UI */

    private RecyclerView recyclerView;
    private PackagesAdapter adapter;
    
	private ProgressDialog pDialog;
	private Toolbar toolbar;
	
	private List<Package> pakietyArrayList;
	
	/**
	 * sIdAll collects every profile id for the combined entry; it is built once, in loadContent.
	 */
	private String sId = "", sName = "", sIdAll = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_profile);
        
        pakietyArrayList = new ArrayList<>();
        
        setupToolbar();
        setupFields();
        setupLoadingDialog();
        setupList();

		loadContent(this);
    }

    /*
     *
     * TODO: 	SETUP LOADING DIALOG */
    
    private void setupLoadingDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.text_dialog_loadind));
    }

    /*
     *
     * TODO: 	SETUP TOOLBAR */
    
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            TextView vTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            if (vTitle != null) {
            	vTitle.setText(getResources().getString(R.string.choice_profile_title));
            	vTitle.setTypeface(TypefaceUtil.getTypeface(0, this));
            }
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_dark);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /*
     * 
     * TODO: 	SETUP LIST */

    private void setupList() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        ((LinearLayoutManager) mLayoutManager).scrollToPosition(0);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void loadContent(Context ctx) {
	    
	    // The current profile and its id must be non-null, because getId().equals is called on it
	    // for every profile.
	    Package oldSelectedProfile = AppController.getInstance().getCurrentProfile();
	    List<CustomerInfo> clientListProfile = AppController.getInstance().getProfiles();
	    List<Integer> IntListProfile = new ArrayList<>();
		Package profilAllPackages = new Package("", "Pakiety razem", "Pakiety razem", "");
	    List<String> idAllPackagesList = new ArrayList<>();
	    
		for (int i = 0; i < clientListProfile.size(); i++) {
			Package customerInfoProfile = clientListProfile.get(i).getProfile();
			
			// Every id is collected here, duplicates included, while pakietyArrayList is
			// de-duplicated below. Example: ids "5", "7", "5" give sIdAll "5;7;5" but only two
			// list rows.
			idAllPackagesList.add(customerInfoProfile.getId());
			
	        if (oldSelectedProfile.getId().equals(customerInfoProfile.getId())) {
	            customerInfoProfile.setSelected(true);
	        }
	        // Thumbnail URLs are rewritten from http to https before display.
	        customerInfoProfile.setThumbnailUrl(
	        		customerInfoProfile.getThumbnailUrl().replace("http://", "https://")
	        );

            // Ids must parse as integers, or Integer.parseInt throws NumberFormatException.
            // Duplicates are compared by numeric value, so "05" and "5" count as the same profile.
            if (!IntListProfile.contains(Integer.parseInt(customerInfoProfile.getId()))) {
	            pakietyArrayList.add(customerInfoProfile);
                IntListProfile.add(Integer.parseInt(customerInfoProfile.getId()));
            }
	    }
		
	    // The combined entry is added only when at least two distinct profiles exist, and it
	    // starts selected when the current profile has an empty id.
	    if (pakietyArrayList.size() > 1) {
		    if (oldSelectedProfile.getId().isEmpty()) {
			    profilAllPackages.setSelected(true);
		    }
            pakietyArrayList.add(profilAllPackages);
        }
	    
	    for (int i = 0; i < idAllPackagesList.size(); i++) {
	    	// A separator goes before every id except the first, so "5" and "7" give "5;7".
	    	sIdAll += i > 0 ? ";" : ""; 
	    	sIdAll += idAllPackagesList.get(i); 
		}

        adapter = new PackagesAdapter(pakietyArrayList, ctx, R.layout.card_package, "1");
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		        // The clicked Package is wrapped in a new CustomerInfo before it becomes the
		        // current profile.
		        CustomerInfo customerInfo = new CustomerInfo(adapter.getItem(position));
		        AppController.getInstance().setCurentProfile(customerInfo);
		
		        SharedPreferences.Editor editor = ctx.getSharedPreferences("ForFilter", MODE_PRIVATE).edit();
		        
		        /* SELECTED PACKAGE */

		        if (customerInfo.getProfile().getId().isEmpty()) {
		        	// An empty id marks the combined entry, so "mPackage" receives all collected
		        	// ids; otherwise it receives the single profile id.
		        	editor.putString("mPackage", sIdAll);
		        } else {
		        	editor.putString("mPackage", customerInfo.getProfile().getId());
		        }
		        editor.putString("mPackageText", customerInfo.getProfile().getName());
		        editor.apply();
		
		        Intent intent = new Intent();
		        // The result intent carries no data; callers read the choice from the "ForFilter"
		        // preferences.
		        setResult(RESULT_OK, intent);
		
		        finish();
	        }
        });
        recyclerView.setAdapter(adapter);
    }

    /*
     *
     * TODO: 	ON OPTIONS ITEM SELECTED */
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

    /*
     *
     * TODO: 	SETUP FIELDS */
    
    private void setupFields() {}
}
