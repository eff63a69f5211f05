/*
 * Gson model of an id and text pair; Result.professionalWorkFields holds an array of these.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class ProfessionalWorkFields {
    @SerializedName("id")
    public String id;
    @SerializedName("text")
    public String text;
}
