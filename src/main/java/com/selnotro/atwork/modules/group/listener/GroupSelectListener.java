package com.selnotro.atwork.modules.group.listener;

import com.selnotro.atwork.infrastructure.model.ContactModel;
import com.selnotro.atwork.api.sdk.organization.request.PageParams;

/**
 * "Load more" was tapped under a row of the organization tree.
 */
public interface GroupSelectListener {

    void loadMore(ContactModel parentContact, PageParams pageParams);
}
