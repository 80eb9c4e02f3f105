/*
 * Collects profile data from a sign-in source, with the source given as one of three int constants
 * and the remaining fields filled by chainable setters that return this.
 */
package com.selmevex.models;

public class SocialProfile {

	/**
	 * These plain int codes are what getType returns when the constructor received them.
	 */
	public static final int FACEBOOK = 0;
	public static final int GOOGLE_PLUS = 1;
	public static final int EMAIL = 2;

	private String photoURL;
	private String email;
	private String firstName;
	private String name;
	private String dob;

	private int type;

	/**
	 * The value is not checked against the constants, so any int is stored as given.
	 */
	public SocialProfile(int socialNetwork) {
		this.type = socialNetwork;
	}

	public int getType() {
		return type;
	}

	public String getDob() {
		return dob;
	}

	public SocialProfile setDob(String dob) {
		this.dob = dob;
		return this;
	}

	public String getName() {
		return name;
	}

	public SocialProfile setName(String name) {
		this.name = name;
		return this;
	}

	public String getEmail() {
		return email;
	}

	public SocialProfile setEmail(String email) {
		this.email = email;
		return this;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public SocialProfile setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
		return this;
	}

	public String getFirstName() {
		return firstName;
	}

	public SocialProfile setFirstName(String firstName) {
		this.firstName = firstName;
		return this;
	}
}
