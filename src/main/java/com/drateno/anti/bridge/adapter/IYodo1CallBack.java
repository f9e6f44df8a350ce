/*
 * Callback that takes the target object name, method name and string parameter of each outgoing
 * message.
 */
package com.drateno.anti.bridge.adapter;

/**
 * Receives every message Yodo1AntiAdapter.sendMessage sends, whether or not it reached Unity.
 */
public interface IYodo1CallBack {
    void callBackParameter(String objectName, String methodName, String parameter);
}
