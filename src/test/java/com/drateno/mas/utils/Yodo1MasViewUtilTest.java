/*
 * Runs the banner and native view helpers under Robolectric on a plain Activity and checks their
 * results in pixels. The first test checks how banner size names are parsed and how sizes become
 * layout params, before and after the SDK area is set to GP. The second checks that banner and
 * native views land in one shared root FrameLayout with the expected gravity and margins, and
 * leave it again when removed.
 */
package com.drateno.mas.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drateno.mas.R;
import com.drateno.mas.TestSdk;
import com.drateno.mas.UntiyYodo1Mas;
import com.drateno.mas.banner.Yodo1MasBannerAdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The qualifiers fix a 400 x 800 dp screen at xhdpi, density 2, so each dp size checked below
 * shows up doubled in pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
public class Yodo1MasViewUtilTest {

    @Test
    public void bannerSizesFollowTheSizeAndTheArea() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(Yodo1MasBannerAdSize.LargeBanner, Yodo1MasBannerUtil.formatBannerAdSize("LargeBanner"));
        // Name lookup matches case exactly: the lower-case name gives null, not a size.
        assertNull(Yodo1MasBannerUtil.formatBannerAdSize("largebanner"));

        ViewGroup.LayoutParams params = Yodo1MasBannerUtil.getLayoutParamsByBannerSize(activity, Yodo1MasBannerAdSize.IABMediumRectangle, null);
        // 600 x 500 px at density 2 is a 300 x 250 dp medium rectangle.
        assertEquals(600, params.width);
        assertEquals(500, params.height);
        // smart and adaptive sizes are worked out only in the GP area
        params = Yodo1MasBannerUtil.getLayoutParamsByBannerSize(activity, Yodo1MasBannerAdSize.SmartBanner, null);
        assertEquals(0, params.width);
        params = Yodo1MasBannerUtil.getLayoutParamsByBannerSize(activity, Yodo1MasBannerAdSize.AdaptiveBanner, null);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(0, params.height);

        // From here on the area is GP, which changes the smart and adaptive results below.
        TestSdk.putMetaData("MAS_SDK_AREA", "GP");
        params = Yodo1MasBannerUtil.getLayoutParamsByBannerSize(activity, Yodo1MasBannerAdSize.SmartBanner, null);
        // The full 400 dp screen width, 800 px.
        assertEquals(800, params.width);
        // a screen over 720 dp high gets the 90 dp smart banner
        assertEquals(180, params.height);
        params = Yodo1MasBannerUtil.getLayoutParamsByBannerSize(activity, Yodo1MasBannerAdSize.AdaptiveBanner, null);
        // 15% of the 400 dp width
        assertEquals(120, params.height);
    }

    @Test
    public void bannerAndNativeViewsArePlacedInTheSdkRoot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View banner = new View(activity);
        // 0x22: centre horizontally, bottom; a negative offset becomes a right margin
        Yodo1MasBannerUtil.addBannerView(activity, banner, 0x22, -20, 30);
        // The root is looked up only after the add, by this id, and the native view below must
        // land in this same one.
        FrameLayout root = activity.findViewById(R.id.drateno_mas_root);
        assertSame(root, banner.getParent());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, params.gravity);
        assertEquals(20, params.rightMargin);
        assertEquals(30, params.topMargin);
        // adding it again moves it instead of throwing
        Yodo1MasBannerUtil.addBannerView(activity, banner, 9);
        // Still one child, so the second add did not leave a second copy.
        assertEquals(1, root.getChildCount());
        Yodo1MasBannerUtil.removeBannerView(banner);
        assertNull(banner.getParent());

        View nativeView = new View(activity);
        UntiyYodo1Mas.NativeAdConfig config = new UntiyYodo1Mas.NativeAdConfig();
        config.width = 300;
        config.height = 200;
        config.x = 15;
        config.y = 25;
        Yodo1MasNativeUtil.addNativeView(activity, nativeView, config);
        params = (FrameLayout.LayoutParams) nativeView.getLayoutParams();
        // position 0 places it at (x, y) from the top left
        assertEquals(Gravity.LEFT | Gravity.TOP, params.gravity);
        assertEquals(15, params.leftMargin);
        assertEquals(25, params.topMargin);
        // The same root FrameLayout the banner used.
        assertSame(root, nativeView.getParent());
        Yodo1MasNativeUtil.removeNativeView(nativeView);
        assertNull(nativeView.getParent());
    }
}
