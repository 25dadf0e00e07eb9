package com.baidu.android.pay;

/**
 * Stand-in for the security library's pay options: whether the pay flow skips its welcome page.
 */
public class PayOptions {

    private boolean hideWelcomePage;

    public boolean shouldHideWelcomePage() {
        return hideWelcomePage;
    }
}
