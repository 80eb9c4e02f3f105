/*
 * Holds a list of user profiles together with a user count and a cache date string, all set when
 * constructed and only read afterwards.
 */
package com.selmevex.models;

import java.util.List;

public class UsersResponse {

	private List<ProfileModel> users;
	private int numUsers;
	private String cacheDate;

	public UsersResponse(List<ProfileModel> users, int numUsers, String cacheDate) {
		this.users = users;
		this.numUsers = numUsers;
		this.cacheDate = cacheDate;
	}

	public List<ProfileModel> getUsers() {
		return users;
	}

	public int getNumUsers() {
		return numUsers;
	}

	public String getCacheDate() {
		return cacheDate;
	}
}
