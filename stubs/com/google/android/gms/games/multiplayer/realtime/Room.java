// Stand-in for a Play Games real-time room: its participants as they were when the callback was made.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Map;

public final class Room {
    private final String id;
    private final ArrayList<Participant> participants;
    private final Map<String, String> participantIds;

    /** participantIds maps player id to participant id. */
    public Room(String roomId, ArrayList<Participant> participants, Map<String, String> participantIds) {
        id = roomId;
        this.participants = participants;
        this.participantIds = participantIds;
    }

    public String getRoomId() {
        return id;
    }

    public ArrayList<Participant> getParticipants() {
        return new ArrayList<>(participants);
    }

    /** The participant id of a player in this room, or null. */
    public String getParticipantId(String playerId) {
        return participantIds.get(playerId);
    }
}
