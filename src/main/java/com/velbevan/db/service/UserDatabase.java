/*
 * Opens one database helper per user key and builds every schema table on it. A static list
 * registers the SchemaTable objects, and onCreate and onUpgrade pass the database to each one in
 * registration order, so each table owns its own create and migration steps. getInstance caches
 * helpers by key in a synchronized map, and deleteDatabase removes a cached helper together with
 * its file. addColumn is a shared upgrade helper that keeps going when an alter fails.
 */
package com.velbevan.db.service;

import android.content.Context;
import android.database.SQLException;

import com.velbevan.db.service.schema.AppConverter;
import com.velbevan.db.service.schema.UnreadBingMapper;
import com.velbevan.db.service.schema.StickerTable;
import com.velbevan.db.service.schema.EmployeeTable;
import com.velbevan.db.service.schema.ConferenceMemberConverter;
import com.velbevan.db.service.schema.MeetingRecordConverter;
import com.velbevan.db.service.schema.WatermarkTable;
import com.velbevan.db.service.schema.LogTable;
import com.velbevan.db.service.schema.BingMessageFavorTable;
import com.velbevan.db.service.schema.ClickStatisticsTable;
import com.velbevan.db.service.schema.SettingMapper;
import com.velbevan.db.service.schema.ContactPropertyTable;
import com.velbevan.db.service.schema.CustomerMessageNoticeTable;
import com.velbevan.db.service.schema.SchemaTable;
import com.velbevan.db.service.schema.DataSchemaMapper;
import com.velbevan.db.service.schema.OrganizationTable;
import com.velbevan.db.service.schema.DiscussionMemberMapper;
import com.velbevan.db.service.schema.ConfigTable;
import com.velbevan.db.service.schema.DropboxTable;
import com.velbevan.db.service.schema.MessageTagTable;
import com.velbevan.db.service.schema.DiscussionTable;
import com.velbevan.db.service.schema.ContactTable;
import com.velbevan.db.service.schema.AccountTable;
import com.velbevan.db.service.schema.ChatMessageMapper;
import com.velbevan.db.service.schema.OrgApplyMapper;
import com.velbevan.db.service.schema.PositionTable;
import com.velbevan.db.service.schema.AppTable;
import com.velbevan.db.service.schema.SessionTable;
import com.velbevan.db.service.schema.ReceiptConverter;
import com.velbevan.db.service.schema.UserTable;
import com.velbevan.db.service.schema.FileTable;
import com.velbevan.db.service.schema.FriendNotificationManager;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.db.Database;
import com.selnotro.db.DatabaseOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TODO 这里一定要添加新增的 SchemaTable 到 helpers 中才有用哦
 */
public class UserDatabase extends DatabaseOpenHelper {

    /**
     * Only tables in this list are created or upgraded, and they run in the order they were added.
     */
    private static List<SchemaTable> helpers;

    static {
        helpers = new ArrayList<>();
        helpers.add(new FriendNotificationManager());
        helpers.add(new ContactPropertyTable());
        helpers.add(new ChatMessageMapper());
        helpers.add(new SessionTable());
        helpers.add(new ReceiptConverter());
        helpers.add(new UserTable());
        helpers.add(new CustomerMessageNoticeTable());
        helpers.add(new AccountTable());
        helpers.add(new DiscussionTable());
        helpers.add(new MeetingRecordConverter());
        helpers.add(new ConferenceMemberConverter());
        helpers.add(new EmployeeTable());
        helpers.add(new OrganizationTable());
        helpers.add(new AppTable());
        helpers.add(new FileTable());
        helpers.add(new AppConverter());
        helpers.add(new DiscussionMemberMapper());
        helpers.add(new DataSchemaMapper());
        helpers.add(new MessageTagTable());
        helpers.add(new PositionTable());
        helpers.add(new StickerTable());
        helpers.add(new ContactTable());
        helpers.add(new OrgApplyMapper());
        helpers.add(new DropboxTable());
        helpers.add(new ConfigTable());
        helpers.add(new WatermarkTable());
        helpers.add(new SettingMapper());
        helpers.add(new BingMessageFavorTable());
        helpers.add(new UnreadBingMapper());
        helpers.add(new LogTable());
        helpers.add(new ClickStatisticsTable());
    }

    /**
     * Private, so helpers are only made through getInstance, which caches them.
     */
    private UserDatabase(Context context, String name) {
        super(context, name, null, AppConfig2.DB_VERSION);
    }

    /**
     * Maps each key given to getInstance to its helper; it is touched only inside the class-locked
     * getInstance and deleteDatabase.
     */
    private static Map<String, UserDatabase> instances = new HashMap<String, UserDatabase>();

    /**
     * The first call for a key creates the helper for file key + ".sqlite", so "abc" gives
     * "abc.sqlite". Later calls return the same object, and context is used only on that first
     * call.
     */
    public synchronized static UserDatabase getInstance(Context context, String userId) {
        UserDatabase userDatabase = instances.get(userId);
        if (userDatabase == null) {
            String dbName = userId + ".sqlite";
            instances.put(userId, new UserDatabase(context, dbName));
        }
        return instances.get(userId);
    }

    @Override
    public void onCreate(Database db) {
        // An exception from one table propagates and skips every table after it.
        for (SchemaTable schemaTable : helpers) {
            schemaTable.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(Database db, int oldVer, int newVer) {
        // Every table is called on every upgrade, so each must check oldVer and newVer itself to
        // apply only its own steps.
        for (SchemaTable schemaTable : helpers) {
            schemaTable.onUpgrade(db, oldVer, newVer);
        }
    }

    /**
     * userId must be the same key given to getInstance, such as the suffixed id DatabaseUtils
     * builds, or the cached helper stays while the file is removed. The helper is dropped first so
     * the next getInstance opens a new one; any exception is printed and swallowed.
     */
    public synchronized static void deleteDatabase(Context context, String userId) {
        try {
            instances.remove(userId);
            context.deleteDatabase(userId + ".sqlite");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ("user", "age", "integer") runs "alter table user add column age integer". Names are
     * formatted into the SQL, not bound, and an android.database.SQLException is printed and
     * swallowed, so the caller carries on.
     */
    public static void addColumn(Database db, String tableName, String columnName, String dataType) {
        try {
            db.execSQL(String.format("alter table %s add column %s %s", tableName, columnName, dataType));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
