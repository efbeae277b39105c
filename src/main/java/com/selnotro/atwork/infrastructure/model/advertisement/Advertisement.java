/*
 * Describes an advertisement as read from JSON, with ids, kind, type strings and target positions,
 * and offers a Gson factory set up for the advertisement enums.
 */
package com.selnotro.atwork.infrastructure.model.advertisement;

import com.selnotro.atwork.infrastructure.model.advertisement.adEnum.AdvertisementOpsType;
import com.selnotro.atwork.infrastructure.model.advertisement.adEnum.AdvertisementOpsTypeAdapter;
import com.selnotro.atwork.infrastructure.model.advertisement.adEnum.AdvertisementType;
import com.selnotro.atwork.infrastructure.model.advertisement.adEnum.AdvertisementTypeAdapter;
import com.selnotro.atwork.infrastructure.model.employee.Position;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Advertisement {


    @SerializedName("advertisement_id")
    public String advertisementId;

    @SerializedName("advertisement_name")
    public String advertisementName;

    @SerializedName("org_id")
    public String orgId;

    @SerializedName("kind")
    public String kind;

    @SerializedName("advertisement_type")
    public String type;

    @SerializedName("ops_type")
    public String opsType;

    /**
     * Stays null when the JSON lacks this key, since Gson leaves unmatched fields at their
     * default.
     */
    @SerializedName("positions")
    public List<Position> positions;


    /**
     * Builds a fresh Gson on each call, so that any AdvertisementOpsType or AdvertisementType
     * value is written as its ordinal number and read back through that enum's fromString on the
     * JSON text.
     */
    public static Gson buildGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(AdvertisementOpsType.class, new AdvertisementOpsTypeAdapter());
        gsonBuilder.registerTypeAdapter(AdvertisementType.class, new AdvertisementTypeAdapter());
        Gson gson = gsonBuilder.create();

        return gson;
    }


}
