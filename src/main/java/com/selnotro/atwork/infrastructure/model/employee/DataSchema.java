/*
 * Gson fills it from one schema entry: a numeric id, the property key, a type name, an alias and
 * an opsable flag.
 */
package com.selnotro.atwork.infrastructure.model.employee;

import com.google.gson.annotations.SerializedName;

/**
 * 员工资料的一个字段定义
 */
public class DataSchema {

    @SerializedName("id")
    public long mId;

    @SerializedName("property")
    public String mProperty;

    @SerializedName("type")
    public String type;

    @SerializedName("alias")
    public String mAlias;

    @SerializedName("opsable")
    public boolean mOpsable;
}
