/*
 * Keeps a copy of a backend News item in the device database through LitePal. The favourite,
 * read-record and error subclasses reuse these five fields and add a timestamp or a reason.
 */
package net.cybelia.star.litepal;

import android.content.Context;

import net.cybelia.star.bmob.News;
import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.TranslateUtils;

import org.litepal.crud.DataSupport;

/**
 * A News item kept on the device; the favourite, read and reported items keep the same fields.
 */
public class LocalNews extends DataSupport implements ITranslate {
    private String objectId;
    private String title;
    private String brief;
    private String thumbnail;
    private String content;

    public LocalNews() {
    }

    public LocalNews(News news) {
        this.objectId = news.getObjectId();
        this.title = news.getTitle();
        this.brief = news.getBrief();
        this.thumbnail = news.getThumbnail();
        this.content = news.getContent();
    }

    public String getObjectId() {
        return objectId;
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
     * Overwrites title and brief in place, so the object holds the translated text from then on,
     * and a later save would store that text; content and thumbnail are left as they were.
     */
    @Override
    public void translate(Context context) {
        title = TranslateUtils.translate(context, title);
        brief = TranslateUtils.translate(context, brief);
    }
}
