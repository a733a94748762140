/*
 * Reverses the base rule so that a smaller value is better. updateValue keeps the minimum positive
 * result, and a tier counts once the value is positive and no more than its threshold. All
 * threshold and value texts are formatted as seconds. copy is overridden so the copy keeps this
 * subclass's behaviour rather than the base class's.
 */
package com.pelvania.study.russiansignlanguage.model;

import com.pelvania.study.russiansignlanguage.utils.MiscUtils;

/**
 * Achievement where a lower value is better, and 0 means nothing recorded yet. Values are shown
 * through MiscUtils.formatSeconds.
 */
public class LevelAchievement extends Achievement {

    public LevelAchievement(String name, int bronzeThreshold, int silverThreshold, int goldThreshold) {
        super(name, bronzeThreshold, silverThreshold, goldThreshold);
    }

    @Override
    public Achievement copy() {
        Achievement copy = new LevelAchievement("", getBronzeThreshold(), getSilverThreshold(), getGoldThreshold());
        copy.setValue(getValue());
        return copy;
    }

    @Override
    public String getBronzeText() {
        return MiscUtils.formatSeconds(getBronzeThreshold());
    }

    @Override
    public String getSilverText() {
        return MiscUtils.formatSeconds(getSilverThreshold());
    }

    @Override
    public String getGoldText() {
        return MiscUtils.formatSeconds(getGoldThreshold());
    }

    @Override
    public String getValueText() {
        return MiscUtils.formatSeconds(getValue());
    }

    @Override
    public boolean updateValue(int value) {
        if (value < 0) return false;

        int currentValue = getValue();
        // A stored 0 accepts any non-negative value; after that only a strictly smaller one
        // replaces it. For example 0 then 45 stores 45, then 50 returns false, then 30 stores 30.
        // An update of 0 also passes and returns the value to the unrecorded state.
        if (currentValue == 0 || (value < currentValue)) {
            setValue(value);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean reachedBronze() {
        int value = getValue();
        // The value > 0 test stops the unrecorded 0 from beating every threshold: with a bronze
        // threshold of 60, a value of 45 counts but 0 does not.
        return value > 0 && value <= getBronzeThreshold();
    }

    @Override
    public boolean reachedSilver() {
        int value = getValue();
        return value > 0 && value <= getSilverThreshold();
    }

    @Override
    public boolean reachedGold() {
        int value = getValue();
        return value > 0 && value <= getGoldThreshold();
    }

}
