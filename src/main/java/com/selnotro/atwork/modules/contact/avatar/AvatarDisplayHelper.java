/*
 * Binds an avatar image and a display name to list rows, either for a contact-like item or for a
 * chat session. setItemAvatar chooses the name, then handles uninitialized users other than the
 * logged-in one with a placeholder image and a name suffix. Otherwise it may render offline users
 * in grayscale and loads the avatar by URL or by id and domain. setSessionAvatar first lets
 * FileManager claim the session. User sessions then use the cached user, or load it on a
 * background executor while a random view tag guards against recycled views; other sessions go to
 * the meeting or generic session loaders.
 */
package com.selnotro.atwork.modules.contact.avatar;

import android.annotation.SuppressLint;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevan.executor.ExecutorProvider;
import com.velbevan.cache.UserCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.ReadStatusManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.file.manager.FileManager;
import com.selnotro.atwork.modules.meeting.helper.MeetingAvatarHelper;
import com.selnotro.atwork.utils.AvatarUtil;
import com.selnotro.atwork.utils.KeyboardUtil;

import java.util.UUID;

public class AvatarDisplayHelper {

    public static void setItemAvatar(final ImageView head, final TextView tvName, final ShowListItem showListItem, boolean cacheable, boolean showGray) {

        // Only an Employee supplies a show name; for any other item, or when that name is null or
        // empty, the item's title is used instead.
        String mDisplayName = showListItem instanceof Employee ? ((Employee)showListItem).getShowName() : null;
        if (StringUtils.isEmpty(mDisplayName)) {
            mDisplayName = showListItem.getTitle();
        }

        // The logged-in user's id exempts that user from the not-initialized marking below.
        String myId = LoginUserInfo.getInstance().getLoginUserId(AtworkApplication.baseContext);

        ColorMatrix titleUnAvailableLevelMatrix = new ColorMatrix();
        // For an uninitialized user other than oneself, the color matrix is reset to identity so a
        // gray filter left on a recycled view is cleared, and a fixed placeholder image is shown
        // with no remote load.
        if (!User.isInitialized(showListItem.getStatus()) && !myId.equals(showListItem.getId())) {
            mDisplayName = mDisplayName + AtworkApplication.baseContext.getString(R.string.tip_not_initialize);
            titleUnAvailableLevelMatrix.reset();
            head.setColorFilter(new ColorMatrixColorFilter(titleUnAvailableLevelMatrix));

            head.setImageResource(R.mipmap.avatar_not_initialize);

        } else {
            // When showGray is false the view's existing color filter is left as it was.
            if (showGray) {
                // Grayscale applies only when the domain supports transport business and read
                // status is not enabled for this id; saturation 0 drops all color, otherwise the
                // identity matrix restores full color.
                if (DomainSettingsManager.getInstance().isSupportTransportBusiness() && !ReadStatusManager.getInstance().isEnabled(showListItem.getId())) {
                    mDisplayName = mDisplayName + AtworkApplication.baseContext.getString(R.string.tip_not_online);
                    titleUnAvailableLevelMatrix.setSaturation(0);//设置饱和度
                } else {
                    titleUnAvailableLevelMatrix.reset();
                }
                head.setColorFilter(new ColorMatrixColorFilter(titleUnAvailableLevelMatrix));
            }

            // A non-empty avatar URL is loaded directly; without one the avatar is resolved from
            // the item id and domain id.
            String mAvatarHDUrl = showListItem.getAvatar();
            if (!StringUtils.isEmpty(mAvatarHDUrl)) {
                AvatarUtil.loadAvatarUrl(mAvatarHDUrl, head, cacheable, true);
            } else {
                AvatarUtil.loadAvatarWithDomain(head, showListItem.getId(), showListItem.getDomainId(), cacheable, true);
            }
        }

        // tvName is optional here; a null view just skips the name.
        if(null != tvName) {
            tvName.setText(mDisplayName);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public static void setSessionAvatar(final ImageView head, final TextView tvName, final Session session, final boolean cacheable) {
        // Clearing the tag first stops a pending background load from an earlier binding of this
        // view from writing into it.
        head.setTag(null);
        // When FileManager returns true it has fully bound the views, so nothing else runs.
        if(FileManager.instance.handleSessionAvatar(head, tvName, session)) {
            return;
        }

        if(SessionType.User.equals(session.type)) {
            User user = UserCache.getInstance().getUser(session.identifier);
            if(null != user) {
                AvatarDisplayHelper.setItemAvatar(head, tvName, user, cacheable, false);
            } else {
                // A fresh random tag marks this binding; the result is applied only if the view
                // still carries the same tag when loading finishes.
                final String tag = UUID.randomUUID().toString();
                head.setTag(tag);

                new AsyncTask<Void, User, User>() {
                    @Override
                    protected User doInBackground(Void... params) {
                        return  loadUser(params);
                    }

                    @Override
                    protected void onPostExecute(User user) {
                        setAvatar(user);
                    }

                    // Runs on the executor thread and may return null when the user cannot be
                    // found.
                    protected User loadUser(Void... params) {
                        return UserManager.getInstance().findUserById(AtworkApplication.baseContext, session.identifier, session.mDomainId);
                    }

                    protected void setAvatar(User user) {
                        // A view rebound or reset in the meantime has a different or null tag, so
                        // the stale result is dropped.
                        if(null != head.getTag() && tag.equals(head.getTag().toString())) {
                            if(null != user) {
                                AvatarDisplayHelper.setItemAvatar(head, tvName, user, cacheable, false);
                            } else {
                                // On a missing user only the background is set to the default
                                // photo; the image and name are left unchanged.
                                head.setBackgroundResource(R.mipmap.default_photo);
                            }
                        }
                    }
                }.executeOnExecutor(ExecutorProvider.getExecutor());
            }
        } else {
            // On this path tvName is written without a null check, so it must be non-null for
            // non-user sessions.
            if(session.isMeeting()) {
                MeetingAvatarHelper.setMeetingAvatar(session, head);
                tvName.setText(session.name);
            } else {
                AvatarUtil.loadSessionAvatar(head, session, cacheable, true);
                tvName.setText(session.name);
            }
        }
    }
}
