/*
 * Pairs an Offer with its OfferEventOwner; Gson reads them from the keys offer and owner by
 * default.
 */
package com.jalrorix.interfaces;

public class OfferItemList {

    public Offer offer ;

    public OfferEventOwner owner ;
}
