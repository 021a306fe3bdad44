/*
 * Reorders a category list so that entries with a fixed set of ids come first, in a set order,
 * followed by the rest in their original order. The static filterCategories does all the work and
 * is called by CellTickDataProvider after every parse. The constructor only stores a context,
 * language and country, which filterCategories does not use.
 */
package com.braranor.browser.homeview.news.celltick;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CellTickCategoryManager {
    String mLanguage;
    String mCountry;

    private Context mContext;

    public CellTickCategoryManager(final Context context, String language, String country) {
        mContext = context;
        mLanguage = language;
        mCountry = country;
    }

    /**
     * Returns a new list, and it also changes the input list, because each matched category is
     * removed from it before the remainder is appended. Example: ids [4, 99, 13, 7] yield [13, 4,
     * 7, 99] and leave the input as [99]. Null or empty input returns an empty list and leaves the
     * input untouched.
     */
    public static List<CellTickCategory> filterCategories(List<CellTickCategory> categories) {
        List<CellTickCategory> saveList = new ArrayList<>();
        if (categories == null || categories.isEmpty()) {
            return saveList;
        }

        CellTickCategory newsCategory = null;
        CellTickCategory healthCategory = null;
        CellTickCategory financeCategory = null;
        CellTickCategory techCategory = null;
        CellTickCategory sportCategory = null;
        CellTickCategory politicalCategory = null;

        CellTickCategory synthesize = null;

        // Only the last entry with a given matched id is kept in its variable and moved to the
        // front.
        for (CellTickCategory category : categories) {
            switch (category.getCategoryId()) {
                case 7:
                    financeCategory = category;
                    break;
                case 12:
                    healthCategory = category;
                    break;
                case 9:
                    techCategory = category;
                    break;
                case 4:
                    sportCategory = category;
                    break;
                case 6:
                    politicalCategory = category;
                    break;
                case 13:
                    newsCategory = category;
                    break;
                case 42:
                    synthesize = category;
                    break;
            }
        }

        // The order of these blocks sets the output order: 13, 4, 7, 12, 6, 9, then 42, whatever
        // the input order was.
        if (newsCategory != null) {
            saveList.add(newsCategory);
            categories.remove(newsCategory);
        }
        if (sportCategory != null) {
            saveList.add(sportCategory);
            categories.remove(sportCategory);
        }
        if (financeCategory != null) {
            saveList.add(financeCategory);
            categories.remove(financeCategory);
        }
        if (healthCategory != null) {
            saveList.add(healthCategory);
            categories.remove(healthCategory);
        }
        if (politicalCategory != null) {
            saveList.add(politicalCategory);
            categories.remove(politicalCategory);
        }
        if (techCategory != null) {
            saveList.add(techCategory);
            categories.remove(techCategory);
        }
        if (synthesize != null) {
            saveList.add(synthesize);
            categories.remove(synthesize);
        }
        // What is left, including every id not matched above, keeps its original relative order
        // behind the matched ones.
        saveList.addAll(categories);
        return saveList;
    }
}
