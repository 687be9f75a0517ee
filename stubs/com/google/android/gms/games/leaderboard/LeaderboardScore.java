// Stand-in for a Play Games leaderboard entry: only its raw score.
package com.google.android.gms.games.leaderboard;

public final class LeaderboardScore {
    private final long raw;

    public LeaderboardScore(long rawScore) {
        raw = rawScore;
    }

    public long getRawScore() {
        return raw;
    }
}
