// Stand-in for the Play Games real-time multiplayer client: the bound player's rooms and messages, run by StandInServer.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** The tasks succeed once the request is taken; the outcome comes through the room's callbacks. */
public final class RealTimeMultiplayerClient {
    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    private final String me;

    RealTimeMultiplayerClient(String playerId) {
        me = playerId;
    }

    /** The opponent picker, action "standin.SELECT_OPPONENTS". */
    public Task<Intent> getSelectOpponentsIntent(int minPlayers, int maxPlayers) {
        return Tasks.forResult(new Intent("standin.SELECT_OPPONENTS"));
    }

    /** The waiting room, action "standin.WAITING_ROOM". */
    public Task<Intent> getWaitingRoomIntent(Room room, int minParticipantsToStart) {
        return Tasks.forResult(new Intent("standin.WAITING_ROOM"));
    }

    public Task<Void> create(RoomConfig config) {
        StandInServer.create(me, config);
        return Tasks.forResult(null);
    }

    public Task<Void> join(RoomConfig config) {
        StandInServer.join(me, config);
        return Tasks.forResult(null);
    }

    public Task<Void> leave(RoomConfig config, String roomId) {
        StandInServer.leave(me, config, roomId);
        return Tasks.forResult(null);
    }

    /** The task gives the token; the callback tells whether the message reached the recipient. */
    public Task<Integer> sendReliableMessage(byte[] data, String roomId, String recipientParticipantId,
                                             ReliableMessageSentCallback callback) {
        return Tasks.forResult(StandInServer.sendReliable(me, data, roomId, recipientParticipantId, callback));
    }

    /** A message that cannot be delivered is dropped. */
    public Task<Void> sendUnreliableMessage(byte[] data, String roomId, String recipientParticipantId) {
        StandInServer.send(me, data, roomId, recipientParticipantId);
        return Tasks.forResult(null);
    }
}
