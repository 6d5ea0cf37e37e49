/*
 * Wraps one shared java.util.Random to give floats in [0, max) or between two bounds in either
 * order, and ints in [0, max), where nextInt needs a positive max.
 */
package com.evvemex.facecam.giftbox;

/**
 * Simple class to generate random numbers.
 *
 */
class Random {

    private static final java.util.Random RANDOM = new java.util.Random();

    public float getRandom(float min, float max) {
        float realMin = Math.min(min, max);
        float realMax = Math.max(min, max);
        float delta = realMax - realMin;
        return realMin + getRandom(delta);
    }

    public float getRandom(float max) {
        return RANDOM.nextFloat() * max;
    }

    public int getRandom(int max) {
        return RANDOM.nextInt(max);
    }
}
