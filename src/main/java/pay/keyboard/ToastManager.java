/*
 * Shows custom toast views by adding them straight to the WindowManager, one at a time, from a
 * queue shared by all instances. show posts EnqueueToastTask to the main looper. showNext adds the
 * head view and schedules HideToastTask after 3.5 s for type 1, or 2 s otherwise. That task
 * removes the view and posts ShowToastTask for the next. The view and type are read when the
 * enqueue task runs.
 */
package pay.keyboard;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import pay.util.ResourceUtil;

public class ToastManager {
	private WindowManager windowManager;
	private Timer timer = new Timer();
	Context context;
	private WindowManager.LayoutParams layoutParams;
	int gravity;
	int xOffset;
	int yOffset;
	float horizontalMargin;
	float verticalMargin;
	View view;
	static List<View> pending = new ArrayList<View>();
	int type;

	public ToastManager(Context context) {
		this.context = context;

		Toast toast = new Toast(context);
		// The vertical offset starts from a new system toast's default.
		yOffset = toast.getYOffset();
		configureToast(toast);
	}

	private void configureToast(Toast toast) {
		// reuse the window params of the system toast; build own ones if they can't be read
		Object tn;
		try {
			Field tnField = toast.getClass().getDeclaredField("mTN");
			tnField.setAccessible(true);
			tn = tnField.get(toast);
			Field paramsField = tn.getClass().getDeclaredField("mParams");
			paramsField.setAccessible(true);
			layoutParams = (WindowManager.LayoutParams) paramsField.get(tn);
		} catch (Exception e) {
			e.printStackTrace();

			// The fallback is a wrap-content, translucent TYPE_TOAST window that can't take focus
			// or touches and keeps the screen on.
			layoutParams = new WindowManager.LayoutParams();
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.format = PixelFormat.TRANSLUCENT;
			layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;

			layoutParams.windowAnimations = ResourceUtil
					.getStyleId(context, "EbpayActivityAnim2");
			layoutParams.setTitle("Toast");
			layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		}

		gravity = Gravity.BOTTOM | Gravity.CENTER;

		// The initial view is the system toast's own view, which setView can replace.
		view = toast.getView();
	}

	public void setType(int type) {
		this.type = type;
	}

	public void show() {
		new Handler(Looper.getMainLooper()).post(new EnqueueToastTask(this));
	}

	public void setView(View view) {
		this.view = view;
	}

	final void showNext() {
		if (pending.size() == 0)
			return;
		View v = pending.get(0);
		Context ctx=context.getApplicationContext();
		if(ctx==null)
			ctx=context;
		windowManager = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		layoutParams.gravity = gravity;
		if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
			layoutParams.horizontalWeight = 1.0f;
		}
		if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
			layoutParams.verticalWeight = 1.0f;
		}
		layoutParams.x = xOffset;
		layoutParams.y = yOffset;
		layoutParams.verticalMargin = verticalMargin;
		layoutParams.horizontalMargin = horizontalMargin;
		// A view still attached is only relaid out, not added twice.
		if (v.getParent() != null) {
			windowManager.updateViewLayout(v, layoutParams);
		} else {
			windowManager.addView(v, layoutParams);
		}
		// The tag must be an Integer, which EnqueueToastTask sets from type.
		timer.schedule(
				new HideToastTask(this),
				((Integer) v.getTag()).intValue() == 1 ? 3500
						: 2000);
	}

	final void hideNext() {
		if (pending.size() == 0)
			return;
		View v = pending.remove(0);
		if (v != null) {
			if (v.getParent() != null)
				windowManager.removeView(v);
		}
		new Handler(Looper.getMainLooper()).post(new ShowToastTask(this));
	}
}
