package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

/**
 * The "errors" object of a Result: per form field, the server's message, or null when that field
 * is fine.
 */
public class Error {
	@SerializedName("email")
	public String email;
	@SerializedName("nickname")
	public String nickname;
	@SerializedName("password")
	public String password;
	@SerializedName("account_type")
	public String account_type;
	@SerializedName("birthday")
	public String birthday;
	@SerializedName("gender")
	public String gender;
}
