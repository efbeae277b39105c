/*
 * Chains two asynchronous calls: it requests an access ticket for the default organisation, then
 * passes that ticket with the user id to LightNoticeManager. The outcomes of both stages are
 * mapped onto the simpler LightNoticeCallback, whose fail carries no code or message.
 */
package com.selnotro.atwork.api.sdk.util;

import android.content.Context;

import com.selnotro.atwork.api.sdk.app.model.LightNoticeData;
import com.selnotro.atwork.api.sdk.colleague.LightNoticeManager;
import com.selnotro.atwork.api.sdk.cordova.AccessTicketFetcher;

public class LightNoticeFetcher {
    public interface LightNoticeCallback {
        void onSuccess(LightNoticeData lightNoticeData);
        void fail();
    }

    public static void fetchLightNotice(final String userId, final Context context, final LightNoticeFetcher.LightNoticeCallback callback) {
        AccessTicketFetcher fetcher = new AccessTicketFetcher(context);
        // requestTicket reports ticket failures as an empty ticket through onTicketReceived, so
        // the light-notice fetch is still attempted with "".
        fetcher.requestTicket(new AccessTicketFetcher.TicketCallback() {
            @Override
            public void onTicketReceived(String ticket) {
                try {
                    LightNoticeManager.getInstance().fetchLightNotice(context, userId, ticket, new LightNoticeManager.LightNoticeCallback() {
                        @Override
                        public void onLightNotice(LightNoticeData lightNoticeData) {
                            callback.onSuccess(lightNoticeData);
                        }

                        @Override
                        public void fail(int statusCode, String errorMessage) {
                            // The status code and message are dropped, because
                            // LightNoticeCallback.fail takes no arguments.
                            callback.fail();
                        }
                    });
                } catch (Exception e) {
                    // Exceptions thrown while starting the fetch are printed here and go no
                    // further.
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(int status, String errorMessage) {
                callback.fail();
            }
        });
    }
}
