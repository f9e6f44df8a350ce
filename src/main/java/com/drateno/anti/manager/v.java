package com.drateno.anti.manager;

import com.drateno.anti.entity.AntiUserData;

/**
 * The shared anti-addiction manager.
 */
public class v {
    private static final v instance = new v();

    /**
     * The current user. Read and written only while holding this manager's monitor.
     */
    public AntiUserData a = new AntiUserData();

    private v() {
    }

    public static v b() {
        return instance;
    }
}
