package com.cyratra.android.integration_verifier.testing.tests.blacklist;

/**
 * Allows checking crawling URL against a blacklist.
 */
public class UrlBlacklistChecker {
	/**
	 * Entries are matched as plain substrings of the lowercased URL, so they must stay lowercase
	 * and a hit can fall anywhere in the URL, including its path or query.
	 */
	private static final String[] BLACKLISTED_HOSTS = {"example.com", "play.google.com", "market://details", "blog.cyratra.com"};

	/**
	 * Holds the message from the most recent blacklisted match; it is not cleared when a later URL
	 * passes, and stays null until the first match.
	 */
	private String blacklistMessage;

	/**
	 * Checks the given crawling URL against this blacklist.
	 *
	 * @param crawlingUrl
	 * 		The crawling URL in string form.
	 *
	 * @return A boolean flag marking if this crawling URL matches a host in the blacklist.
	 */
	public boolean isBlacklisted(String crawlingUrl) {
		boolean foundInBlacklist = false;
		for (int i = 0; i < BLACKLISTED_HOSTS.length; i++) {
			// Throws on a null URL. The first matching entry wins and ends the loop, so a URL can
			// produce only one message.
			if (crawlingUrl.toLowerCase().contains(BLACKLISTED_HOSTS[i])) {
				foundInBlacklist = true;
				//Add additional data for Google Play URLs
				if (isGooglePlayUrl(crawlingUrl)) {
					blacklistMessage = String.format("Google Play page url detected, are you sure you meant to use (%s) as your url?", crawlingUrl);
				} else {
					blacklistMessage = String.format("Crawling url (%s) is blacklisted.", crawlingUrl);
				}
				break;
			}
		}
		return foundInBlacklist;
	}

	/**
	 * A helper method to check if the given crawling URL points to Google Play instead
	 * of a webpage.
	 *
	 * @param crawlingUrl
	 * 		The crawling URL in string form.
	 *
	 * @return True if this crawling URL is found to point to some page in Google Play, and False otherwise.
	 */
	private boolean isGooglePlayUrl(String crawlingUrl) {
		boolean isGooglePlayUrl = false;
		if (crawlingUrl.toLowerCase().contains("play.google.com") || crawlingUrl.toLowerCase().contains("market://details")) {
			isGooglePlayUrl = true;
		}
		return isGooglePlayUrl;
	}

	/**
	 * An accessor method to return the generated blacklist message.
	 */
	public String getBlacklistMessage() {
		return blacklistMessage;
	}
}
