package com.selnotro.atwork.infrastructure.shared;

import com.google.gson.annotations.SerializedName;

/**
 * 搜索页面定义结果支持
 */
public class SearchResult{

    /**
     * 是否支持搜讨论组结果
     */
    @SerializedName("discussion_result")
    public boolean discussionResult = false;

    /**
     * 搜索是否支持特别关注
     */
    @SerializedName("star_contact_result")
    public boolean starContactResult = false;

    /**
     * 搜索是否支持组织结构
     */
    @SerializedName("organization_result")
    public boolean organizationResult = false;

}
