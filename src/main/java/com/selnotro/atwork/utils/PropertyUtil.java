package com.selnotro.atwork.utils;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.Employee;

import java.lang.reflect.Field;

/**
 * Employee properties: a property is either a field of Employee (named by its JSON name, or by
 * the field name when it has none) or a custom record in the employee's property list.
 */
public class PropertyUtil {

    public static boolean havingFieldByProperty(String property) {
        return null != findField(property);
    }

    static Field findField(String property) {
        if (null == property) {
            return null;
        }
        for (Field field : Employee.class.getDeclaredFields()) {
            SerializedName serializedName = field.getAnnotation(SerializedName.class);
            String name = null != serializedName ? serializedName.value() : field.getName();
            if (property.equals(name)) {
                return field;
            }
        }
        return null;
    }
}
