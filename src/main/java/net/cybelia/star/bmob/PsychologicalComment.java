/*
 * A backend row for one comment on a psychological test, with plain getters and setters for each
 * column. test has a setter only: it is set when a comment is written and not read back through
 * this class. The author's name is stored beside the user pointer, so a comment can show a name
 * without fetching the user row.
 */
package net.cybelia.star.bmob;

import cn.bmob.v3.BmobObject;

/**
 * A comment on a psychological test; user and test point to their rows.
 */
public class PsychologicalComment extends BmobObject {
    private static final long serialVersionUID = 1L;

    /**
     * A copy of the author's name kept with the comment, separate from user.
     */
    private String username;
    private User user;
    private String content;
    private String province;
    private String city;
    private PsychologicalTest test;
    /**
     * A string the caller fills in. It is separate from the backend's createdAt and is not checked
     * for any format here.
     */
    private String publishAt;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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
     * A pointer to the test row that this comment belongs to.
     */
    public void setTest(PsychologicalTest test) {
        this.test = test;
    }

    public String getPublishAt() {
        return publishAt;
    }

    public void setPublishAt(String publishAt) {
        this.publishAt = publishAt;
    }
}
