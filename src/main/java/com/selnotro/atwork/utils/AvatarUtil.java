/*
 * Loads avatars into ImageView instances for users, discussions, apps and sessions. An int type
 * code selects the cache, the lookup manager and the default image: 0 is user, 1 discussion, 2
 * app, and 3 is used for notice sessions only. Most entry points funnel into loadAvatarById, which
 * tries the in-memory cache first and otherwise looks the item up in the background on
 * ActionExecutor.io(). It then hands the URL to loadAvatarFromUrl, which displays it through
 * ImageLoaderHelper. Each load stamps the view with a random request tag, and asynchronous results
 * are applied only while the view still carries that tag, so a rebound view does not receive an
 * older request's avatar. A discussion with no avatar URL triggers a server query that is
 * deduplicated per discussion id.
 */
package com.selnotro.atwork.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.velbevan.cache.AppCache;
import com.velbevan.cache.DiscussionCache;
import com.velbevan.cache.UserCache;
import com.velbevan.db.service.repository.DiscussionDaoService;
import com.velbevan.threads.ActionExecutor;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussion.responseJson.QueryDiscussionResponseJson;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.RequestDeduplicator;
import com.selnotro.atwork.api.sdk.discussion.DiscussionService;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.FriendNotifyMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.OrgNotifyMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.AppManager;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.manager.UserManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.UUID;

public class AvatarUtil {

    public static void loadUserAvatar(UserHandleInfo user, ImageView imageView) {
        // A user with no avatar URL is resolved by user id and domain through the type-0 path,
        // round and with a default image; otherwise the URL is shown directly with round photo
        // options.
        if (StringUtils.isEmpty(user.mAvatar)) {
            loadAvatarWithDomain(imageView, user.mUserId, user.mDomainId, true, true);


        } else {
            ImageLoaderHelper.displayMedia(user.mAvatar, imageView, ImageLoaderHelper.createRoundPhotoOptions());
        }
    }

    public static void loadAvatarUrl(String avatarUrl, ImageView imageView, boolean roundness, boolean showDefaultImage) {

        // The default photo is passed as the second icon option when roundness is set, and -1
        // otherwise.
        ImageLoaderHelper.displayMedia(avatarUrl, imageView, roundness ? ImageLoaderHelper.createIconOptions(R.mipmap.default_photo, R.mipmap.default_photo) : ImageLoaderHelper.createIconOptions(R.mipmap.default_photo, -1));
    }

    public static void loadDiscussionAvatar(ImageView imageView, String id, boolean roundness, boolean showDefaultImage) {
        // Type 1 selects the discussion cache and manager; the discussion lookup takes no domain,
        // so null is passed.
        loadAvatarById(imageView, 1, id, null, roundness, showDefaultImage);
    }

    public static void loadAvatarWithDomain(ImageView imageView, String id, String workplusDomainId, boolean roundness, boolean showDefaultImage) {
        loadAvatarById(imageView, 0, id, workplusDomainId, roundness, showDefaultImage);
    }

    public static void loadAppAvatar(ImageView imageView, String id, String domainId, boolean roundness, boolean showDefaultImage) {
        loadAvatarById(imageView, 2, id, domainId, roundness, showDefaultImage);
    }

    public static void loadGroupAvatarUrl(ImageView imageView, String avatarUrl, boolean roundness, boolean showDefaultImage) {
        // Same option choice as loadAvatarUrl, with the group chat image as the default.
        ImageLoaderHelper.displayMedia(avatarUrl, imageView, roundness ? ImageLoaderHelper.createIconOptions(R.mipmap.default_groupchat, R.mipmap.default_groupchat) : ImageLoaderHelper.createIconOptions(R.mipmap.default_groupchat, -1));
    }

    public static void loadSessionAvatar(ImageView imageView, Session session, boolean roundness, boolean showDefaultImage) {
        // Maps the session type to the type code; any type other than Discussion, User or Notice
        // is treated as an app (2).
        int id = -1;
        if(SessionType.Discussion.equals(session.type)) {
            id = 1;
        } else if(SessionType.User.equals(session.type)) {
            id = 0;
        } else if(SessionType.Notice.equals(session.type)){
            id = 3;
        } else {
            id = 2;
        }


        // Notice sessions never reach loadAvatarById: the identifier picks a fixed icon, compared
        // ignoring case, e.g. an identifier equal to FriendNotifyMessage.FROM shows
        // icon_new_friends, and an unmatched identifier returns with the view unchanged.
        if(3 == id) {
            if(FriendNotifyMessage.FROM.equalsIgnoreCase(session.identifier)) {
                imageView.setImageResource(R.mipmap.icon_new_friends);

            } else if(OrgNotifyMessage.FROM.equalsIgnoreCase(session.identifier)){
                imageView.setImageResource(R.mipmap.icon_org_applying);

            } else if("workplus_system".equalsIgnoreCase(session.identifier)) {
                imageView.setImageResource(R.mipmap.icon_system_notice);

            } else if("real_workplus_system".equalsIgnoreCase(session.identifier)) {
                imageView.setImageResource(R.mipmap.icon_transaction_assistant_notice);

            }
            return;

        } else if("workplus_email_id".equalsIgnoreCase(session.identifier)){
            imageView.setImageResource(R.mipmap.icon_email_session);
            return;
        }

        // orgId is passed as the domain, which the user and app lookups use; the discussion lookup
        // ignores it.
        loadAvatarById(imageView, id, session.identifier, session.orgId, roundness, showDefaultImage);
    }



    /**
     * Looks the item up synchronously on the calling thread, first in the cache and then through
     * the matching manager, and returns its avatar, or an empty string when neither finds it.
     * Unlike loadSessionAvatar, Notice sessions fall into the app branch here.
     */
    public static String getSessionAvatarUrl(@NonNull Session session) {
        ShowListItem current = null;

        if (SessionType.Discussion.equals(session.type)) {
            current = DiscussionCache.getInstance().getDiscussion(session.identifier);

        } else if (SessionType.User.equals(session.type)) {
            current = UserCache.getInstance().getUser(session.identifier);

        } else {
            current = AppCache.getInstance().getApp(session.identifier);
        }

        if(null == current) {
            if (SessionType.Discussion.equals(session.type)) {
                current = DiscussionManager.getInstance().getDiscussion(AtworkApplication.baseContext, session.identifier);

            } else if (SessionType.User.equals(session.type)) {
                // The user lookup uses session.mDomainId, while the app lookup below uses
                // session.orgId.
                current = UserManager.getInstance().findUserById(AtworkApplication.baseContext, session.identifier, session.mDomainId);

            } else {
                current = AppManager.getInstance().queryApp(AtworkApplication.baseContext, session.identifier, session.orgId);

            }
        }

        if(null == current) {
            return "";
        }

        return current.getAvatar();
    }

    @SuppressLint("StaticFieldLeak")
    public static void loadAvatarById(final ImageView imageView, final int type, final String id, final String domainId, final boolean roundness, final boolean showDefaultImage) {

        // With no id, shows the type's default and clears the helper's media-id tag and the
        // request tag.
        if(StringUtils.isEmpty(id)) {
            imageView.setImageResource(getDefaultAvatarRes(type));
            imageView.setTag(null);

            ImageLoaderHelper.clearMediaIdTag(imageView);
            return;
        }

        // A fresh UUID per call marks which request owns the view; a later call on the same view
        // replaces the tag, and results of this call are then dropped by isViewTagMatch.
        final String requestTag = UUID.randomUUID().toString();
        imageView.setTag(requestTag);

        ShowListItem item = null;

        // Only types 0 to 2 have a cache; any other code leaves item null and takes the background
        // path, whose query also returns null for it.
        if (1 == type) {
            item = DiscussionCache.getInstance().getDiscussion(id);

        } else if (2 == type) {
            item = AppCache.getInstance().getApp(id);

        } else if (type == 0) {
            item = UserCache.getInstance().getUser(id);
        }

        if (null != item) {
            // On a cache hit the avatar is applied synchronously on the calling thread.
            loadAvatarFromUrl(item.getAvatar(), type, item.getId(), showDefaultImage, roundness, imageView, requestTag);

        } else {

            // Shows the type's default right away so the view does not keep a previous avatar
            // while the lookup runs.
            imageView.setImageResource(getDefaultAvatarRes(type));

            new AsyncTask<Void, Void, ShowListItem> () {
                @Override
                protected ShowListItem doInBackground(Void... voids) {
                    return queryItem();
                }

                @Override
                protected void onPostExecute(ShowListItem item) {
                    // Runs on the main thread after the lookup; a found item goes through
                    // loadAvatarFromUrl, which checks the tag itself or through
                    // fetchDiscussionAvatar.
                    applyItem(item);
                }

                protected ShowListItem queryItem() {
                    if (1 == type) {
                        return DiscussionManager.getInstance().getDiscussion(AtworkApplication.baseContext, id);
                    } else if (2 == type) {
                        return AppManager.getInstance().queryApp(AtworkApplication.baseContext, id, domainId);
                    } else if (type == 0) {
                        return UserManager.getInstance().findUserById(AtworkApplication.baseContext, id, domainId);
                    }

                    return null;
                }

                protected void applyItem(ShowListItem item) {
                    if (null != item) {
                        loadAvatarFromUrl(item.getAvatar(), type, item.getId(), showDefaultImage, roundness, imageView, requestTag);

                    } else if (isViewTagMatch(imageView, requestTag)) {
                        imageView.setImageResource(getDefaultAvatarRes(type));

                        ImageLoaderHelper.clearMediaIdTag(imageView);
                    }
                }


            }.executeOnExecutor(ActionExecutor.io());
        }
    }

    public static void loadAvatarFromUrl(final String avatarUrl, final int type, final String paramId, final boolean showDefaultImage, final boolean roundness, final ImageView imageView, final String requestTag) {
        DisplayImageOptions displayOptions = null;

        boolean showDefaultImageNew;
        // If the helper reports that this URL is already loaded in the view, no placeholder is
        // used, so the current picture is not briefly replaced by the default; e.g. rebinding the
        // same user keeps their image visible.
        if (showDefaultImage && ImageLoaderHelper.isMediaIdLoaded(imageView, avatarUrl)) {
            showDefaultImageNew = false;

        } else {
            showDefaultImageNew = showDefaultImage;
        }

        // When a default is wanted, both image arguments are the type's default; otherwise the
        // second is -1. Roundness selects createIconOptions, and its absence selects
        // createRoundedOptions.
        if (showDefaultImageNew) {
            if (roundness) {
                displayOptions = ImageLoaderHelper.createIconOptions(getDefaultAvatarRes(type), getDefaultAvatarRes(type));
            } else {
                displayOptions = ImageLoaderHelper.createRoundedOptions(getDefaultAvatarRes(type), getDefaultAvatarRes(type));
            }
        } else {
            if (roundness) {
                displayOptions = ImageLoaderHelper.createIconOptions(getDefaultAvatarRes(type), -1);
            } else {
                displayOptions = ImageLoaderHelper.createRoundedOptions(getDefaultAvatarRes(type), -1);
            }
        }

        final DisplayImageOptions options = displayOptions;


        // Only a null URL triggers the server query; an empty string goes to displayMedia like any
        // other URL.
        if (1 == type && null == avatarUrl) {
            // Discussion without avatar: try to fetch it from the server
            fetchDiscussionAvatar(paramId, imageView, requestTag, options);
        }else if (isViewTagMatch(imageView, requestTag)) {
            ImageLoaderHelper.displayMedia(avatarUrl, imageView, options);
        }
    }

    /**
     * Whether the view still belongs to the request identified by requestTag (always true for an empty tag).
     */
    private static boolean isViewTagMatch(ImageView imageView, String requestTag) {
        return StringUtils.isEmpty(requestTag) || (imageView.getTag() != null && requestTag.equals(imageView.getTag().toString()));
    }

    /**
     * Queries the discussion from the server; a non-empty avatar is stored locally,
     * otherwise the request key is marked so the query is not sent again.
     */
    @SuppressLint("StaticFieldLeak")
    private static void fetchDiscussionAvatar(final String discussionId, final ImageView imageView,
                                              final String requestTag, final DisplayImageOptions options) {

        // The key is per discussion, so once a query returns no avatar, including after a failed
        // request, later loads of that discussion skip the network.
        final String noAvatarKey = "showDiscussionNoAvatar_" + discussionId;
        if (RequestDeduplicator.INSTANCE.isNewRequest(noAvatarKey)) {

            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    return queryAvatar();
                }

                @Override
                protected void onPostExecute(String s) {
                    applyAvatar(s);
                }
                private String queryAvatar(){
                    ApiResponse response = DiscussionService.getInstance().queryDiscussion(AtworkApplication.baseContext, discussionId);
                    Discussion discussion = null;
                    // On failure the error status and message go to ErrorHandleUtil when a
                    // response body exists; discussion stays null, so the key is marked below.
                    if (response.isNetSuccess()) {
                        discussion = ((QueryDiscussionResponseJson) response.resultResponse).mDiscussion;
                    } else {
                        if (response.resultResponse!=null)
                            ErrorHandleUtil.handleError(response.resultResponse.status,response.resultResponse.message);
                    }
                    if (null != discussion && !StringUtils.isEmpty(discussion.mAvatar)) {
                        // A found avatar is persisted by discussion id before it is returned for
                        // display.
                        DiscussionDaoService.getInstance().updateDiscussionAvatar(discussionId,discussion.mAvatar);
                        return discussion.mAvatar;
                    } else {
                        RequestDeduplicator.INSTANCE.markRequest(noAvatarKey);
                    }
                    // An empty string is still passed to displayMedia by applyAvatar if the tag
                    // matches.
                    return "";
                }
                private void applyAvatar(String url){
                    // Runs on the main thread after the query; a view rebound in the meantime is
                    // left alone.
                    if (isViewTagMatch(imageView, requestTag)) {
                        ImageLoaderHelper.displayMedia(url, imageView, options);
                    }
                }
            }.executeOnExecutor(ActionExecutor.io());
        } else if (isViewTagMatch(imageView, requestTag)) {
            // An already marked key skips the query; the view is filled from the display options
            // only if it still belongs to this request.
            imageView.setImageDrawable(options.c(imageView.getResources()));
        }
    }

    /**
     * Type 1 gives the group chat image and 2 the app image; any other code, such as 0 or 3, gives
     * the default photo.
     */
    private static int getDefaultAvatarRes(int type) {
        if (1 == type) {
            return R.mipmap.default_groupchat;

        } else if(2 == type) {
            return R.mipmap.default_app;
        }
        return R.mipmap.default_photo;
    }
}
