/*
 * Serializable profile of one user. The id is exposed through three getters, getId, getUid and
 * getUserId, and the avatar through three more, getAvatar, getHeadUrl and getHeadImage, each
 * returning the same field. Most numbers are boxed and may be null, while followStatus, fcoin and
 * inviteStatus are primitives that read 0 until set.
 */
package com.alvetix.rbwdjdo.bean;

import java.io.Serializable;

/**
 * 用户
 */
public class User implements Serializable {
    /**
     * The single id field behind getId, getUid and getUserId; setId changes all three.
     */
    private Long id;
    private String nickname;
    /**
     * The single field behind getAvatar, getHeadUrl and getHeadImage.
     */
    private String avatar;
    /**
     * Boxed like age, vipLevel and the other Integer fields, so unboxing any of them into an int
     * throws when the value is null.
     */
    private Integer sex;
    private Integer age;
    private Integer vipLevel;
    private Integer temperament;
    private String signature;
    /**
     * A boxed Double, so it is null when no distance was given, unlike 0.0.
     */
    private Double distance;
    private Integer onlineType;
    private Integer sayHelloStep;
    private String province;
    private String city;
    // 0 未关注, 1 我关注的, 2 关注我的, 3 互相关注
    private int followStatus;
    /**
     * A primitive double that reads 0 when the value was never set.
     */
    private double fcoin;
    private int inviteStatus;
    private String invitationCode;

    public Long getId() {
        return id;
    }

    public Long getUid() {
        return id;
    }

    public Long getUserId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getHeadUrl() {
        return avatar;
    }

    public String getHeadImage() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Integer getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(Integer vipLevel) {
        this.vipLevel = vipLevel;
    }

    public Integer getTemperament() {
        return temperament;
    }

    public void setTemperament(Integer temperament) {
        this.temperament = temperament;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Integer getOnlineType() {
        return onlineType;
    }

    public void setOnlineType(Integer onlineType) {
        this.onlineType = onlineType;
    }

    public Integer getSayHelloStep() {
        return sayHelloStep;
    }

    public void setSayHelloStep(Integer sayHelloStep) {
        this.sayHelloStep = sayHelloStep;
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

    /**
     * Reads 0 until set, the first of the four values in the field comment.
     */
    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public double getFcoin() {
        return fcoin;
    }

    public void setFcoin(double fcoin) {
        this.fcoin = fcoin;
    }

    /**
     * Reads 0 until set; nothing here restricts its range.
     */
    public int getInviteStatus() {
        return inviteStatus;
    }

    public void setInviteStatus(int inviteStatus) {
        this.inviteStatus = inviteStatus;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }
}
