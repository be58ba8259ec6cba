/*
 * One static flag for the whole process, false until something assigns it.
 */
package com.garrorix.haibao.sdk.framework;

public class PoolSdkHelper {
    public static boolean hasInit = false;
}
