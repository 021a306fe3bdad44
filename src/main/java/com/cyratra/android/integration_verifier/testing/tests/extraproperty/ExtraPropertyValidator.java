/*
 * Checks that an extra-property value fits the property's expected form: it looks up the property
 * constant for the key, then picks a check by constant (boolean text, dotted package name, query
 * string or URI). The helpers are pure and hold no state.
 */
package com.cyratra.android.integration_verifier.testing.tests.extraproperty;

import android.text.TextUtils;

import com.cyratra.android.utils.ExtraProperty;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A utility class used to validate the input of Extra Properties.
 */
public class ExtraPropertyValidator {
	/**
	 * The key is resolved once and the switch picks one check; properties not listed below have no
	 * format rule here.
	 */
	public boolean isValidPropertyValue(String propKey, String propValue) {
		ExtraProperty property = ExtraProperty.getExtraProperty(propKey);
		switch (property) {
			case OVERRIDE_IMAGE_LOAD:
			case ENABLE_HORIZONTAL_SCROLL_PROP:
			case ENABLE_RAW_PROP_FULL:
			case ENABLE_RAW_DATA_PROP:
			case ALLOW_NON_ORGANIC_OVERRIDE_PROP:
			case USE_HTTP_PROP:
			case KEEP_DEPENDENCIES_PROP:
			case SET_GUEH:
			case FORCE_FIXED_HEIGHT:
				return isBooleanValue(propValue);

			case FEATURE_FORCE_CLICK_ON_APP:
				return isValidPackageName(propValue);

			case API_PARAMS:
				return isValidQueryParams(propValue);

			case HOST_NAME:
				return isValidUri(propValue);

			// Any constant without a case, which includes every property without a format rule, is
			// accepted as is.
			default:
				return true;
		}
	}

	private boolean isBooleanValue(String value) {
		if (TextUtils.isEmpty(value)) {
			return false;
		}

		// Case is ignored, so "TRUE" and "False" pass; "yes", "1", null and "" fail.
		return (value.toLowerCase().equals("false") || value.toLowerCase().equals("true"));
	}

	private boolean isValidPackageName(String value) {
		// Needs at least two dot-separated segments, each starting with a letter: "com.app"
		// passes, "app" and "com.1app" fail.
		return matchesRegex("^([A-Za-z]{1}[A-Za-z\\d_]*\\.)+[A-Za-z][A-Za-z\\d_]*$", value);
	}

	private boolean isValidQueryParams(String value) {
		// Key=value pairs joined by "&"; \w* allows empty sides, so "=" passes, and "a=1&b=2"
		// passes while "a=1&" fails.
		return matchesRegex("^((\\w*)[\\=]{1}(\\w*)){1}(\\&(\\w*)[\\=]{1}(\\w*))*$", value);
	}

	private boolean matchesRegex(String pattern, String value) {
		if (TextUtils.isEmpty(value)) {
			return false;
		}

		Pattern regex = Pattern.compile(pattern);
		Matcher match = regex.matcher(value);
		// Because both patterns are anchored with ^ and $, find() only succeeds when the whole
		// string matches.
		return match.find();
	}

	private boolean isValidUri(String uriString) {
		boolean isValidUri = false;
		try {
			// Only syntax is checked, so a relative string such as "foo" also counts as valid.
			new URI(uriString);
			isValidUri = true;
		} catch (URISyntaxException e) {
			//Ignored
		}
		return isValidUri;
	}

	public boolean isRecognizedProperty(String propKey) {
		return (ExtraProperty.getExtraProperty(propKey) != ExtraProperty.UNRECOGNIZABLE);
	}
}
