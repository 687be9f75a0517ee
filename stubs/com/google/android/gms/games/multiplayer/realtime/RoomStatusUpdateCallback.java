// Stand-in for Play Games' callback on changes to a room.
package com.google.android.gms.games.multiplayer.realtime;

import java.util.List;

/**
 * The stand-in calls only onRoomAutoMatching, onPeerJoined, onPeerLeft, onConnectedToRoom and
 * onDisconnectedFromRoom.
 */
public abstract class RoomStatusUpdateCallback {
    public abstract void onRoomConnecting(Room room);

    public abstract void onRoomAutoMatching(Room room);

    public abstract void onPeerInvitedToRoom(Room room, List<String> participantIds);

    public abstract void onPeerDeclined(Room room, List<String> participantIds);

    public abstract void onPeerJoined(Room room, List<String> participantIds);

    public abstract void onPeerLeft(Room room, List<String> participantIds);

    public abstract void onConnectedToRoom(Room room);

    public abstract void onDisconnectedFromRoom(Room room);

    public abstract void onPeersConnected(Room room, List<String> participantIds);

    public abstract void onPeersDisconnected(Room room, List<String> participantIds);

    public abstract void onP2PConnected(String participantId);

    public abstract void onP2PDisconnected(String participantId);
}
