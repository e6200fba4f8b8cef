package net.cybelia.star.data;

/**
 * One sign: the asset URLs of its analysis and character pages.
 */
public class Constellation {
    private String mAnalysis;
    private String mCharacter;

    public Constellation(String analysis, String character) {
        mAnalysis = analysis;
        mCharacter = character;
    }

    public String getAnalysis() {
        return mAnalysis;
    }

    public String getCharacter() {
        return mCharacter;
    }
}
