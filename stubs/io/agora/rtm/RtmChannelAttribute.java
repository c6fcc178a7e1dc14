// Stand-in for the Agora RTM SDK's io.agora.rtm.RtmChannelAttribute. The app only names it in
// listener signatures; the stand-in never updates channel attributes.
package io.agora.rtm;

public class RtmChannelAttribute {
    private final String key;
    private final String value;

    RtmChannelAttribute(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
