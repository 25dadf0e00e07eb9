/*
 * Hosts the app's three main tabs (prescriptions, patients and me) as a ViewPager driven by a
 * bottom navigation bar, and each keeps the other's selection in step. onCreate builds the bar
 * before the pager, because the pager opens on the bar's selected position. It then picks a tab
 * from intent extras or refreshes the logged-in Bmob user. The prescription and patient tabs need
 * a login, and the add actions also check the user's payment state before opening the add screens
 * for a result. Add results and a local delete broadcast make the patient list loader reload.
 */
package com.first.prescriptionm;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FetchUserInfoListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.update.BmobUpdateAgent;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Builder;
import com.app.hubert.guide.model.GuidePage;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.ashokvarma.bottomnavigation.TextBadgeItem;
import com.first.prescriptionm.fragment.FragmentListAdapter;
import com.first.prescriptionm.fragment.MeFragment;
import com.first.prescriptionm.fragment.PatientsFragment;
import com.first.prescriptionm.fragment.PrescriptionsFragment;
import com.first.prescriptionm.patient.PatientAddActivity;
import com.first.prescriptionm.patient.PatientListFragment;
import com.first.prescriptionm.payment.PaymentDialogs;
import com.first.prescriptionm.payment.PaymentTypes;
import com.first.prescriptionm.user.Period;
import com.first.prescriptionm.user.User;
import com.first.prescriptionm.user.UserUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends androidx.appcompat.app.AppCompatActivity implements BottomNavigationBar.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private BottomNavigationBar bottomNavigationBar;
    /**
     * Fragments in tab order: 0 prescriptions, 1 patients, 2 me; onActivityResult casts index 1 to
     * PatientsFragment.
     */
    private List<androidx.fragment.app.Fragment> fragments;
    /**
     * Created and registered in onCreate, and unregistered in onDestroy.
     */
    private PrescriptionDeleteReceiver prescriptionDeleteReceiver;
    /**
     * Used by the add handlers for the payment and expiry dialogs; it exists only once onCreate
     * has run.
     */
    private PaymentDialogs paymentManager;

    /**
     * Holds the most recently created login dialog.
     */
    private AlertDialog loginDialog;

    /**
     * Request codes for the two add screens; onActivityResult uses them to tell the results apart.
     */
    private static int REQUEST_ADD_PRESCRIPTION = 1;
    public static int REQUEST_ADD_PATIENT = 2;


    /**
     * Listens for the local delete_prescription broadcast and marks the patient list loader's
     * content as changed, so that the loader reloads.
     */
    private class PrescriptionDeleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.first.prescription.action.delete_prescription".equals(intent.getAction())) {
                getSupportLoaderManager().getLoader(PatientListFragment.LOADER_ID).onContentChanged();
            }
        }
    }

    /**
     * Pushes the current user to Bmob. On error code 211, the local session is logged out and the
     * expired-login dialog is shown; any other error is only logged.
     */
    private void updateUser() {
        BmobUser bmobUser = BmobUser.getCurrentUser(User.class);
        bmobUser.update(new UpdateListener() {

            @Override
            public void done(BmobException e) {
                if (e == null) {
                    Log.d("MainActivity","update  success");
                } else {
                    Log.e("error", e.getMessage());
                    if(e.getErrorCode() == 211) {
                        BmobUser.logOut();
                        showLoginDialog(true);
                    }
                }
            }
        });
    }

    /**
     * Handles an intent delivered to the running activity, and does nothing before the bar exists.
     * start_login_page wins when both extras are set. Unlike onCreate, no user refresh follows
     * when neither extra is set.
     */
    private void handleIntent(Intent intent) {
        if(intent == null) {
            return;
        }
        if(bottomNavigationBar == null) {
            return;
        }

        boolean startLogin = intent.getBooleanExtra("start_login_page", false);
        boolean startPrescription = intent.getBooleanExtra("start_prescription_page", false);
        if(startLogin) {
            bottomNavigationBar.selectTab(2);
        } else if(startPrescription) {
            bottomNavigationBar.selectTab(0);
        }
    }

    private void initBottomNavigation() {
        bottomNavigationBar = (BottomNavigationBar) this.findViewById(R.id.bottom_navigation_bar);
        bottomNavigationBar.setTabSelectedListener(this);

        TextBadgeItem numberBadgeItem = new TextBadgeItem()
                .setHideOnSelect(true)
                .setBackgroundColor(Color.RED)
                .setText("99");

        bottomNavigationBar.setMode(BottomNavigationBar.MODE_DEFAULT);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        bottomNavigationBar.setBarBackgroundColor(R.color.black);

        // Logged-out users start on the me tab, where login happens. The first position is read
        // by initialise(), so it is set before.
        if (!BmobUser.isLogin()) {
            bottomNavigationBar.setFirstSelectedPosition(2);
        } else {
            bottomNavigationBar.setFirstSelectedPosition(0);
        }

        // The order of these items sets tab positions 0, 1 and 2, which the rest of the class
        // uses.
        bottomNavigationBar
                .addItem(new BottomNavigationItem(R.drawable.ic_prescription, R.string.tab_prescription).setActiveColorResource(R.color.color_blue))
                .addItem(new BottomNavigationItem(R.drawable.ic_patient, R.string.tab_patients).setActiveColorResource(R.color.color_blue))
                .addItem(new BottomNavigationItem(R.drawable.ic_me, R.string.tab_me).setActiveColorResource(R.color.color_blue))
                .initialise();

        // Called after initialise(), so the tab views it adjusts already exist.
        adjustTabLayout(bottomNavigationBar, 10, 25, 13);
    }

    private void initViewPager() {
        // This order must match the bar's tab order, because tab and page positions are used
        // interchangeably.
        fragments = new ArrayList<>();
        fragments.add(new PrescriptionsFragment());
        fragments.add(new PatientsFragment());
        fragments.add(new MeFragment());

        viewPager = (ViewPager)findViewById(R.id.viewPager);
        // Page changes come back to onPageSelected, which selects the matching tab.
        viewPager.setOnPageChangeListener(this);

        FragmentListAdapter fragmentAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentAdapter);
        // The pager opens on the tab the bar starts on, which is the me tab for a logged-out user.
        viewPager.setCurrentItem(bottomNavigationBar.getCurrentSelectedPosition());
    }

    private void registerDeleteReceiver() {
        //注册广播
        IntentFilter intentFilter = new IntentFilter("com.first.prescription.action.delete_prescription");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(prescriptionDeleteReceiver, intentFilter);
    }

    /**
     * If any of the three permissions is missing, all three are requested together under code
     * 1002, the code onRequestPermissionsResult checks.
     */
    private void requestPermissions() {
        int hasPhoneStatePermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int hasWriteExternalPermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasContactReadPermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        if (hasPhoneStatePermission != PackageManager.PERMISSION_GRANTED ||
                hasWriteExternalPermission != PackageManager.PERMISSION_GRANTED ||
                hasContactReadPermission != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_CONTACTS}, 1002);
        }
    }

    /**
     * Refreshes the cached user from the server; updateUser runs only after the refresh succeeds,
     * and a failed refresh is just logged.
     */
    private void fetchUserInfo() {
        BmobUser.fetchUserInfo(new FetchUserInfoListener<BmobUser>() {

            @Override
            public void done(BmobUser user, BmobException e) {
                if (e == null) {
                    Log.d("MainActivity","requestUserData sucess:" + BmobUser.getCurrentUser(User.class).toString());
                    updateUser();
                } else {
                    Log.e("error", e.getMessage());
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1002) {
            boolean hasPermissionDenied = false;
            // An empty result array counts as a rejection; otherwise a single denied permission is
            // enough to show the rejected toast.
            if (grantResults.length != 0) {
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        hasPermissionDenied = true;
                        break;
                    }
                }
                if (!hasPermissionDenied) {
                    showToast(this, getString(R.string.permission_granted));

                } else {
                    showToast(this, getString(R.string.permission_rejected));
                }
            } else {
                showToast(this, getString(R.string.permission_rejected));
            }
        }
    }

    /**
     * Resizes every tab of the bar by reaching its private mTabContainer field through reflection.
     * getDeclaredFields looks only at the bar's own class, so if the field is not declared there,
     * nothing changes. For each tab, the container becomes 56dp high with 12dp side padding, the
     * title becomes titleTextSize dp without font padding, and the icon becomes a square iconWidth
     * dp wide.
     */
    private void adjustTabLayout(BottomNavigationBar bottomNavigationBar, int lineMarginIconTitle, int iconWidth, int titleTextSize) {
        // 调整图标大小和文字大小
        // 首先用反射得到里面的容器的LinearLayout
        Field[] fields = bottomNavigationBar.getClass().getDeclaredFields();
        for (int f = 0; f < fields.length; f++) {
            Field field = fields[f];
            field.setAccessible(true);
            if (field.getName().equals("mTabContainer")) {
                // An IllegalAccessException only prints its stack trace, and the tabs keep their
                // default layout.
                try {
                    LinearLayout mTabContainer = (LinearLayout) field.get(bottomNavigationBar);
                    for (int i = 0; i < mTabContainer.getChildCount(); i++) {
                        View tabView = mTabContainer.getChildAt(i);
                        // 调整图标的上下间距
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(56));
                        FrameLayout container = tabView.findViewById(R.id.fixed_bottom_navigation_container);
                        container.setLayoutParams(layoutParams);
                        container.setPadding(dpToPx(12), dpToPx(0), dpToPx(12), dpToPx(0));
                        // 调整文字大小并取消显示Padding
                        TextView labelView = tabView.findViewById(R.id.fixed_bottom_navigation_title);
                        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleTextSize);
                        labelView.setIncludeFontPadding(false);
                        // Bottom padding in dp is 20 - titleTextSize - lineMarginIconTitle / 2,
                        // using integer division; with 13 and 10 it is 20 - 13 - 5 = 2dp.
                        labelView.setPadding(0, 0, 0, dpToPx(20 - titleTextSize - lineMarginIconTitle / 2));
                        // 调整图标
                        ImageView iconView = tabView.findViewById(R.id.fixed_bottom_navigation_icon);
                        FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(dpToPx(iconWidth), dpToPx(iconWidth));
                        // Half the icon-to-title gap goes under the icon, which is 5 for a gap of
                        // 10; unlike the other sizes, this value is not passed through dpToPx.
                        iconLayoutParams.setMargins(0, 0, 0, lineMarginIconTitle / 2);
                        // The icon sits at the bottom centre of its frame.
                        iconLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        iconView.setLayoutParams(iconLayoutParams);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a long toast, used for the permission results.
     */
    private static void showToast(Context context, String toPrint) {
        Toast.makeText(context, toPrint, Toast.LENGTH_LONG).show();
    }

    private void unregisterDeleteReceiver() {
        //解注册广播
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(prescriptionDeleteReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        requestPermissions();
        initBottomNavigation();
        initViewPager();

        // These are the same extras that handleIntent reads; only when neither is set and a user
        // is logged in is the user refreshed from the server.
        Intent intent = getIntent();
        boolean startLogin = intent.getBooleanExtra("start_login_page", false);
        boolean startPrescription = intent.getBooleanExtra("start_prescription_page", false);
        if(startLogin) {
            bottomNavigationBar.selectTab(2);
        } else if(startPrescription) {
            bottomNavigationBar.selectTab(0);
        } else if (BmobUser.isLogin()) {
            fetchUserInfo();
        }

        //注册广播
        prescriptionDeleteReceiver = new PrescriptionDeleteReceiver();
        // The receiver is registered by reference, and onDestroy unregisters that same instance.
        registerDeleteReceiver();

        paymentManager = new PaymentDialogs();

        //bmob update
        BmobUpdateAgent.setUpdateOnlyWifi(false);
        // Checks for an app update on any network, not only on Wi-Fi.
        BmobUpdateAgent.update(this);

        // Paired with detachWxApi in onDestroy.
        ShareUtils.registerWxApp(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterDeleteReceiver();
        ShareUtils.detachWxApi();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see these extras.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onTabSelected(int position) {
        Log.d("MainActivity", "onTabSelected position:" + position);
        // Keeps the pager on the tapped tab.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onTabUnselected(int position) {
        Log.d("MainActivity", "onTabUnselected position:" + position);
    }

    @Override
    public void onTabReselected(int position) {
        Log.d("MainActivity", "onTabReselected position:" + position);
    }

    /**
     * Takes a View so it can serve as a click handler, and opens the search results screen.
     */
    public void onSeeAll(View view) {
        Intent intent = new Intent();
        intent.setClass(this, SearchResultActivity.class);
        startActivity(intent);
    }

    public void onSearch(View view) {
        Intent intent = new Intent();
        intent.setClass(this, PrescriptionSearchActivity.class);
        startActivity(intent);
    }

    /**
     * Switching to the patients tab also moves the pager, through onTabSelected.
     */
    public void onSeePatients(View view) {
        if(bottomNavigationBar != null) {
            bottomNavigationBar.selectTab(1);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.d("MainActivity", "onPageScrolled");
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.d("MainActivity", "onPageScrollStateChanged : " + state);
    }

    @Override
    public void onPageSelected(int position) {
        Log.d("MainActivity", "onPageSelected : " + position);

        //patients without logging
        if((position == 0 || position == 1) && !BmobUser.isLogin()) {
            // Showing the dialog does not stop the page change; the dialog itself blocks use of
            // the page until the user confirms or leaves.
            showLoginDialog(false);
        }
        if(bottomNavigationBar != null) {
            // Keeps the bar in step when the user swipes between pages.
            bottomNavigationBar.selectTab(position);
        }
    }

    /**
     * Builds a login prompt, with expired choosing the session-expired message. Touches outside
     * the dialog do not dismiss it. Confirm moves to the me tab, and the back key closes this
     * whole activity rather than just the dialog.
     */
    public void showLoginDialog(boolean expired){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.ask_user_login_title);
        alertDialog.setIcon(R.drawable.ic_notifications_black_24dp);
        alertDialog.setMessage(expired ? R.string.ask_user_login_expired : R.string.ask_user_login);
        alertDialog.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog,int which){
                bottomNavigationBar.selectTab(2);
            }
        });
        loginDialog = alertDialog.create();
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
                switch(keyCode){
                    case KeyEvent.KEYCODE_BACK://拦截返回按钮事件
                        finish();
                        return true;
                    default:
                        return false;
                }
            }
        });
        loginDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // A new prescription triggers a reload only when the add screen reports db_change = true.
        if(requestCode == REQUEST_ADD_PRESCRIPTION) {
            if(resultCode == RESULT_OK && data != null) {
                boolean dbChanged = data.getBooleanExtra("db_change", false);
                if(dbChanged) {
                    getSupportLoaderManager().getLoader(PatientListFragment.LOADER_ID).onContentChanged();
                }
            }
        } else if(requestCode == REQUEST_ADD_PATIENT) {
            if (resultCode == RESULT_OK && data != null) {
                // A patient_id of -1, which is also the default when the extra is missing, means
                // no patient was added.
                Long id = data.getLongExtra("patient_id", -1L);
                if(id != -1L) {
                    PatientsFragment patientsFragment = (PatientsFragment)fragments.get(1);
                    PatientListFragment patientListFragment = patientsFragment.getPatientListFragment();
                    // The child list fragment may not exist yet, so it is checked before
                    // reloading.
                    if(patientListFragment != null) {
                        patientListFragment.reloadPatients(2);
                    }
                }
            }
        }
    }

    /**
     * Gates adding a patient on UserUtil's user type. An expired paid user sees the paid period
     * split into begin and end. A never-paid user is sent to payment, or to the login dialog when
     * logged out. Any other type opens PatientAddActivity for a result.
     */
    public void onAddPatient(View view) {
        Intent intent;
        int result = UserUtil.getUserType();
        Log.d("MainActivity", "type:" + result);

        if(result == PaymentTypes.TYPE_OUT_OF_DATE_PAYED) {
            String expiredDate = UserUtil.getPeriod();
            if(expiredDate != null) {
                StringBuffer beginBuffer;
                StringBuffer endBuffer;
                beginBuffer = new StringBuffer();
                endBuffer = new StringBuffer();
                // splitPeriod fills the two buffers with the period's begin and end text.
                Period.splitPeriod(expiredDate, beginBuffer, endBuffer);
                paymentManager.showOutOfDateDialog(beginBuffer.toString(), endBuffer.toString(), MainActivity.this);
            } else {
                // Without a stored period, the tap has no visible effect.
                Log.d("MainActivity", "TYPE_OUT_OF_DATE_PAYED no valid period");
            }
        } else if(result == PaymentTypes.TYPE_NEVER_PAYED) {
            boolean isLogin = BmobUser.isLogin();
            if(isLogin) {
                paymentManager.startPayment(MainActivity.this, false);
            } else {
                showLoginDialog(false);
            }
        } else {

            intent = new Intent();
            intent.setClass(this, PatientAddActivity.class);
            startActivityForResult(intent, REQUEST_ADD_PATIENT);
        }
    }

    /**
     * Uses the same gate as onAddPatient, but a permitted user gets PrescriptionAddActivity.
     */
    public void onAddPrescription(View view) {
        Intent intent;
        int result = UserUtil.getUserType();
        Log.d("MainActivity", "type:" + result);

        if(result == PaymentTypes.TYPE_OUT_OF_DATE_PAYED) {
            String expiredDate = UserUtil.getPeriod();
            if(expiredDate != null) {
                StringBuffer beginBuffer;
                StringBuffer endBuffer;
                beginBuffer = new StringBuffer();
                endBuffer = new StringBuffer();
                Period.splitPeriod(expiredDate, beginBuffer, endBuffer);
                paymentManager.showOutOfDateDialog(beginBuffer.toString(), endBuffer.toString(), MainActivity.this);
            } else {
                Log.d("MainActivity", "TYPE_OUT_OF_DATE_PAYED no valid period");
            }
        } else if(result == PaymentTypes.TYPE_NEVER_PAYED) {
            boolean isLogin = BmobUser.isLogin();
            if(isLogin) {
                paymentManager.startPayment(MainActivity.this, false);
            } else {
                showLoginDialog(false);
            }
        } else {
            intent = new Intent();
            intent.setClass(this, PrescriptionAddActivity.class);
            // REORDER_TO_FRONT brings a running PrescriptionAddActivity to the front instead of
            // stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, REQUEST_ADD_PRESCRIPTION);
        }
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel by adding 0.5 before truncating; at
     * density 1.5, 25dp gives 37.5 + 0.5 = 38 pixels.
     */
    public int dpToPx(float dp) {
        float density = getApplication().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Shows a single-page guide each time the window attaches. The guide library counts showings
     * under the label guide1, with a limit of two and alwaysShow turned off.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Builder builder = NewbieGuide.with(MainActivity.this);
        builder.setLabel("guide1");
        builder.setShowCounts(2);
        builder.alwaysShow(false);
        GuidePage guidePage = GuidePage.newInstance();
        guidePage.addHighLight(new RectF(0,0,0,0));
        guidePage.setLayoutRes(R.layout.view_guide_simple);
        builder.addGuidePage(guidePage);
        builder.show();
    }

    /**
     * Back on the patients or me tab returns to prescriptions; only on the prescriptions tab does
     * it leave the activity.
     */
    @Override
    public void onBackPressed() {
        Log.d("MainActivity", "onBackPressed");
        if(bottomNavigationBar != null && bottomNavigationBar.getCurrentSelectedPosition() != 0) {
            bottomNavigationBar.selectTab(0);
        } else {
            super.onBackPressed();
        }
    }
}
