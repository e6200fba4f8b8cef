package net.cybelia.star.litepal;

import net.cybelia.star.bmob.PsychologicalTest;

/**
 * An error the user reported on a test, with the reason; reportedAt in milliseconds.
 */
public class LocalPsychologicalTestError extends LocalPsychologicalTest {
    private String reason;
    private long reportedAt;

    public LocalPsychologicalTestError() {
    }

    public LocalPsychologicalTestError(PsychologicalTest data, String reason) {
        super(data);
        this.reason = reason;
        this.reportedAt = System.currentTimeMillis();
    }

    public String getReason() {
        return reason;
    }
}
