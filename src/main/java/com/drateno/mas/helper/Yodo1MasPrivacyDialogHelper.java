/*
 * Shows a modal age-selection dialog with clickable agreement and privacy links, and reports the
 * chosen age through a callback. A caller asks the lazily created shared helper to show the
 * dialog; it posts the dialog build to the activity's UI thread. The slider writes the age into a
 * text field, and confirm reads it back. The two clicked flags live on the shared instance, so a
 * link clicked once stays drawn in the plain text colour in every later dialog.
 */
package com.drateno.mas.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;

import com.drateno.mas.R;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.helper.model.Yodo1MasUserPrivacyConfig;
import com.drateno.mas.ui.seekbar.OnRangeChangedListener;
import com.drateno.mas.ui.seekbar.RangeSeekBar;
import com.drateno.mas.utils.RR;
import com.drateno.mas.utils.Yodo1MasAgePopUtil;

import java.util.List;

public class Yodo1MasPrivacyDialogHelper {
    private final static String TAG = "PrivacyDialogHelper";
    /**
     * Starting age for both the slider and the year text; confirm refuses to close while the text
     * still reads "0".
     */
    private static final int DEFAULT_AGE = 0;
    /**
     * Created on first call to getInstance with no locking, so calls are expected from one thread.
     */
    private static Yodo1MasPrivacyDialogHelper instance;
    /**
     * Set once the privacy link is tapped and never cleared; the link's draw state reads it to
     * switch from the highlight colour to the plain text colour.
     */
    private boolean clickedPrivacy = false;
    private boolean clickedTerms = false;

    private Yodo1MasPrivacyDialogHelper() {

    }

    public static Yodo1MasPrivacyDialogHelper getInstance() {
        if (null == instance) {
            instance = new Yodo1MasPrivacyDialogHelper();
        }
        return instance;
    }

    /**
     * Returns at once when age is above zero, so the dialog only appears for an age of zero or
     * below. The dialog is built inside runOnUiThread because the views must be touched on the UI
     * thread.
     */
    public void showPrivacyDialog(final Activity activity, int age, final String userAgreementUrl, final String privacyPolicyUrl, final Yodo1MasUserPrivacyConfig customAgePopConfig, final Yodo1MasPrivacyCallback callback) {
        if (age > 0)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPrivacyDialogDetail(activity, userAgreementUrl, privacyPolicyUrl, customAgePopConfig, callback);
            }
        });
    }

    private void showPrivacyDialogDetail(final Context mContext, final String userAgreementUrl, final String privacyPolicyUrl, Yodo1MasUserPrivacyConfig privacyConfig, final Yodo1MasPrivacyCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final View view = LayoutInflater.from(mContext).inflate(RR.layout(mContext, "drateno_mas_games_dialog_usercontent"), null);
        TextView ucTitle = view.findViewById(RR.id(mContext, "drateno_mas_dialog_uc_title"));
        TextView ucYear = view.findViewById(RR.id(mContext, "drateno_mas_dialog_uc_year"));
        TextView ucTip = view.findViewById(RR.id(mContext, "drateno_mas_dialog_uc_year_suffix"));
        TextView ucPrompt = view.findViewById(RR.id(mContext, "drateno_mas_dialog_uc_prompt"));
        TextView ucContent = view.findViewById(RR.id(mContext, "drateno_mas_dialog_uc_msg"));
        final TextView ucConfirm = view.findViewById(RR.id(mContext, "drateno_mas_dialog_uc_confirm"));
        // With no config every view keeps its layout styling; a button colour of 0 is treated as
        // unset and leaves the button background untinted.
        if (privacyConfig != null) {
            Yodo1MasAgePopUtil.setBackgroundColor(ucTitle, privacyConfig.getTitleBackgroundColor());
            Yodo1MasAgePopUtil.setTextColor(ucTitle, privacyConfig.getTitleTextColor());
            Yodo1MasAgePopUtil.setBackgroundColor(view, privacyConfig.getContentBackgroundColor());
            Yodo1MasAgePopUtil.setTextColor(ucYear, privacyConfig.getContentTextColor());
            Yodo1MasAgePopUtil.setTextColor(ucTip, privacyConfig.getContentTextColor());
            Yodo1MasAgePopUtil.setTextColor(ucPrompt, privacyConfig.getContentTextColor());
            Yodo1MasAgePopUtil.setTextColor(ucContent, privacyConfig.getContentTextColor());
            if (privacyConfig.getButtonBackgroundColor() != 0) {
                Drawable drawable = DrawableCompat.wrap(ucConfirm.getBackground());
                DrawableCompat.setTint(drawable, privacyConfig.getButtonBackgroundColor());
            }
            Yodo1MasAgePopUtil.setTextColor(ucConfirm, privacyConfig.getButtonTextColor());
        }
        final Dialog dialog = builder.create();
        dialog.show();
        // The builder is given no content, so the inflated view is put into the window after show.
        // The transparent window background lets the layout's own background and shape show
        // through.
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Not cancelable, so back or outside taps cannot close it; confirm with a nonzero age is
        // the only way out.
        dialog.setCancelable(false);

        // Dims the button to alpha 204 (255 × 0.8) while pressed and restores 255 on release.
        // Returning false leaves the event unconsumed so the click listener still fires.
        ucConfirm.setOnTouchListener((v, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                Drawable drawable = DrawableCompat.wrap(ucConfirm.getBackground());
                drawable.setAlpha((int) (255 * 0.8f));
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                Drawable drawable = DrawableCompat.wrap(ucConfirm.getBackground());
                drawable.setAlpha(255);
            }
            return false;
        });

        ucConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text comes only from DEFAULT_AGE or the slider's rounded value, so parseInt
                // below gets a whole number.
                if (ucYear.getText().toString().equals("0")) {
                    Toast.makeText(mContext, RR.stringTo(mContext, "drateno_mas_string_uc_select_age"), Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    int age = Integer.parseInt(ucYear.getText().toString());
                    callback.onResult(age);
                }
            }
        });

        ucYear.setText(String.valueOf(DEFAULT_AGE));
        RangeSeekBar ucSeekbar = view.findViewById(RR.id(mContext, "drateno_mas_dialog_uc_seekbar"));
        ucSeekbar.setProgress(DEFAULT_AGE);
        ucSeekbar.setTickMarkTextColor(Color.BLACK);
        ucSeekbar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // The left thumb value is rounded to the nearest integer, e.g. 17.6 becomes "18".
                ucYear.setText(String.valueOf(Math.round(leftValue)));
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        String yodo1MasPrivacyDialogMsg = RR.stringTo(mContext, "drateno_mas_string_uc_msg");
        String privacyTerm = RR.stringTo(mContext, "drateno_mas_string_protocol_term").trim();
        String privacyText = RR.stringTo(mContext, "drateno_mas_string_protocol_privacy").trim();
        // The message is cut around the two link words: with message "Read A and B." and words "A"
        // and "B", start is "Read ", center is " and B.", between is " and ", after is ".". split
        // takes its argument as a regular expression, and indexing [1] needs the term word to
        // occur in the message.
        String messageStart = yodo1MasPrivacyDialogMsg.split(privacyTerm)[0];
        String messageCenter = yodo1MasPrivacyDialogMsg.split(privacyTerm)[1];
        String messageBetween = messageCenter.split(privacyText)[0];
        String messageAfter = "";
        // When the privacy word ends the message, split drops the trailing empty piece, leaving
        // one element, so after stays empty.
        if (messageCenter.split(privacyText).length > 1) {
            messageAfter = messageCenter.split(privacyText)[1];
        }

        ucContent.setText(messageStart);

        int buttonHighlightColor = mContext.getResources().getColor(R.color.drateno_mas_privacy_dialog_button_default);
        int defaultTextColor = mContext.getResources().getColor(R.color.drateno_mas_cashier_color_text);

        // Built once here so the span below can fall back to it when no privacy URL was passed.
        final String defaultPrivacyUrl = getDefaultPrivacyLink(mContext);

        // With no agreement URL the term link and the text between the two words are both left
        // out, so the privacy link follows the start text directly.
        if (!TextUtils.isEmpty(userAgreementUrl)) {
            SpannableString term = new SpannableString(privacyTerm);
            term.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    clickedTerms = true;
                    goWebView(mContext, userAgreementUrl);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Called on each redraw, so the colour changes once clickedTerms is set and
                    // the text is redrawn; the underline flag marks it as a link.
                    ds.setColor(clickedTerms ? defaultTextColor : buttonHighlightColor);
                    ds.setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    ds.setAntiAlias(true);
                }
            }, 0, term.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ucContent.append(term);
            ucContent.append(new SpannableString(messageBetween));
        }

        SpannableString spannableString = new SpannableString(privacyText);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // An empty or null privacy URL falls back to the default link built from package
                // name and language.
                String link = privacyPolicyUrl;
                if (TextUtils.isEmpty(privacyPolicyUrl)) {
                    link = defaultPrivacyUrl;
                }

                clickedPrivacy = true;
                goWebView(mContext, link);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(clickedPrivacy ? defaultTextColor : buttonHighlightColor);
                ds.setFlags(Paint.UNDERLINE_TEXT_FLAG);
                ds.setAntiAlias(true);
            }
        }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ucContent.append(spannableString);

        if (!TextUtils.isEmpty(messageAfter)) {
            ucContent.append(new SpannableString(messageAfter));
        }
        // Without this movement method the ClickableSpans would draw but taps on them would do
        // nothing.
        ucContent.setMovementMethod(LinkMovementMethod.getInstance());
        ucContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Starts a viewing activity only when the package manager resolves at least one activity for
     * the URL; otherwise it just logs. A null context or empty URL does nothing, and any exception
     * is caught and printed.
     */
    private void goWebView(Context mContext, String mUrl) {
        try {
            if (null != mContext && !TextUtils.isEmpty(mUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mUrl));
                PackageManager packageManager = mContext.getPackageManager();
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
                if (list.size() > 0) {
                    mContext.startActivity(intent);
                } else {
                    Yodo1MasLog.d(TAG, "Failed to view private information");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null context. Otherwise it appends the package name, plus the current
     * language as a further path segment when one is reported, to a fixed base address.
     */
    private String getDefaultPrivacyLink(Context mContext) {
        if (null == mContext)
            return null;
        String defaultPrivacyUrl;
        final String language = Yodo1MasAgePopUtil.getCurrentLanguage( mContext );
        final String packageName = Yodo1MasHelper.getInstance().getPackageName( mContext );
        if (TextUtils.isEmpty( language ))
            defaultPrivacyUrl = "https://www.ads-txt.site/privacy/android/" + packageName;
        else
            defaultPrivacyUrl = "https://www.ads-txt.site/privacy/android/" + packageName + "/" + language;
        return defaultPrivacyUrl;
    }

    /**
     * onResult receives the parsed slider age, always a whole number other than 0, after the
     * dialog has already been dismissed.
     */
    public interface Yodo1MasPrivacyCallback {
        /**
         * @param age Returns the age selected by the user
         */
        void onResult(int age);
    }
}
