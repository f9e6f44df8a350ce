/*
 * Shows a full-screen app-open ad inside its own activity. On creation it hides the title, goes
 * full screen and registers a local broadcast receiver for app-open callbacks. It then gets the
 * current adapter from the app-open singleton by reflection and asks that adapter to show into
 * this activity, or finishes at once if no adapter is found. The activity stays open until a
 * callback reports a failed show or a close, or arrives without an action. On destroy it tears
 * down the app-open ad and unregisters the receiver that onCreate registered.
 */
package com.drateno.mas.appopenad.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.appopenad.Yodo1MasAppOpenAd;
import com.drateno.mas.appopenad.Yodo1MasAppOpenAdapterBase;
import com.drateno.mas.appopenad.Yodo1MasBroadcastAdAction;
import com.drateno.mas.utils.Yodo1MasSystemUtil;

import java.lang.reflect.Method;

public class Yodo1MasAppOpenContainerActivity extends Activity {
    private static final String TAG = "Yodo1MasAppOpenContaine";

    /**
     * Only a missing action, a show failure or a close finishes the activity; every other action
     * is logged and ignored.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Yodo1MasBroadcastAdAction adAction = null;
            // The action is read only when extras exist and hold the adAction key, so an intent
            // without it counts as a null action and also closes the activity.
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("adAction")) {
                adAction = (Yodo1MasBroadcastAdAction) intent.getSerializableExtra("adAction");
            }
            Yodo1MasLog.d(TAG, "RroadcastReceiver onReceive: adAction is: " + (adAction != null ? adAction.toString() : null));
            if (adAction == null
                    || adAction == Yodo1MasBroadcastAdAction.AD_SHOW_FAIL
                    || adAction == Yodo1MasBroadcastAdAction.AD_CLOSED) {
                Yodo1MasAppOpenContainerActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added, so this comes right after
        // super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().getDecorView().setSystemUiVisibility(3846);
        // Registered before showing, so a close or failure broadcast sent while the adapter shows
        // already reaches this activity.
        registerBroadcastReceiver(this);
        Yodo1MasAppOpenAdapterBase adapterBase = getAppOpenAdapter();
        // A null adapter, including one caused by a reflection failure, leaves nothing to show, so
        // the empty container closes itself.
        if (adapterBase != null) {
            adapterBase.showAppOpenAdvertFromActivity(this);
        } else {
            finish();
        }
    }

    /**
     * Calls the singleton's getCurrentAppOpenAdapter by reflection, which also reaches a
     * non-public method; getDeclaredMethod finds it only if the runtime class itself declares it,
     * and any failure, such as a missing method, a thrown exception or a wrong return type, is
     * logged and yields null.
     */
    private Yodo1MasAppOpenAdapterBase getAppOpenAdapter() {
        Yodo1MasAppOpenAdapterBase adapterBase = null;
        Yodo1MasAppOpenAd mas = Yodo1MasAppOpenAd.getInstance();
        Class cls = mas.getClass();
        try {
            Method method = cls.getDeclaredMethod("getCurrentAppOpenAdapter");
            method.setAccessible(true);
            adapterBase = (Yodo1MasAppOpenAdapterBase) method.invoke(mas);
        } catch (Exception e) {
            Yodo1MasLog.d(TAG, "getAppOpenAdapter: error: " + e.getMessage());
        }
        return adapterBase;
    }

    /**
     * Overloads the framework setRequestedOrientation(int), and the calls inside go to that
     * framework method, not back here. The wanted orientation comes from the singleton's
     * getOrientation by reflection, and nothing is requested when it already matches the current
     * one.
     */
    private void setRequestedOrientation(Activity activity) {
        Yodo1MasAppOpenAd mas = Yodo1MasAppOpenAd.getInstance();
        Class cls = mas.getClass();
        try {
            Method method = cls.getDeclaredMethod("getOrientation");
            method.setAccessible(true);

            int orientation = (int) method.invoke(mas);
            int cur_ori = Yodo1MasSystemUtil.getCurOrientation(activity);
            if (orientation == cur_ori) {
                Log.d(TAG, "setRequestedOrientation: no need to setRequestedOrientation");
                return;
            }
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Yodo1MasLog.d(TAG, "setRequestedOrientation: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)");
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Yodo1MasLog.d(TAG, "setRequestedOrientation: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)");
                    break;
                // Values other than portrait or landscape leave the orientation unchanged.
                default:
                    break;
            }
        } catch (Exception e) {
            Yodo1MasLog.d(TAG, "setRequestedOrientation: error: " + e.getMessage());
        }
    }

    private void registerBroadcastReceiver(Activity activity) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_appopenad_callback");
        LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the singleton ad here ties its lifetime to this container however the
        // activity ends, and unregistering stops the local broadcast manager from holding this
        // activity.
        Yodo1MasAppOpenAd.getInstance().destroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming these key-downs stops the default back handling from finishing the activity,
        // so it closes only through the receiver or a missing adapter.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
