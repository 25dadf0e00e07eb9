/*
 * Resolves resources by name in the given Context's package through Resources.getIdentifier, so
 * the same names work whatever package the code is built into. Each typed getter only fixes the
 * resource type.
 */
package pay.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Looks up the SDK's resources by name in the package of the given context.
 */
public final class ResourceUtil {

	private static int getIdentifier(Context context, String name, String type) {
		// getIdentifier returns 0 for an unknown name; the int getters pass that 0 on, and the
		// loading methods then fail with Resources.NotFoundException.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String getString(Context context, String name) {
		return context.getString(getStringId(context, name));
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getViewId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getStyleId(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	public static int getXmlId(Context context, String name) {
		return getIdentifier(context, name, "xml");
	}

	public static int getColor(Context context, String name) {
		// The Theme overload of getColor needs API level 23 or later.
		return context.getResources().getColor(getIdentifier(context, name, "color"), context.getTheme());
	}

	public static Animation loadAnimation(Context context, String name) {
		return AnimationUtils.loadAnimation(context, getIdentifier(context, name, "anim"));
	}
}
