package com.selnotro.atwork.modules.chat.async;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.velbevan.db.service.BaseDbService;
import com.velbevan.db.service.dao.MutedDao;
import com.selnotro.atwork.modules.chat.cache.SessionManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 最近会话数据库操作，所有耗时性操作均通过{@see AsyncTask}放于子线程中来回调
 */
public class ChatRoomAsyncStore extends BaseDbService {
	public static final String TAG = "d";

	private static ChatRoomAsyncStore instance = new ChatRoomAsyncStore();

	/** The handler of the open chat info screen, by chat identifier. */
	private final Map<String, Handler> handlers = new ConcurrentHashMap<>();

	public static ChatRoomAsyncStore getInstance() {
		// instance is created eagerly, so the null check inside the lock only builds a new one if
		// the field has been cleared.
		synchronized (TAG) {
			if (null == instance) {
				instance = new ChatRoomAsyncStore();
			}
			return instance;
		}
	}

	/**
	 * Registers the handler of a chat's info screen; a later one for the same chat replaces it.
	 */
	public void registerHandler(String customerId, Handler handler) {
		if (null == customerId || null == handler) {
			return;
		}
		handlers.put(customerId, handler);
	}

	/**
	 * Shuts the customer chat room (do-not-disturb); its session and messages stay.
	 * 
	 * @param customerId 客户端 id
	 * @param handler handler对象
	 */
	public void muteChatRoom(final String customerId, final Handler handler) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return MutedDao.getInstance().muteChatRoom(customerId);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (null == handler) {
					return;
				}

				// 6: 成功, 7: 失败
				int msg;
				if (result) {
					msg = 6;
					// The muted set is updated only on success, and before the handler is
					// notified.
					SessionManager.getInstance().addMuted(customerId);
				} else {
					msg = 7;
				}
				Message message = handler.obtainMessage(msg);
				message.sendToTarget();
			}
		}.executeOnExecutor(dbSource);
	}


	/**
	 * 清空该客户的聊天记录
	 * @param customerId
	 */
	@SuppressLint("StaticFieldLeak")
	public void clearChatRoom(final String customerId, final Handler handler) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return MutedDao.getInstance().clearChatRoom(customerId);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (null == handler) {
					return;
				}

				// 4: 成功, 5: 失败
				int msg;
				if (result) {
					msg = 4;
					// As in muteChatRoom, the customer is added to the muted set only when the
					// clear succeeded.
					SessionManager.getInstance().addMuted(customerId);
				} else {
					msg = 5;
				}
				Message message = handler.obtainMessage(msg);
				message.sendToTarget();
			}
		}.executeOnExecutor(dbSource);
	}


	/**
	 * Opens the customer chat room again (do-not-disturb off).
	 */
	public void unmuteChatRoom(final String customerId, final Handler handler) {
		new AsyncTask<Void, Void, Boolean>(){
			@Override
			protected Boolean doInBackground(Void... params) {
				return MutedDao.getInstance().unmuteChatRoom(customerId);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Runs before the handler null check. The customer leaves the muted set only when
				// the update succeeded, even when no handler was given.
				if (result) {
					SessionManager.getInstance().removeMuted(customerId);
				}

				if (null == handler) {
					return;
				}

				// 8: 成功, 9: 失败
				int msg = result ? 8 : 9;
				Message message = handler.obtainMessage(msg);
				message.sendToTarget();
			}
		}.executeOnExecutor(dbSource);
	}
}
