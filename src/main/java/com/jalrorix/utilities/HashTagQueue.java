/*
 * Keeps up to 20 distinct hashtags with the most recently added first. Callers load it from a
 * stored JSON array with convertStringToArraylist, add tags with addSuggest, and save toString().
 */
package com.jalrorix.utilities;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The hashtags used most recently, newest first and without duplicates. toString() gives a JSON
 * array, which convertStringToArraylist() reads back.
 */
public class HashTagQueue {
    private static final int MAX_SIZE = 20;
    private final ArrayList<String> list = new ArrayList<String>();

    public void convertStringToArraylist(String stored) {
        list.clear();
        if (stored == null || stored.length() == 0) {
            return;
        }
        try {
            JSONArray array = new JSONArray(stored);
            // Keeps the first 20 distinct entries in stored order; later duplicates are skipped.
            for (int i = 0; i < array.length() && list.size() < MAX_SIZE; i++) {
                if (!list.contains(array.getString(i))) {
                    list.add(array.getString(i));
                }
            }
        } catch (Exception e) {
            // A string that is not a JSON array of strings gives an empty queue rather than a
            // partly read one.
            list.clear();
        }
    }

    public void addSuggest(String tag) {
        if (tag == null || tag.length() == 0) {
            return;
        }
        // Moves an existing tag to the front instead of duplicating it: with [a, b, c], adding "c"
        // gives [c, a, b].
        list.remove(tag);
        list.add(0, tag);
        while (list.size() > MAX_SIZE) {
            list.remove(list.size() - 1);
        }
    }

    public ArrayList<String> getList() {
        // Returns the live list, not a copy, so the caller's changes alter the queue.
        return list;
    }

    @Override
    public String toString() {
        return new JSONArray(list).toString();
    }
}
