package com.braranor.browser.mini.ui.searchinput;

public interface SearchInputCallback {

    /**
     * 搜索提交回调
     *
     * @param searchContent 搜索内容
     * @param source 来源标识
     */
    void onSearchSubmitted(String searchContent, String source);

    /**
     * 关闭搜索
     */
    void onClose();

    /**
     * 引擎切换
     *
     * @param engineName 新选中的引擎名称
     */
    void onEngineSelected(String engineName);
}
