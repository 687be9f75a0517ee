// Stand-in for Play Games' client status codes (INTERNAL_ERROR and getStatusCodeString come from CommonStatusCodes).
package com.google.android.gms.games;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class GamesClientStatusCodes extends CommonStatusCodes {
    public static final int NETWORK_ERROR_OPERATION_FAILED = 26507;

    private GamesClientStatusCodes() {}
}
