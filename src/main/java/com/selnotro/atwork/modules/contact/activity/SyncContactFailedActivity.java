/*
 * Lists the titles of the contacts whose sync failed. getIntent reduces the given items to their
 * titles in a string list extra, and onCreate reads that list back from its own intent into a
 * plain one-name-per-line ListView, under a title bar with a back button.
 */
package com.selnotro.atwork.modules.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.support.AtworkBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The people whose sync to the phone's contacts failed, by name.
 */
public class SyncContactFailedActivity extends AtworkBaseActivity {

    public static final String DATA_FAILED_NAMES = "DATA_FAILED_NAMES";

    public static Intent getIntent(Context context, List<? extends ShowListItem> failedItems) {
        // Only titles cross the intent, so the items themselves need not be parcelable; the order
        // of failedItems is kept, and an empty list gives an empty screen.
        ArrayList<String> names = new ArrayList<>();
        for (ShowListItem item : failedItems) {
            names.add(item.getTitle());
        }
        return new Intent(context, SyncContactFailedActivity.class).putStringArrayListExtra(DATA_FAILED_NAMES, names);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_simple_list);
        // Back goes through onBackPressed, so the title bar arrow acts like the system back key.
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.title_bar_common_title)).setText(R.string.sync_check_fail_record);
        ListView list = findViewById(R.id.contact_simple_list);
        // The platform's simple_list_item_1 shows each name as one line of text, in the order the
        // names were packed by getIntent.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getIntent().getStringArrayListExtra(DATA_FAILED_NAMES)));
    }
}
