/*
 * Supplies the rows of the payment-channel list. Each row shows a logo, title and subtitle taken
 * by position from three parallel resource arrays, plus a radio button checked only at
 * selectedPosition. The selection is set from PaymentActivity or by tapping a row's radio button,
 * and each change is followed by notifyDataSetChanged so all rows redraw. Rows are recycled
 * through a ViewHolder kept as the view tag.
 */
package com.first.prescriptionm.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.first.prescriptionm.R;

public class PaymentTypeAdapter extends BaseAdapter {
    /**
     * Row 0 is Alipay and row 1 WeChat. All three arrays must keep the same length and order,
     * because getCount uses logos.length, getView indexes all three by position, and onPay treats
     * row 1 as WeChat.
     */
    final Integer[] logos = {
            R.drawable.alipay_logo,
            R.drawable.wechat_logo,
    };
    final Integer[] titles = {
            R.string.payment_alipay_title,
            R.string.payment_wechat_title,
    };
    final Integer[] subTitles = {
            R.string.payment_alipay_sub_title,
            R.string.payment_wechat_sub_title,
    };

    private LayoutInflater inflater;
    private int selectedPosition;

    public PaymentTypeAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // -1 means no row is checked until PaymentActivity selects row 0.
        selectedPosition = -1;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }


    @Override
    public int getCount()
    {
        return logos.length;
    }

    @Override
    public Object getItem(int position)
    {
        // Items carry no data of their own; the position stands for the channel.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.payment_type_item,
                    parent, false);
            viewHolder = new ViewHolder();

            viewHolder.logoView = (ImageView) convertView
                    .findViewById(R.id.payment_type_logo);

            viewHolder.titleView = (TextView) convertView
                    .findViewById(R.id.payment_type_title);

            viewHolder.selectView = (RadioButton) convertView
                    .findViewById(R.id.id_select);

            viewHolder.subTitleView = (TextView) convertView
                    .findViewById(R.id.payment_type_sub_title);

            viewHolder.recommendView = (ImageView) convertView
                    .findViewById(R.id.payment_recommend);

            // Tapping the radio button selects this row and redraws the list so the other rows
            // uncheck.
            viewHolder.selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedPosition(position);
                    notifyDataSetChanged();
                }
            });

            convertView.setTag(viewHolder);
        } else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.logoView.setImageResource(logos[position]);
        viewHolder.titleView.setText(titles[position]);
        viewHolder.subTitleView.setText(subTitles[position]);

        ImageView recommendView = viewHolder.recommendView;
        // The recommend badge appears only on the row equal to PaymentTypes.defaultType, which is
        // position 0.
        if (position == PaymentTypes.defaultType) {
            recommendView.setVisibility(View.VISIBLE);
        } else {
            recommendView.setVisibility(View.INVISIBLE);
        }

        // The checked state is set on every bind, so a recycled row never keeps the previous row's
        // state.
        if (selectedPosition == position)
        {
            viewHolder.selectView.setChecked(true);
        } else
        {
            viewHolder.selectView.setChecked(false);
        }


        return convertView;
    }

    public class ViewHolder {
        ImageView logoView;
        TextView titleView;
        RadioButton selectView;

        TextView subTitleView;
        ImageView recommendView;
    }
}
