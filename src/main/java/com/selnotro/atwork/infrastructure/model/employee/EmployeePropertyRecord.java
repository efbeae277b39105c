/*
 * Gson fills it from one property entry, which may carry a single value, a list of values, or
 * both.
 */
package com.selnotro.atwork.infrastructure.model.employee;

import com.google.gson.annotations.SerializedName;

/**
 * 员工的一个自定义属性值
 */
public class EmployeePropertyRecord {

    @SerializedName("id")
    public String mPropertyId;

    @SerializedName("property")
    public String mProperty;

    @SerializedName("value")
    public String mValue;

    @SerializedName("values")
    public String[] mValues;
}
