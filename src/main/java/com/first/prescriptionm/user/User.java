/*
 * Holds the profile fields the app adds to the backend's user record. Each field has a getter and
 * a setter, except salescode, which this class can only set.
 */
package com.first.prescriptionm.user;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;

/**
 * The app's user on the Bmob backend. Gender is 1 male or 2 female; period is "yyyy/MM/dd-yyyy/MM/dd".
 */
public class User extends BmobUser {
    private String nickname;
    private BmobFile avatar;
    /**
     * Boxed Integer, so a user whose gender was never set reads null rather than 0, and a caller
     * must check before unboxing.
     */
    private Integer gender;
    private String province;
    private String city;
    private String area;
    private String period;
    private String salescode;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public BmobFile getAvatar() {
        return avatar;
    }

    public void setAvatar(BmobFile avatar) {
        this.avatar = avatar;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setSalescode(String salescode) {
        this.salescode = salescode;
    }
}
