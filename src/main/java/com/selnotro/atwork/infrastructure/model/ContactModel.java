package com.selnotro.atwork.infrastructure.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织架构树中的一个节点 (组织或员工), with its state in the tree.
 */
public class ContactModel {

    public String id;

    public String parentOrgId;

    @com.google.gson.annotations.SerializedName("name")
    public String name;

    /** Pinned at the top of the tree (the login user's own orgs). */
    public boolean top;

    public enum ContactType {
        Organization, Employee
    }

    /** An organization node unless overridden. */
    public ContactType type() {
        return ContactType.Organization;
    }

    /** Toggles the selection. */
    public void select() {
        selected = !selected;
    }

    /** The number of people under the node. */
    public int num() {
        return 0;
    }

    /**
     * Depth in the tree, the top org at 0.
     */
    public int level;

    public boolean expand;

    public boolean loaded;

    public boolean selected;

    /**
     * Marks the last node of a page when no more follow.
     */
    public boolean isLoadCompleted;

    /**
     * The direct children of this node; a node type that has children overrides this, a leaf has
     * none.
     */
    public List<? extends ContactModel> subContactModel() {
        return new ArrayList<>();
    }
}
