package com.braranor.browser.dataprovider.search.searchengine;

import com.braranor.browser.dataprovider.config.model.SearchEngineModel;
import com.braranor.browser.dataprovider.database.SearchEngine;

import java.util.List;

/**
 * Search engines come from the database; the current and default selections are stored by name.
 */
public interface ISearchEngineProvider {

    /**
     * 获取版本号
     *
     * @return int
     */
    int getVersion();
    /**
     * 通过搜索引擎name获取搜索引擎对象
     *
     * @param name String
     * @return SearchEngine
     */
    SearchEngine getSearchEngineByName(String name);

    /**
     * 获取所有搜索引擎列表
     *
     * @return List<SearchEngine>
     */
    List<SearchEngine> getAllSearchEngine();

    /**
     * 获取所有搜索引擎名字列表
     *
     * @return List<String>
     */
    List<String> getAllSearchEngineName();

    /**
     * 根据搜索引擎name和词条获取搜索链接
     *
     * @param engineName String
     * @param term String
     *
     * @return String
     */
    String getSearchUrl(String engineName, String term);

    /**
     * 根据搜索引擎name和词条获取搜索推荐链接
     *
     * @param engineName String
     * @param term String
     *
     * @return String
     */
    String getSuggestUrl(String engineName, String term);

    /**
     * 匹配搜索引擎name,并返回当前引擎所在位置
     *
     * @param name String
     * @return int
     */
    int getSearchEngineIndex(String name);

    /**
     * 获得当前显示的搜索引擎
     *
     * @return SearchEngine
     */
    SearchEngine getCurrentEngine();

    /**
     * 设置当前显示的搜索引擎
     *
     * @param name String
     */
    void setCurrentEngine(String name);

    /**
     * 获得默认搜索引擎
     *
     * @return SearchEngine
     */
    SearchEngine getDefaultSearchEngine();

    /**
     * 设置默认搜索引擎
     *
     * @param name String
     */
    void setDefaultSearchEngine(String name);

    /**
     * 更新搜索引擎
     *
     * @param searchEngineModel SearchEngineModel
     */
    void updateSearchEngine(SearchEngineModel searchEngineModel);


}
