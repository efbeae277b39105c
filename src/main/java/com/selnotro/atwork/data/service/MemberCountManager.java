package com.selnotro.atwork.data.service;

import android.os.Handler;
import android.os.Looper;

import com.velbevan.db.service.dao.OrganizationDao;
import com.velbevan.executor.ExecutorProvider;

/**
 * How many organizations the user is a member of, read from the device's store.
 */
public class MemberCountManager {

    public interface MemberCountCallback {
        void onSuccess(int count);
    }

    private static final MemberCountManager sInstance = new MemberCountManager();

    public static MemberCountManager getInstance() {
        return sInstance;
    }

    /**
     * The count reaches the callback on the main thread.
     */
    public void loadMemberCount(String userId, MemberCountCallback callback) {
        ExecutorProvider.getExecutor().execute(() -> {
            int count = OrganizationDao.getInstance().queryAllOrgCodes().size();
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(count));
        });
    }
}
