/*
 * Resolves the name to show for a user, either returned as a string (getDisplayName) or written
 * into a TextView (setDisplayName). Both follow the same dispatch. A non-empty org code means an
 * employee lookup. Otherwise a non-empty content is treated as a discussion id, and an internal
 * discussion switches to an employee lookup in the discussion's org; in all other cases a user
 * lookup is done. The TextView path tags the view with a random UUID for each request and drops
 * any async result whose tag no longer matches, so a recycled view does not show an older name. An
 * optional mask in options.extra is applied with String.format.
 */
package com.selnotro.atwork.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.velbevan.cache.DiscussionCache;
import com.velbevan.cache.EmployeeCache;
import com.velbevan.cache.UserCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.discussion.DiscussionCallbacks;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.model.ViewLoadOptions;

import java.util.UUID;

public class ShowNameHelper {

    /**
     * Runs every lookup on the calling thread. The fallback chain is employee, then displayName,
     * then user, then displayName, and finally the masked userId.
     */
    public static String getDisplayName(ViewLoadOptions options) {
        if (!StringUtils.isEmpty(options.mOrgCode)) {
            return resolveEmployeeName(options);
        }

        if (StringUtils.isEmpty(options.content)) {
            return resolveUserName(options);
        } else {
            return resolveInternalDiscussionName(options);
        }
    }

    private static String resolveInternalDiscussionName(ViewLoadOptions options) {
        Discussion discussion = DiscussionManager.getInstance().getDiscussion(AtworkApplication.baseContext, options.content);
        if (null == discussion || !discussion.isInternalDiscussion()) {
            return resolveUserName(options);
        }

        // Changes the caller's options so that the employee lookup, and any later reader, uses the
        // discussion's org.
        options.setOrgCode(discussion.mOrgId);
        return resolveEmployeeName(options);
    }

    private static String resolveEmployeeName(ViewLoadOptions options) {
        Employee employee = EmployeeManager.getInstance().getEmployee(AtworkApplication.baseContext, options.mUserId, options.mOrgCode);

        if (null != employee) {
            return formatName(options.extra, employee.getShowName());

        } else if (!StringUtils.isEmpty(options.displayName)) {
            // displayName is returned without the mask here, whereas applyFallbackName on the
            // TextView path applies it.
            return options.displayName;
        }

        return resolveUserName(options);
    }

    private static String resolveUserName(ViewLoadOptions options) {
        User user = UserManager.getInstance().findUserById(AtworkApplication.baseContext, options.mUserId, options.mDomainId);

        if (null != user) {
            return formatName(options.extra, user.getShowName());

        } else if (!StringUtils.isEmpty(options.displayName)) {
            return options.displayName;
        }

        // As a last resort, shows the raw userId through the mask.
        return formatName(options.extra, options.mUserId);
    }

    public static void setDisplayName(ViewLoadOptions viewLoadOptions) {
        if (!StringUtils.isEmpty(viewLoadOptions.mOrgCode)) {
            setEmployeeName(viewLoadOptions);

        } else {
            if (StringUtils.isEmpty(viewLoadOptions.content)) {
                setUserName(viewLoadOptions);

            } else {
                setDiscussionName(viewLoadOptions);
            }
        }

    }

    /**
     * The tag is set before the cache check, so any pending request for this view is made stale
     * right away. An async result is applied only if the view still carries this tag. On failure,
     * the user name is shown only when ErrorHandleUtil did not handle the error and the tag still
     * matches.
     */
    private static void setDiscussionName(final ViewLoadOptions options) {
        final String requestTag = UUID.randomUUID().toString();
        options.mTextView.setTag(requestTag);

        Discussion discussion = DiscussionCache.getInstance().getDiscussion(options.content);
        if (null != discussion) {
            applyDiscussionName(options, discussion);
            return;
        }

        DiscussionManager.getInstance().getDiscussionAsync(options.mTextView.getContext(), options.content, new DiscussionCallbacks.DiscussionItemCallback() {
            @Override
            public void onDiscussionLoaded(@NonNull Discussion discussion) {
                if (!requestTag.equals(options.mTextView.getTag())) {
                    return;
                }
                applyDiscussionName(options, discussion);
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                if (!ErrorHandleUtil.handleError(errorCode, errorMsg) && requestTag.equals(options.mTextView.getTag())) {
                    setUserName(options);
                }
            }
        });
    }

    /**
     * For an internal discussion, the discussion's org is copied into options before the employee
     * path runs, and that path sets a fresh tag of its own.
     */
    private static void applyDiscussionName(ViewLoadOptions options, Discussion discussion) {
        if (discussion.isInternalDiscussion()) {
            options.setOrgCode(discussion.mOrgId);
            setEmployeeName(options);

        } else {
            setUserName(options);
        }
    }


    @SuppressLint("StaticFieldLeak")
    private static void setUserName(final ViewLoadOptions options) {
        final TextView textView = options.mTextView;
        final String userId = options.mUserId;
        final String domainId = options.mDomainId;
        final String mask = options.extra;
        final boolean needHighlight = options.clickable;


        final String requestTag = UUID.randomUUID().toString();
        final Context context = textView.getContext();

        // Clears the text before any lookup, so a reused view does not keep the previous name
        // while the load runs.
        textView.setText("");
        textView.setTag(requestTag);

        final User userCache = UserCache.getInstance().getUser(userId);
        if (null != userCache) {
            textView.setText(formatName(mask, userCache.getShowName()));

            if (options.hasPosition()) {
                TextStyleUtils.highlightText(textView, userCache.getShowName(), options.position);
            }
        } else if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(domainId)) {
            if (applyFallbackName(options)) {
                return;
            }

            textView.setText(formatName(mask, userId));

        } else {
            final AsyncTask<Void, Void, User> asyncTask = new AsyncTask<Void, Void, User>() {

                @Override
                protected void onPostExecute(User user) {
                    applyUser(user);
                }

                @Override
                protected User doInBackground(Void... params) {
                    return loadInBackground(params);
                }

                protected User loadInBackground(Void... params) {
                    return UserManager.getInstance().findUserById(context, userId, domainId);
                }

                protected void applyUser(User user) {
                    // Discards the result if another request has since retagged the view.
                    if (null == textView.getTag() || !requestTag.equals(textView.getTag())) {
                        return;
                    }

                    if (null != user) {
                        textView.setText(formatName(mask, user.getShowName()));

                        if (options.hasPosition()) {
                            TextStyleUtils.highlightText(textView, user.getShowName(), options.position);
                        }

                        // Caches the loaded user so the next call for this id takes the
                        // synchronous branch.
                        UserCache.getInstance().putUser(user);

                    } else {
                        if (applyFallbackName(options)) {
                            return;
                        }

                        textView.setText(formatName(mask, userId));
                    }
                }
            };

            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private static void setEmployeeName(final ViewLoadOptions options) {
        final TextView textView = options.mTextView;
        final String userId = options.mUserId;
        final String orgCode = options.mOrgCode;
        final String domainId = options.mDomainId;
        final String mask = options.extra;
        final boolean needHighlight = options.clickable;


        final String requestTag = UUID.randomUUID().toString();
        final Context context = textView.getContext();

        textView.setText("");
        textView.setTag(requestTag);

        final Employee employeeCache = EmployeeCache.getInstance().getEmployee(userId, orgCode);
        if (null != employeeCache) {
            textView.setText(formatName(mask, employeeCache.getShowName()));

            if (options.hasPosition()) {
                TextStyleUtils.highlightText(textView, employeeCache.getShowName(), options.position);
            }
        } else {
            // 仅当 clickable 为 true 才置空 text
            if (needHighlight) {
                textView.setText("");
            }

            final AsyncTask<Void, Void, Employee> asyncTask = new AsyncTask<Void, Void, Employee>() {

                @Override
                protected void onPostExecute(Employee employee) {
                    applyEmployee(employee);
                }

                @Override
                protected Employee doInBackground(Void... params) {
                    return loadInBackground(params);
                }

                protected Employee loadInBackground(Void... params) {
                    return EmployeeManager.getInstance().getEmployee(context, userId, orgCode);
                }

                protected void applyEmployee(Employee employee) {
                    if (!requestTag.equals(textView.getTag())) {
                        return;
                    }

                    if (null != employee) {
                        textView.setText(formatName(mask, employee.getShowName()));

                        if (options.hasPosition()) {
                            TextStyleUtils.highlightText(textView, employee.getShowName(), options.position);
                        }

                    } else {
                        if (applyFallbackName(options)) {
                            return;
                        }

                        // setUserName retags the view, so the user lookup takes over from this
                        // employee request.
                        setUserName(options);
                    }
                }
            };

            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Returns true when displayName was non-empty and has been written, with the mask and any
     * highlight, so the caller stops. Returns false when the caller must supply its own text.
     */
    private static boolean applyFallbackName(ViewLoadOptions options) {
        if (!StringUtils.isEmpty(options.displayName)) {
            options.mTextView.setText(formatName(options.extra, options.displayName));

            if (options.hasPosition()) {
                TextStyleUtils.highlightText(options.mTextView, options.displayName, options.position);
            }

            return true;
        }

        return false;
    }


    /**
     * The mask is a String.format pattern with the name as its only argument. For example, the
     * mask "%s (me)" with the name "Alex" gives "Alex (me)". A malformed mask makes String.format
     * throw an IllegalFormatException.
     */
    private static String formatName(String mask, String showName) {
        if (StringUtils.isEmpty(mask)) {
            return showName;
        }

        return String.format(mask, showName);
    }
}
