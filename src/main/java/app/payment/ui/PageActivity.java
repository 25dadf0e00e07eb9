/*
 * Overrides only the title bar setup: after the base builds the bar, its left zone gets a
 * BackClickListener for this activity.
 */
package app.payment.ui;

import pay.keyboard.ActionBarView;
import pay.util.ResourceUtil;
import app.wallet.base.core.BaseActivity;

/**
 * A page the pay screens open on the side; its title bar's back hides the keyboard first.
 */
public class PageActivity extends BaseActivity {

    @Override
    public void initActionBar(String titleName) {
        super.initActionBar(titleName);
        ActionBarView actionBar = (ActionBarView) findViewById(ResourceUtil.getViewId(this, "bdactionbar"));
        actionBar.setLeftZoneOnClickListener(new BackClickListener(this));
    }
}
