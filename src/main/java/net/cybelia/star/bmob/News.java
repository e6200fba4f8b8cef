/*
 * A Serializable backend row for a news item. It is passed between screens as an intent extra and
 * can be rebuilt from the local LitePal copies through LocalNews. translate rewrites title, brief
 * and content in place through TranslateUtils, and changes the object it is called on.
 */
package net.cybelia.star.bmob;

import android.content.Context;

import cn.bmob.v3.BmobObject;

import net.cybelia.star.data.ITranslate;
import net.cybelia.star.litepal.LocalNews;
import net.cybelia.star.util.TranslateUtils;

/**
 * A star news item of the backend.
 */
public class News extends BmobObject implements ITranslate {
    /**
     * Must stay fixed so that News objects carried in intent extras keep deserializing.
     */
    private static final long serialVersionUID = 1L;

    private Integer visibility;
    private String title;
    private String brief;
    private String thumbnail;
    private String content;

    public News() {
    }

    /**
     * From a cached, favourite, read or reported item (all keep the item's fields).
     */
    public News(LocalNews local) {
        // Of the backend's own fields, only objectId is copied. visibility stays null, and the
        // timestamps are not set.
        setObjectId(local.getObjectId());
        this.title = local.getTitle();
        this.brief = local.getBrief();
        this.thumbnail = local.getThumbnail();
        this.content = local.getContent();
    }

    public String getTitle() {
        return title;
    }

    public String getBrief() {
        return brief;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getContent() {
        return content;
    }

    /**
     * thumbnail and visibility are left unchanged, and a null field is passed to TranslateUtils as
     * it is.
     */
    @Override
    public void translate(Context context) {
        title = TranslateUtils.translate(context, title);
        brief = TranslateUtils.translate(context, brief);
        content = TranslateUtils.translate(context, content);
    }
}
