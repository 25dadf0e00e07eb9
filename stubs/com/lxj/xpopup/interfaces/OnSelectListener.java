package com.lxj.xpopup.interfaces;

/** Stand-in for XPopup's selection callback (see com.lxj.xpopup.XPopup). */
public interface OnSelectListener {
    void onSelect(int position, String text);
}
