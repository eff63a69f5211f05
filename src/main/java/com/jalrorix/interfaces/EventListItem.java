/*
 * Pairs an EventItem with its OfferEventOwner, which Gson reads from the keys event and owner by
 * default.
 */
package com.jalrorix.interfaces;

public class EventListItem {



    public EventItem event;

    public OfferEventOwner owner ;



}
