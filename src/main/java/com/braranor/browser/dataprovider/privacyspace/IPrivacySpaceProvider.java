package com.braranor.browser.dataprovider.privacyspace;

/**
 * The current privacy space is identified by an id string; a default id means no space is open.
 */
public interface IPrivacySpaceProvider {

    /**
     * 获取当前私密空间的ID
     *
     * @return String
     */
    String getCurrentPrivacySpaceId();

    /**
     * 私密空间是否已开启
     *
     * @return boolean
     */
    boolean isPrivacySpaceEnable();

    /**
     * 判断是否存在私密空间
     *
     * @return boolean
     */
    boolean isHasPrivacySpace();

    /**
     * 私密空间id是否存在
     *
     * @param privacySpaceId String
     * @return boolean
     */
    boolean isPrivacySpaceExist(String privacySpaceId);

    /**
     * 创建私密空间
     *
     * @param pwd String
     * @return boolean
     */
    boolean createPrivacySpace(String pwd);

    /**
     * 开启私密空间
     *
     * @param pwd String
     * @return boolean
     */
    boolean openPrivacySpace(String pwd);

    /**
     * 关闭私密空间
     */
    void closePrivacySpace();

    /**
     * 保存私密空间用户id
     *
     * @param privacySpaceUserId String
     */
    void setPrivacySpaceUserId(String privacySpaceUserId);

    /**
     * 获取私密空间用户id
     *
     * @return String
     */
    String getPrivacySpaceUserId();
}
