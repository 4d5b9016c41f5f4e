/*
 * Clamps int and float values into the range min to max.
 */
package com.milavan.android.dynamic.utils;

/**
 * 数学工具类
 */
public class MathUtil {

    public static int clamp(int value, int min, int max) {
        // If min exceeds max, min wins: clamp(5, 10, 0) gives 10.
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
