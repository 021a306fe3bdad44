/*
 * Copies nine RequestParams fields into a new string-to-string map under fixed key names.
 */
package com.braranor.browser.dataprovider.utils;

import com.braranor.browser.dataprovider.config.model.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class ConversionUtils {
    public static Map<String, String> bean2Map(RequestParams bean) {
        // With the default 0.75 load factor, a capacity of 16 holds 12 entries before resizing,
        // which is enough for the nine puts.
        Map<String, String> configParamsMap = new HashMap<>(16);
        // HashMap accepts null values, so a getter that returns null leaves its key present with a
        // null value; bean must be non-null.
        configParamsMap.put("location", bean.getLocation());
        configParamsMap.put("lang", bean.getLang());
        configParamsMap.put("packageId", bean.getPackageId());
        configParamsMap.put("cid", bean.getCid());
        configParamsMap.put("operator", bean.getOperator());
        configParamsMap.put("version", bean.getVersion());
        configParamsMap.put("device", bean.getDevice());
        configParamsMap.put("imsi", bean.getImsi());
        configParamsMap.put("mid", bean.getMid());

        return configParamsMap;
    }
}
