/*
 * Shows an offer screen with two tabs over a ViewPager whose pages are UslugiFragment and
 * PackagesFragment. onCreateView adds the tabs and links tab and pager in both directions. A swipe
 * updates the selected tab through TabLayoutOnPageChangeListener, and a tab tap moves the pager.
 * onViewCreated then sets the toolbar and restyles the tab labels, which must already exist, so
 * that step comes after the tabs are added.
 */
package pl.sysazo.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.R;

public class OfferFragment extends Fragment {

    private Toolbar toolbar;
    private FragmentActivity myContext;
    private TabLayout tabLayout;

    public static OfferFragment newInstance() {
        return new OfferFragment();
    }

    public OfferFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        myContext=(FragmentActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_oferta, container, false);
        tabLayout = (TabLayout) root.findViewById(R.id.tabLayout);
        // Tab order must match the page order in PagerAdapter.getItem: the texttab_oferta_uslugi
        // tab pairs with UslugiFragment at position 0, and texttab_oferta_pakiety with
        // PackagesFragment at position 1.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.texttab_oferta_uslugi));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.texttab_oferta_pakiety));

        final ViewPager viewPager = (ViewPager) root.findViewById(R.id.viewpager);
        // The page count comes from the tab count (2 here), so adding a tab also needs a matching
        // case in PagerAdapter.getItem. The pages live in this fragment's child manager, so they
        // come and go with it.
        final PagerAdapter adapter = new PagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Only selecting a tab moves the pager; unselecting and reselecting a tab do nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setupToolbar();
        changeTabsFont();
    }

    private void changeTabsFont() {
        // Walks the TabLayout's first child, which holds one ViewGroup per tab, and sets typeface
        // 0 on every TextView found directly inside each tab.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(TypefaceUtil.getTypeface(0, myContext));
                }
            }
        }
    }

    private void setupToolbar() {
        // The layout's toolbar becomes the support action bar and the default title is hidden, so
        // that only the custom title with the offer text shows.
        toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }
        TextView toolbar_title = (TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(getResources().getString(R.string.text_oferta_title));
        toolbar_title.setTypeface(TypefaceUtil.getTypeface(0, getView().getContext()));

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * FragmentStatePagerAdapter creates pages on demand through getItem and may destroy pages that
     * leave view while keeping their saved state, so getItem must return a new fragment on each
     * call.
     */
    public static class PagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Fixed at construction from the tab count and returned by getCount.
         */
        int mNumOfTabs;
        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            // Position 0 gives UslugiFragment and position 1 gives PackagesFragment; any other
            // position returns null.
            switch (position) {
                case 0:
                    fragment = UslugiFragment.newInstance();
                    break;
                case 1:
                    fragment = PackagesFragment.newInstance();
                case 2:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }
}
