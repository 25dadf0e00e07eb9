/*
 * Shows the annual fee and the validity period a payment would buy, lets the user pick a channel,
 * then requests the payment through the BeeCloud SDK. onCreate reads the payment type extra, and
 * initViews uses it to fix periodStart and periodEnd. Both pay methods hand their request to the
 * shared payCallback, which stores a result text in resultMessage and posts it to resultHandler to
 * show as a toast. On success the callback writes the period to the current Bmob user, and only a
 * successful save opens MainActivity and closes this screen.
 */
package com.first.prescriptionm.payment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.beecloud.BCPay;
import cn.beecloud.BeeCloud;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;
import cn.beecloud.entity.BCReqParams;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.first.prescriptionm.DateUtils;
import com.first.prescriptionm.MainActivity;
import com.first.prescriptionm.R;
import com.first.prescriptionm.user.Period;
import com.first.prescriptionm.user.User;
import com.first.prescriptionm.user.UserUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

public class PaymentActivity extends AppCompatActivity {
    private TextView annualCostView;
    private TextView validPeriodView;
    private TextView validPeriodTitleView;
    private TextView oldValidPeriodTitleView;
    private TextView oldValidPeriodView;
    private View oldValidPeriodLayout;

    private ListView paymentListView;
    private PaymentTypeAdapter paymentAdapter;

    /**
     * Holds the "intent_payment_type" extra; only "payment_for_delay_date" selects the extension
     * branch in initViews, while null or any other value gives a fresh period.
     */
    private String paymentType;
    private ProgressDialog progressDialog;

    /**
     * Written by payCallback just before it sends the what == 2 message, and read when
     * resultHandler handles that message.
     */
    private String resultMessage;
    /**
     * Period bounds as yyyy/MM/dd strings, fixed once in initViews and joined with '-' into the
     * stored period after a successful payment.
     */
    private String periodStart;
    private String periodEnd;

    /**
     * Preselects row 0; tapping a row moves the selection and redraws, so only that row's radio
     * button is checked. onPay reads this selection.
     */
    private void setupPaymentList() {
        paymentAdapter = new PaymentTypeAdapter(this);
        paymentListView.setAdapter(paymentAdapter);
        paymentAdapter.setSelectedPosition(0);

        paymentListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                paymentAdapter.setSelectedPosition(position);
                paymentAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * initWechatPay returns null when registration succeeds; any other return is an error text
     * shown as a long toast.
     */
    private void initPaySdk() {
        BeeCloud.setAppIdAndSecret("YOUR_BEECLOUD_APP_ID", "YOUR_BEECLOUD_APP_SECRET");
        String wechatId = "YOUR_WECHAT_APP_ID";
        String message = BCPay.initWechatPay(this, wechatId);
        if (message != null) {
            Toast.makeText(this, "微信初始化失败："+ message, Toast.LENGTH_LONG).show();
        }
    }

    private void initViews() {
        annualCostView = (TextView) findViewById(R.id.annual_cost);
        validPeriodView = (TextView) findViewById(R.id.valid_period);
        validPeriodTitleView = (TextView) findViewById(R.id.valid_period_title);
        oldValidPeriodTitleView = (TextView) findViewById(R.id.old_valid_period_title);
        oldValidPeriodView = (TextView) findViewById(R.id.old_valid_period);
        oldValidPeriodLayout = findViewById(R.id.old_valid_period_layout);

        paymentListView = (ListView) findViewById(R.id.payment_list);

        // The shown fee is the fixed 360.0; the amount actually requested is the separate
        // billTotalFee constant in the pay methods.
        String costString = String.format(getResources().getString(R.string.annual_cost),
                Float.valueOf(360.0F));
        annualCostView.setText(costString);

        // A missing extra or any non-delay value shows a new period from today to DateUtils'
        // expiry date and hides the old-period row.
        if (TextUtils.isEmpty(paymentType) || !paymentType.equals("payment_for_delay_date")) {
            oldValidPeriodLayout.setVisibility(View.GONE);
            validPeriodTitleView.setText(R.string.valid_period_title);

            periodStart = DateUtils.formatToday("yyyy/MM/dd");
            periodEnd = DateUtils.formatExpiryDate("yyyy/MM/dd");

            String content = String.format(getResources().getString(R.string.valid_period),
                    periodStart, periodEnd);
            validPeriodView.setText(content);
        } else {
            oldValidPeriodLayout.setVisibility(View.VISIBLE);

            // Delay case: the stored period text is split into its begin and end strings, which
            // drive both rows.
            String oldPeriods = UserUtil.getPeriod();
            if (!TextUtils.isEmpty(oldPeriods)) {
                StringBuffer strBegin = new StringBuffer();
                StringBuffer strEnd = new StringBuffer();
                Period.splitPeriod(oldPeriods, strBegin, strEnd);
                // If the end string fails to parse, date stays null and is still passed to
                // formatOneYearAfter.
                Date date = null;
                try {
                    date = DateUtils.parseDate(strEnd.toString(), "yyyy/MM/dd");
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                validPeriodTitleView.setText(R.string.valid_period_for_delay_title);

                // The extended period keeps the old begin and ends one year after the old end; for
                // an old period B to E the new one is B to E plus one year.
                periodStart = strBegin.toString();
                periodEnd = DateUtils.formatOneYearAfter(date, "yyyy/MM/dd");
                String content = String.format(getResources().getString(R.string.valid_period),
                        periodStart, periodEnd);
                validPeriodView.setText(content);

                // The old-period row repeats the unchanged stored bounds so the user can compare
                // them.
                oldValidPeriodTitleView.setText(R.string.old_valid_period_title);
                content = String.format(getResources().getString(R.string.valid_period),
                        strBegin.toString(), strEnd.toString());
                oldValidPeriodView.setText(content);
            } else {
                oldValidPeriodLayout.setVisibility(View.GONE);
                validPeriodTitleView.setText(R.string.valid_period_title);

                periodStart = DateUtils.formatToday("yyyy/MM/dd");
                periodEnd = DateUtils.formatExpiryDate("yyyy/MM/dd");

                String content = String.format(getResources().getString(R.string.valid_period),
                        periodStart, periodEnd);
                validPeriodView.setText(content);
            }
        }

        paymentListView = (ListView) findViewById(R.id.payment_list);
    }

    /**
     * Returns to MainActivity with start_login_page set to true.
     */
    private void openMePage() {
        Log.d("PaymentActivity", "startMePage***");
        Intent intent= new Intent(this, MainActivity.class);
        intent.putExtra("start_login_page", true);
        startActivity(intent);
    }

    /**
     * Joins the two bounds with '-' into a Period, writes its text on the current Bmob user and
     * saves it remotely. Navigation and finish happen only when the save succeeds; a failure is
     * only logged and the user stays on this screen.
     */
    private void updateUserPeriod(String beginDate, String endDate) {
        User bmobUser = BmobUser.getCurrentUser(User.class);
        Period period = new Period(beginDate + "-" + endDate);
        bmobUser.setPeriod(period.toString());
        bmobUser.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    openMePage();
                    finish();
                    Log.d("PaymentActivity", "更新用户信息成功：" + bmobUser.getPeriod());
                } else {
                    Log.e("error", e.getMessage());
                }
            }
        });
    }

    /**
     * 通过BeeCloud发起支付宝支付
     */
    public void payWithAlipay() {

        // Dismissed by payCallback when the SDK reports back; it is cancelable, so the user can
        // also close it earlier.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("处理中，请稍候...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.show();

        // 可选参数
        HashMap<String, String> params = new HashMap<String, String>();

        BCPay.PayParams payParams = new BCPay.PayParams();
        payParams.channelType = BCReqParams.BCChannelTypes.ALI_APP;
        payParams.billTitle = getResources().getString(R.string.order_title);

        // Requested amount; payWithWechat uses the same value.
        payParams.billTotalFee = 36000;
        String billNo = OrderIdGenerator.generateOrderId();

        payParams.billNum = billNo;

        // buyerId is filled only when a user is logged in; otherwise the request goes out without
        // it.
        BmobObject user = BmobUser.getCurrentUser(User.class);
        if (user != null) {
            payParams.buyerId = user.getObjectId();
        }

        payParams.optional = params;

        // Asynchronous: the outcome arrives later in payCallback, the same callback payWithWechat
        // uses.
        BCPay.getInstance(this).reqPaymentAsync(payParams, payCallback);
    }

    /**
     * Shared result handler for both channels; it maps the SDK's result code to a message and
     * triggers the period update on success.
     */
    BCCallback payCallback = new BCCallback() {
        /**
         * 支付结果回调
         */
        @Override
        public void done(BCResult response) {
            // The cast relies on the SDK delivering a BCPayResult for payment requests.
            BCPayResult result = (BCPayResult) response;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            String text = result.getResult();

            // The message is obtained first but sent only at the end, after resultMessage has its
            // final text.
            Message msg = resultHandler.obtainMessage();
            msg.what = 2;
            // Only SUCCESS changes the stored period, using the bounds fixed in initViews.
            if (text.equals("SUCCESS")) {
                resultMessage = "用户支付成功";
                updateUserPeriod(periodStart, periodEnd);
            } else if (text.equals("CANCEL")) {
                resultMessage = "用户取消支付";
            } else if (text.equals("FAIL")) {
                resultMessage = "支付失败, 原因: " + result.getErrCode() +
                        " # "+ result.getErrMsg() + " # "+ result.getDetailInfo();
                // A FAIL with PAY_FACTOR_NOT_SET whose detail starts with the Alipay-parameter
                // prefix replaces the raw error text with a fixed explanation.
                if (result.getErrMsg().equals("PAY_FACTOR_NOT_SET") && result.getDetailInfo().startsWith("支付宝参数")) {
                    resultMessage =
                            "支付失败：由于支付宝政策原因，故不再提供支付宝支付的测试功能，给您带来的不便，敬请谅解";
                }
                Log.e("PaymentActivity", resultMessage);
            } else if (text.equals("UNKNOWN")) {
                resultMessage = "订单状态未知";
            } else {
                resultMessage = "invalid return";
            }
            // The toast is shown from resultHandler, which runs on the looper of the thread that
            // created this activity.
            resultHandler.sendMessage(msg);
        }
    };

    /**
     * Same request as payWithAlipay except for the WX_APP channel; the result goes to the same
     * payCallback.
     */
    public void payWithWechat() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("处理中，请稍候...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.show();

        // 可选参数
        HashMap<String, String> params = new HashMap<String, String>();

        BCPay.PayParams payParams = new BCPay.PayParams();
        payParams.channelType = BCReqParams.BCChannelTypes.WX_APP;
        payParams.billTitle = getResources().getString(R.string.order_title);

        payParams.billTotalFee = 36000;
        String billNo = OrderIdGenerator.generateOrderId();

        payParams.billNum = billNo;

        BmobObject user = BmobUser.getCurrentUser(User.class);
        if (user != null) {
            payParams.buyerId = user.getObjectId();
        }

        payParams.optional = params;

        BCPay.getInstance(this).reqPaymentAsync(payParams, payCallback);
    }

    /**
     * Only what == 2 shows a toast; every message is reported as handled by returning true.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 2) {
                Toast.makeText(PaymentActivity.this, resultMessage,
                        Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    });

    /**
     * Click handler that closes the screen without paying.
     */
    public void onCancel(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        // paymentType has to be read before initViews, which picks the period from it.
        Intent intent = getIntent();
        if (intent != null) {
            paymentType = intent.getStringExtra("intent_payment_type");
        }

        initViews();
        // setupPaymentList needs paymentListView, which initViews looks up.
        setupPaymentList();

        initPaySdk();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WeChat registration made in initPaySdk.
        BCPay.detachWechat();
    }

    /**
     * Position 1 (PaymentTypes.wechatType) pays with WeChat; every other position, including the
     * default row 0, pays with Alipay.
     */
    public void onPay(View view) {
        int selectPos = paymentAdapter.getSelectedPosition();
        Log.d("PaymentActivity", "selectPos :" + selectPos);
        if (selectPos == PaymentTypes.wechatType) {
            payWithWechat();
        } else {
            payWithAlipay();
        }
    }
}
