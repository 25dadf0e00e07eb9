package app.payment.ui;

import app.wallet.base.core.BaseActivity;

/**
 * Takes the number of a card to bind (BindPayFlow, PayManager); its screen comes with the bind-card flow.
 */
public class BindCardActivity extends BaseActivity {
}
