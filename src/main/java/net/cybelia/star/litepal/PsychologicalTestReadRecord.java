package net.cybelia.star.litepal;

import net.cybelia.star.bmob.PsychologicalTest;

/**
 * A test the user read; readedAt in milliseconds.
 */
public class PsychologicalTestReadRecord extends LocalPsychologicalTest {
    private long readedAt;

    public PsychologicalTestReadRecord() {
    }

    public PsychologicalTestReadRecord(PsychologicalTest data) {
        super(data);
        this.readedAt = System.currentTimeMillis();
    }
}
