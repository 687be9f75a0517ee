// Stand-in for Play Games' extra activity result codes.
package com.google.android.gms.games;

public interface GamesActivityResultCodes {
    /** The waiting room's answer when the player leaves the room. */
    int RESULT_LEFT_ROOM = 5;
}
