/*
 * Picks one crown drawable for an achievement and sets it on the given ImageView.
 */
package com.pelvania.study.russiansignlanguage.ui;

import android.widget.ImageView;

import com.pelvania.study.russiansignlanguage.R;
import com.pelvania.study.russiansignlanguage.model.Achievement;

// Sets the crown image matching the highest reached achievement level.
public class CrownHelper {

    /**
     * The checks run from gold down, so the highest reached level wins. An achievement that
     * reached gold shows only the gold crown even if silver and bronze are also reached, and one
     * with no level reached gets the empty crown.
     */
    public static void setCrownImage(ImageView crown, Achievement achievement) {
        if (achievement.reachedGold()) {
            crown.setImageResource(R.drawable.ic_crown_gold_shadowed);
        }
        else if (achievement.reachedSilver()) {
            crown.setImageResource(R.drawable.ic_crown_silver_shadowed);
        }
        else if (achievement.reachedBronze()) {
            crown.setImageResource(R.drawable.ic_crown_bronze_shadowed);
        }
        else {
            crown.setImageResource(R.drawable.ic_crown_empty);
        }
    }
}
