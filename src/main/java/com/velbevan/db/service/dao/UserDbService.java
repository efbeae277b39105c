package com.velbevan.db.service.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.UserTable;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.db.Database;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The user_ table: users the app has looked up, by id and username.
 */
public class UserDbService extends DatabaseUtils {

    private static final UserDbService instance = new UserDbService();

    public static UserDbService getInstance() {
        return instance;
    }

    private UserDbService() {
    }

    private List<User> query(String sql, String[] args) {
        return queryList(sql, args, UserTable::fromCursor);
    }

    public User getUserById(String userId) {
        List<User> users = query("select * from " + UserTable.TABLE + " where user_id_ = ?", new String[]{userId});
        return users.isEmpty() ? null : users.get(0);
    }

    public User getUserByUsername(String username) {
        List<User> users = query("select * from " + UserTable.TABLE + " where username_ = ?", new String[]{username});
        return users.isEmpty() ? null : users.get(0);
    }

    public List<User> queryUsersByIds(List<String> userIds) {
        if (null == userIds || userIds.isEmpty()) {
            return new ArrayList<>();
        }
        return query("select * from " + UserTable.TABLE + " where user_id_ in (" + quoteList(userIds) + ")", new String[0]);
    }

    public List<User> queryUsers(List<String> userIds) {
        return queryUsersByIds(userIds);
    }

    public List<User> queryByUserIds(List<String> userIds) {
        return queryUsersByIds(userIds);
    }

    /**
     * Users whose name or username holds keyword, at most limit of them (all when limit is
     * negative).
     */
    public List<ShowListItem> search(String keyword, int limit) {
        String pattern = "%" + keyword.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        String sql = "select * from " + UserTable.TABLE + " where name_ like ? escape '\\' or username_ like ? escape '\\'";
        if (0 <= limit) {
            sql += " limit " + limit;
        }
        return new ArrayList<ShowListItem>(query(sql, new String[]{pattern, pattern}));
    }

    public List<User> queryAllUsers() {
        return query("select * from " + UserTable.TABLE, new String[0]);
    }

    /**
     * The login user's friends: the users in contact_ with type 1.
     */
    public List<User> queryAllFriends() {
        return query("select u.* from " + UserTable.TABLE + " u, " + UserTable.CONTACT_TABLE + " c where u.user_id_ = c.user_id_ and c.type_ = ?",
                new String[]{"1"});
    }

    /**
     * The ids of userIds that have no stored user, in the given order.
     */
    public List<String> queryMissingUserIds(List<String> userIds) {
        Set<String> stored = new HashSet<>();
        for (User user : queryUsersByIds(userIds)) {
            stored.add(user.mUserId);
        }
        List<String> missing = new ArrayList<>();
        for (String userId : userIds) {
            if (!stored.contains(userId)) {
                missing.add(userId);
            }
        }
        return missing;
    }

    /**
     * Writes (or overwrites) the user. identifyType tells how the user was looked up ("id" or
     * "username"); the row holds both keys either way.
     */
    public boolean saveUser(User user, String identifyType) {
        if (null == user) {
            return false;
        }
        long row = getWritableUserDb().insertWithOnConflict(UserTable.TABLE, null,
                UserTable.toContentValues(user), SQLiteDatabase.CONFLICT_REPLACE);
        return -1 != row;
    }

    /**
     * Writes the users in one transaction; false (and nothing saved) if an insert throws. type
     * tells where the users came from.
     */
    public boolean saveUser(List<User> users, int type) {
        Database db = getWritableUserDb();
        try {
            db.beginTransaction();
            for (User user : users) {
                saveUser(user, "id");
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    public boolean updateUser(User user) {
        return saveUser(user, "id");
    }
}
