package com.first.prescriptionm.fragment;

import a.i.a.c_2;
import a.i.a.h;
import a.i.a.l;

import java.util.List;

public class FragmentListAdapter extends l {
    private List<c_2> fragments;
    public FragmentListAdapter(h fm, List<c_2> frags){
        super(fm);
        fragments=frags;
    }
    @Override
    public int e() {
        return fragments.size();
    }

    @Override
    public c_2 s(int position) {
        return fragments.get(position);
    }
}
