/*
 * A plain data holder for one privacy space row, with getters and setters that store and return
 * values unchanged.
 */
package com.braranor.browser.dataprovider.database;

import android.support.annotation.Keep;

/**
 * A privacy space, known by its password.
 * The constructor arguments follow the column order of PrivacySpaceUserDao.
 */
@Keep
public class PrivacySpaceUser {

    private Long id;
    private String password;
    /**
     * A boxed Long like id, so it can be null. Unboxing a null into a long throws
     * NullPointerException.
     */
    private Long createTime;

    /**
     * Any of the three arguments may be null; the constructor checks none of them.
     */
    public PrivacySpaceUser(Long id, String password, Long createTime) {
        this.id = id;
        this.password = password;
        this.createTime = createTime;
    }

    public PrivacySpaceUser() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
