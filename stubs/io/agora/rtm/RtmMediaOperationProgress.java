// Stand-in for the Agora RTM SDK's io.agora.rtm.RtmMediaOperationProgress. The app only names it
// in listener signatures; the stand-in never reports media transfers.
package io.agora.rtm;

public class RtmMediaOperationProgress {
    public long totalSize;
    public long currentSize;
}
