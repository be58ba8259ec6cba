package com.garrorix.haibao.sdk.framework;

/** The channel's own parameters; this channel has none beside the SDK config. */
public class PoolChannelParams {
}
