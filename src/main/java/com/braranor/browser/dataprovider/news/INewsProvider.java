package com.braranor.browser.dataprovider.news;

import com.braranor.browser.dataprovider.config.model.NewsModel;

import java.util.List;

/**
 * News feed settings kept apart from the JSON config they are parsed from.
 */
public interface INewsProvider {

    /**
     * 设置新闻广告位置
     *
     * @param position int
     */
    void setAdPosition(int position);

    /**
     * 获取新闻广告位置
     *
     * @return int
     */
    int getAdPosition();

    /**
     * 设置软广告位置
     *
     * @param position int
     */
    void setSoftAdPosition(int position);

    /**
     * 获取软广告位置
     *
     * @return int
     */
    int getSoftAdPosition();

    /**
     * 设置ChromeVersion版本
     *
     * @param version int
     */
    void setChromeVersion(int version);

    /**
     * 获取ChromeVersion版本
     *
     * @return int
     */
    int getChromeVersion();

    /**
     * 保存配置文件
     *
     * @param jsonString jsonString
     */
    void saveJsonFile(String jsonString);

    /**
     * 获取json配置文件
     *
     * @return json String
     */
    String getJsonFile();

    /**
     * 获取tab
     *
     * @return list
     */
    List<NewsModel.TabsConBean> getTabsList();

    /**
     * 设置tab列表
     *
     * @param mTabsList List<NewsModel.TabsConBean>
     */
    void setTabsList(List<NewsModel.TabsConBean> mTabsList);
}
