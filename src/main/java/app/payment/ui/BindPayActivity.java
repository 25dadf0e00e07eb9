package app.payment.ui;

/**
 * The bind-pay start that BindPayFlow and PayManager open: the card choice of CardSelectActivity.
 */
public class BindPayActivity extends CardSelectActivity {
}
