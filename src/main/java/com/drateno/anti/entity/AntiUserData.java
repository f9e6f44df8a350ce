/*
 * Mutable holder of the current user's yid, read and set through a plain getter and setter.
 */
package com.drateno.anti.entity;

/**
 * The current user; the yid stays empty until the user has one.
 */
public class AntiUserData {
    private String yid;

    public String getYid() {
        return yid;
    }

    public void setYid(String yid) {
        this.yid = yid;
    }
}
