// Stand-in for the status codes of Play Games' room and message callbacks.
package com.google.android.gms.games;

public interface GamesCallbackStatusCodes {
    int OK = 0;
    /** Joining with an invitation that is not (or no longer) open to this player. */
    int INVALID_REAL_TIME_ROOM_ID = 7002;
    /** A message to a room or participant that is not connected. */
    int REAL_TIME_MESSAGE_SEND_FAILED = 7001;
}
