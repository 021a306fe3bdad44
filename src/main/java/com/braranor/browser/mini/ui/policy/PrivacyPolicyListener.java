/*
 * Reports whether the accept or the reject button of PrivacyPolicyView was tapped.
 */
package com.braranor.browser.mini.ui.policy;

public interface PrivacyPolicyListener {
    void onAccept();
    void onReject();
}
