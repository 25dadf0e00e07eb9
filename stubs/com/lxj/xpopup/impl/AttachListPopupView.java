package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * Stand-in for XPopup's attach list (see com.lxj.xpopup.XPopup): a PopupMenu at the anchor view
 * with one item per choice; the tapped item's position and text go to the listener.
 */
public class AttachListPopupView {
    private final PopupMenu popupMenu;

    public AttachListPopupView(Context context, View atView, final String[] data, int[] iconIds,
                               final OnSelectListener selectListener) {
        popupMenu = new PopupMenu(context, atView);
        for (int i = 0; i < data.length; i++) {
            MenuItem item = popupMenu.getMenu().add(Menu.NONE, i, i, data[i]);
            if (iconIds != null) {
                // Android's PopupMenu shows no item icons unless told to, so these icons may not
                // appear, unlike XPopup's attach list, which draws each icon beside its text.
                item.setIcon(iconIds[i]);
            }
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                selectListener.onSelect(item.getItemId(), data[item.getItemId()]);
                return true;
            }
        });
    }

    public AttachListPopupView show() {
        popupMenu.show();
        return this;
    }
}
