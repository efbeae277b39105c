/*
 * Inflates item_me_function into a vertical LinearLayout and keeps its child views. bind fills
 * icon, title and subtitle from a ListItemBuilder or a ShortcutItem, while showNotice,
 * showHiddenAbout and hideNotice choose between the number badge and the dot. The VPN switch and
 * its loading view are public so outside code can reach them, and setSwitchVisibility decides
 * which of the two is shown.
 */
package com.selnotro.atwork.modules.aboutme.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeData;
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.modules.aboutme.model.AboutMeItem;
import com.selnotro.atwork.modules.aboutme.model.ListItemBuilder;
import com.selnotro.atwork.modules.aboutme.model.ShortcutItem;

/**
 * One row of the "me" tab: icon, title, subtitle, a notice (number or dot) and, on the VPN row, a
 * switch with its busy indicator.
 */
public class MeFunctionsItemView extends LinearLayout {

    public WorkplusSwitchCompat vpnSwitch;

    public View loadingView;

    private View groupGap;
    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView numView;
    private View dotView;

    public MeFunctionsItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Passing this view as parent with attach set to true makes the layout's views children of
        // this LinearLayout, so the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.item_me_function, this, true);
        groupGap = findViewById(R.id.me_function_group_gap);
        iconView = findViewById(R.id.me_function_icon);
        titleView = findViewById(R.id.me_function_title);
        subtitleView = findViewById(R.id.me_function_subtitle);
        numView = findViewById(R.id.me_function_notice_num);
        dotView = findViewById(R.id.me_function_notice_dot);
        vpnSwitch = findViewById(R.id.me_function_switch);
        loadingView = findViewById(R.id.me_function_loading);
    }

    public void bind(AboutMeItem item) {
        // Subtitle and group gap are hidden first because the view may be bound again for another
        // row; only the branches below show them again. An item of neither type keeps the previous
        // icon and title.
        subtitleView.setVisibility(GONE);
        groupGap.setVisibility(GONE);
        if (item instanceof ListItemBuilder) {
            ListItemBuilder builder = (ListItemBuilder) item;
            titleView.setText(builder.title);
            iconView.setImageResource(builder.icon);
            // A null or empty subtitle leaves the subtitle line hidden, so the title sits alone.
            if (null != builder.subtitle && !builder.subtitle.isEmpty()) {
                subtitleView.setText(builder.subtitle);
                subtitleView.setVisibility(VISIBLE);
            }
        } else if (item instanceof ShortcutItem) {
            ShortcutItem shortcut = (ShortcutItem) item;
            titleView.setText(shortcut.appListItem.mTitle);
            // Shortcuts show the generic app icon, not an icon of their own app.
            iconView.setImageResource(R.mipmap.default_app);
            // The gap appears only on shortcuts flagged with showGroupTitle.
            groupGap.setVisibility(shortcut.showGroupTitle ? VISIBLE : GONE);
        }
    }

    /**
     * Shows the switch, or while a switch is under way the busy indicator instead; hides both when
     * show is false.
     */
    public void setSwitchVisibility(boolean show, boolean switching) {
        vpnSwitch.setVisibility(show && !switching ? VISIBLE : GONE);
        loadingView.setVisibility(show && switching ? VISIBLE : GONE);
    }

    public void showNotice(LightNoticeData data) {
        // A number notice wins: it shows the count and hides the dot. Dot and icon notices share
        // the one dot view, and any other kind clears both.
        if (data.isNum()) {
            numView.setText(data.tip.num);
            numView.setVisibility(VISIBLE);
            dotView.setVisibility(GONE);
        } else if (data.isDot() || data.isIcon()) {
            numView.setVisibility(GONE);
            dotView.setVisibility(VISIBLE);
        } else {
            hideNotice();
        }
    }

    /**
     * Shows the dot without reading any notice data, hiding the number so only one mark is shown.
     */
    public void showHiddenAbout() {
        numView.setVisibility(GONE);
        dotView.setVisibility(VISIBLE);
    }

    public void hideNotice() {
        numView.setVisibility(GONE);
        dotView.setVisibility(GONE);
    }
}
