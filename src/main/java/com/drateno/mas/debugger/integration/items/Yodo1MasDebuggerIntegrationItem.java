/*
 * Probes, when constructed, which parts of one ad network the app contains, using reflection and
 * the package manager. It stores the result in final fields that survive Parcel round trips. Each
 * network's subclass supplies only names. The base constructor derives the SDK status from the
 * version lookup, the Drateno adapter's status and version from loading that adapter, the AppLovin
 * adapter's presence in the GP area, and one permission row per needed permission. The static
 * factories build fresh item lists on every call, so each call repeats all the probing.
 */
package com.drateno.mas.debugger.integration.items;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.utils.Yodo1MasUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What the app bundles of one network: its SDK and version, its Drateno adapter and, in the GP
 * area, the AppLovin MAX adapter for it, and the permissions it needs. Each network's subclass
 * names these; the item is built once, when the subclass is created.
 */
public class Yodo1MasDebuggerIntegrationItem implements Parcelable {
    private static final String TAG = "[Yodo1MasDebuggerIntegrationItem]";

    /**
     * Null: the network SDK is not bundled.
     */
    public enum SdkStatus {
        Null, Integrated
    }

    /**
     * Null: the adapter is not bundled. None: the network does not use that adapter.
     */
    public enum AdapterStatus {
        Null, None, Integrated
    }

    private final String networkName;
    public final String sdkVersion;
    /**
     * Integrated exactly when sdkVersion is non-null.
     */
    public final SdkStatus sdkStatus;
    public final AdapterStatus adapterStatusOfDrateno;
    public final String adapterVersionOfDrateno;
    public final AdapterStatus adapterStatusOfApplovin;
    public final String adapterVersionOfApplovin;
    /**
     * Filled once by either constructor. permissions() returns this same list rather than a copy,
     * so a caller's changes show up in later parcels.
     */
    public final ArrayList<Yodo1MasDebuggerIntegrationItemPermission> permissions = new ArrayList<>();

    /**
     * @param sdkClassName         the network SDK's class that holds SDK_VERSION_NAME
     * @param adapterName          the Drateno adapter, relative to com.drateno.mas.mediation
     * @param applovinAdapterClass the AppLovin MAX adapter for this network, or null if it has none
     * @param extraPermissions     what the network needs besides INTERNET and ACCESS_NETWORK_STATE
     */
    protected Yodo1MasDebuggerIntegrationItem(Context context, String networkName, String sdkClassName, String adapterName, String applovinAdapterClass, String... extraPermissions) {
        this.networkName = networkName;
        sdkVersion = Yodo1MasUtils.getNetworkSDKVersion(sdkClassName);
        // Version lookup and status come from one probe: any null version counts as not bundled.
        sdkStatus = sdkVersion != null ? SdkStatus.Integrated : SdkStatus.Null;
        boolean adapterExists = Yodo1MasUtils.isNetworkExist(adapterName);
        adapterStatusOfDrateno = adapterExists ? AdapterStatus.Integrated : AdapterStatus.Null;
        // The version is requested only when the adapter exists; otherwise it stays null. A load
        // that fails anyway also leaves it null.
        adapterVersionOfDrateno = adapterExists ? mediationVersion(adapterName) : null;
        // AppLovin MAX mediates only in the GP area. Its adapters' versions can't be read without
        // an AppLovin SDK instance, so only their presence is shown.
        if (applovinAdapterClass == null || !Yodo1MasUtils.isAreaGP(context)) {
            adapterStatusOfApplovin = AdapterStatus.None;
        } else {
            adapterStatusOfApplovin = classExists(applovinAdapterClass) ? AdapterStatus.Integrated : AdapterStatus.Null;
        }
        adapterVersionOfApplovin = null;
        // Read once per item. An unreadable manifest gives an empty list, so every row then shows
        // as not requested.
        List<String> requested = requestedPermissions(context);
        // Rows follow this order: the two base permissions first, then the extras as given. For
        // example, CSJ passes three extras and gets five rows: INTERNET, ACCESS_NETWORK_STATE,
        // ACCESS_WIFI_STATE, READ_PHONE_STATE, REQUEST_INSTALL_PACKAGES. A repeated name would
        // appear twice.
        List<String> names = new ArrayList<>(Arrays.asList(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE));
        names.addAll(Arrays.asList(extraPermissions));
        for (String name : names) {
            // The match against the manifest's names is an exact string match, so the full
            // permission name is required.
            permissions.add(new Yodo1MasDebuggerIntegrationItemPermission(name, requested.contains(name)));
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so any change to one side
     * must be mirrored in the other.
     */
    protected Yodo1MasDebuggerIntegrationItem(Parcel in) {
        networkName = in.readString();
        sdkVersion = in.readString();
        // Enums travel as their name() strings and come back through valueOf, so the constant
        // names must match on both ends.
        sdkStatus = SdkStatus.valueOf(in.readString());
        adapterStatusOfDrateno = AdapterStatus.valueOf(in.readString());
        adapterVersionOfDrateno = in.readString();
        adapterStatusOfApplovin = AdapterStatus.valueOf(in.readString());
        adapterVersionOfApplovin = in.readString();
        in.readTypedList(permissions, Yodo1MasDebuggerIntegrationItemPermission.CREATOR);
    }

    public String getNetworkName() {
        return networkName;
    }

    public List<Yodo1MasDebuggerIntegrationItemPermission> permissions() {
        return permissions;
    }

    /**
     * The networks of the app's area, GP or CN, as Yodo1MasTrackCustomSDKUtil splits them.
     */
    public static List<Yodo1MasDebuggerIntegrationItem> fullNetworks(Context context) {
        // The area check decides the whole list; Mintegral is the only network in both lists. Both
        // lists come from Arrays.asList, so they are fixed-size: set works, but add and remove
        // throw.
        if (Yodo1MasUtils.isAreaGP(context)) {
            return Arrays.asList(new Yodo1MasDebuggerIntegrationItemAdMob(context), new Yodo1MasDebuggerIntegrationItemApplovin(context),
                    new Yodo1MasDebuggerIntegrationItemIronSource(context), new Yodo1MasDebuggerIntegrationItemGoogleAdManager(context),
                    new Yodo1MasDebuggerIntegrationItemFacebook(context), new Yodo1MasDebuggerIntegrationItemFyber(context),
                    new Yodo1MasDebuggerIntegrationItemInMob(context), new Yodo1MasDebuggerIntegrationItemMintegral(context),
                    new Yodo1MasDebuggerIntegrationItemPangle(context), new Yodo1MasDebuggerIntegrationItemUnityAds(context),
                    new Yodo1MasDebuggerIntegrationItemVungle(context), new Yodo1MasDebuggerIntegrationItemYandex(context),
                    new Yodo1MasDebuggerIntegrationItemKidoz(context), new Yodo1MasDebuggerIntegrationItemBidMachine(context));
        }
        return Arrays.asList(new Yodo1MasDebuggerIntegrationItemCsj(context), new Yodo1MasDebuggerIntegrationItemTencent(context),
                new Yodo1MasDebuggerIntegrationItemMintegral(context), new Yodo1MasDebuggerIntegrationItem233(context),
                new Yodo1MasDebuggerIntegrationItemHonor(context), new Yodo1MasDebuggerIntegrationItemHuawei(context),
                new Yodo1MasDebuggerIntegrationItem4399(context), new Yodo1MasDebuggerIntegrationItem4399Mob(context),
                new Yodo1MasDebuggerIntegrationItemOppo(context), new Yodo1MasDebuggerIntegrationItemUc(context),
                new Yodo1MasDebuggerIntegrationItemVivo(context), new Yodo1MasDebuggerIntegrationItemXiaomi(context),
                new Yodo1MasDebuggerIntegrationItemDouyinGame(context));
    }

    /**
     * The networks of the GP lite SDK (mas_gp_lite).
     */
    public static List<Yodo1MasDebuggerIntegrationItem> liteNetworks(Context context) {
        // Unlike fullNetworks, this makes no area check. Each item still runs its own GP check for
        // the AppLovin adapter.
        return Arrays.asList(new Yodo1MasDebuggerIntegrationItemAdMob(context), new Yodo1MasDebuggerIntegrationItemApplovin(context),
                new Yodo1MasDebuggerIntegrationItemIronSource(context));
    }

    /**
     * Google's own networks, which the GP family SDK (mas_gp_family) keeps.
     */
    public static List<Yodo1MasDebuggerIntegrationItem> googleNetworks(Context context) {
        return Arrays.asList(new Yodo1MasDebuggerIntegrationItemAdMob(context), new Yodo1MasDebuggerIntegrationItemGoogleAdManager(context));
    }

    /**
     * Called only once isNetworkExist has built the adapter, so it loads. Null if it fails anyway.
     */
    private static String mediationVersion(String adapterName) {
        try {
            // Requires a public no-argument constructor. A missing constructor, a class that is
            // not a Yodo1MasAdapterBase, or any exception from the constructor lands in the catch
            // and gives null.
            return ((Yodo1MasAdapterBase) Class.forName("com.drateno.mas.mediation." + adapterName).newInstance()).getMediationVersion();
        } catch (Exception e) {
            Yodo1MasLog.d(TAG, "mediationVersion error: " + e.getMessage());
            return null;
        }
    }

    private static boolean classExists(String className) {
        try {
            // When the class is found, Class.forName also initializes it and runs its static
            // initializers.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * The permissions the app's manifest asks for; empty when they can't be read.
     */
    private static List<String> requestedPermissions(Context context) {
        try {
            // GET_PERMISSIONS is the flag that fills requestedPermissions. The field is null when
            // the manifest requests no permissions, which falls through to the empty list.
            String[] requested = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requested != null) {
                return Arrays.asList(requested);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Yodo1MasLog.d(TAG, "requestedPermissions error: " + e.getMessage());
        }
        return Collections.emptyList();
    }

    public static final Creator<Yodo1MasDebuggerIntegrationItem> CREATOR = new Creator<Yodo1MasDebuggerIntegrationItem>() {
        @Override
        public Yodo1MasDebuggerIntegrationItem createFromParcel(Parcel in) {
            return new Yodo1MasDebuggerIntegrationItem(in);
        }

        @Override
        public Yodo1MasDebuggerIntegrationItem[] newArray(int size) {
            return new Yodo1MasDebuggerIntegrationItem[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(networkName);
        dest.writeString(sdkVersion);
        // Statuses go out as their constant names. The version strings may be null, and Parcel
        // carries null through writeString and readString.
        dest.writeString(sdkStatus.name());
        dest.writeString(adapterStatusOfDrateno.name());
        dest.writeString(adapterVersionOfDrateno);
        dest.writeString(adapterStatusOfApplovin.name());
        dest.writeString(adapterVersionOfApplovin);
        // Each permission writes itself through its own writeToParcel and is rebuilt on the
        // reading side with its CREATOR.
        dest.writeTypedList(permissions);
    }
}
