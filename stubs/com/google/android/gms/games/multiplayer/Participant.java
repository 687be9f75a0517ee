// Stand-in for a participant of a Play Games room: id in the room, display name and status.
package com.google.android.gms.games.multiplayer;

public final class Participant {
    public static final int STATUS_INVITED = 1;
    public static final int STATUS_JOINED = 2;
    public static final int STATUS_LEFT = 4;

    private final String id, name;
    private final int status;

    public Participant(String participantId, String displayName, int status) {
        id = participantId;
        name = displayName;
        this.status = status;
    }

    public String getParticipantId() {
        return id;
    }

    public String getDisplayName() {
        return name;
    }

    public int getStatus() {
        return status;
    }
}
