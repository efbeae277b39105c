package com.selnotro.atwork.api.sdk.app.model;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;

/**
 * Answer of installing or removing apps for the user; status 0 when the change was made.
 */
public class InstallOrRemoveAppResponseJson extends BasicResponseJSON {
}
