// Stand-in for the Agora RTM SDK's io.agora.rtm.RtmCallManager: call invitations. What this client
// sends or answers is recorded in RtmStandInHub; the other user's answers come back from there to
// the RtmCallEventListener.
package io.agora.rtm;

public class RtmCallManager {
    private final RtmClient client;
    private volatile RtmCallEventListener listener;

    RtmCallManager(RtmClient client) {
        this.client = client;
    }

    public void setEventListener(RtmCallEventListener listener) {
        this.listener = listener;
    }

    RtmCallEventListener getEventListener() {
        return listener;
    }

    public LocalInvitation createLocalInvitation(String calleeId) {
        return new LocalInvitation(calleeId);
    }

    /** Reaches the callee at once: onLocalInvitationReceivedByPeer follows the success. */
    public void sendLocalInvitation(final LocalInvitation invitation, ResultCallback<Void> callback) {
        if (client.getLoggedInUserId() == null) {
            RtmStandInHub.fail(callback, RtmStatusCode.ErrorCode.NOT_LOGGED_IN, "not logged in");
            return;
        }
        // Any callee id is treated as reached, whether or not a peer is played for it. Only
        // RtmStandInHub.failInvitation ends an invitation in failure, whereas the SDK reports an
        // offline callee through onLocalInvitationFailure.
        invitation.answered(LocalInvitation.STATE_RECEIVED_BY_REMOTE, null);
        RtmStandInHub.invitationSent(invitation);
        RtmStandInHub.succeed(callback, null);
        final RtmCallEventListener l = listener;
        if (l != null) {
            RtmStandInHub.deliver(() -> l.onLocalInvitationReceivedByPeer(invitation));
        }
    }

    /** Only an invitation still waiting for its answer can be cancelled. */
    public void cancelLocalInvitation(final LocalInvitation invitation, ResultCallback<Void> callback) {
        if (invitation == null || invitation.getState() != LocalInvitation.STATE_RECEIVED_BY_REMOTE) {
            RtmStandInHub.fail(callback, RtmStatusCode.ErrorCode.INVITATION_NOT_PENDING, "no pending invitation");
            return;
        }
        invitation.answered(LocalInvitation.STATE_CANCELED, null);
        RtmStandInHub.succeed(callback, null);
        final RtmCallEventListener l = listener;
        if (l != null) {
            RtmStandInHub.deliver(() -> l.onLocalInvitationCanceled(invitation));
        }
    }

    public void acceptRemoteInvitation(final RemoteInvitation invitation, ResultCallback<Void> callback) {
        if (!answer(invitation, RemoteInvitation.STATE_ACCEPTED, callback)) {
            return;
        }
        // Accepting reaches no caller here. Only the invitation's state changes, which
        // RtmStandInHub.receivedInvitations() shows; in the SDK the caller gets
        // onLocalInvitationAccepted.
        final RtmCallEventListener l = listener;
        if (l != null) {
            RtmStandInHub.deliver(() -> l.onRemoteInvitationAccepted(invitation));
        }
    }

    public void refuseRemoteInvitation(final RemoteInvitation invitation, ResultCallback<Void> callback) {
        if (!answer(invitation, RemoteInvitation.STATE_REFUSED, callback)) {
            return;
        }
        final RtmCallEventListener l = listener;
        if (l != null) {
            RtmStandInHub.deliver(() -> l.onRemoteInvitationRefused(invitation));
        }
        RtmStandInHub.refused(invitation);
    }

    private boolean answer(RemoteInvitation invitation, int state, ResultCallback<Void> callback) {
        if (invitation == null || invitation.getState() != RemoteInvitation.STATE_INVITATION_RECEIVED) {
            RtmStandInHub.fail(callback, RtmStatusCode.ErrorCode.INVITATION_NOT_PENDING, "no pending invitation");
            return false;
        }
        invitation.setState(state);
        RtmStandInHub.succeed(callback, null);
        return true;
    }
}
