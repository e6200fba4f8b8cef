package net.cybelia.star.litepal;

import net.cybelia.star.bmob.News;

/**
 * A news item the user read; readedAt in milliseconds.
 */
public class NewsReadRecord extends LocalNews {
    private long readedAt;

    public NewsReadRecord() {
    }

    public NewsReadRecord(News data) {
        super(data);
        this.readedAt = System.currentTimeMillis();
    }
}
