/*
 * A RecyclerView adapter that shows the user's profile as seven fixed rows built from one item
 * layout. Rows 0 to 3 show nickname, gender, location and bound phone number. Row 4 shows the
 * valid period, and rows 5 and 6 lead to reminder templates and feedback. Taps on rows 4 to 6 open
 * payment, the template screen and the feedback screen. All values come from the User passed to
 * the constructor, which the adapter never replaces.
 */
package com.first.prescriptionm.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.first.prescriptionm.R;
import com.first.prescriptionm.feedback.FeedbackActivity;
import com.first.prescriptionm.payment.PaymentDialogs;
import com.first.prescriptionm.payment.PaymentTypes;

public class UserInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static String TAG = "UserInfoAdapter";
    private final Context context;
    /**
     * Read on every bind and on the period tap. Showing newer data needs a new adapter.
     */
    private User user;

    public UserInfoAdapter(Context context, User user){
        this.context = context;
        this.user = user;
    }

    @Override
    public int getItemCount() {
        // Seven rows, positions 0 to 6. This count must match the cases in onBindViewHolder and
        // the positions checked in onClick.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so every row uses user_profile_item and a ProfileViewHolder.
        return 1;
    }

    /**
     * Holds one row's views and routes a tap on the whole row by its current adapter position.
     */
    class ProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        final View divider;
        final TextView keyView;
        final TextView valueView;
        final ImageView iconView;
        final ImageView nextIcon;
        public ProfileViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.item_divider_front);
            keyView = itemView.findViewById(R.id.item_key);
            valueView = itemView.findViewById(R.id.item_value);
            iconView = itemView.findViewById(R.id.item_icon);
            nextIcon = itemView.findViewById(R.id.item_next);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Positions 0 to 3 have no tap action.
            final int position = getAdapterPosition();
            if(position == 5){
                openReminderTemplate();

            } else if(position == 6){
                //反馈
                openFeedback();
            } else if (position == 4){
                //有效期
                openPayment();
            }
        }
    }

    private void openReminderTemplate(){
        Intent intent = new Intent();
        // An explicit intent started with the adapter's context. openFeedback below follows the
        // same pattern.
        intent.setClass(context, ReminderTemplateActivity.class);
        context.startActivity(intent);
    }

    private void openFeedback(){
        Intent intent = new Intent();
        intent.setClass(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    /**
     * With a period that has not ended this shows the delay-date dialog; otherwise (none, or
     * ended) it starts a new payment from today.
     */
    private void openPayment () {
        String period = user.getPeriod();
        PaymentDialogs paymentDialogs = new PaymentDialogs();
        // Both checks must hold. Note that getPeriodStatus looks at the current logged-in user,
        // not at this adapter's user field.
        if(!TextUtils.isEmpty(period) && UserUtil.getPeriodStatus() == PaymentTypes.TYPE_PERIOD_PAYED){
            paymentDialogs.showDelayDateDialog(context);
        } else {
            paymentDialogs.startPayment(context, false);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout parameters, but the view is not attached, as
        // RecyclerView requires.
        final View profileView = LayoutInflater.from(context).inflate(R.layout.user_profile_item, parent, false);
        return new ProfileViewHolder(profileView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ProfileViewHolder.
        final ProfileViewHolder viewHolder = (ProfileViewHolder)holder;

        // Holders are reused across positions, so every case sets the divider again. Only row 4
        // shows it.
        switch (position){
            case 0:
                viewHolder.divider.setVisibility(View.GONE);
                viewHolder.iconView.setImageResource(R.drawable.ic_mood_black_24dp);
                viewHolder.keyView.setText(R.string.user_info_nickname);
                viewHolder.valueView.setText(user.getNickname());
                break;
            case 1:
                viewHolder.divider.setVisibility(View.GONE);
                viewHolder.iconView.setImageResource(R.drawable.ic_wc_black_24dp);
                viewHolder.keyView.setText(R.string.user_info_sex);
                Integer sex = user.getGender();
                if(sex != null){
                    if(sex == 1){
                        viewHolder.valueView.setText(R.string.gender_male);
                        // Returns from the whole method, skipping the fallback below. A null
                        // gender or a code other than 1 or 2 shows input_no_value.
                        return;
                    } else if(sex == 2){
                        viewHolder.valueView.setText(R.string.gender_female);
                        return;
                    }
                }
                viewHolder.valueView.setText(R.string.input_no_value);
                break;
            case 2:
                viewHolder.divider.setVisibility(View.GONE);
                viewHolder.iconView.setImageResource(R.drawable.ic_location_on_black_24dp);
                viewHolder.keyView.setText(R.string.user_info_location);
                final String province = user.getProvince();
                final String city = user.getCity();
                final String area = user.getArea();
                // With only a province the text is "P" plus a trailing space. With only city and
                // area it is "C A", and with only an area it is " A".
                final StringBuilder addrBuilder = new StringBuilder();
                // Parts are joined with single spaces. For example "P", "C", "A" gives "P C A".
                if(!TextUtils.isEmpty(province)){
                    addrBuilder.append(province);
                    addrBuilder.append(" ");
                }
                if(!TextUtils.isEmpty(city)) {
                    addrBuilder.append(city);
                }
                if(!TextUtils.isEmpty(area)) {
                    addrBuilder.append(" ");
                    addrBuilder.append(area);
                }
                viewHolder.valueView.setText(addrBuilder);
                break;
            case 3:
                viewHolder.divider.setVisibility(View.GONE);
                viewHolder.iconView.setImageResource(R.drawable.ic_smartphone_purple_24dp);
                viewHolder.keyView.setText(R.string.user_info_bind);
                // Shows the mobile phone number stored on the user, as the user object holds it.
                viewHolder.valueView.setText(user.getMobilePhoneNumber());
                break;
            case 4:
                viewHolder.divider.setVisibility(View.VISIBLE);
                viewHolder.iconView.setImageResource(R.drawable.ic_date_range_green_24dp);
                viewHolder.keyView.setText(R.string.user_info_valid_period);
                String validPeriod = user.getPeriod();
                Log.d(TAG, "validPeriod:" + validPeriod);
                // A null or empty period shows no_valid_use_date. In both branches the arrow is
                // shown, since tapping row 4 always opens payment.
                if(!TextUtils.isEmpty(validPeriod)) {
                    viewHolder.valueView.setText(validPeriod);
                    viewHolder.nextIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.valueView.setText(R.string.no_valid_use_date);
                    viewHolder.nextIcon.setVisibility(View.VISIBLE);
                }
                break;
            case 5:
                viewHolder.divider.setVisibility(View.GONE);
                viewHolder.iconView.setImageResource(R.drawable.ic_template_black_24dp);
                viewHolder.keyView.setText(R.string.reminder_content_template_title);
                // Rows 5 and 6 show no value text, only a title and the arrow to their screen.
                viewHolder.nextIcon.setVisibility(View.VISIBLE);
                break;
            case 6:
                viewHolder.divider.setVisibility(View.GONE);
                viewHolder.iconView.setImageResource(R.drawable.ic_feedback_black_24dp);
                viewHolder.keyView.setText(R.string.feedback_title);
                viewHolder.nextIcon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
