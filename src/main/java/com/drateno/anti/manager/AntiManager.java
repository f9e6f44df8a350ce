/*
 * Eagerly created singleton that exposes the current user's data. getInstance always returns the
 * one instance built when the class loads.
 */
package com.drateno.anti.manager;

import com.drateno.anti.entity.AntiUserData;

/**
 * The shared anti-addiction manager.
 */
public class AntiManager {
    private static final AntiManager instance = new AntiManager();

    /**
     * The current user. Read and written only while holding this manager's monitor.
     */
    public AntiUserData userData = new AntiUserData();

    private AntiManager() {
    }

    public static AntiManager getInstance() {
        return instance;
    }
}
