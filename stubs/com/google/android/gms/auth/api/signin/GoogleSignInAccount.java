// Stand-in for a signed-in Google account, which here is also the player's account.
package com.google.android.gms.auth.api.signin;

/**
 * The public constructor is the stand-in's own: a test makes a second player's account with it and
 * passes it to the Games.get...Client methods. The id, which is also the player id, is "player-"
 * plus the name, so one name is one player.
 */
public final class GoogleSignInAccount {
    private final String name;

    public GoogleSignInAccount(String name) {
        this.name = name;
    }

    public String getId() {
        return "player-" + name;
    }

    public String getDisplayName() {
        return name;
    }
}
