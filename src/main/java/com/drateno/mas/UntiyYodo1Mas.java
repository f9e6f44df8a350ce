/*
 * Container for plain data the Unity side passes when it places ads. The nested class holds only
 * public fields and checks none of them.
 */
package com.drateno.mas;

/**
 * Values the Unity plugin hands over for ads it places on screen.
 */
public class UntiyYodo1Mas {

    /**
     * Where a native ad goes: its size, a position (0 for the absolute x and y, otherwise the
     * banner position bits) and the offsets from that position.
     */
    public static class NativeAdConfig {
        public int width;
        public int height;
        public int position;
        public int offsetX;
        public int offsetY;
        public int x;
        public int y;
    }
}
