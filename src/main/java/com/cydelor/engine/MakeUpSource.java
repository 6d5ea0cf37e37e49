/*
 * Holds a public map from makeup resource ids to integers and an ordered list of resource id tags.
 */
package com.cydelor.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 妆容数据源
 */

public class MakeUpSource {
    public Map<String, Integer> makeUpIdMap = new HashMap<>();
    //资源id tag 列表
    public List<String> makeUpIdTagList = new ArrayList<>();
}
