/*
 * Persists the list of messages carried by a multipart (merged or favorite) message as a JSON file
 * in the app files directory. The file is named after the message's mFileId or, when that is
 * empty, its deliveryId. Loading downloads the file if it is absent, parses it, links each child
 * to its parent, sorts the list and caches it in mMsgList. Saving first runs prepareMultipart,
 * which fills participants, title, sender names, preview content and the watermark flag in place,
 * and then writes the list. All file and network work runs in AsyncTasks, and results reach
 * callbacks through onPostExecute.
 */
package com.selnotro.atwork.modules.chat.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.net.MediaCenterHttpURLConnectionUtil;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatEnvironment;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AtworkConfig;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.JsonUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.file.FileBytesReader;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.utils.FileSizeFormatter;
import com.selnotro.atwork.utils.watermark.PersonInfoBinder;
import com.selnotro.atwork.utils.ShowListItemLoader;
import com.velbevan.executor.ExecutorProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class MultipartChatHelper {

    /**
     * onStart runs synchronously on the caller's thread before the task is queued. onProgress
     * fires only when a download is needed. The callback gets onLoaded with a non-empty list, or
     * onError when the file id is missing, the download fails, or parsing yields an empty list.
     */
    @SuppressLint("StaticFieldLeak")
    public static void loadMultipartMessages(final Context context, final MultipartChatMessage multipartMessage, final MultipartLoadCallback callback) {
        //callback
        callback.onStart();

        new AsyncTask<Void, Void, List<ChatPostMessage>>() {

            @Override
            protected void onProgressUpdate(Void... values) {
                callback.onProgress();
            }

            @Override
            protected List<ChatPostMessage> doInBackground(Void... voids) {
                String filePath = getFilePath(multipartMessage);

                //判断文件是否存在
                if (!FileUtils.exists(filePath)) {

                    // With no local file and no file id there is nothing to fetch, so null is
                    // returned and onPostExecute reports an error.
                    if (StringUtils.isEmpty(multipartMessage.mFileId)) {
                        return null;
                    }
                    //发送进度
                    publishProgress();

                    //下载合并转发消息文件
                    String url = String.format(ApiEndpoints.getInstance().getMediaDownloadUrl(), multipartMessage.mFileId, LoginUserInfo.getInstance().getLoginUserAccessToken(context));

                    // The download writes straight to filePath, so a later load finds the file
                    // locally and skips the network. A random UUID serves as the task id, so each
                    // download is distinct.
                    if (!MediaCenterHttpURLConnectionUtil.getInstance().downloadFile(UUID.randomUUID().toString(), url, null, filePath, AtworkConfig.DOWNLOAD_OPTION).isSuccess()) {
                        return null;
                    }

                }
                String msgListJson = new String(FileBytesReader.readBytes(filePath));
                List<ChatPostMessage> msgList = JsonUtils.parseMessageList(context, msgListJson);
                // The parent link and chat environment are set before sorting; sorting only
                // reorders the list, so every child keeps its link.
                setParentMultipart(msgList, multipartMessage);
                Collections.sort(msgList);
                return msgList;
            }

            @Override
            protected void onPostExecute(List<ChatPostMessage> mMsgList) {
                if (!CollectionUtil.isEmpty(mMsgList)) {

                    // Caching the list on the message lets updateFileStatus and later saves work
                    // on the loaded children.
                    multipartMessage.mMsgList = mMsgList;

                    callback.onLoaded(mMsgList);
                } else {
                    callback.onError();
                }
            }

        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Each child's chatEnvironment follows the parent's multipartType. Types other than FAVORITE
     * and MULTIPART leave the environment unchanged.
     */
    private static void setParentMultipart(List<ChatPostMessage> msgList, MultipartChatMessage parentMultipartChatMessage) {
        for(ChatPostMessage msg : msgList) {
            msg.parentMultipartChatMessage = parentMultipartChatMessage;

            switch (msg.parentMultipartChatMessage.multipartType) {
                case FAVORITE:
                    msg.chatEnvironment = ChatEnvironment.FAVORITE;
                    break;

                case MULTIPART:
                    msg.chatEnvironment = ChatEnvironment.MULTIPART;
                    break;
            }
        }
    }

    /**
     * Reads only the first and last entries, so the list should already be sorted by delivery
     * time. One message, or a first and last on the same day, gives a single date. Different days
     * give "first ~ last", and an empty or null list gives "".
     */
    public static String getDateRange(List<ChatPostMessage> chatMsgList) {
        if(!CollectionUtil.isEmpty(chatMsgList)) {
            String prefix = DateUtils.format(chatMsgList.get(0).deliveryTime, "yyyy-MM-dd");
            if(1 == chatMsgList.size()) {
                return prefix;
            }

            String suffix = DateUtils.format(chatMsgList.get(chatMsgList.size() - 1).deliveryTime, "yyyy-MM-dd");
            if(prefix.equalsIgnoreCase(suffix)) {
                return prefix;
            }

            return prefix + " ~ " + suffix;
        }
        return "";
    }


    /**
     * prepareMultipart mutates and returns the same instance, so onSaved receives the object that
     * was passed in. mMsgList must be non-empty, because preparation reads its first element.
     */
    @SuppressLint("StaticFieldLeak")
    public static void saveMultipartMessage(final Context context, final MultipartChatMessage multipartChatMessage, final MultipartSaveCallback callback) {
        new AsyncTask<Void, Void, MultipartChatMessage>() {
            @Override
            protected MultipartChatMessage doInBackground(Void... voids) {
                MultipartChatMessage messagePrepared = prepareMultipart(context, multipartChatMessage);
                String chatDetailJson = JsonUtils.toJson(messagePrepared.mMsgList);
                FileBytesReader.writeBytes(getFilePath(messagePrepared), chatDetailJson.getBytes());
                return messagePrepared;
            }

            @Override
            protected void onPostExecute(MultipartChatMessage multipart) {
                callback.onSaved(multipart);
            }

        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Copies the file status onto the first child that equals chatMessage, then rewrites the whole
     * list to disk. The matched child is cast to FileTransferChatMessage. Using the serial
     * executor keeps these rewrites in order relative to other serial tasks.
     */
    @SuppressLint("StaticFieldLeak")
    public static void updateFileStatus(final Context context, final MultipartChatMessage multipartChatMessage, final FileTransferChatMessage chatMessage) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                for(ChatPostMessage msg : multipartChatMessage.mMsgList) {
                    if(msg.equals(chatMessage)) {
                        FileTransferChatMessage fileMessage = (FileTransferChatMessage) msg;
                        fileMessage.fileStatus = chatMessage.fileStatus;
                        break;
                    }
                }

                String chatDetailJson = JsonUtils.toJson(multipartChatMessage.mMsgList);
                FileBytesReader.writeBytes(getFilePath(multipartChatMessage), chatDetailJson.getBytes());
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * The first message's target user selects the session. The steps are ordered: the
     * internal-discussion fields are set first, because fillSenderInfo reads them, and
     * fillSenderInfo runs before buildContent, because the preview uses the names it fills.
     * fillSenderInfo also sorts mMsgList in place.
     */
    public static MultipartChatMessage prepareMultipart(Context context, MultipartChatMessage multipartChatMessage) {
        List<ChatPostMessage> msgList = multipartChatMessage.mMsgList;

        String userId = FileSizeFormatter.getTargetUser(msgList.get(0)).mUserId;
        Session session = SessionManager.getInstance().getSession(userId, null);

        if(SessionType.Discussion == session.type) {
            Discussion discussion = DiscussionManager.getInstance().getDiscussion(AtworkApplication.baseContext, session.identifier);

            if(null != discussion && discussion.isInternalDiscussion()) {
                multipartChatMessage.mSourceOrgCode = discussion.mOrgId;
                multipartChatMessage.mIsFromInternalDiscussion = true;
            }
        }

        setParticipators(context, session, multipartChatMessage);
        fillSenderInfo(multipartChatMessage, msgList);
        buildContent(multipartChatMessage, msgList);

        setWatermark(multipartChatMessage, userId, session);

        return multipartChatMessage;
    }

    private static void setWatermark(MultipartChatMessage multipartChatMessage, String userId, Session session) {
        multipartChatMessage.mWatermarkEnable = PersonInfoBinder.isWatermarkEnabled(userId, session.type);
    }

    /**
     * A discussion has one participant, the session name. Any other session lists the login user
     * first and then the session name. The title is then built from that list.
     */
    private static void setParticipators(Context context, Session session, MultipartChatMessage multipartChatMessage) {
        if(SessionType.Discussion == session.type) {

            multipartChatMessage.mParticipators = new ArrayList<>();
            multipartChatMessage.mParticipators.add(session.name);

        } else {
            multipartChatMessage.mParticipators = new ArrayList<>();
            multipartChatMessage.mParticipators.add(LoginUserInfo.getInstance().getLoginUserBasic(context).mName);
            multipartChatMessage.mParticipators.add(session.name);
        }

        multipartChatMessage.mTitle = buildTitle(multipartChatMessage);
    }

    private static void fillSenderInfo(MultipartChatMessage multipartChatMessage, List<ChatPostMessage> msgList) {
        Collections.sort(msgList);

        // The org code is passed on only for internal discussions; otherwise null goes to the
        // loader.
        String fromMeetingOrgCode = multipartChatMessage.mIsFromInternalDiscussion ? multipartChatMessage.mSourceOrgCode : null;

        List<String> fromIds = new ArrayList<>();
        for (int i = 0; i < msgList.size(); i++) {
            ChatPostMessage post = msgList.get(i);
            fromIds.add(post.from);
        }

        // Sender details are loaded in one batch for all senders. fromIds may hold the same id
        // several times, one entry per message.
        List<? extends ShowListItem> showListItems = ShowListItemLoader.getShowListItems(fromMeetingOrgCode, fromIds);

        for (ChatPostMessage postChatMessage : msgList) {
            // Each message does a linear search of the loaded items, so a sender with no matching
            // item keeps its existing name and avatar.
            ShowListItem showListItem = findShowListItem(showListItems, postChatMessage.from);
            if (null != showListItem) {
                String itemName = showListItem.getParticipantTitle();
                if (!StringUtils.isEmpty(itemName)) {
                    postChatMessage.mMyName = itemName;
                }
                postChatMessage.mMyAvatar = showListItem.getAvatar();

                if (multipartChatMessage.mIsFromInternalDiscussion) {
                    String myNameInDiscussion = showListItem.getTitle();
                    if (!StringUtils.isEmpty(myNameInDiscussion)) {
                        postChatMessage.mMyNameInDiscussion = myNameInDiscussion;
                    }
                }
            }

            if (postChatMessage instanceof TextChatMessage) {
                TextChatMessage chatMessage = (TextChatMessage) postChatMessage;
                // Text children store their display text as content, so the saved JSON holds what
                // the user saw.
                chatMessage.mContent = ChatTextUtil.getShowText(chatMessage);
            }

        }
    }

    /**
     * The preview has at most four lines, each "name:title", preferring the discussion name. With
     * six messages, i=0 to 3 are appended, and the loop breaks at i=3 before adding a newline.
     * With two messages, one newline separates them and there is no trailing newline.
     */
    private static void buildContent(MultipartChatMessage multipartChatMessage, List<ChatPostMessage> msgList) {
        StringBuilder content = new StringBuilder();
        for (int i = 0; i< msgList.size(); i++) {
            String myName = msgList.get(i).mMyNameInDiscussion;
            if (StringUtils.isEmpty(myName)) {
                myName = msgList.get(i).mMyName;
            }

            content.append(myName).append(":").append(msgList.get(i).getSessionShowTitle());
            if (3 == i)
                break;
            if (i != msgList.size() - 1)
                content.append("\n");
        }
        multipartChatMessage.mContent = content.toString();
    }

    /**
     * Returns the first item whose id equals identifier, or null when none matches. Each item's
     * getId must be non-null.
     */
    public static ShowListItem findShowListItem(List<? extends ShowListItem> showListItems, String identifier) {
        for (ShowListItem showListItem : showListItems) {
            if (showListItem.getId().equals(identifier)) {
                return showListItem;
            }
        }
        return null;
    }

    /**
     * One participant uses the one-name template; two or more use only the first two. An empty or
     * null list keeps the existing mTitle.
     */
    public static String buildTitle(MultipartChatMessage chatMessage) {
        if(!CollectionUtil.isEmpty(chatMessage.mParticipators)) {
            if (1 == chatMessage.mParticipators.size()) {
                return AtworkApplication.getResourceString(R.string.multipart_title_show_one, chatMessage.mParticipators.get(0));
            } else {
                return AtworkApplication.getResourceString(R.string.multipart_title_show_two, chatMessage.mParticipators.get(0), chatMessage.mParticipators.get(1));
            }
        }

        return chatMessage.mTitle;
    }

    /**
     * Load, save and update all use this method, so the same message always maps to the same file.
     * The file id takes precedence, and deliveryId is the fallback for messages not yet uploaded.
     */
    public static String getFilePath(MultipartChatMessage chatMessage) {
        if(!StringUtils.isEmpty(chatMessage.mFileId)) return getFilePathByFileId(chatMessage);

        return FileUtils.getInstance().getFilesDirPath(AtworkApplication.baseContext) + chatMessage.deliveryId;
    }

    @NonNull
    private static String getFilePathByFileId(MultipartChatMessage chatMessage) {
        return FileUtils.getInstance().getFilesDirPath(AtworkApplication.baseContext) + chatMessage.mFileId;
    }

    public interface MultipartLoadCallback{
        void onStart();
        void onProgress();

        void onLoaded(List<ChatPostMessage> chatDetails);
        void onError();
    }

    public interface MultipartSaveCallback{
        void onSaved(MultipartChatMessage multipartChatMessage);
    }
}
