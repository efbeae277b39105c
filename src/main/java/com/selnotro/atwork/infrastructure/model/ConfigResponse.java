/*
 * Top-level configuration reply that Gson fills from JSON, grouping domain settings, app versions
 * and profile under the keys shown.
 */
package com.selnotro.atwork.infrastructure.model;

import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.google.gson.annotations.SerializedName;

public class ConfigResponse {

	@SerializedName("domain_settings")
	public DomainSettings domainSettings;

	@SerializedName("app_version")
	public AppVersions appVersions;

	@SerializedName("profile")
	public AppProfile profile;



}
