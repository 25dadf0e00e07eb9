/*
 * Inflater factory that creates each view by loading the tag name as a class and calling the
 * constructor that matches PluginActivityBase.VIEW_CONSTRUCTOR_SIGNATURE.
 */
package app.plugin.proxy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Constructor;

class PluginViewFactory implements LayoutInflater.Factory {

    final PluginActivityBase host;

    PluginViewFactory(PluginActivityBase pluginActivityBase) {
        host = pluginActivityBase;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        try {
            // Load the view class through the host's class loader.
            Class<? extends View> viewClass = host.getClassLoader().loadClass(name)
                    .asSubclass(View.class);
            Constructor<? extends View> ctor = viewClass
                    .getConstructor(PluginActivityBase.VIEW_CONSTRUCTOR_SIGNATURE);
            return ctor.newInstance(context, attrs);
        } catch (Exception e) {
            // Returning null lets LayoutInflater create the view its own way. This happens, for
            // example, for a short tag such as "TextView" that the loader cannot find under that
            // name.
            return null;
        }
    }

}
