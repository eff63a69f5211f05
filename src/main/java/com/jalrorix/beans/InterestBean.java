package com.jalrorix.beans;

import java.io.Serializable;

/** An interest of the server's "category_passion" form, split in its two parts. */
public class InterestBean implements Serializable {
    private final String categoryName;
    private final String interestName;

    public InterestBean(String categoryName, String interestName) {
        this.categoryName = categoryName;
        this.interestName = interestName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getInterestName() {
        return interestName;
    }
}
