// Stand-in for the Agora RTM signalling service (not a class of the SDK): the in-memory "server"
// behind the RtmClient / RtmCallManager / RtmChannel stand-ins. This client's calls are recorded
// here, and the stand-in API server or a test plays the other users through it. Every callback to
// the app's listeners and ResultCallbacks runs on one callback thread, as the SDK delivers them.
//
// Public methods (all static):
//   Reading what this client did
//     loggedInUserId()              uid this client is logged in as, or null
//     sentInvitations()             call invitations this client sent (LocalInvitation: callee,
//                                   content, channel id, state, response), oldest first
//     receivedInvitations()         invitations this client received, with the state it answered
//     sentPeerMessages()            peer messages this client sent (PeerMessage: peerId, text)
//     channelMembers(channelId)     user ids now in a channel, this client included when joined
//   Playing the other user
//     acceptInvitation(peerId)      peerId accepts the latest pending invitation sent to it:
//     acceptInvitation(peerId, response)   onLocalInvitationAccepted(invitation, response)
//     refuseInvitation(peerId, response)   peerId refuses it: onLocalInvitationRefused; the
//                                   response is what LocalInvitation.getResponse() then returns
//     failInvitation(peerId, errorCode)    the invitation cannot reach peerId:
//                                   onLocalInvitationFailure
//     inviteFrom(peerId, content, channelId)  peerId calls this client:
//                                   onRemoteInvitationReceived; returns the RemoteInvitation
//     cancelInvitationFrom(peerId)  peerId gives up its pending call: onRemoteInvitationCanceled
//     sendPeerMessage(peerId, text) onMessageReceived(message, peerId) on the client listener
//     joinChannel(peerId, channelId)   peerId joins; onMemberJoined if this client is in it
//     leaveChannel(peerId, channelId)  peerId leaves; onMemberLeft if this client is in it
//     sendChannelMessage(peerId, channelId, text)  onMessageReceived(message, member) in the
//                                   channel, if this client is in it
//     connectionStateChanged(state, reason)  onConnectionStateChanged on the client listener
//                                   (RtmStatusCode.ConnectionState); DISCONNECTED or ABORTED also
//                                   logs this client out
//     setRefusedCalls(handler)      the calling peer's side of a call this client refuses:
//                                   handler.accept(invitation) on the callback thread; kept
//                                   across reset()
//   Plumbing
//     awaitIdle()                   waits (up to 5 s) until every queued callback has run
//     reset()                       forgets the client, records and channels
// The acting methods return false (or null) when there is nothing to act on (no client, no
// pending invitation).
package io.agora.rtm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class RtmStandInHub {

    /** A peer message this client sent. */
    public static final class PeerMessage {
        public final String peerId;
        public final String text;

        PeerMessage(String peerId, String text) {
            this.peerId = peerId;
            this.text = text;
        }

        public String getPeerId() {
            return peerId;
        }

        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            return "PeerMessage{to=" + peerId + ", text=" + text + "}";
        }
    }

    private static final ExecutorService callbackThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rtm-standin-callback");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicInteger pending = new AtomicInteger();

    private static RtmClient client;
    private static final List<LocalInvitation> sent = new ArrayList<>();
    private static final List<RemoteInvitation> received = new ArrayList<>();
    private static final List<PeerMessage> peerMessages = new ArrayList<>();
    private static final Map<String, Set<String>> members = new HashMap<>();
    private static volatile java.util.function.Consumer<RemoteInvitation> refusedCalls;

    private RtmStandInHub() {
    }

    // region called by the stand-in SDK classes

    static void deliver(final Runnable callback) {
        pending.incrementAndGet();
        callbackThread.execute(() -> {
            try {
                callback.run();
            } finally {
                pending.decrementAndGet();
            }
        });
    }

    static <T> void succeed(final ResultCallback<T> callback, final T value) {
        if (callback != null) {
            deliver(() -> callback.onSuccess(value));
        }
    }

    static void fail(final ResultCallback<?> callback, int code, String description) {
        if (callback != null) {
            final ErrorInfo info = new ErrorInfo(code, description);
            deliver(() -> callback.onFailure(info));
        }
    }

    static void refused(final RemoteInvitation invitation) {
        final java.util.function.Consumer<RemoteInvitation> handler = refusedCalls;
        if (handler != null) {
            deliver(() -> handler.accept(invitation));
        }
    }

    static synchronized void register(RtmClient c) {
        client = c;
    }

    static synchronized void invitationSent(LocalInvitation invitation) {
        sent.add(invitation);
    }

    static synchronized void invitationReceived(RemoteInvitation invitation) {
        received.add(invitation);
    }

    static synchronized void peerMessageSent(String peerId, String text) {
        peerMessages.add(new PeerMessage(peerId, text));
    }

    static synchronized void memberJoined(String channelId, String userId) {
        Set<String> set = members.get(channelId);
        if (set == null) {
            set = new LinkedHashSet<>();
            members.put(channelId, set);
        }
        set.add(userId);
    }

    static synchronized void memberLeft(String channelId, String userId) {
        Set<String> set = members.get(channelId);
        if (set != null) {
            set.remove(userId);
        }
    }

    // endregion

    // region reading what this client did

    public static synchronized String loggedInUserId() {
        return client != null ? client.getLoggedInUserId() : null;
    }

    public static synchronized List<LocalInvitation> sentInvitations() {
        return new ArrayList<>(sent);
    }

    public static synchronized List<RemoteInvitation> receivedInvitations() {
        return new ArrayList<>(received);
    }

    public static synchronized List<PeerMessage> sentPeerMessages() {
        return new ArrayList<>(peerMessages);
    }

    public static synchronized Set<String> channelMembers(String channelId) {
        Set<String> set = members.get(channelId);
        return set == null ? Collections.<String>emptySet() : new LinkedHashSet<>(set);
    }

    // endregion

    // region playing the other user

    private static synchronized LocalInvitation pendingInvitationTo(String peerId) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            LocalInvitation invitation = sent.get(i);
            if (invitation.getCalleeId().equals(peerId)
                    && invitation.getState() == LocalInvitation.STATE_RECEIVED_BY_REMOTE) {
                return invitation;
            }
        }
        return null;
    }

    private static synchronized RemoteInvitation pendingInvitationFrom(String peerId) {
        for (int i = received.size() - 1; i >= 0; i--) {
            RemoteInvitation invitation = received.get(i);
            if (invitation.getCallerId().equals(peerId)
                    && invitation.getState() == RemoteInvitation.STATE_INVITATION_RECEIVED) {
                return invitation;
            }
        }
        return null;
    }

    private static synchronized RtmCallEventListener callListener() {
        return client != null ? client.getRtmCallManager().getEventListener() : null;
    }

    public static boolean acceptInvitation(String peerId) {
        return acceptInvitation(peerId, null);
    }

    public static boolean acceptInvitation(String peerId, final String response) {
        final LocalInvitation invitation = pendingInvitationTo(peerId);
        if (invitation == null) {
            return false;
        }
        invitation.answered(LocalInvitation.STATE_ACCEPTED_BY_REMOTE, response);
        final RtmCallEventListener listener = callListener();
        if (listener != null) {
            deliver(() -> listener.onLocalInvitationAccepted(invitation, response));
        }
        return true;
    }

    public static boolean refuseInvitation(String peerId, final String response) {
        final LocalInvitation invitation = pendingInvitationTo(peerId);
        if (invitation == null) {
            return false;
        }
        invitation.answered(LocalInvitation.STATE_REFUSED_BY_REMOTE, response);
        final RtmCallEventListener listener = callListener();
        if (listener != null) {
            deliver(() -> listener.onLocalInvitationRefused(invitation, response));
        }
        return true;
    }

    public static boolean failInvitation(String peerId, final int errorCode) {
        final LocalInvitation invitation = pendingInvitationTo(peerId);
        if (invitation == null) {
            return false;
        }
        invitation.answered(LocalInvitation.STATE_FAILURE, null);
        final RtmCallEventListener listener = callListener();
        if (listener != null) {
            deliver(() -> listener.onLocalInvitationFailure(invitation, errorCode));
        }
        return true;
    }

    /** Returns the invitation this client received, or null when no client is logged in. */
    public static RemoteInvitation inviteFrom(String peerId, String content, String channelId) {
        if (loggedInUserId() == null) {
            return null;
        }
        final RemoteInvitation invitation = new RemoteInvitation(peerId, content, channelId);
        invitationReceived(invitation);
        final RtmCallEventListener listener = callListener();
        if (listener != null) {
            deliver(() -> listener.onRemoteInvitationReceived(invitation));
        }
        return invitation;
    }

    public static void setRefusedCalls(java.util.function.Consumer<RemoteInvitation> handler) {
        refusedCalls = handler;
    }

    public static boolean cancelInvitationFrom(String peerId) {
        final RemoteInvitation invitation = pendingInvitationFrom(peerId);
        if (invitation == null) {
            return false;
        }
        invitation.setState(RemoteInvitation.STATE_CANCELED);
        final RtmCallEventListener listener = callListener();
        if (listener != null) {
            deliver(() -> listener.onRemoteInvitationCanceled(invitation));
        }
        return true;
    }

    public static boolean sendPeerMessage(final String peerId, String text) {
        final RtmClient c;
        synchronized (RtmStandInHub.class) {
            c = client;
        }
        if (c == null || c.getLoggedInUserId() == null) {
            return false;
        }
        final RtmMessage message = new RtmMessage(text);
        deliver(() -> c.getListener().onMessageReceived(message, peerId));
        return true;
    }

    public static boolean joinChannel(String peerId, String channelId) {
        memberJoined(channelId, peerId);
        final RtmChannelMember member = new RtmChannelMember(peerId, channelId);
        boolean delivered = false;
        for (final RtmChannel channel : joinedChannels(channelId)) {
            deliver(() -> channel.getListener().onMemberJoined(member));
            delivered = true;
        }
        return delivered;
    }

    public static boolean leaveChannel(String peerId, String channelId) {
        memberLeft(channelId, peerId);
        final RtmChannelMember member = new RtmChannelMember(peerId, channelId);
        boolean delivered = false;
        for (final RtmChannel channel : joinedChannels(channelId)) {
            deliver(() -> channel.getListener().onMemberLeft(member));
            delivered = true;
        }
        return delivered;
    }

    public static boolean sendChannelMessage(String peerId, String channelId, String text) {
        final RtmChannelMember member = new RtmChannelMember(peerId, channelId);
        final RtmMessage message = new RtmMessage(text);
        boolean delivered = false;
        for (final RtmChannel channel : joinedChannels(channelId)) {
            deliver(() -> channel.getListener().onMessageReceived(message, member));
            delivered = true;
        }
        return delivered;
    }

    public static boolean connectionStateChanged(int state, int reason) {
        final RtmClient c;
        synchronized (RtmStandInHub.class) {
            c = client;
        }
        if (c == null) {
            return false;
        }
        c.connectionStateChanged(state, reason);
        return true;
    }

    private static synchronized List<RtmChannel> joinedChannels(String channelId) {
        return client != null ? client.joinedChannels(channelId) : Collections.<RtmChannel>emptyList();
    }

    // endregion

    public static void awaitIdle() {
        long deadline = System.currentTimeMillis() + 5000;
        while (pending.get() > 0 && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public static synchronized void reset() {
        client = null;
        sent.clear();
        received.clear();
        peerMessages.clear();
        members.clear();
    }
}
