/*
 * A title bar inflated from the SDK's own layout into this LinearLayout, with a clickable left
 * zone and a title text. Both views are found once in the constructor by resource name, and every
 * setter works on those two references.
 */
package pay.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import pay.util.ResourceUtil;

/**
 * A title bar: a back zone on the left and the title.
 */
public class ActionBarView extends LinearLayout {

	private final View leftZone;
	private final TextView titleView;

	public ActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this as root attaches the layout's views to this bar, so findViewById
		// below can find them.
		LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ebpay_layout_action_bar"), this);
		leftZone = findViewById(ResourceUtil.getViewId(context, "title_left_zone"));
		titleView = (TextView) findViewById(ResourceUtil.getViewId(context, "title_text"));
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	/** 1 centres the title, otherwise it starts at the left. */
	public void setTitleAlignment(int alignment) {
		// Gravity.START follows the text direction, so right-to-left text starts at the right
		// edge.
		titleView.setGravity(alignment == 1 ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
	}

	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}

	public void setLeftZoneOnClickListener(View.OnClickListener listener) {
		leftZone.setOnClickListener(listener);
	}

	public void updateTitle() {
		titleView.requestLayout();
	}
}
