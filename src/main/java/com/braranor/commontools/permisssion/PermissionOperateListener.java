/*
 * Receives the cancel and allow taps from the permission prompt view.
 */
package com.braranor.commontools.permisssion;

/**
 *
 * 权限提示操作监听
 */

public interface PermissionOperateListener {
    void onCancel();
    void onAllow();
}
