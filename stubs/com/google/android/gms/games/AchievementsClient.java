// Stand-in for the Play Games achievements client: steps and unlocks of the bound player, kept by StandInServer.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class AchievementsClient {
    private final String me;

    AchievementsClient(String playerId) {
        me = playerId;
    }

    public void increment(String id, int steps) {
        StandInServer.increment(me, id, steps);
    }

    public void unlock(String id) {
        StandInServer.unlock(me, id);
    }

    /** The achievements screen, action "standin.ACHIEVEMENTS". */
    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("standin.ACHIEVEMENTS"));
    }

    /** The stand-in's own, for tests: the steps incremented so far. */
    public int getSteps(String id) {
        return StandInServer.steps(me, id);
    }

    /** The stand-in's own, for tests: whether unlock was called. */
    public boolean isUnlocked(String id) {
        return StandInServer.unlocked(me, id);
    }
}
