// Stand-in for the Play Games client: no pop-ups to place and no activation hint.
package com.google.android.gms.games;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GamesClient {
    GamesClient() {}

    public void setViewForPopups(View view) {}

    public void setGravityForPopups(int gravity) {}

    public Task<Bundle> getActivationHint() {
        return Tasks.forResult(null);
    }
}
