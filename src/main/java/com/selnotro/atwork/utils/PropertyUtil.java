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
        for (Class<?> type = Employee.class; null != type && Object.class != type; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                SerializedName serializedName = field.getAnnotation(SerializedName.class);
                String name = null != serializedName ? serializedName.value() : field.getName();
                if (property.equals(name)) {
                    return field;
                }
            }
        }
        return null;
    }

    /** The employee's custom record of the property, or null. */
    public static com.selnotro.atwork.infrastructure.model.employee.EmployeePropertyRecord getPropertyRecord(Employee employee, String property) {
        if (null != employee.properties) {
            for (com.selnotro.atwork.infrastructure.model.employee.EmployeePropertyRecord record : employee.properties) {
                if (property.equals(record.mProperty)) {
                    return record;
                }
            }
        }
        return null;
    }

    /** The value of the Employee field the property names, or null. */
    public static Object getFieldValue(String property, Employee employee) {
        Field field = findField(property);
        if (null == field) {
            return null;
        }
        try {
            field.setAccessible(true);
            return field.get(employee);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    /** The employee's mobile number, as a list (empty without one). */
    public static java.util.List<String> getPhoneNumbers(Employee employee) {
        java.util.List<String> numbers = new java.util.ArrayList<>();
        if (null != employee.mobile && !employee.mobile.isEmpty()) {
            numbers.add(employee.mobile);
        }
        return numbers;
    }

    public static java.util.List<String> getEmails(Employee employee) {
        java.util.List<String> emails = new java.util.ArrayList<>();
        if (null != employee.email && !employee.email.isEmpty()) {
            emails.add(employee.email);
        }
        return emails;
    }
}
