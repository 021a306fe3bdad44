/*
 * Returned by a web view's copyBackForwardList; it declares no members.
 */
package com.braranor.sumebrowser.core.apis;

public interface BackForwardList {
}
