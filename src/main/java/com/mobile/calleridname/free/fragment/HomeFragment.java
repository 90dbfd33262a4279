/*
 * Hosts a three-page pager (recent, dialer, contacts) with icon-only tabs and a floating button
 * that opens the block list. The adapter creates child fragments by position. The page listener
 * uses that same position to show or hide the button (hidden on the dialer) and to have the newly
 * shown child rebuild the options menu. The refresh methods reach the children through
 * instantiateItem, which returns the fragment the adapter already holds for a position. The button
 * sometimes loads an interstitial ad before opening the block list.
 */
package com.mobile.calleridname.free.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.mobile.calleridname.free.R;
import com.mobile.calleridname.free.activity.BlockListActivity;

import java.util.Random;

public class HomeFragment extends Fragment {

    View rootView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    FloatingActionButton fab;
    TabPagerAdapter pagerAdapter;
    /**
     * Order must match the positions in getItem, and its length also sets the page count.
     */
    private int[] tabIcons = {
            R.drawable.recent_selector,
            R.drawable.dialer_selector,
            R.drawable.contact_selector
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home,
                container, false);
        init();
        return rootView;
    }

    public void init() {
        // The home screen adds no menu items of its own; the children handle the menu.
        setHasOptionsMenu(false);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // A limit of 3 keeps all three pages created, so their state, such as the dialed number,
        // survives tab switches, and instantiateItem returns live fragments.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
        }
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
            // Each tab gets a custom icon view in place of its default title.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null)
                    tab.setCustomView(pagerAdapter.createTabView(i));
            }
            // Marks the first tab's view as selected so its selector drawable shows the active
            // state from the start; this needs at least one tab.
            tabLayout.getTabAt(0).getCustomView().setSelected(true);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // instantiateItem with the current position returns the fragment already held for
                // that page, not a new one.
                Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                if (fragment != null && fragment.isAdded()) {
                    // Position 0 (recent) and position 2 (contacts) show the button; position 1
                    // (dialer) hides it.
                    if (position == 0) {
                        fab.setVisibility(View.VISIBLE);
                        if (fragment instanceof RecentFragment) {
                            ((RecentFragment) fragment).refreshSearchMenu();
                        }
                    } else if (position == 1) {
                        fab.setVisibility(View.GONE);
                        if (fragment instanceof DialerFragment) {
                            ((DialerFragment) fragment).refreshSearchMenu();
                        }
                    } else {
                        fab.setVisibility(View.VISIBLE);
                        if (fragment instanceof ConatctFragment) {
                            ((ConatctFragment) fragment).refreshSearchMenu();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nextInt(3) + 1 gives 1 to 3, so about one tap in three loads an ad.
                int ads = new Random().nextInt(3) + 1;
                if (ads == 2) {
                    loadIntersial();
                }
                Intent intent = new Intent(getActivity(), BlockListActivity.class);
                // Started from the activity with request code 16, so the activity's
                // onActivityResult receives the result, not this fragment's.
                getActivity().startActivityForResult(intent, 16);
            }
        });
    }

    /**
     * Switches to the recent tab first so that the current item is position 0, then refreshes that
     * fragment.
     */
    public void RefreshCallHistory() {
        viewPager.setCurrentItem(0);
        Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
        if (fragment != null && fragment.isAdded()) {
            if (fragment instanceof RecentFragment) {
                ((RecentFragment) fragment).RefreshData();
            }
        }
    }

    /**
     * The casts assume position 0 holds RecentFragment and position 2 holds ConatctFragment.
     * Changing the tab order breaks this with a ClassCastException.
     */
    public void refreshAllData() {
        ((RecentFragment) viewPager.getAdapter().instantiateItem(viewPager, 0)).RefreshData();
        ((ConatctFragment) viewPager.getAdapter().instantiateItem(viewPager, 2)).RefreshData();
    }

    private InterstitialAd interstitialAd;

    public void loadIntersial() {
        // A new ad object is built on each call and shown from onAdLoaded once it loads.
        interstitialAd = new InterstitialAd(getActivity(), getResources().getString(R.string.facebook_intersial_ad));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {

            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }

    /**
     * State adapter: the fragment manager can destroy pages and restore them from saved state.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Returned by getPageTitle; the custom icon views take the place of these titles on the
         * tabs.
         */
        private final String[] tabTitles = {"Recent", "Dialer", "Conatct"};

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public View createTabView(int pos) {
            // Inflated with no parent, so the layout takes its parameters from the tab it is
            // attached to.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null);
            ImageView image = (ImageView) view.findViewById(R.id.icon);
            image.setImageResource(tabIcons[pos]);
            return view;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new RecentFragment();
                case 1:
                    return new DialerFragment();
                case 2:
                    return new ConatctFragment();
                default:
                    // Never reached, because getCount limits positions to 0 through 2.
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            // Adding a page needs a new icon here, a new title, and a new case in getItem.
            return tabIcons.length;
        }

    }

}
