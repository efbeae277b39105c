package com.selnotro.atwork.infrastructure.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织架构树中的一个节点 (组织或员工), with its state in the tree.
 */
public class ContactModel {

    public String id;

    public String parentOrgId;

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
