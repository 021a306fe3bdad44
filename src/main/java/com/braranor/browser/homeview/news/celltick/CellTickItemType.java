/*
 * Limits annotated ints to the declared item types, of which 1 is the only value; source retention
 * keeps the check to lint and the compiler.
 */
package com.braranor.browser.homeview.news.celltick;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({
    CellTickItemType.CELLTICK_ITEM_TYPE_1
})
@Retention(RetentionPolicy.SOURCE)
public @interface CellTickItemType {

    /**
     * Cell Tick item types
     */
    int CELLTICK_ITEM_TYPE_1 = 1;
}
