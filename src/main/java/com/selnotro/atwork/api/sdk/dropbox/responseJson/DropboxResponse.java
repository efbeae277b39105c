/*
 * Response wrapper whose isLegal reports true only once a Dropbox object has been attached to
 * dropbox.
 */
package com.selnotro.atwork.api.sdk.dropbox.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.Dropbox;

public class DropboxResponse extends BasicResponseJSON {
    public Dropbox dropbox;

    @Override
    public boolean isLegal() {
        return dropbox != null;
    }
}
