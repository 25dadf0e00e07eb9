/*
 * Sets up the prescription repository, Fresco and Bmob at start-up, and applies a stored font
 * scale across the app. It registers itself for activity lifecycle callbacks and keeps a list of
 * live activities. Each new activity's configuration is forced to the current scale. The listener
 * it hands out stores a new scale and recreates every live activity with it.
 */
package com.first.prescriptionm;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import cn.bmob.v3.Bmob;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import com.first.prescriptiondb.PrescriptionRepository;
import com.first.prescriptionm.settings.FontScalePrefs;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionM extends Application implements Application.ActivityLifecycleCallbacks{
    /**
     * Live activities in creation order. The list is created on the first onActivityCreated and
     * trimmed in onActivityDestroyed.
     */
    private List<Activity> activities;
    /**
     * Stays 1f until onCreate reads the saved value from FontScalePrefs.
     */
    private float fontScale = 1f;
    private FontScaleListener fontScaleListener;

    /**
     * Returns null until onCreate has run.
     */
    public FontScaleListener getFontScaleListener() {
        return fontScaleListener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PrescriptionRepository.init(this);
        // Image bytes pooled on the Java heap and the Java transcoder: Fresco needs none of its
        // native libraries.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build());
        Bmob.initialize(this, "YOUR_BMOB_APPLICATION_ID");
        fontScale = FontScalePrefs.getInstance(this).getFontScale();
        // The new scale is stored before applyFontScale, so activities rebuilt by recreate also
        // get it in onActivityCreated.
        fontScaleListener = new FontScaleListener() {
            @Override
            public void onFontScaleChanged(float f) {
                fontScale = f;
                applyFontScale();
            }
        };
        registerActivityLifecycleCallbacks(this);
        MultiDex.install(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activities == null) {
            activities = new ArrayList<>();
        }
        Resources resources = activity.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            // Updates the configuration only when the activity's scale differs, for example a
            // stored 1.3 over a system 1.0.
            if (configuration.fontScale != fontScale) {
                configuration.fontScale = fontScale;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        // Tracked so a later applyFontScale can reach this activity.
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activities != null) {
            // Removing it keeps destroyed activities out of applyFontScale.
            activities.remove(activity);
        }
    }

    // Applies the current font scale to every live activity and recreates it
    private void applyFontScale() {
        if (activities != null) {
            for (Activity activity : activities) {
                Resources resources = activity.getResources();
                if (resources != null) {
                    Configuration configuration = resources.getConfiguration();
                    configuration.fontScale = fontScale;
                    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                    activity.recreate();
                }
            }
        }
    }

    public interface FontScaleListener {
        void onFontScaleChanged(float f);
    }
}
