/*
 * Holds a comment together with the text its list row shows: the writer's head image URL,
 * nickname, publish time and city, all fixed at construction. Being Serializable lets a wrap
 * travel as an intent extra, which is how PsychologicalTestCommentFragment receives a newly sent
 * comment.
 */
package net.cybelia.star.bmob.wrap;

import java.io.Serializable;

import net.cybelia.star.bmob.PsychologicalComment;

/**
 * A comment with what its row shows: the writer's head image, nickname, time and city.
 */
public class PsychologicalCommentWrap implements Serializable {
    private static final long serialVersionUID = 1L;

    private String headUrl;
    private String nickname;
    private String publishAt;
    private String city;
    private PsychologicalComment comment;

    /**
     * Any argument may be null; PsychologicalTestCommentFragment passes a null headUrl when the
     * writer has no icon.
     */
    public PsychologicalCommentWrap(String headUrl, String nickname, String publishAt, String city,
            PsychologicalComment comment) {
        this.headUrl = headUrl;
        this.nickname = nickname;
        this.publishAt = publishAt;
        this.city = city;
        this.comment = comment;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPublishAt() {
        return publishAt;
    }

    public String getCity() {
        return city;
    }

    public PsychologicalComment getComment() {
        return comment;
    }
}
