// Stand-in for the Play Games invitations client: the bound player's invitation callbacks and inbox.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class InvitationsClient {
    private final String me;

    InvitationsClient(String playerId) {
        me = playerId;
    }

    public void registerInvitationCallback(InvitationCallback callback) {
        StandInServer.register(me, callback);
    }

    public void unregisterInvitationCallback(InvitationCallback callback) {
        StandInServer.unregister(me, callback);
    }

    /** The inbox screen, action "standin.INVITATION_INBOX", lists the open invitations in the extra "invitations". */
    public Task<Intent> getInvitationInboxIntent() {
        return Tasks.forResult(new Intent("standin.INVITATION_INBOX")
                .putParcelableArrayListExtra("invitations", StandInServer.invitations(me)));
    }
}
