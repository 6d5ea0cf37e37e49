/*
 * Chooses the FilterProgram subclass for a filter by matching its English name against two fixed
 * name lists, and logs which kind it chose.
 */
package com.melmemex.filter;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class FilterProgramFactory {

    private static final String TAG  = "FilterProgramFactory";

    private static final List<String> rotateFilterList = Arrays.asList("Sunny", "Magic", "Believe");
    private static final List<String> multExpoFilterList = Arrays.asList("Utopia", "Eden", "Stray", "Graffiti", "Starry", "Dew", "Neon", "Aurora", "Belle", "Elsa", "Ariel");

    public static FilterProgram createFilterProgram(Filter filter) {
        FilterProgram program;
        // The rotate list is checked first, so a name in both lists would get FilterRotateProgram.
        // Matching uses exact, case-sensitive string equality, so names in neither list, or with
        // different case, get the plain FilterProgram.
        if(rotateFilterList.contains(filter.getEnglishName())) {
            Log.d(TAG, "rotate program");
            program = new FilterRotateProgram(filter);
        } else if(multExpoFilterList.contains(filter.getEnglishName())) { //判断是否属于多重曝光的滤镜
            Log.d(TAG, "mult expo program");
            program = new FilterMultExpoProgram(filter);
        } else {
            Log.d(TAG, "normal program");
            program = new FilterProgram(filter);
        }


        return program;
    }
}
