package com.drateno.anti.view.fragment;

import android.text.TextUtils;
import android.view.View;

import com.drateno.android.sdk.kit.RR;
import com.drateno.anti.entity.AntiUserData;
import com.drateno.anti.manager.AntiManager;

public final class RealnameStateUpdater implements Runnable {

    public final RealnameFragment fragment;
    public final boolean guest;

    public RealnameStateUpdater(RealnameFragment fragment, boolean guest) {
        this.fragment = fragment;
        this.guest = guest;
    }

    /**
     * In guest mode the controls below are disabled and the normal and guest views swap
     * visibility. Otherwise the same controls are enabled again.
     */
    @Override
    public final void run() {
        if (guest) {
            AntiManager manager = AntiManager.getInstance();
            AntiUserData userData;
            // Reads the field under the manager's lock, the same monitor it is synchronized on.
            synchronized (manager) {
                userData = manager.userData;
            }
            // The user button is hidden when the user has no yid. This must run before the visibility
            // check below, which decides whether the button is disabled.
            if (TextUtils.isEmpty(userData.getYid()))
                fragment.userButton.setVisibility(View.INVISIBLE);
            else
                fragment.userButton.setVisibility(View.VISIBLE);

            fragment.input1.setEnabled(false);
            fragment.input2.setEnabled(false);
            fragment.normalView.setVisibility(View.GONE);
            fragment.guestView.setVisibility(View.VISIBLE);

            fragment.button1.setEnabled(false);
            fragment.button1.setTextColor(RR.colorTo(fragment.context,
                    "drateno_minors_realname_btn_guest_disabled"));

            fragment.button2.setEnabled(false);
            fragment.button2.setTextColor(RR.colorTo(fragment.context,
                    "drateno_minors_realname_btn_guest_disabled"));

            if (fragment.userButton.getVisibility() == View.VISIBLE) fragment.userButton.setEnabled(false);
        } else {
            fragment.input1.setEnabled(true);
            fragment.input2.setEnabled(true);
            fragment.normalView.setVisibility(View.VISIBLE);
            fragment.guestView.setVisibility(View.GONE);

            fragment.button1.setEnabled(true);
            fragment.button1.setTextColor(RR.colorTo(fragment.context,
                    "drateno_minors_realname_btn_guest"));

            fragment.button2.setEnabled(true);
            fragment.button2.setTextColor(RR.colorTo(fragment.context,
                    "drateno_minors_realname_btn_guest"));

            // This branch never changes the user button's visibility, so it stays as the guest branch
            // left it.
            if (fragment.userButton.getVisibility() == View.VISIBLE) fragment.userButton.setEnabled(true);
        }
    }
}
