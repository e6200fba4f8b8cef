package net.cybelia.star.bmob;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;

/**
 * The app's user (Bmob table _User) with the profile fields the screens read and write. gender is
 * 1 for male and 0 for female; constellation and zodiac are indexes into constellation_options and
 * zodiac_options. Unset fields stay null, so an update sends only what was set.
 */
public class User extends BmobUser {
    private static final long serialVersionUID = 1L;

    private String nickname;
    private String channel;
    private Integer gender;
    private Integer constellation;
    private Integer zodiac;
    private BmobDate birthday;
    private String qq;
    private BmobFile icon;
    private BmobDate vipDeadline;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public Integer getConstellation() {
        return constellation;
    }

    public void setConstellation(int constellation) {
        this.constellation = constellation;
    }

    public Integer getZodiac() {
        return zodiac;
    }

    public void setZodiac(int zodiac) {
        this.zodiac = zodiac;
    }

    public BmobDate getBirthday() {
        return birthday;
    }

    public void setBirthday(BmobDate birthday) {
        this.birthday = birthday;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public BmobFile getIcon() {
        return icon;
    }

    public void setIcon(BmobFile icon) {
        this.icon = icon;
    }

    public BmobDate getVipDeadline() {
        return vipDeadline;
    }

    public void setVipDeadline(BmobDate vipDeadline) {
        this.vipDeadline = vipDeadline;
    }
}
