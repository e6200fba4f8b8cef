package net.cybelia.star.litepal;

import net.cybelia.star.bmob.News;

/**
 * An error the user reported on a news item, with the reason; reportedAt in milliseconds.
 */
public class LocalNewsError extends LocalNews {
    private String reason;
    private long reportedAt;

    public LocalNewsError() {
    }

    public LocalNewsError(News data, String reason) {
        super(data);
        this.reason = reason;
        this.reportedAt = System.currentTimeMillis();
    }

    public String getReason() {
        return reason;
    }
}
