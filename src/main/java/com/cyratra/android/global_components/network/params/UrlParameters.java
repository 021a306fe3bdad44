package com.cyratra.android.global_components.network.params;

import android.net.Uri;

import com.cyratra.android.utils.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Responsible to hold and build the url parameters.
 */
public class UrlParameters {
    private static final String TAG = UrlParameters.class.getSimpleName();

    /**
     * Set keyed by parameter name; iteration order is not insertion order, so built strings have
     * no fixed order.
     */
    protected Set<Param> params;

    public UrlParameters() {
        params = new HashSet<>();
    }

    /**
     * Add parameters to this object. Each entry is removed from the given map once added.
     *
     * @param params the parameters to add.
     * @return this parameters object.
     */
    @Deprecated
    public UrlParameters addParameters2(HashMap<String, String> params) {
        // Emptying the caller's map is part of the contract; a name already present keeps its old
        // value and the new one is dropped.
        Iterator iter = params.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, String> pair = (Map.Entry) iter.next();
            addParameter(new Param(pair.getKey(), pair.getValue()));

            iter.remove();
        }

        return this;
    }

    /**
     * Add a parameter if its name is not empty.
     *
     * @param param the parameter to add.
     */
    private void addParameter(Param param) {
        if (param.isValid()) {
            this.params.add(param);
        } else {
            Logger.error(TAG, "UrlParameters | addParameters() | Tried to add invalid parameter.");
        }
    }

    /**
     * Get the parameters as a string.
     *
     * @return a string url parameters.
     */
    @Override
    public String toString() {
        return build(true);
    }

    // Joins the parameters as name=value pairs separated by '&', URI-encoding them if requested.
    public String build(boolean withEncoding) {
        // True until the first pair is written, so '&' only goes between pairs, e.g. "a=1&b=2"
        // with no leading or trailing separator.
        boolean firstParamAdded = true;

        StringBuilder urlParameters = new StringBuilder();

        Iterator iter = params.iterator();

        while (iter.hasNext()) {
            Param param = (Param) iter.next();

            if(firstParamAdded) {
                firstParamAdded = false;
            } else {
                urlParameters.append("&");
            }

            String name = (withEncoding) ? Uri.encode(param.name) : param.name;
            String value = (withEncoding) ? Uri.encode(param.value) : param.value;
            urlParameters.append(String.format("%s=%s", name, value));
        }

        return urlParameters.toString();
    }

}
