/*
 * Shows a single greeting text as the plug-in's screen, built on the host's proxy activity that
 * onAttach stores before onCreate runs.
 */
package com.first.sampleplugin;

import android.os.Bundle;
import android.widget.TextView;

import app.plugin.proxy.PluginActivityBase;
import plugin.base.PluginActivity;

/** The sample plug-in's screen: one text, shown in the host's proxy activity. */
public class HelloActivity extends PluginActivity {

    private PluginActivityBase activity;

    @Override
    public void onAttach(PluginActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored proxy serves as the Context and window here, so onCreate relies on onAttach
        // having run first.
        TextView text = new TextView(activity);
        text.setText("Hello from the sample plug-in");
        activity.setContentView(text);
    }
}
