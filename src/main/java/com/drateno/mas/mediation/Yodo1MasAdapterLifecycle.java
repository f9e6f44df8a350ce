/*
 * One method per activity lifecycle step, each given the activity. Only create also gets the saved
 * instance state Bundle, which is null on a first launch.
 */
package com.drateno.mas.mediation;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's activity lifecycle, handed on by Yodo1MasHelper to every network adapter.
 */
public interface Yodo1MasAdapterLifecycle {
    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    void onActivityStart(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityStop(Activity activity);

    void onActivityDestroy(Activity activity);
}
