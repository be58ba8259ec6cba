// Stand-in for YSDK (sign-in and billing service): the platforms an account signs in on.
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    None(0), WX(1), QQ(2);

    private final int value;

    ePlatform(int value) {
        this.value = value;
    }

    public int val() {
        return value;
    }

    public static ePlatform getEnum(int value) {
        for (ePlatform platform : values()) {
            if (platform.value == value) {
                return platform;
            }
        }
        return None;
    }
}
