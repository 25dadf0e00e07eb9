/*
 * Lets the user put score, balance or both toward a payment and writes the chosen amounts into the
 * shared PayRequest. onCreate loads the request, builds the views and shows a plan with nothing
 * checked. Each tap on an option asks buildPaymentPlan for a plan with that option flipped, then
 * rebinds both options and the next button from it. Each option's state is a ViewTag kept as the
 * view's tag, which the click handlers read back.
 */
package pay.keyboard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.math.BigDecimal;

import app.wallet.payment.ErrorHandler;
import app.pay.model.PayRequest;
import app.pay.model.PayRequest.PaymentPlan;
import com.wallet.base.framework.beans.PayContext;
import pay.util.EventReporter;
import pay.util.ResourceUtil;
import pay.util.StringUtil;

/**
 * The dialog can't be cancelled. It is left through next, which only dismisses, or through close,
 * which clears the amounts and reports a cancel.
 */
public class BalanceSelectDialog extends Dialog implements
		android.view.View.OnClickListener {

	protected Context context;

	private LayoutInflater inflater;

	private TextView scoreView;
	private TextView balanceView;
	private Button nextButton;
	private ImageButton closeButton;

	public BalanceSelectDialog(Context context) {
		super(context, ResourceUtil.getStyleId(context,
				"EbpayPromptDialog"));
		this.context = context;
	}

	/**
	 * Draws the text from the first '(' to its end at 12 dp. For "ab(cd)" the span covers "(cd)",
	 * indices 2 to 6. The text must contain '(', because otherwise indexOf gives -1 and setSpan
	 * rejects a negative start.
	 */
	private SpannableStringBuilder buildSpan(String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(12, true);
		builder.setSpan(span, text.indexOf('('), text.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return builder;
	}

	/**
	 * Runs in onCreate before refreshViews, because the bind and text methods write into the views
	 * found here.
	 */
	private void initViews() {

		if (inflater == null) {
			inflater = LayoutInflater.from(context);
		}

		setContentView(ResourceUtil
				.getLayoutId(context, "ebpay_select_balance_dialog"));

		closeButton = (ImageButton) findViewById(ResourceUtil.getViewId(context,
				"dialog_title_close"));
		closeButton.setOnClickListener(this);

		scoreView = (TextView) findViewById(ResourceUtil.getViewId(context,
				"score_tv"));
		scoreView.setOnClickListener(this);
		balanceView = (TextView) findViewById(ResourceUtil.getViewId(context,
				"balance_tv"));
		balanceView.setOnClickListener(this);
		nextButton = (Button) findViewById(ResourceUtil.getViewId(context,
				"btn_next"));
		nextButton.setOnClickListener(this);
	}

	/**
	 * Per-option state: whether taps may toggle it, whether it is checked, and the message toasted
	 * when a disabled option is tapped.
	 */
	private static class ViewTag {
		public boolean enabled;
		public boolean checked;
		public String message;
	}

	/**
	 * When plan.sufficient is false, the option gets the disabled icon, grey text and an unchecked
	 * tag carrying plan.message, whatever checked says. A fresh tag replaces the old one, so
	 * isChecked sees the old state only until this runs.
	 */
	private void bindScoreOption(TextView view, boolean checked,
			PayRequest.PaymentPlan paymentPlan) {
		ViewTag tag = new ViewTag();
		view.setCompoundDrawablesWithIntrinsicBounds(
				0,
				0,
				paymentPlan.sufficient ? (checked ? ResourceUtil
						.getDrawableId(context,"ebpay_pwdpay_check_sel")
						: ResourceUtil.getDrawableId(context,
								"ebpay_pwdpay_check_bg"))
						: ResourceUtil.getDrawableId(
								context, "ebpay_pwdpay_check_disable"), 0);

		// The label always goes to scoreView.
		setScoreText(paymentPlan.scoreBalance, paymentPlan.easypayLimit);

		if (paymentPlan.sufficient) {
			tag.enabled = true;
			tag.checked = checked;
			view.setTextColor(ResourceUtil.getColor(context,
					"bd_wallet_dialog_contenttext"));
		} else {
			tag.enabled = false;
			tag.checked = false;
			tag.message = paymentPlan.message;
			view.setTextColor(ResourceUtil.getColor(context,
					"bd_wallet_text_gray2"));
		}
		view.setTag(tag);
	}
	/**
	 * Set in onCreate from PayContext; every handler reads and writes amounts on it.
	 */
	PayRequest payRequest;

	/**
	 * Stores remainingAmount as the voucher amount and shows its StringUtil.yuanFromCents form on
	 * the button, or "0" if that conversion gives null.
	 */
	private void updateNextButton(PaymentPlan paymentPlan) {
		payRequest.setVoucherAmount(paymentPlan.remainingAmount);
		BigDecimal big = StringUtil.yuanFromCents(paymentPlan.remainingAmount);
		String amount = "0";
		if (big != null) {
			amount = big.toString();
		}
		nextButton.setText(String.format(
				ResourceUtil.getString(context,
						"ebpay_choose_score_balnace_dialog_btn"), amount));
	}

	private boolean isChecked(TextView view) {
		ViewTag tag = null;
		if (view.getTag() instanceof ViewTag) {
			tag = (ViewTag) view.getTag();
		}
		if (tag == null)
			return false;
		return tag.checked;
	}

	private void refreshViews() {
		PaymentPlan plan = payRequest.buildPaymentPlan(context, false, false);
		bindBalanceOption(balanceView, false, plan);
		bindScoreOption(scoreView, false, plan);
		updateNextButton(plan);
	}

	/**
	 * Same pattern as bindScoreOption, but keyed on plan.usesBalance, with plan.hint as the
	 * disabled message.
	 */
	private void bindBalanceOption(TextView view, boolean checked,
			PayRequest.PaymentPlan paymentPlan) {
		ViewTag tag = new ViewTag();
		view.setCompoundDrawablesWithIntrinsicBounds(
				0,
				0,
				paymentPlan.usesBalance ? (checked ? ResourceUtil
						.getDrawableId(context, "ebpay_pwdpay_check_sel") : ResourceUtil
						.getDrawableId(context, "ebpay_pwdpay_check_bg"))
						: ResourceUtil.getDrawableId(context,
								"ebpay_pwdpay_check_disable"), 0);
		setBalanceText(paymentPlan.easypayAmount,
				 paymentPlan.deductAmount);
		if (paymentPlan.usesBalance) {
			tag.enabled = true;
			tag.checked = checked;
			view.setTextColor(ResourceUtil.getColor(context,
					"bd_wallet_dialog_contenttext"));
		} else {
			tag.enabled = false;
			tag.checked = false;
			tag.message = paymentPlan.hint;
			view.setTextColor(ResourceUtil.getColor(context,
					"bd_wallet_text_gray2"));
		}
		view.setTag(tag);
	}

	private void closeDialog() {
		dismiss();
	}

	private void onScoreClicked() {
		ViewTag tag = (ViewTag) scoreView.getTag();
		// A disabled option only toasts its message, if it has one, and changes nothing.
		if (!tag.enabled) {
			if (!TextUtils.isEmpty(tag.message)) {
				EventReporter
						.showToast(getContext(), tag.message);
			}
			return;
		}
		PaymentPlan paymentPlan = null;
		if (payRequest != null) {

			// The tags are still the old ones here, so the plan is asked for the flipped score
			// state and the unchanged balance state.
			paymentPlan = payRequest.buildPaymentPlan(context,
					!isChecked(scoreView), isChecked(balanceView));
			updateNextButton(paymentPlan);
		}

		// After both rebinds, isChecked reads the new tags, so the checks below see the toggled
		// state. An option the plan now rules out comes back unchecked.
		bindScoreOption(scoreView, !isChecked(scoreView), paymentPlan);
		bindBalanceOption(balanceView, isChecked(balanceView), paymentPlan);
		if (isChecked(scoreView)) {
			payRequest.setScoreAmount(paymentPlan.easypayLimit);
		} else {
			payRequest.setScoreAmount(null);
		}
		// Balance is claimed only while the plan allows it and it stays checked; otherwise it is
		// cleared.
		if (paymentPlan.usesBalance&&isChecked(balanceView)) {
			payRequest.setBalanceAmount(paymentPlan.deductAmount);
		} else {
			payRequest.setBalanceAmount(null);
		}
	}

	/**
	 * Mirrors onScoreClicked, but it sets only the balance amount and leaves the score amount on
	 * the request untouched.
	 */
	private void onBalanceClicked() {
		ViewTag tag = (ViewTag) balanceView.getTag();
		if (!tag.enabled) {
			if (!TextUtils.isEmpty(tag.message)) {
				EventReporter
						.showToast(getContext(), tag.message);
			}
			return;
		}
		PaymentPlan paymentPlan = null;
		if (payRequest != null) {

			paymentPlan = payRequest.buildPaymentPlan(context,
					isChecked(scoreView), !isChecked(balanceView));
			updateNextButton(paymentPlan);
		}

		bindBalanceOption(balanceView, !isChecked(balanceView), paymentPlan);
		bindScoreOption(scoreView, isChecked(scoreView), paymentPlan);
		if (isChecked(balanceView)) {
			payRequest.setBalanceAmount(paymentPlan.deductAmount);
		} else {
			payRequest.setBalanceAmount(null);
		}
	}

	/**
	 * Empty inputs become "0", and a null conversion also shows "0". The two converted values fill
	 * the ebpay_pwdpay_balance_pre format in that order.
	 */
	public void setBalanceText(String remaining, String deductAmount) {

		if (TextUtils.isEmpty(remaining)) {
			remaining = "0";
		}
		if (TextUtils.isEmpty(deductAmount)) {
			deductAmount = "0";
		}

		BigDecimal big = StringUtil.yuanFromCents(remaining);

		String amount = "0";
		if (big != null) {
			amount = big.toString();
		}
		big = StringUtil.yuanFromCents(deductAmount);
		String deduct = "0";
		if (big != null) {
			deduct = big.toString();
		}
		String text = String.format(getContext().getString(
				ResourceUtil.getStringId(getContext(), "ebpay_pwdpay_balance_pre")), amount,
				deduct);
		SpannableStringBuilder builder = buildSpan(text);
		balanceView.setText(builder);
	}

	/**
	 * The format gets the raw scoreAmount, the converted convertible, then the raw convertible.
	 */
	public void setScoreText(String scoreAmount, String convertible) {

		if (TextUtils.isEmpty(scoreAmount)) {
			scoreAmount = "0";
		}

		if (TextUtils.isEmpty(convertible)) {
			convertible = "0";
		}
		BigDecimal big = StringUtil.yuanFromCents(convertible);
		String amount = "0";
		if (big != null) {
			amount = big.toString();
		}
		String text = String.format(getContext().getString(
				ResourceUtil.getStringId(getContext(), "ebpay_pwdpay_score_pre")),
				scoreAmount, amount, convertible);
		SpannableStringBuilder builder = buildSpan(text);
		scoreView.setText(builder);
	}

	/**
	 * Dialog.onBackPressed cancels only a cancelable dialog, and onCreate turns that off, so back
	 * has no effect.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v == nextButton) {
			closeDialog();
		} else if (v == scoreView) {
			onScoreClicked();
		} else if (v == balanceView) {
			onBalanceClicked();
		} else if (v == closeButton) {
			payRequest.setBalanceAmount(null);
			payRequest.setScoreAmount(null);
			payRequest.setVoucherAmount(null);
			ErrorHandler
					.onPayCancel();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The request must be loaded before refreshViews, which builds a plan from it.
		payRequest = (PayRequest)PayContext.getInstance().get("key_pay_request");
		initViews();
		refreshViews();
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}
}
