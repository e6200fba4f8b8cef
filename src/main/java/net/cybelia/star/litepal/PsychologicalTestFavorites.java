/*
 * The copying constructor stamps favoredAt with System.currentTimeMillis, so the time recorded is
 * when the object was built, not when it was saved.
 */
package net.cybelia.star.litepal;

import net.cybelia.star.bmob.PsychologicalTest;

/**
 * A test the user favoured; favoredAt in milliseconds.
 */
public class PsychologicalTestFavorites extends LocalPsychologicalTest {
    private long favoredAt;

    public PsychologicalTestFavorites() {
    }

    public PsychologicalTestFavorites(PsychologicalTest data) {
        super(data);
        this.favoredAt = System.currentTimeMillis();
    }
}
