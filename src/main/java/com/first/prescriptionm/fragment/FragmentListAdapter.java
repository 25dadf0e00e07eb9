/*
 * Serves a fixed list of fragments to a pager, taking the page count and each page straight from
 * the list given to the constructor. The list is held by reference.
 */
package com.first.prescriptionm.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    public FragmentListAdapter(FragmentManager fm, List<Fragment> frags){
        super(fm);
        fragments=frags;
    }
    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
