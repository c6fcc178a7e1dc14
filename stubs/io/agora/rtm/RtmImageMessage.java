// Stand-in for the Agora RTM SDK's io.agora.rtm.RtmImageMessage. The app only names it in listener
// signatures; the stand-in never delivers one.
package io.agora.rtm;

public class RtmImageMessage extends RtmMessage {
    RtmImageMessage() {
        super(null);
    }
}
