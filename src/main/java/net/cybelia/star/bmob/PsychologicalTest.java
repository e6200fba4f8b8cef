/*
 * A Serializable backend row for a psychological test. It is passed to the reading and comment
 * screens as an extra and can be rebuilt from local LitePal copies through LocalPsychologicalTest.
 * getCategory reads a missing category as 0. translate rewrites title, brief and content in place.
 */
package net.cybelia.star.bmob;

import android.content.Context;

import cn.bmob.v3.BmobObject;

import net.cybelia.star.data.ITranslate;
import net.cybelia.star.litepal.LocalPsychologicalTest;
import net.cybelia.star.util.TranslateUtils;

/**
 * A psychological test of the backend; category is one of PsychologicalTestActivity.CATEGORY_ID_*.
 */
public class PsychologicalTest extends BmobObject implements ITranslate {
    /**
     * Must stay fixed so that tests carried in intent extras keep deserializing.
     */
    private static final long serialVersionUID = 1L;

    private Integer visibility;
    private Integer category;
    private String title;
    private String brief;
    private String thumbnail;
    private String content;

    public PsychologicalTest() {
    }

    /**
     * From a cached, favourite, read or reported test (all keep the test's fields).
     */
    public PsychologicalTest(LocalPsychologicalTest local) {
        // Only objectId is copied from the backend's own fields. visibility stays null, and
        // category is taken over from the local copy.
        setObjectId(local.getObjectId());
        this.category = local.getCategory();
        this.title = local.getTitle();
        this.brief = local.getBrief();
        this.thumbnail = local.getThumbnail();
        this.content = local.getContent();
    }

    /**
     * A null category returns 0, so a test without one is grouped under category 0.
     */
    public int getCategory() {
        return category == null ? 0 : category;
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
     * category, thumbnail and visibility are left untouched. Only the three text fields are
     * replaced by their translations.
     */
    @Override
    public void translate(Context context) {
        title = TranslateUtils.translate(context, title);
        brief = TranslateUtils.translate(context, brief);
        content = TranslateUtils.translate(context, content);
    }
}
