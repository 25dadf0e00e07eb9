package app.payment.ui;

import app.wallet.base.core.BaseActivity;

/**
 * Starts a bind-and-pay (BindPayFlow, PayManager); its screen comes with the bind-card flow.
 */
public class BindPayActivity extends BaseActivity {
}
