/*
 * Represents an organisation employee as a leaf of the contact tree, with its type fixed to
 * Employee, and as a ShowListItem whose title is the alias when set, else the name. Most fields
 * map to server JSON keys through Gson's SerializedName. The helpers format the employee's
 * positions for display and check that each position has an org path. Employees sort by raw name,
 * not by the shown name.
 */
package com.selnotro.atwork.infrastructure.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.employee.EmployeePropertyRecord;
import com.selnotro.atwork.infrastructure.model.employee.Position;

import java.util.List;

/**
 * 组织中的员工, also a leaf of the organisation tree. Sorts by name.
 */
public class Employee extends ContactModel implements ShowListItem, Comparable<Employee> {

    @SerializedName("user_id")
    public String userId;

    @SerializedName("domain_id")
    public String domainId;

    @SerializedName("org_code")
    public String orgCode;


    @SerializedName("alias")
    public String alias;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("status")
    public String status;

    /**
     * 高管: talking to a senior employee may be restricted.
     */
    @SerializedName("senior")
    public boolean senior;

    @SerializedName("online")
    public boolean online;

    @SerializedName("positions")
    public List<Position> positions;

    @SerializedName("properties")
    public List<EmployeePropertyRecord> properties;

    /**
     * Has no SerializedName, so Gson uses the field name. setOrgInfo fills it together with
     * orgPath.
     */
    public String orgName;

    @SerializedName("username")
    public String username;

    @SerializedName("mobile")
    public String mobile;

    @SerializedName("email")
    public String email;

    @SerializedName("gender")
    public String gender;

    @SerializedName("initial")
    public String initial;

    @SerializedName("sort_order")
    public int sortOrder;

    /** Types of the info fields (DataSchema.type). */
    public enum InfoType {
        /**
         * The text is what toString returns and what equalsIgnoreCase compares against.
         */
        DATE("date"), MOBILE_PHONE("mobile_phone"), TEL_PHONE("tel_phone"), EMAIL("email"), TEXT("text");

        private final String text;

        InfoType(String text) {
            this.text = text;
        }

        /**
         * EMAIL.equalsIgnoreCase("Email") is true. A null argument gives false.
         */
        public boolean equalsIgnoreCase(String type) {
            return text.equalsIgnoreCase(type);
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /** The job title of the first position, or empty. */
    public String getJobTitle() {
        // Gives "" when there are no positions or when the first position has a null title. Later
        // positions are never looked at.
        return null == positions || positions.isEmpty() || null == positions.get(0).jobTitle ? "" : positions.get(0).jobTitle;
    }

    /** At most three positions as "job title - org name", one a line. */
    public String getPositionThreeShowStr() {
        StringBuilder builder = new StringBuilder();
        if (null != positions) {
            // Stops after three positions. For example [Engineer / R&D, Lead / no org] gives
            // "Engineer - R&D\nLead".
            for (int i = 0; i < positions.size() && i < 3; i++) {
                com.selnotro.atwork.infrastructure.model.employee.Position position = positions.get(i);
                // Adds a newline only before the second and later entries, so the text never
                // starts or ends with one.
                if (0 < builder.length()) {
                    builder.append("\n");
                }
                builder.append(null == position.jobTitle ? "" : position.jobTitle);
                if (null != position.orgName) {
                    builder.append(" - ").append(position.orgName);
                }
            }
        }
        return builder.toString();
    }

    public String orgPath;

    /**
     * Set when the employee is shown as a discussion member.
     */
    public transient boolean empParticipant;

    public Employee() {
    }

    public void setOrgInfo(String orgName, String orgPath) {
        this.orgName = orgName;
        this.orgPath = orgPath;
    }

    public void setEmpParticipant() {
        this.empParticipant = true;
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * Positions are legal when there is at least one and each has its org path.
     */
    public boolean checkPositionLegal() {
        // No positions counts as illegal, not as trivially legal.
        if (null == positions || positions.isEmpty()) {
            return false;
        }
        for (Position position : positions) {
            // One null position, or one with a null or empty path, makes the whole list illegal.
            if (null == position || null == position.path || 0 == position.path.length()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The alias when set, else the name.
     */
    public String getShowName() {
        // An empty alias counts as unset, so the name is returned even when it is null.
        return null == alias || 0 == alias.length() ? name : alias;
    }

    @Override
    public String getId() {
        return userId;
    }

    @Override
    public String getDomainId() {
        return domainId;
    }

    @Override
    public String getTitle() {
        return getShowName();
    }

    @Override
    public String getParticipantTitle() {
        return getShowName();
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public int compareTo(@NonNull Employee other) {
        // Null names become "", so they sort first. The comparison is case-sensitive and uses
        // name, not alias.
        String mine = null == name ? "" : name;
        String theirs = null == other.name ? "" : other.name;
        return mine.compareTo(theirs);
    }

    @Override
    public ContactType type() {
        return ContactType.Employee;
    }

    @Override
    public void select(boolean selected) {
        // Sets the flag directly, unlike ContactModel.select(), which toggles it. The @Override
        // comes from ShowListItem.
        this.selected = selected;
    }

    @Override
    public boolean isSelect() {
        return selected;
    }

    /**
     * Keeps the list order and one entry per employee, including duplicates and null ids.
     */
    public static java.util.List<String> toUserIdList(java.util.List<Employee> employees) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (Employee employee : employees) {
            ids.add(employee.userId);
        }
        return ids;
    }
}
