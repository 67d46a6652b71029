/*
 * User id and username, exposed through read-only getters.
 */
package com.ralviLia.model;

public class UserInfo {
    public long userId;
    public String username;

    public long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }
}
