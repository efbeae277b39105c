/*
 * Checks DropboxApi's listing, search, detail, folder, sharing, recent, source and move calls on
 * the disks the session backend holds for u-alice and for the demo-org organisation. ids() asserts
 * that the network call worked and turns the JSON array under the result field into file ids in
 * returned order, so every assertion fixes both membership and order. The second test moves a file
 * between disks and checks the refusals for disks the account has no rights to.
 */
package com.selnotro.atwork.api.sdk.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.dropbox.model.DropboxFileInfo;
import com.selnotro.atwork.api.sdk.dropbox.responseJson.DropboxResponse;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.util.JsonFieldParser;
import com.selnotro.atwork.infrastructure.model.Dropbox;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DropboxApiTest {

    @Rule
    public StandInSession session = new StandInSession();

    private final DropboxApi api = DropboxApi.getInstance();

    private static List<String> ids(ApiResponse response) throws Exception {
        assertTrue(response.result, response.isNetSuccess());
        // The result field must hold a JSON array, or the JSONArray constructor throws and the
        // test fails.
        JSONArray files = new JSONArray(JsonFieldParser.extractResult(response.result));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < files.length(); i++) {
            ids.add(files.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    @Test
    public void theUsersDiskIsQueriedSearchedAndBrowsed() throws Exception {
        session.loginAlice();
        String user = Dropbox.SourceType.User.toString();
        // (0, 10) returns all three files of the disk and (1, 1) returns only the second, f-plan,
        // so the two numbers act as skip and count.
        assertEquals(Arrays.asList("f-docs", "f-plan", "f-notes"), ids(api.queryFiles(session.context, "demo", user, "u-alice", null, 0, 10)));
        assertEquals(Arrays.asList("f-plan"), ids(api.queryFiles(session.context, "demo", user, "u-alice", null, 1, 1)));
        // Every filter but the search text is null, and "PLAN" finds only f-plan.
        assertEquals(Arrays.asList("f-plan"), ids(api.searchPanFiles(session.context, "demo", user, "u-alice",
                null, null, null, null, null, null, null, false, null, null, "PLAN", null)));

        DropboxFileInfo wanted = new DropboxFileInfo();
        wanted.fileIds = new String[]{"f-plan", "f-docs"};
        // The int picks one of the fileIds in the JSON body: 0 gives f-plan, the first, and 1
        // gives f-docs, the second.
        assertEquals(Arrays.asList("f-plan"), ids(api.getFileDetail(session.context, "demo", user, "u-alice", 0, new Gson().toJson(wanted), null)));
        assertEquals(Arrays.asList("f-docs"), ids(api.getFileDetail(session.context, "demo", user, "u-alice", 1, new Gson().toJson(wanted), null)));

        DropboxFileInfo folder = new DropboxFileInfo();
        folder.parentId = "f-docs";
        // parentId f-docs lists what that folder holds, which is f-plan.
        assertEquals(Arrays.asList("f-plan"), ids(api.getFolderItems(session.context, "demo", user, "u-alice", new Gson().toJson(folder), null)));
        assertEquals(Arrays.asList("f-plan"), ids(api.getSharedFiles(session.context, "demo", user, "u-alice", "{}")));
        assertEquals(Arrays.asList("f-notes", "f-plan"), ids(api.getRecentFiles(session.context, "demo", user, "u-alice", "150")));
        assertEquals(Arrays.asList("f-notes", "f-plan", "f-docs"), ids(api.getFilesBySource(session.context, "demo", Dropbox.SourceType.User, "u-alice", "-1")));
        assertEquals(Arrays.asList("f-org"), ids(api.getSourceFiles(session.context, "demo", "demo-org")));

        ApiResponse info = api.getFilesWithInfo(session.context, "demo", user, "u-alice", "f-docs");
        Dropbox docs = ((DropboxResponse) info.resultResponse).dropbox;
        assertEquals("Docs", docs.mFileName);
        assertEquals("u-alice", docs.mSourceId);
    }

    @Test
    public void aMovedFileLeavesItsDiskAndOtherDisksAreClosed() throws Exception {
        session.loginAlice();
        DropboxFileInfo move = new DropboxFileInfo();
        move.fileIds = new String[]{"f-notes"};
        move.targetParentId = "";
        // The source disk is given as type and id and the target as "Organization/demo-org"; the
        // response lists the ids that moved.
        assertEquals(Arrays.asList("f-notes"), ids(api.moveFile(session.context, "demo", "User", "u-alice", "Organization/demo-org", new Gson().toJson(move))));
        assertEquals(Arrays.asList("f-docs", "f-plan"), ids(api.queryFiles(session.context, "demo", "User", "u-alice", null, 0, 10)));
        // The moved file is appended after the organisation's own f-org and is no longer on the
        // user's disk.
        assertEquals(Arrays.asList("f-org", "f-notes"), ids(api.queryFiles(session.context, "demo", "Organization", "demo-org", null, 0, 10)));

        // u-alice has no rights to u-bob's disk or to other-org, so both the query and the move
        // get 403.
        assertEquals(403, api.queryFiles(session.context, "demo", "User", "u-bob", null, 0, 10).statusCode);
        assertEquals(403, api.moveFile(session.context, "demo", "User", "u-alice", "Organization/other-org", new Gson().toJson(move)).statusCode);
    }
}
