/*
 * Checks the per-user SQLite database: creation with every table at the current version, an
 * upgrade from version 7, a separate file per login user, and recreation after deletion.
 * UserDbRule logs alice in, and DatabaseUtils.getWritableUserDb and the DAOs use the database of
 * whoever is logged in. Table names are read from sqlite_master and checked against the expected
 * list.
 */
package com.velbevan.db.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.db.Database;
import com.velbevan.db.service.dao.BingFavorDao;
import com.velbevan.db.service.dao.OrganizationDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserDatabaseTest {

    @Rule
    public UserDbRule userDb = new UserDbRule();

    /**
     * Tables a current database must have; they are checked for presence only, so extra tables do
     * not fail the test.
     */
    private static final List<String> ALL_TABLES = Arrays.asList(
            "friend_notification_", "contact_property", "emergency_message_", "session_",
            "unread_message_", "message_bing_receipt", "user_", "contact_", "customer_message_notice_",
            "K9Accounts_", "discussion_", "meeting_record_", "conference_member_", "employee_", "orgs_",
            "org_relationship_", "app_", "app_shortcut_", "recent_files_", "app_menu_",
            "discussion_member_", "data_schema_", "message_tag_", "position_", "sticker_", "K9Contacts_",
            "org_apply_", "dropbox_", "config_", "watermark_", "config_setting_", "bing_message_favor_",
            "unread_bing_", "log_", "click_statistics_");

    private static Set<String> tables(Database db) {
        Set<String> names = new HashSet<>();
        // sqlite_master lists each table of the database, with its name in column 0.
        Cursor cursor = db.rawQuery("select name from sqlite_master where type = 'table'", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    @Test
    public void theLoginUsersDatabaseIsCreatedWithAllItsTables() {
        Database db = DatabaseUtils.getWritableUserDb();

        // The file is named from the user id alice plus ".sqlite".
        assertTrue(userDb.context.getDatabasePath("alice.sqlite").exists());
        assertEquals(AppConfig2.DB_VERSION, db.getVersion());
        Set<String> names = tables(db);
        for (String table : ALL_TABLES) {
            assertTrue(table, names.contains(table));
        }
    }

    @Test
    public void anUpgradeFromVersion7AddsTheLaterTablesAndKeepsTheRows() {
        Database db = DatabaseUtils.getWritableUserDb();
        Organization org = new Organization();
        org.mOrgCode = "o1";
        OrganizationDao.getInstance().saveOrganizations(Collections.singletonList(org));
        // These four tables count as added after version 7; dropping them makes the file look like
        // an older schema.
        List<String> later = Arrays.asList("watermark_", "bing_message_favor_", "log_", "click_statistics_");
        for (String table : later) {
            db.execSQL("drop table " + table);
        }
        // user_version is the SQLite header field holding the schema version; set to 7, reopening
        // must upgrade, and the version check afterwards shows it did.
        db.execSQL("pragma user_version = 7");
        // Closes alice's database so the next getWritableUserDb opens the file again and runs the
        // upgrade.
        UserDatabase.getInstance(userDb.context, "alice").close();

        db = DatabaseUtils.getWritableUserDb();

        assertEquals(AppConfig2.DB_VERSION, db.getVersion());
        assertTrue(tables(db).containsAll(later));
        // The organisation saved before the tables were dropped is still there after the upgrade.
        assertNotNull(OrganizationDao.getInstance().getOrganization("o1"));
    }

    @Test
    public void eachLoginUserHasADatabaseOfItsOwn() {
        BingFavorDao.getInstance().addFavor("m1");

        // Switching the login user switches the file the DAOs use: bob's new database has no
        // favors.
        userDb.loginAs("bob");
        assertTrue(BingFavorDao.getInstance().getFavorMessageIds().isEmpty());
        assertTrue(userDb.context.getDatabasePath("bob.sqlite").exists());

        userDb.loginAs("alice");
        // Back as alice, her favor m1 is still stored.
        assertEquals(Collections.singletonList("m1"), BingFavorDao.getInstance().getFavorMessageIds());
    }

    @Test
    public void aDeletedDatabaseComesBackEmpty() {
        BingFavorDao.getInstance().addFavor("m1");

        // Once the file is deleted, the next DAO call opens a new database with all tables and no
        // rows.
        UserDatabase.deleteDatabase(userDb.context, "alice");

        assertFalse(userDb.context.getDatabasePath("alice.sqlite").exists());
        assertTrue(BingFavorDao.getInstance().getFavorMessageIds().isEmpty());
        assertTrue(tables(DatabaseUtils.getWritableUserDb()).containsAll(ALL_TABLES));
    }
}
