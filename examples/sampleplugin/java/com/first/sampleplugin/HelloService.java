/*
 * Posts a short toast to the main looper when the host's proxy service starts the plug-in service,
 * so the toast is shown on the UI thread whatever thread calls onStart.
 */
package com.first.sampleplugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import plugin.base.PluginService;

/** The sample plug-in's service: run in the host's proxy service, it greets with a toast. */
public class HelloService extends PluginService {

    @Override
    public void onStart(Intent intent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), "Hello from the sample plug-in service", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
