// Stand-in for the Agora RTM SDK's io.agora.rtm.RtmFileMessage. The app only names it in listener
// signatures; the stand-in never delivers one.
package io.agora.rtm;

public class RtmFileMessage extends RtmMessage {
    RtmFileMessage() {
        super(null);
    }
}
