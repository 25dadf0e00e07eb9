/*
 * Before PrescriptionM.onCreate runs, each static field named in SINGLETONS is set by reflection
 * to its type's default value.
 */
package com.first.prescriptionm;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * The manifest's application, started fresh for each test: Robolectric gives every test a new data
 * folder, so the process-wide singletons that the app opens once (the database session, the font
 * preferences) are cleared before PrescriptionM.onCreate opens them again.
 */
public class IsolatedPrescriptionM extends PrescriptionM {
    /**
     * Pairs of class name and static field name; each class must load and each field must exist
     * and be static, or onCreate throws.
     */
    static final String[][] SINGLETONS = {
            {"com.first.prescriptiondb.PrescriptionRepository", "instance"},
            {"com.first.prescriptionm.settings.FontScalePrefs", "instance"},
            {"cn.beecloud.BCPay", "testAnswer"},
            {"com.wallet.base.framework.beans.PayContext", "instance"},
            {"com.wallet.base.framework.beans.TaskManager", "instance"},
            {"com.wallet.app.net.PaymentApi", "instance"},
            {"app.session.PaySession", "instance"},
            {"wallet.state.WalletState", "instance"},
            {"pay.flow.BindPayFlow", "instance"},
            {"pay.flow.PayManager", "instance"},
            {"image.loader.ImageLoader", "instance"},
            {"com.wallet.pay.sdk.download.DownloadManager", "instance"},
            {"app.plugin.host.PluginRegistry", "instance"},
            {"app.plugin.host.PluginManager", "instance"},
            {"app.plugin.config.PluginManager", "instance"},
            {"app.payment.ui.PwdPayActivity", "lastClickTime"},
            {"account.login.LoginSession", "instance"},
            {"wallet.login.WebLoginActivity", "callback"},
    };

    @Override
    public void onCreate() {
        for (String[] singleton : SINGLETONS) {
            try {
                // getDeclaredField sees only fields declared by that class itself, not inherited
                // ones.
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                // Lets non-public fields be written.
                field.setAccessible(true);
                // a field's default value: null, or 0 for the pay sheet's last click time
                field.set(null, Array.get(Array.newInstance(field.getType(), 1), 0));
            } catch (ReflectiveOperationException e) {
                // A missing class or field stops the application from starting, so a renamed
                // singleton is noticed at once instead of keeping its state between tests.
                throw new IllegalStateException(e);
            }
        }
        // Runs only after every listed field has been reset.
        super.onCreate();
    }
}
