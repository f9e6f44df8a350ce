/*
 * Calls Yodo1MasPrivacyDialogHelper.showPrivacyDialog directly and inspects the dialog left in
 * ShadowDialog. The cases are the message and its clickable terms and privacy spans, confirm
 * refusing an untouched age bar, the rounded age handed to the callback, which ages open no
 * dialog, posting to the main thread from another thread, dropping the terms link when no URL is
 * given, and the colours a Yodo1MasUserPrivacyConfig applies. The ages list collects every age the
 * callback reports.
 */
package com.drateno.mas.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.drateno.mas.R;
import com.drateno.mas.helper.model.Yodo1MasUserPrivacyConfig;
import com.drateno.mas.ui.seekbar.RangeSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The age dialog as an app opens it: its message and links, the confirm rules, the callback, the
 * custom colours and the default privacy link.
 */
@RunWith(RobolectricTestRunner.class)
public class Yodo1MasPrivacyDialogHelperTest {
    /**
     * Any https URL works here; the links only need to match the filter that resolveWebLinks
     * installs.
     */
    private static final String TERMS_URL = "https://terms.example/t";
    private static final String PRIVACY_URL = "https://privacy.example/p";

    private Activity activity;
    /**
     * Filled only through the callback given in show(), so it stays empty until confirm succeeds.
     */
    private final List<Integer> ages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The helper is a singleton that remembers clicked links; each test starts from a new one.
        Field instance = Yodo1MasPrivacyDialogHelper.class.getDeclaredField("instance");
        // The singleton field is private, so reflection opens it before setting it to null.
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * On the main thread the dialog is shown within the call, so it can be read back at once; null
     * means no dialog was shown.
     */
    private Dialog show(int age, String terms, String privacy, Yodo1MasUserPrivacyConfig config) {
        Yodo1MasPrivacyDialogHelper.getInstance().showPrivacyDialog(activity, age, terms, privacy, config, ages::add);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Every ClickableSpan over the whole message counts as a link; the tests take them in the
     * order getSpans returns, terms first.
     */
    private ClickableSpan[] links(TextView msg) {
        Spanned text = (Spanned) msg.getText();
        return text.getSpans(0, text.length(), ClickableSpan.class);
    }

    /** Lets https links resolve to an activity, so goWebView starts them. */
    private void resolveWebLinks() throws Exception {
        // Registers a made-up browser that accepts VIEW intents for https in the DEFAULT category;
        // without it a link click resolves to no activity and starts nothing.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.View");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    private String nextUrl() {
        // Pops the next started intent, so each call sees a new launch; null means nothing was
        // started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    private void tap(View view) {
        view.performClick();
        // Idles the main looper so whatever the click posted, such as a toast or the dismiss, has
        // run before the test checks.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void ageZero_showsMessageWithLinks_confirmNeedsAMovedBar_thenReportsTheAge() throws Exception {
        resolveWebLinks();
        Dialog dialog = show(0, TERMS_URL, PRIVACY_URL, null);
        assertTrue(dialog.isShowing());
        // Not cancelable, so the back key cannot close it; confirming an age is the way out.
        assertFalse(shadowOf(dialog).isCancelable());

        TextView msg = dialog.findViewById(R.id.drateno_mas_dialog_uc_msg);
        Spanned text = (Spanned) msg.getText();
        // The links are spans laid over the text, so the plain string equals the resource
        // unchanged.
        assertEquals(activity.getString(R.string.drateno_mas_string_uc_msg), text.toString());
        ClickableSpan[] links = links(msg);
        assertEquals(2, links.length);
        String term = activity.getString(R.string.drateno_mas_string_protocol_term);
        String privacy = activity.getString(R.string.drateno_mas_string_protocol_privacy);
        assertEquals(term, text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals(privacy, text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());

        // Each link opens its own URL, and once clicked it is drawn in the visited colour.
        TextPaint paint = new TextPaint();
        // Before any click, the link draws in the default button colour.
        links[0].updateDrawState(paint);
        assertEquals(activity.getColor(R.color.drateno_mas_privacy_dialog_button_default), paint.getColor());
        links[0].onClick(msg);
        assertEquals(TERMS_URL, nextUrl());
        links[0].updateDrawState(paint);
        assertEquals(activity.getColor(R.color.drateno_mas_cashier_color_text), paint.getColor());
        links[1].onClick(msg);
        assertEquals(PRIVACY_URL, nextUrl());

        TextView year = dialog.findViewById(R.id.drateno_mas_dialog_uc_year);
        TextView confirm = dialog.findViewById(R.id.drateno_mas_dialog_uc_confirm);
        // Age 0 shows "0" and counts as not yet chosen: confirm only shows the select-age toast,
        // and the dialog stays open with nothing reported.
        assertEquals("0", year.getText().toString());
        tap(confirm);
        assertEquals(activity.getString(R.string.drateno_mas_string_uc_select_age), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(ages.isEmpty());

        // The bar's value is rounded to a whole age.
        RangeSeekBar bar = dialog.findViewById(R.id.drateno_mas_dialog_uc_seekbar);
        // 17.6 becomes 18 both in the shown year and in the reported age, where truncation would
        // give 17.
        bar.setProgress(17.6f);
        assertEquals("18", year.getText().toString());
        tap(confirm);
        assertFalse(dialog.isShowing());
        assertEquals(List.of(18), ages);
    }

    @Test
    public void positiveAgeShowsNothing_otherAgesOpenTheDialogFromAnyThread() throws Exception {
        // A positive age opens no dialog at all.
        assertNull(show(5, TERMS_URL, PRIVACY_URL, null));

        // From a background thread the call is posted to the main looper, so no dialog exists
        // until the looper is idled.
        Thread caller = new Thread(() -> Yodo1MasPrivacyDialogHelper.getInstance()
                .showPrivacyDialog(activity, -1, TERMS_URL, PRIVACY_URL, null, ages::add));
        caller.start();
        caller.join();
        assertNull(ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noUrls_dropTheTermsLink_andThePrivacyLinkOpensTheDefaultLink() throws Exception {
        // An empty terms URL and a null privacy URL.
        Dialog dialog = show(0, "", null, null);
        TextView msg = dialog.findViewById(R.id.drateno_mas_dialog_uc_msg);
        String full = activity.getString(R.string.drateno_mas_string_uc_msg);
        String term = activity.getString(R.string.drateno_mas_string_protocol_term);
        String privacy = activity.getString(R.string.drateno_mas_string_protocol_privacy);
        // The terms text and the words between it and the privacy text are left out.
        String expected = full.substring(0, full.indexOf(term)) + full.substring(full.indexOf(privacy));
        assertEquals(expected, msg.getText().toString());
        ClickableSpan[] links = links(msg);
        // Only the privacy link is left.
        assertEquals(1, links.length);

        // With nothing to open the link, nothing starts.
        links[0].onClick(msg);
        // No activity accepts https yet, so the click starts nothing and throws nothing.
        assertNull(nextUrl());

        resolveWebLinks();
        links[0].onClick(msg);
        // Once a handler exists, the privacy link opens a default page built from the app's
        // package name with an en ending.
        assertEquals("https://www.ads-txt.site/privacy/android/" + activity.getPackageName() + "/en", nextUrl());
    }

    @Test
    public void customConfigColoursTitleContentAndButton_zeroKeepsTheLayoutColour() {
        // A config with no colours set keeps the layout's own colours, which are read here as the
        // baseline.
        Dialog plain = show(0, TERMS_URL, PRIVACY_URL, new Yodo1MasUserPrivacyConfig());
        TextView plainTitle = plain.findViewById(R.id.drateno_mas_dialog_uc_title);
        int layoutTitleText = plainTitle.getCurrentTextColor();
        int layoutTitleBackground = ((ColorDrawable) plainTitle.getBackground()).getColor();
        plain.dismiss();

        Yodo1MasUserPrivacyConfig config = new Yodo1MasUserPrivacyConfig()
                .setTitleBackgroundColor(Color.RED)
                .setTitleTextColor(Color.YELLOW)
                .setContentBackgroundColor(Color.DKGRAY)
                .setContentTextColor(Color.GREEN)
                .setButtonBackgroundColor(Color.MAGENTA)
                .setButtonTextColor(Color.CYAN);
        Dialog dialog = show(0, TERMS_URL, PRIVACY_URL, config);
        TextView title = dialog.findViewById(R.id.drateno_mas_dialog_uc_title);
        assertEquals(Color.RED, ((ColorDrawable) title.getBackground()).getColor());
        assertEquals(Color.YELLOW, title.getCurrentTextColor());
        // The content background is set on the title's parent view.
        View root = (View) title.getParent();
        assertEquals(Color.DKGRAY, ((ColorDrawable) root.getBackground()).getColor());
        // All four content text views take the content text colour.
        for (int id : new int[]{R.id.drateno_mas_dialog_uc_year, R.id.drateno_mas_dialog_uc_year_suffix,
                R.id.drateno_mas_dialog_uc_prompt, R.id.drateno_mas_dialog_uc_msg}) {
            assertEquals(Color.GREEN, ((TextView) dialog.findViewById(id)).getCurrentTextColor());
        }
        TextView confirm = dialog.findViewById(R.id.drateno_mas_dialog_uc_confirm);
        assertEquals(Color.CYAN, confirm.getCurrentTextColor());

        // The unset config left the layout colours: white title text on the lite blue background.
        assertEquals(Color.WHITE, layoutTitleText);
        assertEquals(activity.getColor(R.color.drateno_mas_lite_blue), layoutTitleBackground);

        // Pressing the button dims its background, and releasing restores it.
        long now = SystemClock.uptimeMillis();
        // Pressing sets the background alpha to 204, which is 0.8 × 255, and releasing puts it
        // back to 255.
        confirm.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(204, confirm.getBackground().getAlpha());
        confirm.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(255, confirm.getBackground().getAlpha());
    }
}
