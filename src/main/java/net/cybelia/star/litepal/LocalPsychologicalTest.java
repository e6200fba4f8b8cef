/*
 * Keeps a copy of a backend PsychologicalTest, including its category number, in the device
 * database through LitePal. The favourite, read-record and error subclasses extend these fields
 * with a timestamp or a reason. LitePal uses the no-argument constructor when it builds objects
 * from rows.
 */
package net.cybelia.star.litepal;

import android.content.Context;

import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.TranslateUtils;

import org.litepal.crud.DataSupport;

/**
 * A PsychologicalTest kept on the device; the favourite, read and reported tests keep the same
 * fields.
 */
public class LocalPsychologicalTest extends DataSupport implements ITranslate {
    private String objectId;
    private int category;
    private String title;
    private String brief;
    private String thumbnail;
    private String content;

    public LocalPsychologicalTest() {
    }

    public LocalPsychologicalTest(PsychologicalTest test) {
        this.objectId = test.getObjectId();
        this.category = test.getCategory();
        this.title = test.getTitle();
        this.brief = test.getBrief();
        this.thumbnail = test.getThumbnail();
        this.content = test.getContent();
    }

    public String getObjectId() {
        return objectId;
    }

    public int getCategory() {
        return category;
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
     * Only title and brief go through TranslateUtils and are overwritten; category, thumbnail and
     * content keep their stored values.
     */
    @Override
    public void translate(Context context) {
        title = TranslateUtils.translate(context, title);
        brief = TranslateUtils.translate(context, brief);
    }
}
