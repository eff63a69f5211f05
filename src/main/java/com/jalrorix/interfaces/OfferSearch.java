/*
 * One offer search hit: the Offer and its Owner, each read from its own key.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class OfferSearch {

    @SerializedName("offer")
    public Offer offer ;

    @SerializedName("owner")
    public Owner owner ;



}
