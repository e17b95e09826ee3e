/*
 * Stand-in for ShareSDK's store of a platform's signed-in account: user id, token, name and
 * gender, filled when Platform signs a user in and cleared by removeAccount.
 */
package cn.sharesdk.framework;

public class PlatformDb {
    String userId;
    String token;
    String userName;
    String userGender;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserGender() {
        return userGender;
    }
}
