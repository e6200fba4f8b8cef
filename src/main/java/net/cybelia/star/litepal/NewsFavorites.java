package net.cybelia.star.litepal;

import net.cybelia.star.bmob.News;

/**
 * A news item the user favoured; favoredAt in milliseconds.
 */
public class NewsFavorites extends LocalNews {
    private long favoredAt;

    public NewsFavorites() {
    }

    public NewsFavorites(News data) {
        super(data);
        this.favoredAt = System.currentTimeMillis();
    }
}
