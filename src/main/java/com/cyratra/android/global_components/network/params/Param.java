/*
 * Holds one name/value pair as strings and compares by name only: two Params with the same name
 * are equal, so a HashSet keeps just the first one added under that name.
 */
package com.cyratra.android.global_components.network.params;

import android.text.TextUtils;

public class Param {
    public String name;
    public String value;

    public Param(Object name, Object value) {
        // String.valueOf turns a null argument into the text "null", so name is never null, and
        // such a Param passes isValid.
        this.name = String.valueOf(name);
        this.value = String.valueOf(value);
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(name);
    }

    @Override
    public boolean equals(Object obj) {
        if(obj != null && (obj instanceof Param)) {
            Param param = (Param) obj;
            if(param.name != null && param.name.equals(name)) {
                return true;
            }
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

}
