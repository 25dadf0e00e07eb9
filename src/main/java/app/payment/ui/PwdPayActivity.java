/*
 * Runs a password-confirmed payment screen. On creation it builds or restores the bond request,
 * pay request and PaymentState, publishes them into the shared PayContext, and gets the amount to
 * pay either by local calculation or by a remote CalcPaymentTask. Typing six password characters
 * enables the pay area, and startPay runs a safe-handle, one-key card or balance task; onSuccess
 * and onFailure route each task id to UI changes, a result flow or an SMS-code activity. A
 * PwdPayDialog stages balance, score and card changes and asks its PaymentListener to recalculate.
 * It commits a change only when the PayResultListener callback reports success. Across all of
 * this, PaymentState.cardIndex is -1 for balance payment and otherwise indexes bankCards.
 */
package app.payment.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.BaseRequest;
import app.wallet.base.core.BaseActivity;

import pay.flow.BindPayFlow;
import pay.flow.PayManager;
import com.wallet.base.core.model.BankCardInfo;
import com.wallet.pay.common.stat.StatisticsHelper;
import pay.keyboard.ConfirmDialog;
import pay.keyboard.PasswordInputView;
import com.wallet.base.framework.beans.PayContext;
import com.wallet.base.framework.beans.TaskManager;
import com.wallet.base.framework.utils.DisplayUtil;
import pay.util.EventReporter;
import pay.util.LogUtil;
import pay.util.ResourceUtil;
import pay.util.StringUtil;
import app.wallet.payment.ErrorHandler;
import com.wallet.paysdk.beans.BalancePayTask;
import com.wallet.paysdk.beans.BindSmsTask;
import com.wallet.paysdk.beans.CalcPaymentTask;
import com.wallet.paysdk.beans.SafeHandleTask;
import com.wallet.paysdk.beans.TaskFactory;
import app.pay.model.BondPayRequest;
import app.pay.model.CalcPaymentHolder;
import app.pay.model.CalcPaymentResponse;
import app.pay.model.PasswordRequest;
import com.wallet.paysdk.datamodel.PayCheckResult;
import app.pay.model.PayRequest;
import wallet.state.PreferenceHelper;
import wallet.state.WalletState;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 密码支付界面
 * 
 */
public class PwdPayActivity extends BaseActivity implements View.OnClickListener, PasswordInputView.LengthListener {
	/**
	 * Passed to TaskFactory.create for every task this screen starts and to TaskManager.cancel in
	 * onDestroy, which ties those tasks to this screen.
	 */
	private static final String TAG = "PwdPayActivity";

	Context context;

	private TextView amountText;

	/**
	 * 有渠道优惠时，以删除线显示原金额
	 */
	private TextView amountBeforeChannelText;

	private RelativeLayout paymentLayout;

	private TextView paymentText;
	private TextView paymentDiscountText;
	private TextView scoreTipText;
	
	LinearLayout pwdPayContainer;
	
	private PasswordInputView pwdInputBox;

	private View forgetPwdView;

	private TextView errorTipText;

	private LinearLayout payLayout;
	private Button payButton;

	private ImageButton closeButton;

	/**
	 * Chosen in onCreate: discount cards for direct pay, otherwise the full card list;
	 * payment.cardIndex indexes into this array.
	 */
	BankCardInfo[] bankCards;

	BankCardInfo bankCard;

	BondPayRequest bondRequest;

	/**
	 * After any restore, onCreate overwrites this with WalletState's pay context; it must be
	 * non-null and valid or onCreate calls ErrorHandler.handleError and returns.
	 */
	CalcPaymentHolder payResponse;

	private PayRequest payRequest;

	private PasswordRequest pwdRequest;

	/**
	 * Latest payment plan; updatePayInfo reads its deductAmount for balance payment,
	 * fillPayRequest reads several fields, and the dialog clones it, so it must be set before
	 * those run. It is saved with the instance state.
	 */
	PayRequest.PaymentPlan payPrice;
	
	/**
	 * Result captured when a remote calculation starts; buildPriceInfo reads its success flag and
	 * message when that calculation answers, so it always refers to the most recently started
	 * request.
	 */
	private WalletState.Result calcResult;

	/**
	 * Set only on the remote branch of startCalculate and called from onSuccess or onFailure when
	 * task 16 answers.
	 */
	private PayResultListener resultCallback;

	/**
	 * 是否使用本地计算费用
	 */
	boolean useLocalCalculate = true;

	/**
	 * Stays true until the first remote calculation answers; that first answer fixes
	 * useLocalCalculate for the rest of the screen's life and moves focus to the password box.
	 */
	boolean firstRemoteCalculate = true;

	PaymentState payment;

	View errorLayout;

	private SafeHandleTask safeHandleTask;

	private BindSmsTask payTask;

	/**
	 * Static, so the 500 ms duplicate-click window is shared by every instance and survives
	 * activity recreation.
	 */
	private static long lastClickTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initWindow();

		getActivity();

		context = this;
		passwordMode = true;

		// With no saved state, fresh objects are built and the pay request is read from
		// PayContext; otherwise each field is read back under the keys written by
		// onSaveInstanceState, and an absent or wrongly typed entry leaves that field null.
		if (savedInstanceState == null) {
			bondRequest = new BondPayRequest();
			payRequest = (PayRequest) PayContext.getInstance().get("key_pay_request");
			payment = new PaymentState();
		} else {
			Serializable bond = savedInstanceState.getSerializable("mBondRequest");
			if (bond != null && bond instanceof BondPayRequest) {
				bondRequest = (BondPayRequest) bond;
			}

			Serializable req = savedInstanceState.getSerializable("mPayRequest");
			if (req != null && req instanceof PayRequest) {
				payRequest = (PayRequest) req;
			}

			Serializable response = savedInstanceState.getSerializable("mPayResponse");
			if (response != null && response instanceof CalcPaymentHolder) {
				payResponse = (CalcPaymentHolder) response;
				// The restored holder is prepared with the new context, although onCreate replaces
				// payResponse from WalletState a few steps later.
				payResponse.prepare(context);
			}

			Serializable payst = savedInstanceState.getSerializable("mPayment");
			if (payst != null && payst instanceof PaymentState) {
				payment = (PaymentState) payst;
			}

			Serializable price = savedInstanceState.getSerializable("mPayPrice");
			if (price != null && price instanceof PayRequest.PaymentPlan) {
				payPrice = (PayRequest.PaymentPlan) price;
			}

			// Bundle.getBoolean returns false for a missing key, unlike the fields' initial value
			// of true.
			useLocalCalculate = savedInstanceState.getBoolean("mUseLocalCalculate");
			firstRemoteCalculate = savedInstanceState.getBoolean("mFirstRemoteCalculate");
		}

		// If either request is missing, setup stops before setContentView, so no view fields are
		// bound.
		if (bondRequest == null || payRequest == null) {
			ErrorHandler.handleError();
			return;
		}
		// After a restore these are new deserialized objects, so publishing them makes PayContext
		// hold the same instances that startPay later changes.
		PayContext.getInstance().put(bondRequest.getRequestKey(), bondRequest);
		PayContext.getInstance().put(payRequest.getRequestKey(), payRequest);
		if (pwdRequest != null) {
			PayContext.getInstance().put(pwdRequest.getRequestKey(), pwdRequest);
		}

		payResponse = WalletState.getInstance().getPayContext();
		if (payResponse == null || !payResponse.isValid()) {
			ErrorHandler.handleError();
			return;
		}

		if (payRequest.isDirectPay()) {
			bankCards = payResponse.getDiscountCards();
		} else {
			bankCards = payResponse.getBankCards();
		}
		
		/**
		 * 不能快捷支付时，默认使用余额支付。
		 */
		if (!WalletState.getInstance().canQuickPay()) {
			if (savedInstanceState == null) {
				payment.useBalance = true;
				payment.cardIndex = -1;
			}

		} else {
			// 防止空指针异常
			if (bankCards == null || bankCards.length == 0) {
				ErrorHandler.handleError();
				return;
			}

			if (savedInstanceState == null) {
				// Picks the first enabled card, or 0 when every card is disabled.
				payment.cardIndex = PayUtils.getDefaultCardIndex(bankCards);
			}
		}

		super.setContentView(ResourceUtil.getLayoutId(context, "ebpay_pwdpay_activity"));

		pwdPayContainer = (LinearLayout) findViewById(ResourceUtil.getViewId(context, "pwd_pay_layout"));
		amountText = (TextView) findViewById(ResourceUtil.getViewId(context, "pay_amount"));

		closeButton = (ImageButton) super.findViewById(ResourceUtil.getViewId(context, "btn_close"));
		closeButton.setOnClickListener(this);

		amountBeforeChannelText = (TextView) findViewById(ResourceUtil.getViewId(context, "pay_amount_before_channel"));
		paymentLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId(context, "payment_layout"));
		paymentLayout.setOnClickListener(this);
		paymentText = (TextView) findViewById(ResourceUtil.getViewId(context, "payment"));
		paymentDiscountText = (TextView) findViewById(ResourceUtil.getViewId(context, "payment_discount"));
		scoreTipText = (TextView) findViewById(ResourceUtil.getViewId(context, "score_tip_first_launch"));
		
		pwdInputBox = (PasswordInputView) findViewById(ResourceUtil.getViewId(context, "pwd_input_box"));
		pwdInputBox.setLengthListener(this);
		
		errorLayout = findViewById(ResourceUtil.getViewId(context, "error_layout"));
		errorLayout.setVisibility(View.GONE);
		errorTipText = (TextView) findViewById(ResourceUtil.getViewId(context, "error_tip"));

		forgetPwdView = findViewById(ResourceUtil.getViewId(context, "forget_pwd"));
		forgetPwdView.setOnClickListener(this);

		payLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(context, "pay_layout"));
		payLayout.setOnClickListener(this);
		payButton = (Button) findViewById(ResourceUtil.getViewId(context, "pay_btn"));
		// Pay stays disabled until onLengthChanged reports exactly six characters.
		setPayButtonEnabled(false);

		// First creation starts a calculation with the current choice; after a restore the saved
		// payPrice is shown directly without recalculating.
		if (savedInstanceState == null) {
			final boolean useBalance = payment.useBalance;
			final boolean useScore = payment.useScore;
			final int cardIndex = payment.cardIndex;

			startCalculate(useBalance, useScore, cardIndex, new CalcResultListener(PwdPayActivity.this));

		} else {
			updatePayInfo();
		}

	}
	
	/**
	 * In local mode, a CalcPaymentRunnable built from payRequest's plan for the given score and
	 * balance flags is posted to the password box's UI thread queue, and cardIndex is ignored. In
	 * remote mode, the callback is stored, loading dialog 0 is shown and task 16 is started with
	 * this activity as its response callback, so the answer arrives through onSuccess or
	 * onFailure. A cardIndex of -1 sends a null card.
	 */
	final void startCalculate(boolean useBalance, boolean useScore, int cardIndex, PayResultListener callback) {
		if (useLocalCalculate) {
			// 本地计算费用
			CalcPaymentRunnable r = new CalcPaymentRunnable(callback, payRequest.buildPaymentPlan(context, useScore, useBalance));
			pwdInputBox.post(r);

		} else {
			// 远程计算费用
			final BankCardInfo cardInfo = cardIndex == -1 ? null : bankCards[cardIndex];

			resultCallback = callback;
			EventReporter.showDialog(PwdPayActivity.this, 0, ResourceUtil.getString(PwdPayActivity.this, "ebpay_calc_payment_loading"));
			CalcPaymentTask task = (CalcPaymentTask) TaskFactory.getInstance().create(PwdPayActivity.this, 16, TAG);
			task.setResponseCallback(PwdPayActivity.this);
			calcResult = task.calculate(cardInfo, useBalance, useScore);
			task.execute();
		}
	}

	/**
	 * Balance payment shows the balance label and payPrice.deductAmount; card payment shows the
	 * selected card's description, any stored discount text and the request's payable amount.
	 * Amounts are cents passed through centsToYuan, and an empty payable amount is shown as "0".
	 */
	final void updatePayInfo() {
		if (isBalancePay()) {
			String uncalcPayment = String.format(ResourceUtil.getString(context, "ebpay_pwdpay_payment_pre"), ResourceUtil.getString(context, "ebpay_pwdpay_balance_pay"));
			paymentText.setText(uncalcPayment);

			paymentDiscountText.setVisibility(View.GONE);

		} else {
			String payment = String.format(ResourceUtil.getString(context, "ebpay_pwdpay_payment_pre"), PayUtils.getCardDesc(context, bankCards[this.payment.cardIndex]));

			paymentText.setText(payment);
			if (this.payment.discountText != null) {
				paymentDiscountText.setVisibility(View.VISIBLE);
				paymentDiscountText.setText(this.payment.discountText);
			} else {
				paymentDiscountText.setVisibility(View.GONE);
			}
		}

		String payableAmount = payRequest.getPayableAmount();
		payableAmount = TextUtils.isEmpty(payableAmount) ? "0" : payableAmount;
		String yuan = StringUtil.centsToYuan(isBalancePay() ? payPrice.deductAmount : payableAmount);
		amountText.setText(String.format(ResourceUtil.getString(context, "bd_wallet_yuan"), yuan));
		
		scoreTipText.setVisibility(View.GONE);
		// The score tip appears the first time no card carries discount info, or once a remote
		// calculation has answered; the stored flag is then written false, so it is not shown
		// again.
		if((!PayUtils.hasDiscountCard(bankCards) || !firstRemoteCalculate) && PreferenceHelper.getBoolean(context, "pwdpay_display_score_tip", true)){
			scoreTipText.setVisibility(View.VISIBLE);
			PreferenceHelper.putBoolean(context, "pwdpay_display_score_tip", false);
		}

	}
	
	/**
	 * Ignored inside the 500 ms duplicate window. Builds a PasswordRequest from the box and
	 * publishes it. For card payment it runs either the safe-handle task, whose success opens
	 * PaySmsCodeActivity, or one-key BindSmsTask 13. For balance payment it runs BalancePayTask
	 * 14. Dialog 0 is shown as the busy indicator in each case.
	 */
	private void startPay() {
		if(isDuplicateClick()) {
			return;
		}
		pwdRequest = new PasswordRequest();
		pwdRequest.pwdVersion = 1;
		pwdRequest.pwdType = 2;

		pwdRequest.password = pwdInputBox.getPwd();
		PayContext.getInstance().put(pwdRequest.getRequestKey(), pwdRequest);

		if (!isBalancePay()) {
			if (bankCards != null && bankCards[payment.cardIndex] != null) {
				bondRequest.bankCard = bankCards[payment.cardIndex];
				PayContext.getInstance().put(bondRequest.getRequestKey(), bondRequest);

				// Created on every card payment, even when not executed, because onSuccess and
				// onFailure compare incoming task ids with this task's getTaskId().
				safeHandleTask = (SafeHandleTask) TaskFactory.getInstance().create(this, 258, TAG);
				if (bondRequest.bankCard.needSafeHandle()) {
					EventReporter.showDialog(this, 0, ResourceUtil.getString(this, "ebpay_safe_handle"));
					safeHandleTask.setResponseCallback(this);
					safeHandleTask.execute();

				} else {
					EventReporter.showDialog(this, 0, ResourceUtil.getString(this, "ebpay_paying"));
					
					// The spNo value is used only as the statistics label for the three events
					// below.
					String spNo = payRequest != null ? payRequest.spNo : "";
					// 用于记录日志
					StatisticsHelper.onEvent(context, "onekeyClickpay", spNo);
					StatisticsHelper.onEventEnd(context, "timeAllPay", spNo);
					StatisticsHelper.onEventStart(context, "timePay", spNo);
					
					// 银行卡不需要安全处理
					payTask = (BindSmsTask) TaskFactory.getInstance().create(this, 13, TAG);
					payTask.setOneKey(true);
					payTask.setResponseCallback(this);
					payTask.execute();
				}
			}
			// Ends the card branch even when bankCards is null or has no card at cardIndex, in
			// which case nothing is started.
			return;
		}

		// 余额支付
		EventReporter.showDialog(this, 0, ResourceUtil.getString(this, "ebpay_paying"));
		
		BalancePayTask task = (BalancePayTask) TaskFactory.getInstance().create(this, 14, TAG);
		task.setResponseCallback(this);
		task.execute();

	}

	/**
	 * onClick listens on payLayout, so enabling it is what allows payment; the Button only changes
	 * its icon and text colour.
	 */
	private void setPayButtonEnabled(boolean enabled) {
		payLayout.setEnabled(enabled);
		if (enabled) {
			payButton.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getDrawableId(this, "wallet_base_pwdpay_logo_normal"), 0, 0, 0);
			payButton.setTextColor(ResourceUtil.getColor(this, "ebpay_white"));
		} else {
			payButton.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getDrawableId(this, "wallet_base_pwdpay_logo_disable"), 0, 0, 0);
			payButton.setTextColor(ResourceUtil.getColor(this, "ebpay_gray_disable"));
		}
	}

	/**
	 * 根据计费结果组装一个界面需要的结构
	 * 
	 */
	private PayRequest.PaymentPlan buildPriceInfo(CalcPaymentResponse response) {
		// Copies the remote answer into a plan, taking easypayAmount and scoreBalance from
		// WalletState instead. usesBalance and sufficient are true only for nonzero amounts: a
		// deductAmount of "0" or "" gives false, and "150" gives true.
		PayRequest.PaymentPlan priceInfo = new PayRequest.PaymentPlan();
		priceInfo.easypayAmount = WalletState.getInstance().getEasypayAmount();
		priceInfo.deductAmount = response.deductAmount;
		priceInfo.usesBalance = !PayUtils.isZeroAmount(priceInfo.deductAmount);

		priceInfo.hint = response.hint;
		// success is cast to Boolean and unboxed; on failure the calculation's message replaces
		// the server hint that the dialog shows as a toast.
		if(!(Boolean) calcResult.success) {
			priceInfo.hint = (String) calcResult.message;
		}
		
		priceInfo.sufficient = !PayUtils.isZeroAmount(response.easypayLimit);
		priceInfo.scoreBalance = WalletState.getInstance().getScoreBalance();
		priceInfo.easypayLimit = response.easypayLimit;
		priceInfo.unionpayLimit = response.unionpayLimit;
		priceInfo.message = response.message;
		priceInfo.remainingAmount = response.remainingAmount;
		priceInfo.channelHint = response.channelHint;

		return priceInfo;
	}
	
	/**
	 * Balance payment is encoded only as cardIndex -1, which matches PaymentState's default.
	 */
	private boolean isBalancePay() {
		return payment.cardIndex == -1;
	}
	
	/**
	 * A null or empty message hides the tip view and clears its text.
	 */
	private void showErrorTip(String errorTip) {
		if (errorTipText != null) {
			errorTipText.setVisibility(TextUtils.isEmpty(errorTip) ? View.GONE : View.VISIBLE);
			errorTipText.setText(errorTip);
		}
	}
	
	/**
	 * Focuses the password box, then calls EventReporter.hideInputMethod.
	 */
	final void focusPwdInput() {
		pwdInputBox.requestFocus();
		EventReporter.hideInputMethod(this);
	}
	
	/**
	 * 拼装支付请求中与计算支付方式相关的字段
	 */
	final void fillPayRequest() {
		if (useLocalCalculate) {
			payRequest.setVoucherAmount(payPrice.remainingAmount);

		} else {
			payRequest.setDiscountId(payment.discountId);
			payRequest.setDiscountAmount(payPrice.remainingAmount);
		}
		payRequest.setBalanceAmount(payment.useBalance ? payPrice.deductAmount : null);
		payRequest.setScoreAmount(payment.useScore ? payPrice.easypayLimit : null);
	}

	/**
	 * Implemented by PwdPayDialog; on the remote path onSuccess passes code 0 with a plan, and
	 * onFailure passes -1 with null values.
	 */
	interface PayResultListener {

		/**
		 * 计算结束时回调；code 为 0 表示成功，并返回支付明细，失败时为 -1。
		 * 
		 * @param code
		 *            结果码
		 * @param priceInfo
		 *            支付明细
		 * @param discountId
		 *            优惠ID
		 * @param discountText
		 *            优惠描述文案
		 */
		void onPayResult(int code, PayRequest.PaymentPlan priceInfo, String discountId, String discountText);

	}

	/**
	 * Example: last accepted click at 10,000 ms, new click at 10,300 gives a diff of 300, so it is
	 * a duplicate and lastClickTime stays 10,000; a click at 10,600 gives 600 and is accepted. A
	 * diff of zero or less is treated as a new click.
	 */
	protected boolean isDuplicateClick() {
		long time = System.currentTimeMillis();
		long diff = time - lastClickTime;
		if (0 < diff && diff < 500) {
			return true;
		}
		lastClickTime = time;

		return false;
	}

	/**
	 * 处理Task执行失败返回的错误码
	 * 
	 * @param taskId
	 *            taskCode
	 * @param errCode
	 *            错误码
	 * @param errMsg
	 *            错误信息
	 */
	@Override
	public void onFailure(int taskId, int errCode, String errMsg) {
		// Payment tasks are handled first: codes 100015 and 100018 clear the password and show the
		// message with the forgot-password link, and 100015 also refocuses the box. A missing
		// network shows dialog 11, and any other code stores a message for dialog 12 and hides the
		// container. Task 16 failure falls back to local calculation, task 12 goes to the base
		// class, and any remaining task shows either the network dialog or the inline error.
		LogUtil.logInfo(TAG, "handleFailure. beanId = " + taskId + ", errcode = " + errCode + ", err msg = " + errMsg);
		EventReporter.dismissDialog(this, 0);
		// 支付相关任务失败：余额支付、安全处理、银行卡支付
		if (taskId == 14 || (safeHandleTask != null && taskId == safeHandleTask.getTaskId()) || taskId == 13) {
			EventReporter.dismissDialog(this, 0);
			if (errCode == 100015) {
				pwdInputBox.clearPwd();
				focusPwdInput();
				showErrorTip(errMsg);
				errorLayout.setVisibility(View.VISIBLE);
				forgetPwdView.setVisibility(View.VISIBLE);

			} else if (errCode == 100018) {
				pwdInputBox.clearPwd();
				
				showErrorTip(errMsg);
				errorLayout.setVisibility(View.VISIBLE);
				forgetPwdView.setVisibility(View.VISIBLE);

			} else {
				if(errCode == BaseRequest.ERROR_NO_NETWORK) {
					EventReporter.showDialog(this, 11, "");
				}else{
					// Stored for onPrepareDialog, which shows it when dialog 12 is prepared; an
					// empty message is replaced by a generic failure string.
					lastErrorMessage = TextUtils.isEmpty(errMsg) ? ResourceUtil.getString(context, "fp_get_data_fail") : errMsg;
					EventReporter.showDialog(this, 12, "");
				}
				pwdPayContainer.setVisibility(View.GONE);
			}
			
			if(taskId == 13) {
				// 用于记录日志
				StatisticsHelper.onEvent(context, "onekeyPayAcceptFail", String.valueOf(errCode));
			}

		} else if (taskId == 16) {
			// 远程计算费用失败，改为本地计算
			super.onFailure(taskId, errCode, errMsg);

			// Only the first remote answer changes mode; a failure here makes every later
			// startCalculate run locally.
			if (firstRemoteCalculate) {
				useLocalCalculate = true;
				firstRemoteCalculate = false;
				
				focusPwdInput();
			}
			// A code of -1 makes PwdPayDialog drop its pending choice and redraw from its last
			// committed state.
			resultCallback.onPayResult(-1, null, null, null);
			

		} else if(taskId == 12) {
			super.onFailure(taskId, errCode, errMsg);
			
		} else if (errCode == BaseRequest.ERROR_NO_NETWORK) {
			EventReporter.showDialog(this, 11, "");

		} else {
			showErrorTip(errMsg);
			errorLayout.setVisibility(View.VISIBLE);
			forgetPwdView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 处理Task执行成功返回的结果
	 * 
	 * @param taskId
	 *            taskCode
	 * @param response
	 *            返回的数据
	 * @param msg
	 *            返回的信息
	 */
	@Override
	public void onSuccess(int taskId, Object response, String msg) {
		// After safe handling succeeds, the card and the current password are read again and
		// republished, then PaySmsCodeActivity starts with request code 100; onActivityResult
		// shows the container again for that code.
		if (safeHandleTask != null && taskId == safeHandleTask.getTaskId()) {
			EventReporter.dismissDialog(this, 0);

			bondRequest.bankCard = bankCards[payment.cardIndex];
			pwdRequest.password = pwdInputBox.getPwd();

			Intent intent = new Intent();
			intent.setClass(this, PaySmsCodeActivity.class);
			PayContext.getInstance().put(bondRequest.getRequestKey(), bondRequest);
			PayContext.getInstance().put(pwdRequest.getRequestKey(), pwdRequest);
			launchActivityForResult(intent, 100);
			pwdPayContainer.setVisibility(View.GONE);

		}else if(taskId == 14) {
			EventReporter.dismissDialog(this, 0);

			// Only a non-null, valid result reaches BindPayFlow.showPaySuccess; otherwise the busy
			// dialog is simply dismissed.
			PayCheckResult result = (PayCheckResult) response;
			if (result != null && result.isValid()) {
				PayResultActivity.PayInfo info = new PayResultActivity.PayInfo();
				info.orderId = result.orderId;
				info.payeeName = result.payeeName;
				info.benefitTitle = result.benefitTitle;
				info.benefitContent = result.benefitContent;

				BindPayFlow.getInstance().showPaySuccess(this, info, false);
			}

		} else if (taskId == 16) {
			EventReporter.dismissDialog(PwdPayActivity.this, 0);
			// A successful first answer switches to remote calculation for the rest of the
			// screen's life.
			if (firstRemoteCalculate) {
				useLocalCalculate = false;
				firstRemoteCalculate = false;
				
				focusPwdInput();
			}
			CalcPaymentResponse calcPaymentResponse = (CalcPaymentResponse) response;
			// An empty discount id is stored as null on the request, and shows no struck-through
			// original amount.
			boolean discounted = !TextUtils.isEmpty(calcPaymentResponse.discountId);
			payRequest.setDiscountId(discounted ? calcPaymentResponse.discountId : null);
			PayRequest.PaymentPlan priceInfo = buildPriceInfo(calcPaymentResponse);

			// Paint.setFlags replaces every paint flag with the strike-through flag, so
			// anti-aliasing is set again on the next line.
			if (discounted) {
				amountBeforeChannelText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				amountBeforeChannelText.getPaint().setAntiAlias(true);
				amountBeforeChannelText.setText(String.format(ResourceUtil.getString(context, "bd_wallet_yuan"), StringUtil.centsToYuan(calcPaymentResponse.originalAmount)));
				amountBeforeChannelText.setVisibility(View.VISIBLE);
				
			} else {
				amountBeforeChannelText.setVisibility(View.GONE);
			}
			
			// The raw discountId is passed on, so an empty id reaches the dialog as an empty
			// string while the request stores null.
			resultCallback.onPayResult(0, priceInfo, calcPaymentResponse.discountId, calcPaymentResponse.discountText);

		} else {
			super.onSuccess(taskId, response, msg);
		}
	}

	/**
	 * 处理Activity执行结束返回的结果
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 is the SMS-code activity started after safe handling; whatever its
		// result, the password container becomes visible again.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 100) {
			this.pwdPayContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// Does not call the base class: back opens confirmation dialog 18, whose buttons are set
		// in onPrepareDialog, and hides the container.
		EventReporter.showDialog(this, 18, "");
		pwdPayContainer.setVisibility(View.GONE);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		if (id == 33) {
			// The dialog receives the live objects and clones the PaymentState and plan in its
			// constructor, so payPrice must be set before it opens.
			PwdPayDialog payDialog = new PwdPayDialog(context, payResponse, payRequest, bankCards, payment, payPrice, new PayMethodSelectListener(this));
			return payDialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		TaskManager.getInstance().cancel(TAG);
	}

	@SuppressLint("NewApi")
	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		// Sets each dialog's message and buttons from current state before display. Dialog 18
		// picks balance-charge or payment wording from the pay request; 12 and 17 show
		// lastErrorMessage; 11 offers network settings; 15 offers to fill in information. Dialog
		// 33 is widened to the screen width minus 20 dp: on a 1080 px screen at density 3 that is
		// 1080 − 60 = 1020 px.
		if (id == 18) {
			final ConfirmDialog d = (ConfirmDialog) dialog;
			d.setCanceledOnTouchOutside(false);
			d.setMessage(ResourceUtil.getString(context, payRequest.isBalanceCharge() ? "ebpay_confirm_abandon_balance_charge" : "ebpay_confirm_abandon_pay"));
			d.setNegativeButton(ResourceUtil.getStringId(context, "ebpay_cancel"), new PwdPayAbandonCancelListener(this));
			d.setPositiveButton(ResourceUtil.getStringId(context, payRequest.isBalanceCharge() ? "ebpay_abandon_balance_charge" : "ebpay_abandon_pay"), new PwdPayAbandonListener(this));

		} else if (id == 12) {
			final ConfirmDialog d = (ConfirmDialog) dialog;
			d.setMessage(lastErrorMessage);
			d.setCanceledOnTouchOutside(false);
			d.setPositiveButton(ResourceUtil.getStringId(this, "ebpay_confirm"), new ConfirmClickListener(this));
			d.hideNegativeButton();
			
		} else if (id == 33) {
			super.onPrepareDialog(id, dialog);

			int padding = DisplayUtil.getScreenWidth(context) - DisplayUtil.dipToPx(context, 20f);
			dialog.getWindow().setLayout(padding, ViewGroup.LayoutParams.WRAP_CONTENT);
			
		} else if (id == 11) {
			final ConfirmDialog d = (ConfirmDialog) dialog;
			d.setMessage(getString(ResourceUtil.getStringId(this, "ebpay_no_network")));
			d.setCanceledOnTouchOutside(false);
			d.setNegativeButton(ResourceUtil.getStringId(this, "ebpay_cancel"), new CancelNetworkClickListener(this));
			d.setPositiveButton(ResourceUtil.getStringId(this, "ebpay_setting"), new SettingClickListener(this));
		} else if (id == 15) {
			final ConfirmDialog d = (ConfirmDialog) dialog;
			d.setMessage(ResourceUtil.getString(context, "ebpay_tip_complete"));
			d.setCanceledOnTouchOutside(false);
			d.setNegativeButton(ResourceUtil.getStringId(context, "ebpay_cancel_fill_info"), new ShowInputClickListener(this));
			d.setPositiveButton(ResourceUtil.getStringId(context, "ebpay_fill_info"), new FillInfoClickListener(this));
		} else if (id == 17) {
			final ConfirmDialog d = (ConfirmDialog) dialog;
			d.setMessage(lastErrorMessage);
			d.setCanceledOnTouchOutside(false);
			d.setNegativeButton(ResourceUtil.getStringId(context, "ebpay_cancel"), new ServiceCancelClickListener(this));
			d.setPositiveButton(ResourceUtil.getString(context, "ebpay_call_kefu"), new CallServiceClickListener(this));
		} else {
			super.onPrepareDialog(id, dialog);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Keys must match the ones onCreate reads back; any of these objects may be null and is
		// stored as such.
		savedInstanceState.putSerializable("mBondRequest", bondRequest);
		savedInstanceState.putSerializable("mPayRequest", payRequest);
		savedInstanceState.putSerializable("mPayResponse", payResponse);
		savedInstanceState.putSerializable("mPayment", payment);
		savedInstanceState.putSerializable("mPayPrice", payPrice);

		savedInstanceState.putBoolean("mUseLocalCalculate", useLocalCalculate);
		savedInstanceState.putBoolean("mFirstRemoteCalculate", firstRemoteCalculate);

		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onLengthChanged(int newLength) {
		// Only a length of exactly six enables payment; any other length disables it again.
		setPayButtonEnabled(newLength == 6);
	}


	@Override
	public void onClick(View v) {
		// Close hides the keyboard and calls ErrorHandler.handleError; the payment row opens
		// dialog 33 and hides the container behind it.
		if (v == closeButton) {
			EventReporter.hideInputMethod(this);
			ErrorHandler.handleError();

		} else if (v == payLayout) {
			startPay();

		} else if (v == forgetPwdView) {
			PayManager.getInstance().startForgetPwd(context, new ForgetPwdCallback(this));

		} else if (v == paymentLayout) {
			EventReporter.showDialog(this, 33, "");
			pwdPayContainer.setVisibility(View.GONE);
		}
	}


	/**
	 * BankCardAdapter calls this only when a different row is tapped; PwdPayDialog starts a
	 * recalculation and always returns true, and the adapter ignores the return value.
	 */
	static interface CardSelectListener {

		boolean canSelectCard(int newIndex);

	}	
	
	/**
	 * The payment choice shared by the activity and the dialog; it is Serializable for instance
	 * state. Its fields are primitives and Strings, so the shallow clone gives an independent
	 * copy. The catch in clone is not reached because the class implements Cloneable.
	 */
	static class PaymentState implements Serializable, Cloneable {
		/**
		 * 是否使用钱包余额
		 */
		public boolean useBalance = false;

		/**
		 * 是否使用积分
		 */
		public boolean useScore = false;

		/**
		 * 银行卡的索引，-1为余额支付
		 */
		public int cardIndex = -1;

		/**
		 * 优惠文案的ID
		 */
		public String discountId = null;

		/**
		 * 优惠文案
		 */
		public String discountText = null;

		public PaymentState() {
		}

		@Override
		protected PaymentState clone() {
			PaymentState payment = null;
			try {
				payment = (PaymentState) super.clone();
			} catch (CloneNotSupportedException e) {
				LogUtil.logDebug(TAG, e.toString());
			}
			return payment;
		}
	}


	/**
	 * 处理银行卡相关逻辑
	 * 
	 * 1. 生成银行卡列表
	 * 
	 * 2. 处理银行卡优惠
	 * 
	 *
	 */
	private static class BankCardAdapter implements View.OnClickListener {

		private Context context;
		private ViewGroup container;

		/**
		 * Row index and discount text currently shown as selected; onClick compares taps against
		 * selectedIndex.
		 */
		private int selectedIndex;
		private String selectedDiscount;
		private CardSelectListener callback;

		/**
		 * When false, rows show no check mark and grey names, and taps show disableHint as a toast
		 * instead of selecting.
		 */
		private boolean selectable = true;
		private String disableHint;

		public BankCardAdapter(LinearLayout container, int index, String discount, CardSelectListener l) {
			this.context = container.getContext();
			this.container = container;

			selectedIndex = index;
			selectedDiscount = discount;
			callback = l;

			if (index >= 0) {
				selectable = true;
			}
		}

		private TextView findNameView(LinearLayout card) {
			return (TextView) card.findViewById(ResourceUtil.getViewId(context, "bankcard_name"));
		}

		private TextView findDiscountView(LinearLayout card) {
			return (TextView) card.findViewById(ResourceUtil.getViewId(context, "bankcard_discount"));
		}

		private RelativeLayout findCardLayout(LinearLayout card) {
			return (RelativeLayout) card.findViewById(ResourceUtil.getViewId(context, "bankcard_layout"));
		}

		private ImageView findSelectIcon(LinearLayout card) {
			return (ImageView) card.findViewById(ResourceUtil.getViewId(context, "bankcard_select"));
		}

		private CardTag getCardTag(LinearLayout card) {
			return (CardTag) findCardLayout(card).getTag();
		}

		private void setCardChecked(LinearLayout card, boolean checked) {
			CardTag tag = getCardTag(card);
			tag.checked = checked;
			refreshSelectIcon(card);
		}

		private void refreshSelectIcon(LinearLayout card) {
			ImageView icon = findSelectIcon(card);
			icon.setImageResource(selectable && getCardTag(card).checked ? ResourceUtil.getDrawableId(context, "ebpay_pwdpay_radio_sel") : 0);
		}

		/**
		 * Appends one inflated row per card, without clearing the container, and tags each row
		 * with its position so onClick can find the index. selectIndex then checks the selected
		 * row and shows only that row's discount. A null array adds nothing.
		 */
		public void bindCards(BankCardInfo[] cards) {
			if (cards == null) {
				return;
			}

			LinearLayout card;
			TextView nameView;
			RelativeLayout cardLayout;
			View divider = null;
			for (int i = 0; i < cards.length; i++) {
				BankCardInfo cardInfo = cards[i];
				card = (LinearLayout) LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ebpay_pwdpay_payment_select_item"), null);

				// 标签，标记位置
				cardLayout = findCardLayout(card);
				cardLayout.setTag(new CardTag(i, i == selectedIndex));
				cardLayout.setOnClickListener(this);

				nameView = findNameView(card);
				nameView.setText(PayUtils.getCardDesc(context, cardInfo));

				divider = card.findViewById(ResourceUtil.getViewId(context, "divider"));
				refreshSelectIcon(card);

				container.addView(card);
			}

			// divider refers to the last inflated row, so with five or more cards in WalletState
			// only the last row's divider is hidden.
			if (PayUtils.hasFiveCards()) {
				divider.setVisibility(View.GONE);
			}

			selectIndex(selectedIndex, selectedDiscount);
		}

		/**
		 * Recolours every row and refreshes its icon; disableHint is stored only when disabling,
		 * so the last hint is kept after enabling again.
		 */
		public void setSelectable(boolean selectable, String disableHint) {
			int textColor;
			if (selectable) {
				textColor = ResourceUtil.getColor(context, "bd_wallet_dialog_contenttext");

			} else {
				textColor = ResourceUtil.getColor(context, "bd_wallet_pwdpay_light_gray");
				this.disableHint = disableHint;
			}

			this.selectable = selectable;
			int count = container.getChildCount();
			for (int i = 0; i < count; i++) {
				LinearLayout child = (LinearLayout) container.getChildAt(i);
				findNameView(child).setTextColor(textColor);
				refreshSelectIcon(child);
			}
		}

		public boolean isSelectable() {
			return selectable;
		}

		/**
		 * Checks only the row whose position equals index, so -1 leaves every row unchecked; a
		 * discount text is shown only on that row and only when non-null.
		 */
		public void selectIndex(int index, String discount) {
			selectedIndex = index;
			selectedDiscount = discount;

			/**
			 * 默认隐藏优惠文案，只显示选中项的优惠文案。
			 */
			LinearLayout child;
			TextView discountText;
			int count = container.getChildCount();
			for (int i = 0; i < count; i++) {
				child = (LinearLayout) container.getChildAt(i);
				discountText = findDiscountView(child);

				setCardChecked(child, i == index ? true : false);

				discountText.setVisibility(View.GONE);
				if (i == index && discount != null) {
					discountText.setText(discount);
					discountText.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * A tap on the already-selected row does nothing. Another row asks the dialog to
		 * recalculate, and the check mark moves only when that recalculation succeeds and
		 * updateConfirmState calls selectIndex.
		 */
		@Override
		public void onClick(View v) {
			if (!selectable) {
				// 不可选时，弹Toast提示
				PayUtils.showToast(context, disableHint);
				return;
			}

			CardTag tag = (CardTag) v.getTag();
			if (tag.index != selectedIndex) {
				callback.canSelectCard(tag.index);
			}
		}


		/**
		 * Per-row state kept as the card layout's view tag; checked and selectable together decide
		 * whether the check icon is drawn.
		 */
		private class CardTag {

			int index;
			boolean checked;

			public CardTag(int index, boolean checked) {
				this.index = index;
				this.checked = checked;
			}

		}

	}

	/**
	 * View tag on the balance and score rows: enabled chooses grey text with a disabled icon, and
	 * selected chooses the checked or empty box.
	 */
	private static class ButtonTag {

		boolean enabled;
		boolean selected;

		public ButtonTag(boolean enabled, boolean selected) {
			this.enabled = enabled;
			this.selected = selected;
		}

	}


	/**
	 * Payment-method picker working on copies of the activity's PaymentState and plan. Each toggle
	 * is staged in pendingChoice and sent to the listener for recalculation, and it becomes choice
	 * only when onPayResult reports code 0. Confirm passes choice and the plan to
	 * listener.onConfirm, and the new-card row passes them to onNewCard.
	 */
	private static class PwdPayDialog extends Dialog implements View.OnClickListener, CardSelectListener, PayResultListener {

		private Context context;

		/**
		 * Set by selectPayment and cleared either on a failed recalculation or by
		 * updateConfirmState after the card list is refreshed.
		 */
		private PaymentState pendingChoice;

		/**
		 * Not copied: selectPayment writes balance and score amounts onto the activity's pay
		 * request immediately.
		 */
		private PayRequest payRequest;

		/**
		 * 选择的支付方式
		 */
		private PaymentState choice;

		/**
		 * 确认按钮所在的layout
		 */
		private LinearLayout confirmLayout;

		/**
		 * 余额选项
		 */
		private TextView balanceTipText;

		/**
		 * 积分选项
		 */
		private TextView scoreTip;

		/**
		 * 银行卡列表展示layout
		 */
		private LinearLayout bankCardLayout;

		/**
		 * 银行卡列表adapter
		 */
		private BankCardAdapter cardAdapter;

		private Button confirmButton;

		/**
		 * 添加新银行卡按钮
		 */
		private TextView newCardText;

		/**
		 * 银行卡列表
		 */
		private BankCardInfo[] bankCards;

		private PayRequest.PaymentPlan priceInfo;

		private PaymentListener listener;

		/**
		 * 构造方法
		 * 
		 */
		PwdPayDialog(Context context, CalcPaymentHolder response, PayRequest payRequest, BankCardInfo[] bankCards, PaymentState payment, PayRequest.PaymentPlan priceInfo,
				PaymentListener listener) {
			super(context, ResourceUtil.getStyleId(context, "EbpayPromptDialog"));
			this.context = context;

			this.payRequest = payRequest;

			this.bankCards = bankCards;
			// A copy, so toggles in the dialog do not touch the activity's choice until a listener
			// method receives it.
			this.choice = payment.clone();

			this.priceInfo = priceInfo.clone();

			this.listener = listener;

			// For balance payment the dialog pre-selects the default card so the list shows a
			// checked row; with no cards it stays -1.
			if(choice.cardIndex == -1) {
				choice.cardIndex = PayUtils.getDefaultCardIndex(bankCards);
			}
			
		}

		/**
		 * Shrinks the text from the first '(' to the end to 12 dp. For example, in "Balance (use
		 * 2.00)" only "(use 2.00)" becomes small.
		 */
		private SpannableStringBuilder smallNoteText(String str) {
			SpannableStringBuilder s = new SpannableStringBuilder(str);

			int index = str.indexOf('(');
			int length = str.length();
			CharacterStyle cs = new AbsoluteSizeSpan(12, true);
			s.setSpan(cs, index, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

			return s;
		}

		/**
		 * 初始化支付方式界面
		 * 
		 */
		private void setupViews() {
			// Rebuilds both option rows from the current plan, then the confirm state; it needs
			// cardAdapter and newCardText, so initContent must run first.
			setupScoreTip();
			setupBalanceTip();

			updateConfirmState();
		}
		
		private void setConfirmEnabled(boolean enabled) {
			confirmButton.setEnabled(enabled);

			if (enabled) {
				confirmButton.setTextColor(ResourceUtil.getColor(context, "ebpay_white"));
				
			} else {
				confirmButton.setTextColor(ResourceUtil.getColor(context, "ebpay_gray_disable"));
			}
		}

		private void setupBalanceTip() {
			String enabledTip = ResourceUtil.getString(context, "ebpay_pwdpay_balance_pre");
			// The balance text shows the easypay amount and the deductible balance, both converted
			// from cents to yuan.
			enabledTip = String.format(enabledTip, StringUtil.centsToYuan(priceInfo.easypayAmount), StringUtil.centsToYuan(priceInfo.deductAmount));

			balanceTipText = (TextView) findViewById(ResourceUtil.getViewId(context, "balance_tip"));
			balanceTipText.setText(smallNoteText(enabledTip));
			balanceTipText.setOnClickListener(this);
			balanceTipText.setTag(new ButtonTag(priceInfo.usesBalance, choice.useBalance));
			
			setTipDrawable(balanceTipText);
		}

		private void updateConfirmState() {
			boolean confirmEnabled = false;

			// When nothing remains to pay ("", "0" or "0.00"), cards are locked with channelHint
			// and confirm is enabled without a card; otherwise confirm needs at least one card.
			if (PayUtils.isZeroAmount(priceInfo.remainingAmount)) {
				cardAdapter.setSelectable(false, priceInfo.channelHint);
				confirmEnabled = true;
				newCardText.setTextColor(ResourceUtil.getColor(context, "bd_wallet_pwdpay_light_gray"));

			} else {
				cardAdapter.setSelectable(true, null);
				confirmEnabled = bankCards != null && bankCards.length != 0;
				newCardText.setTextColor(ResourceUtil.getColor(context, "ebpay_blue"));
			}

			// A successful recalculation leaves pendingChoice set, so the card list is redrawn
			// from the new choice once and the pending marker is cleared.
			if(pendingChoice != null) {
				pendingChoice = null;
				cardAdapter.selectIndex(choice.cardIndex, choice.discountText);
			}
			setConfirmEnabled(confirmEnabled);
		}

		/**
		 * 初始化积分选项
		 * 
		 */
		private void setupScoreTip() {
			String preScoreTip = ResourceUtil.getString(context, "ebpay_pwdpay_score_pre");

			scoreTip = (TextView) findViewById(ResourceUtil.getViewId(context, "score_tip"));
			scoreTip.setOnClickListener(this);

			// Empty score values are shown as "0", and only unionpayLimit goes through
			// centsToYuan.
			scoreTip.setText(smallNoteText(String.format(preScoreTip, PayUtils.emptyToZero(priceInfo.scoreBalance), StringUtil.centsToYuan(priceInfo.unionpayLimit), PayUtils.emptyToZero(priceInfo.easypayLimit))));
			scoreTip.setTag(new ButtonTag(priceInfo.sufficient, choice.useScore));
			setTipDrawable(scoreTip);
		}

		private void initContent() {
			bankCardLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(context, "bankcard_layout"));
			cardAdapter = new BankCardAdapter(bankCardLayout, choice.cardIndex, choice.discountText, this);
			cardAdapter.bindCards(bankCards);

			confirmLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(context, "confirm_layout"));
			confirmLayout.setOnClickListener(this);
			confirmButton = (Button) findViewById(ResourceUtil.getViewId(context, "confirm"));

			newCardText = (TextView) findViewById(ResourceUtil.getViewId(context, "new_card"));
			newCardText.setOnClickListener(this);
			if (PayUtils.hasFiveCards()) {
				newCardText.setVisibility(View.GONE);
			}

			setupViews();
		}

		/**
		 * Null arguments keep the current value. The change is staged on a clone so choice stays
		 * intact if the recalculation fails, but the pay request's balance and score amounts are
		 * written at once.
		 */
		private void selectPayment(Boolean useBalance, Boolean useScore, Integer cardIndex) {
			pendingChoice = choice.clone();


			if (useBalance != null) {
				pendingChoice.useBalance = useBalance;

				if (useBalance) {
					payRequest.setBalanceAmount(priceInfo.deductAmount);
				} else {
					payRequest.setBalanceAmount(null);
				}
			}

			if (useScore != null) {
				pendingChoice.useScore = useScore;

				if (useScore) {
					payRequest.setScoreAmount(priceInfo.easypayLimit);
				} else {
					payRequest.setScoreAmount(null);
				}
			}

			if (cardIndex != null) {
				pendingChoice.cardIndex = cardIndex;
			}

			listener.onRecalculate(pendingChoice.useBalance, pendingChoice.useScore, pendingChoice.cardIndex, this);
		}

		/**
		 * Reads the ButtonTag set on the row, so the tag must be set before this call.
		 */
		private void setTipDrawable(TextView tip) {
			ButtonTag tag = (ButtonTag) tip.getTag();

			int drawable;
			if(!tag.enabled) {
				tip.setTextColor(ResourceUtil.getColor(context, "bd_wallet_pwdpay_light_gray"));
				drawable = ResourceUtil.getDrawableId(context, "ebpay_pwdpay_check_disable");
				
			}else {
				tip.setTextColor(ResourceUtil.getColor(context, "bd_wallet_dialog_contenttext"));
				drawable = ResourceUtil.getDrawableId(context, tag.selected ? "ebpay_pwdpay_check_sel" : "ebpay_pwdpay_check_bg");
			}
			tip.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
		}

		/**
		 * 选择银行卡
		 */
		@Override
		public boolean canSelectCard(int newIndex) {
			selectPayment(null, null, newIndex);
			return true;
		}

		/**
		 * 切换支付方式需要重新计算金额，在计算结果回调回来调用
		 */
		@Override
		public void onPayResult(int code, PayRequest.PaymentPlan priceInfo, String discountId, String discountText) {
			// On success the new plan is adopted; if it does not allow balance, the balance toggle
			// is switched off, and choice becomes a copy of the pending state. On failure, the
			// pending state is dropped and views are rebuilt from the unchanged choice and plan.
			if (pendingChoice != null && code == 0) {
				this.priceInfo = priceInfo;

				// 成功时，修改界面状态
				pendingChoice.discountText = discountText;
				pendingChoice.discountId = discountId;
				if (!priceInfo.usesBalance) {
					pendingChoice.useBalance = false;
				}
				choice = pendingChoice.clone();

			} else {
				// 失败时，返回之前的状态
				pendingChoice = null;
			}

			setupViews();
		}

		@Override
		public void onClick(View v) {
			// Balance toggles only when the plan allows it and otherwise shows the plan's hint;
			// score toggles only when sufficient and otherwise shows its message. When cards are
			// locked, confirm turns the choice into balance-only, clearing the card and discount,
			// before onConfirm.
			if (v == balanceTipText) {	// 余额
				if (v != balanceTipText || priceInfo.usesBalance) {
					selectPayment(!choice.useBalance, null, null);
					
				} else {
					PayUtils.showToast(context, priceInfo.hint);
				}

			} else if (v == scoreTip) {	// 积分
				if (v != scoreTip || priceInfo.sufficient) {
					selectPayment(null, !choice.useScore, null);

				}else {
					PayUtils.showToast(context, priceInfo.message);
				}

			} else if (v == confirmLayout) {	// 确认按钮
				if (confirmButton.isEnabled()) {
					if (!cardAdapter.isSelectable()) {
						choice.cardIndex = -1;
						choice.discountText = null;
						choice.discountId = null;
					}

					listener.onConfirm(choice, priceInfo);
				} else {
					PayUtils.showToast(context, priceInfo.channelHint);
				}

			} else if (v == newCardText) {	// 添加新银行卡
				if (cardAdapter.isSelectable()) {
					listener.onNewCard(choice, priceInfo);
				} else {
					PayUtils.showToast(context, priceInfo.channelHint);
				}
			}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Neither the back key nor an outside touch dismisses this dialog.
			this.setCancelable(false);
			this.setCanceledOnTouchOutside(false);
			this.setContentView(ResourceUtil.getLayoutId(context, "ebpay_pwdpay_payment_select"));

			initContent();
		}

	}
	
	/**
	 * Implemented outside this class; onRecalculate receives the dialog itself as the callback for
	 * the result.
	 */
	interface PaymentListener {

		void onNewCard(PaymentState payment, PayRequest.PaymentPlan priceInfo);
	
		void onRecalculate(boolean useBalance, boolean useScore, int cardIndex, PayResultListener callback);
	
		void onConfirm(PaymentState payment, PayRequest.PaymentPlan priceInfo);

	}
	
	static class PayUtils {
		
		/**
		 * 返回第一张可用银行卡的索引；都不可用时返回0，没有银行卡时返回-1
		 * 
		 * @return 银行卡索引
		 */
		public static int getDefaultCardIndex(BankCardInfo[] bankCards) {
			// Example: [disabled, enabled, enabled] gives 1. If every card is disabled, the loop
			// ends with index equal to the length and 0 is returned. A null or empty array gives
			// -1.
			if (bankCards != null && bankCards.length != 0) {
				int index = 0;
				for (BankCardInfo bankCardInfo : bankCards) {
					if (bankCardInfo.isEnabled()) {
						break;
					}
					index++;
				}
	
				return index < bankCards.length ? index : 0;
			}
	
			return -1;
		}

		/**
		 * 返回类似 "银行名 储蓄卡 ****0512"
		 * 
		 * @param bankCardInfo
		 * @return
		 */
		public static String getCardDesc(Context context, BankCardInfo bankCardInfo) {
			// cardType 1 adds the credit label and any other value the debit label. The number is
			// masked to its last four characters, so "6222020512" gives "****0512"; three or fewer
			// characters appear whole after the mask, and an empty number leaves a trailing space.
			String bankName = bankCardInfo.cardType == 1 ? bankCardInfo.bankName
					+ " " + ResourceUtil.getString(context, "wallet_base_mode_credit") : bankCardInfo.bankName
					+ " " + ResourceUtil.getString(context, "wallet_base_mode_debit");
			String cardNumber = TextUtils.isEmpty(bankCardInfo.cardNumber) ? "" : "****"
					+ (bankCardInfo.cardNumber.length() > 3 ? bankCardInfo.cardNumber.substring(bankCardInfo.cardNumber.length() - 4)
							: bankCardInfo.cardNumber);
			return bankName + " " + cardNumber;
		}

		/**
		 * 是否有至少5张银行卡
		 * 
		 * @return
		 */
		public static boolean hasFiveCards() {
			// Reads the full card list from WalletState's pay context, not the array shown, so it
			// also counts cards left out of a direct-pay discount list.
			BankCardInfo[] bankCardInfo = WalletState.getInstance().getPayContext().getBankCards();
			return bankCardInfo != null && bankCardInfo.length >= 5;
		}

		/**
		 * Toast
		 * 
		 * @param context
		 * @param text
		 */
		public static void showToast(Context context, CharSequence text) {
			if (!TextUtils.isEmpty(text)) {
				EventReporter.showToast(context, text);
			}
		}

		/**
		 * Empty counts as zero. compareTo ignores scale, so "0.00" is zero, and non-numeric text
		 * makes the BigDecimal constructor throw NumberFormatException.
		 */
		public static boolean isZeroAmount(String amount) {
			if(TextUtils.isEmpty(amount)) {
				return true;
			}
			
			BigDecimal bd = new BigDecimal(amount);
			return bd.compareTo(BigDecimal.ZERO) == 0;
		}

		public static String emptyToZero(String amount) {
			return TextUtils.isEmpty(amount) ? "0" : amount;
		}

		/**
		 * True as soon as any card has non-null discountInfo; a null array gives false.
		 */
		public static boolean hasDiscountCard(BankCardInfo[] cards) {
			if(cards != null) {
				for (BankCardInfo bankCard : cards) {
					if(bankCard.discountInfo != null) {
						return true;
					}
				}
			}
			
			return false;
		}

	}

}
