// Stand-in for a Play Games real-time message: the bytes and the sender's participant id.
package com.google.android.gms.games.multiplayer.realtime;

public final class RealTimeMessage {
    private final String sender;
    private final byte[] data;

    public RealTimeMessage(String senderParticipantId, byte[] data) {
        sender = senderParticipantId;
        this.data = data;
    }

    public String getSenderParticipantId() {
        return sender;
    }

    public byte[] getMessageData() {
        return data;
    }
}
