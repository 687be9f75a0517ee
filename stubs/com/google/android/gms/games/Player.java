// Stand-in for a Play Games player: id and display name.
package com.google.android.gms.games;

public final class Player {
    private final String id, name;

    Player(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getPlayerId() {
        return id;
    }

    public String getDisplayName() {
        return name;
    }
}
