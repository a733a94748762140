/*
 * Holds one progress value that is measured against bronze, silver and gold thresholds, and a tier
 * counts as reached once the value is at least that threshold. updateValue only ever raises the
 * value, while setValue overwrites it without any check. The text getters render the thresholds
 * and the value as plain decimal strings. LevelAchievement overrides copy, updateValue, the tier
 * checks and the text getters, so callers should use these methods rather than comparing fields
 * themselves.
 */
package com.pelvania.study.russiansignlanguage.model;

/**
 * Single achievement data class.
 */
public class Achievement {

    private final String name;
    private final int bronzeThreshold;
    private final int silverThreshold;
    private final int goldThreshold;
    /**
     * Starts at 0 in the constructor, so any value must be set after construction.
     */
    private int value;

    public Achievement(String name, int bronzeThreshold, int silverThreshold, int goldThreshold) {
        this.name = name;
        this.bronzeThreshold = bronzeThreshold;
        this.silverThreshold = silverThreshold;
        this.goldThreshold = goldThreshold;
        this.value = 0;
    }

    /**
     * Returns a copy with the same thresholds and value and an empty name.
     */
    public Achievement copy() {
        Achievement copy = new Achievement("", getBronzeThreshold(), getSilverThreshold(), getGoldThreshold());
        // Needed because the constructor always resets value to 0; without it the copy would lose
        // its progress.
        copy.setValue(getValue());
        return copy;
    }

    public int getBronzeThreshold() {
        return bronzeThreshold;
    }

    public String getBronzeText() {
        return String.valueOf(bronzeThreshold);
    }

    public int getSilverThreshold() {
        return silverThreshold;
    }

    public String getSilverText() {
        return String.valueOf(silverThreshold);
    }

    public int getGoldThreshold() {
        return goldThreshold;
    }

    public String getGoldText() {
        return String.valueOf(goldThreshold);
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getValueText() {
        return String.valueOf(value);
    }

    /**
     * Updates value if it is greater than current.
     * @param value new value
     * @return true if value was greater than current
     */
    public boolean updateValue(int value) {
        // The comparison is strict, so passing the current value (5 when value is 5) changes
        // nothing and returns false.
        if (value > this.value) {
            setValue(value);
            return true;
        } else {
            return false;
        }
    }

    public boolean reachedBronze() {
        // Inclusive comparison: with a bronze threshold of 10, a value of exactly 10 reaches
        // bronze.
        return value >= bronzeThreshold;
    }

    public boolean reachedSilver() {
        return value >= silverThreshold;
    }

    public boolean reachedGold() {
        return value >= goldThreshold;
    }

}
