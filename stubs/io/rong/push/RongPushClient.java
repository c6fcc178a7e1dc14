// Stand-in for the IM SDK's push client (io.rong.push.RongPushClient). No vendor push service can
// be had: the config is kept, and pushes reach the app only as the broadcasts PushMessageReceiver
// reads.
package io.rong.push;

import io.rong.push.pushconfig.PushConfig;

public class RongPushClient {
    private static PushConfig pushConfig;

    public static void setPushConfig(PushConfig config) {
        pushConfig = config;
    }
}
