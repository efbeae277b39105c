/*
 * Gson model of a ticket reply, where the id sits at result.ticket_id. getTicketId requires that
 * result was present in the parsed body.
 */
package com.selnotro.atwork.api.sdk.cordova.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.annotations.SerializedName;

public class UserTicketResponseJSON extends BasicResponseJSON {

    @SerializedName("result")
    public TicketResult result;

    public class TicketResult {
        @SerializedName("ticket_id")
        public String ticketId;
    }

    public String getTicketId() {
        return result.ticketId;
    }

}
