/*
 * Carries a permission name and its check flag between Android components as a Parcelable;
 * writeToParcel and the Parcel constructor must keep the same field order, string first and then
 * one byte.
 */
package com.drateno.mas.debugger.integration.items;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A permission a network needs, and whether the app's manifest asks for it.
 */
public class Yodo1MasDebuggerIntegrationItemPermission implements Parcelable {
    public final String name;
    public final boolean isCheck;

    public Yodo1MasDebuggerIntegrationItemPermission(String name, boolean isCheck) {
        this.name = name;
        this.isCheck = isCheck;
    }

    protected Yodo1MasDebuggerIntegrationItemPermission(Parcel in) {
        name = in.readString();
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        isCheck = in.readByte() != 0;
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances from a Parcel, one at a
     * time or as arrays.
     */
    public static final Creator<Yodo1MasDebuggerIntegrationItemPermission> CREATOR = new Creator<Yodo1MasDebuggerIntegrationItemPermission>() {
        @Override
        public Yodo1MasDebuggerIntegrationItemPermission createFromParcel(Parcel in) {
            return new Yodo1MasDebuggerIntegrationItemPermission(in);
        }

        @Override
        public Yodo1MasDebuggerIntegrationItemPermission[] newArray(int size) {
            return new Yodo1MasDebuggerIntegrationItemPermission[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, as no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeByte((byte) (isCheck ? 1 : 0));
    }
}
