package com.melmemex.util;

/**相机无法使用
 *
 */
public class CameraDisabledException extends Exception {

}
