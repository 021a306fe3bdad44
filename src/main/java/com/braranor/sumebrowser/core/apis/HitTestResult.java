/*
 * A web view's hit test result: an int type and an extra string.
 */
package com.braranor.sumebrowser.core.apis;

public interface HitTestResult {
    int getType();

    String getExtra();
}
