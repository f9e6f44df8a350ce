package com.drateno.android.sdk;

import com.drateno.anti.bridge.open.IYodo1AntiInterface;

/**
 * The fallback Yodo1AntiAdapter.anti() uses when the built-in anti-addiction module is not in
 * the app.
 */
public class Yodo1SampleAnti implements IYodo1AntiInterface {
}
