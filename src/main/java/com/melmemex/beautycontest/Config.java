package com.melmemex.beautycontest;

/**
 * @ClassName: Config
 * @Description: 配置类
 */
public class Config {
    /**
     * Global switch read by other classes; it is public and non-final, so it can be changed at
     * runtime.
     */
    public static boolean DEBUG = true;
}
