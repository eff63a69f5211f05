/*
 * Gson model of a rank: current and previous rank, positions, and the days since the last update.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class Rank {
    @SerializedName("current_rank")
    public int current_rank;
    @SerializedName("previous_rank")
    public int previous_rank;
    @SerializedName("positions")
    public int positions;
    /**
     * Kept as a float, so fractional days are kept.
     */
    @SerializedName("dayPassedFromUpdate")
    public float dayPassedFromUpdate;
}
