// Stand-in for the Play Games leaderboards client: one best score per player and leaderboard, kept by StandInServer.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class LeaderboardsClient {
    private final String me;

    LeaderboardsClient(String playerId) {
        me = playerId;
    }

    /** The leaderboards screen, action "standin.LEADERBOARDS". */
    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("standin.LEADERBOARDS"));
    }

    /** Keeps the higher of the kept and the new score. */
    public void submitScore(String id, long score) {
        StandInServer.submit(me, id, score);
    }

    /** There is one all-time public board per id: the span and collection are not read. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String id, int span, int collection) {
        Long score = StandInServer.score(me, id);
        return Tasks.forResult(new AnnotatedData<>(score == null ? null : new LeaderboardScore(score)));
    }
}
