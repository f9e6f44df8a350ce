/*
 * Reads the app's manifest meta-data and package info, and decides the SDK area and type from
 * them. isAreaGP reads MAS_SDK_AREA, and getSdkType, getSdkTypeDisplayName and isCustomType choose
 * their defaults from that result. isNetworkExist checks for an adapter by loading and
 * instantiating a class under com.drateno.mas.mediation. Also included are a division helper and a
 * parser that builds Yodo1MasInitData from JSON, which in debug mode can be read from an assets
 * file.
 */
package com.drateno.mas.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.helper.model.Yodo1MasInitData;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.MathContext;

public class Yodo1MasUtils {
    private static final String TAG = "Yodo1MasUtils";

    /**
     * Returns defaultValue for a null context, a missing package entry or an absent key.
     * Bundle.getBoolean also returns the default when the key holds a non-boolean value.
     */
    public static boolean getMetaData(Context context, String key, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // metaData is null when the manifest declares no meta-data
        if (applicationInfo == null || applicationInfo.metaData == null) {
            return defaultValue;
        }
        return applicationInfo.metaData.getBoolean(key, defaultValue);
    }

    /**
     * Bundle.getString returns defaultValue when the key is absent or maps to null.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (applicationInfo == null || applicationInfo.metaData == null) {
            return defaultValue;
        }
        return applicationInfo.metaData.getString(key, defaultValue);
    }

    /**
     * Reads the static String field SDK_VERSION_NAME from the named class. Any failure returns
     * null after logging, including a missing class, a missing field or a non-String value, and so
     * does an empty value.
     */
    public static String getNetworkSDKVersion(String className) {
        String version = null;
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            Field declaredField = Class.forName(className).getDeclaredField("SDK_VERSION_NAME");
            declaredField.setAccessible(true);
            // The null receiver works only for a static field. An instance field throws, and the
            // catch below handles it.
            String value = (String) declaredField.get(null);
            if (!TextUtils.isEmpty(value)) {
                version = value;
            }
        } catch (Exception e) {
            Yodo1MasLog.d(TAG, "error: " + e.getMessage());
        }
        return version;
    }

    public static String getSdkType(Context context) {
        // The same meta-data key is read for both areas; only the default differs ("mas_sdk" for
        // GP, "mas_sdk_cn" otherwise).
        return isAreaGP(context) ? getMetaData(context, "MAS_SDK_TYPE", "mas_sdk") : getMetaData(context, "MAS_SDK_TYPE", "mas_sdk_cn");
    }

    public static String getSdkTypeDisplayName(Context context) {
        return isAreaGP(context) ? getMetaData(context, "MAS_SDK_TYPE_DISPLAY_NAME", "Mas") : getMetaData(context, "MAS_SDK_TYPE_DISPLAY_NAME", "Mas-Cn");
    }

    /**
     * True only when the type equals its area's default, so a build with no MAS_SDK_TYPE counts as
     * true. For example, GP with no meta-data gives "mas_sdk", which is true, while
     * "mas_sdk_family" is false.
     */
    public static boolean isCustomType(Context context) {
        String sdkType = getSdkType(context);
        if (isAreaGP(context)) {
            return !TextUtils.isEmpty(sdkType) && sdkType.equals("mas_sdk");
        }
        return !TextUtils.isEmpty(sdkType) && sdkType.equals("mas_sdk_cn");
    }

    public static boolean isAreaGP(Context context) {
        // Only the exact string "GP" counts. A missing key or any other value selects the CN
        // defaults.
        return TextUtils.equals("GP", getMetaData(context, "MAS_SDK_AREA", null));
    }

    public static boolean isFamilySdk(Context context) {
        String sdkType = getSdkType(context);
        // Substring test, so any type containing "family" matches, such as "mas_sdk_family".
        return !TextUtils.isEmpty(sdkType) && sdkType.contains("family");
    }

    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            // Any exception returns "", including a ClassCastException when the label is not a
            // String.
            return (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(), 0));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        String defaultVersion = "";
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null or empty versionName also returns "".
            return !TextUtils.isEmpty(versionName) ? versionName : defaultVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // -1 marks any failure to read package info.
            return -1;
        }
    }

    public static String getPackageName(Context context) {
        try {
            return context.getApplicationContext().getPackageName();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A zero divisor returns 0.0 before BigDecimal is touched. The double is converted exactly, so
     * 1/4 gives 0.25.
     */
    public static double divisionForDouble(double dividend, double divisor) {
        double fallback = 0.0d;
        if (divisor == 0.0d) {
            return 0.0d;
        }
        try {
            // DECIMAL64 rounds to 16 significant digits, so a non-terminating quotient does not
            // throw. For example, 1/3 gives 0.3333333333333333.
            return new BigDecimal(dividend).divide(new BigDecimal(divisor), MathContext.DECIMAL64).doubleValue();
        } catch (ArithmeticException e) {
            e.printStackTrace();
            return fallback;
        }
    }

    /**
     * When debug and debugConfig are both true, an assets file replaces json. With storeCode "abc"
     * the file read is "Yodo1MasConfig_abc.json". If that file is missing or empty, the passed
     * json is kept.
     */
    public static Yodo1MasInitData formatInitDataFromJson(Context context, String json, boolean debug, boolean debugConfig, String storeCode) {
        String fileName;
        // In debug mode a local config file from assets replaces the given json
        if (debug && debugConfig) {
            StringBuilder sb = new StringBuilder();
            if (TextUtils.isEmpty(storeCode)) {
                fileName = "Yodo1MasConfig.json";
            } else {
                fileName = "Yodo1MasConfig_" + storeCode + ".json";
            }
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)))) {
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    // Line breaks are dropped. JSON ignores whitespace between tokens, so this
                    // only matters inside multi-line strings.
                    sb.append(readLine);
                }
            } catch (IOException e) {
                Yodo1MasLog.d(TAG, "formatInitDataFromJson: config file name: " + fileName + " error: " + e.getMessage());
            }
            if (!TextUtils.isEmpty(sb)) {
                json = sb.toString();
            }
        }
        try {
            // Gson returns null for null json. Malformed json throws, and the catch below turns
            // that into null.
            return new Gson().fromJson(json, new TypeToken<Yodo1MasInitData>() {
            }.getType());
        } catch (Exception e) {
            Yodo1MasLog.d(TAG, "formatInitDataFromJson error: " + e.getMessage());
            return null;
        }
    }

    /**
     * True only when the class loads, can be instantiated with its no-argument constructor, and is
     * a Yodo1MasAdapterBase. A new instance is created on every call.
     */
    public static boolean isNetworkExist(String adapterName) {
        if (TextUtils.isEmpty(adapterName)) {
            return false;
        }
        Object adapter = null;
        try {
            adapter = Class.forName("com.drateno.mas.mediation." + adapterName).newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            Yodo1MasLog.d(TAG, " error: " + e.getMessage());
        }
        return adapter instanceof Yodo1MasAdapterBase;
    }

    public static String getMainClassName(Context context) {
        // Null when DRATENO_MAIN_CLASS is not declared.
        return getMetaData(context, "DRATENO_MAIN_CLASS", null);
    }

    public static String getSdkVersion() {
        // A fixed constant: it is not read from the manifest or from package info.
        return "4.11.1-alpha.1-SNAPSHOT";
    }
}
