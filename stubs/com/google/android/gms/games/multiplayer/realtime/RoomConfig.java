// Stand-in for the settings of a Play Games room request: callbacks, auto-match, invitees or the invitation to accept.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;
import java.util.List;

public final class RoomConfig {
    private final RoomUpdateCallback update;
    private final RoomStatusUpdateCallback status;
    private final OnRealTimeMessageReceivedListener messages;
    private final Bundle autoMatch;
    private final List<String> invitees;
    private final String invitationId;

    private RoomConfig(Builder b) {
        update = b.update;
        status = b.status;
        messages = b.messages;
        autoMatch = b.autoMatch;
        invitees = new ArrayList<>(b.invitees);
        invitationId = b.invitationId;
    }

    /** The stand-in has no exclusive roles: the bit mask is not read. */
    public static Bundle createAutoMatchCriteria(int minOpponents, int maxOpponents, long exclusiveBitMask) {
        Bundle b = new Bundle();
        b.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minOpponents);
        b.putInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxOpponents);
        return b;
    }

    public static Builder builder(RoomUpdateCallback callback) {
        return new Builder(callback);
    }

    public RoomUpdateCallback getRoomUpdateCallback() {
        return update;
    }

    public RoomStatusUpdateCallback getRoomStatusUpdateCallback() {
        return status;
    }

    public OnRealTimeMessageReceivedListener getOnMessageReceivedListener() {
        return messages;
    }

    public Bundle getAutoMatchCriteria() {
        return autoMatch;
    }

    /**
     * Gives back the stored list itself, whereas Play Games' RoomConfig returns the invited player
     * ids as a String array.
     */
    public List<String> getInvitedPlayerIds() {
        return invitees;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public static final class Builder {
        private final RoomUpdateCallback update;
        private RoomStatusUpdateCallback status;
        private OnRealTimeMessageReceivedListener messages;
        private Bundle autoMatch;
        private final List<String> invitees = new ArrayList<>();
        private String invitationId;

        private Builder(RoomUpdateCallback callback) {
            update = callback;
        }

        public Builder setRoomStatusUpdateCallback(RoomStatusUpdateCallback callback) {
            status = callback;
            return this;
        }

        public Builder setOnMessageReceivedListener(OnRealTimeMessageReceivedListener listener) {
            messages = listener;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            autoMatch = criteria;
            return this;
        }

        public Builder addPlayersToInvite(List<String> playerIds) {
            invitees.addAll(playerIds);
            return this;
        }

        public Builder setInvitationIdToAccept(String id) {
            invitationId = id;
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
