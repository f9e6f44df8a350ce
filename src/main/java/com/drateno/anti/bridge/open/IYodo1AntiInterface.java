package com.drateno.anti.bridge.open;

/**
 * The type Yodo1AntiAdapter.anti() hands out. Calls reach the implementation only through the
 * adapter's proxy; this source calls no method on it.
 */
public interface IYodo1AntiInterface {
}
