/*
 * The signed-in user as login, relogin, uploadAvatar and changeUserInfo return it. The token is
 * what ApiClient's interceptor sends, and the setters let the client update its own copy of the
 * profile and avatar fields.
 */
package com.belmetra.app.bean;

import java.io.Serializable;

public class User implements Serializable {
    /**
     * Index 0 is the fallback text for any gender value outside the array.
     */
    private static final String[] GENDERS = {"保密", "男", "女"};
    private int id;
    private String nick;
    private int gender;
    private String sign;
    private String phone;
    private String avatar;
    private String avatarThumbUrl;
    private String avatarLargeUrl;
    private String avatarOriginUrl;
    /**
     * Read afresh by ApiClient for each request while DataProvider reports a login, and sent as
     * the token header.
     */
    private String token;

    public int getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getGenderDesc() {
        // Gender 2 gives GENDERS[2], while 3 or -1 falls back to GENDERS[0] instead of throwing.
        return gender >= 0 && gender < GENDERS.length ? GENDERS[gender] : GENDERS[0];
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPhone() {
        return phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarThumbUrl() {
        return avatarThumbUrl;
    }

    public void setAvatarThumbUrl(String avatarThumbUrl) {
        this.avatarThumbUrl = avatarThumbUrl;
    }

    public String getAvatarLargeUrl() {
        return avatarLargeUrl;
    }

    public void setAvatarLargeUrl(String avatarLargeUrl) {
        this.avatarLargeUrl = avatarLargeUrl;
    }

    public String getAvatarOriginUrl() {
        return avatarOriginUrl;
    }

    public void setAvatarOriginUrl(String avatarOriginUrl) {
        this.avatarOriginUrl = avatarOriginUrl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
