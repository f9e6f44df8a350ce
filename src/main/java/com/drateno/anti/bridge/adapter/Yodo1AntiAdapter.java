/*
 * Bridges an anti-addiction service to the host app. anti() builds and caches a dynamic proxy over
 * whichever implementation class loads. sendMessage forwards a result to Unity and then to an
 * optional callback. handleExtraAndDebug applies logging flags from JSON. The static map classes
 * carries state shared across these calls: the proxy, whether Unity delivery works, and whether
 * YLog is usable.
 */
package com.drateno.anti.bridge.adapter;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.drateno.android.sdk.Yodo1SampleAnti;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.anti.bridge.open.IYodo1AntiInterface;

import java.lang.reflect.Proxy;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class Yodo1AntiAdapter {
    /**
     * 缓存代理实例及运行状态
     */
    @SuppressWarnings("rawtypes")
    final static ConcurrentHashMap<String, Object> classes = new ConcurrentHashMap<>();
    public static Application application;

    /**
     * 返回实际使用的类
     */
    public static IYodo1AntiInterface anti() {
        return anti2();
    }

    /**
     * 返回实际使用的类
     */
    public static IYodo1AntiInterface anti2() {
        // The proxy is built on the first call and the cached instance is returned afterwards.
        IYodo1AntiInterface anti = (IYodo1AntiInterface) classes.get("anti");
        if (anti == null) {
            Class antiClass;
            try {
                // If the built-in class cannot be loaded, the sample implementation is used
                // instead.
                antiClass = Class.forName("com.drateno.anti.open.Yodo1AntiAddictionJson");// 内置防沉迷
            } catch (Exception e) {
                log(e);
                antiClass = Yodo1SampleAnti.class;
            }
            Object o = null;
            try {
                o = antiClass.newInstance();
            } catch (Exception e) {
                log(e);
            }
            // The proxy exposes only IYodo1AntiInterface and is built with a handler wrapping the
            // instance o.
            anti = (IYodo1AntiInterface) Proxy.newProxyInstance(antiClass.getClassLoader(),
                    new Class[]{IYodo1AntiInterface.class},
                    new UtilsInvocationHandler.AntiInvocationHandler((IYodo1AntiInterface) o));
            classes.put("anti", anti);
        }
        return anti;
    }
    public static void sendMessage(String objectName, String methodName, String parameter) {
        Boolean isUnity = (Boolean) classes.get("isUnity");
        log("Yodo1AntiBridge sendMessage: method:" + methodName + " obj:" + objectName + "  param:" + parameter + "  isUnity:" + isUnity);
        // Unity delivery is tried while isUnity is unknown or true. Once a send throws, isUnity
        // becomes false and later calls skip Unity.
        if (isUnity == null || isUnity) {
            try {
                // Empty names only log blank lines and leave isUnity unchanged.
                if (TextUtils.isEmpty(objectName) || TextUtils.isEmpty(methodName)) {
                    log("\n\n\n\n\n");
                } else {
                    UnityPlayer.UnitySendMessage(objectName, methodName, parameter);
                    classes.put("isUnity", true);
                }
            } catch (Exception e) {
                classes.put("isUnity", false);
                log(e);
            }
        }
        // Copied to a local so the null check and the call see the same value. The callback runs
        // whether Unity delivery was skipped, failed or succeeded.
        IYodo1CallBack callback = messageCallback;
        if (callback != null) {
            callback.callBackParameter(objectName, methodName, parameter);
        }
    }
    private static IYodo1CallBack messageCallback = null;
    public static void setCallback(IYodo1CallBack callBack) {
        messageCallback = callBack;
    }
    public static void log(Exception e) {
        Boolean log = (Boolean) classes.get("log");
        // Calling YLog.isOnDebug() only probes whether YLog is usable. Any Throwable selects the
        // printStackTrace fallback, and the result is cached under "log".
        if (log == null) {
            try {
                YLog.isOnDebug();
                log = true;
            } catch (Throwable t) {
                log = false;
            }
            classes.put("log", log);
        }
        if (log) {
            YLog.e("drateno-games-sdk",e);
        } else {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same probe as log(Exception); the fallback writes to Log.e with a tag ending in a
     * space.
     */
    public static void log(String s) {
        Boolean log = (Boolean) classes.get("log");
        if (log == null) {
            try {
                YLog.isOnDebug();
                log = true;
            } catch (Throwable t) {
                log = false;
            }
            classes.put("log", log);
        }
        if (log) {
            YLog.e("drateno-games-sdk",s);
        } else {
            Log.e("drateno-games-sdk ",s);
        }
    }
    public static void handleExtraAndDebug(String anti) {
        Yodo1AntiAdapter.log("Yodo1AntiAdapter ->  handleExtraAndDebug : " + anti);
        try {
            if (TextUtils.isEmpty(anti)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(anti);
            if (jsonObject.has("isEnableLog")) {
                // ORing with the current value means JSON can only switch a flag on:
                // {"isEnableLog":false} leaves logging on if it already was.
                YLog.setOnLog(jsonObject.getBoolean("isEnableLog") || YLog.isOnLog());
            }
            if (jsonObject.has("isEnableDebugMode")) {
                YLog.setDebugMode(jsonObject.getBoolean("isEnableDebugMode") || YLog.isOnDebug());
            }
        } catch (Exception e) {
            // Malformed JSON or a non-boolean value lands here, and any flag already applied stays
            // applied.
            Yodo1AntiAdapter.log(e);
        }
    }

}
