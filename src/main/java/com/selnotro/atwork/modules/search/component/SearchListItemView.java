/*
 * Renders one search result row from a ShowListItem and a search keyword. bind stores both and
 * calls refresh, which picks a layout by the item's runtime type: discussions, message hits,
 * users, employees, SearchBingItem entries, BingWithContactSearch summaries, and a fallback for
 * anything else. Each branch fills the avatar, the title and an optional info line. refresh then
 * shows the arrow only for App items and colors the keyword in the title and, except for
 * SearchBingItem rows, in the info line. setNeedSelectStatus must be called before bind, because
 * refresh reads it.
 */
package com.selnotro.atwork.modules.search.component;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.bing.BingWithContactSearch;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.model.ViewLoadOptions;
import com.selnotro.atwork.modules.contact.avatar.AvatarDisplayHelper;
import com.selnotro.atwork.modules.file.manager.FileManager;
import com.selnotro.atwork.modules.search.model.SearchAction;
import com.selnotro.atwork.modules.search.model.SearchMessageItem;
import com.selnotro.atwork.utils.AvatarUtil;
import com.selnotro.atwork.utils.ImageLoaderHelper;
import com.selnotro.atwork.utils.ShowNameHelper;
import com.selnotro.atwork.utils.ViewHelper;

public class SearchListItemView extends RelativeLayout {

    /**
     * Set together with keyword by bind; refresh reads both, so refresh must not run before bind.
     */
    private ShowListItem showItem;
    private String keyword;
    private boolean needSelectStatus = false;
    private SearchAction searchAction;

    private TextView mTitleView;
    private ImageView avatarView;
    private TextView infoView;
    private ImageView selectStatusView;
    private ImageView arrowView;

    private View rootView;

    public SearchListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

        ViewHelper.applyListItemStyle(rootView);
    }

    /**
     * Programmatic constructor; unlike the XML one it also keeps the SearchAction.
     */
    public SearchListItemView(Context context, SearchAction searchAction) {
        super(context);
        initView();

        ViewHelper.applyListItemStyle(rootView);

        this.searchAction = searchAction;
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) this
                .getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = layoutInflater.inflate(R.layout.component_contact_list_item, this);
        // The inflate call attaches to this view and returns it, so the inner rl_root node is kept
        // separately as the target of the list item style.
        this.rootView = rootView.findViewById(R.id.rl_root);

        avatarView = (ImageView) rootView.findViewById(R.id.contact_list_item_avatar);
        mTitleView = (TextView) rootView.findViewById(R.id.contact_list_item_title);
        infoView = (TextView) rootView.findViewById(R.id.contact_list_item_info);
        selectStatusView = (ImageView) rootView.findViewById(R.id.chat_list_select);
        arrowView = (ImageView) rootView.findViewById(R.id.iv_arrow);

        // The shared contact row layout has a job line that search rows never show.
        rootView.findViewById(R.id.contact_list_item_job).setVisibility(GONE);
    }

    public void setNeedSelectStatus(boolean needSelectStatus) {
        this.needSelectStatus = needSelectStatus;
    }

    /**
     * refresh UI according to the object type
     */
    public void refresh() {
        //选择
        if (needSelectStatus) {
            // The icon follows the item's own isSelect flag; with selection off it is removed from
            // layout.
            if (showItem.isSelect())
                selectStatusView.setImageResource(R.mipmap.icon_selected);
            else
                selectStatusView.setImageResource(R.mipmap.icon_seclect_no_circular);
            selectStatusView.setVisibility(View.VISIBLE);
        } else {
            selectStatusView.setVisibility(GONE);
        }
        // Only the SearchBingItem branch sets this to false, so highlighting is skipped for its
        // composed info line.
        boolean needHighlightInfo = true;
        if (showItem instanceof Discussion) {
            clearAvatarColorFilter();

            Discussion discussion = (Discussion) showItem;
            // The default group image is set before loading the discussion's own avatar.
            avatarView.setImageResource(R.mipmap.default_groupchat);
            mTitleView.setText(showItem.getTitle());
            AvatarUtil.loadDiscussionAvatar(avatarView, discussion.mDiscussionId, true, true);
            infoView.setVisibility(View.GONE);

        } else if (showItem instanceof SearchMessageItem) {
            clearAvatarColorFilter();

            Session session = ((SearchMessageItem) showItem).session;
            AvatarDisplayHelper.setSessionAvatar(avatarView,
                    mTitleView, session, true);
            infoView.setText(showItem.getInfo());
            infoView.setVisibility(View.VISIBLE);
        } else if (showItem instanceof User) {
            // When trySetUserView handles the user it fills the avatar and title itself; otherwise
            // the row uses the contact layout.
            if (FileManager.instance.trySetUserView(avatarView, mTitleView, (User) showItem)) {
                clearAvatarColorFilter();

                infoView.setVisibility(View.GONE);
            } else {
                refreshContactItem();
            }
        } else if (showItem instanceof Employee) {
            refreshContactItem();

        } else if (showItem instanceof SearchBingItem) {
            clearAvatarColorFilter();

            SearchBingItem searchBingItem = (SearchBingItem)showItem;

            mTitleView.setText(searchBingItem.getTitle());

            // Info template is a %s placeholder followed by the item's time, formatted with the
            // app's date pattern; ShowNameHelper receives it as the extra, together with the
            // discussion id, sender id and domain.
            String template = "%s " + DateUtils.formatDate(searchBingItem.getTime(), DateUtils.getDatePattern(AtworkApplication.baseContext));
            final String discussionId = searchBingItem.getDiscussionId();
            ShowNameHelper.setDisplayName(ViewLoadOptions.create()
                    .setTextView(infoView)
                    .setContent(discussionId)
                    .setUserId(searchBingItem.getId())
                    .setDomainId(searchBingItem.getDomainId())
                    .setExtra(template));

            AvatarUtil.loadAvatarWithDomain(avatarView, searchBingItem.getId(), searchBingItem.getDomainId(), true, true);
            infoView.setVisibility(View.VISIBLE);

            needHighlightInfo = false;

        } else if (showItem instanceof BingWithContactSearch) {
            clearAvatarColorFilter();

            infoView.setVisibility(View.VISIBLE);

            BingWithContactSearch bingWithContactSearch = (BingWithContactSearch) showItem;
            AvatarUtil.loadAvatarWithDomain(avatarView, bingWithContactSearch.item.getId(), bingWithContactSearch.item.getDomainId(), true, true);
            ShowNameHelper.setDisplayName(ViewLoadOptions.create().setTextView(mTitleView).setUserId(bingWithContactSearch.item.getId()).setDomainId(bingWithContactSearch.item.getDomainId()));

            // The info line shows the match count through a string resource that takes mCount.
            infoView.setText(getContext().getString(R.string.search_bing_with_contact_tip, bingWithContactSearch.mCount));
        } else {
            clearAvatarColorFilter();

            // Fallback for any other item type: a square image from getAvatar, the title, and no
            // info line.
            ImageLoaderHelper.displayMedia(showItem.getAvatar(), avatarView, ImageLoaderHelper.createSquareOptions(-1));
            mTitleView.setText(showItem.getTitle());
            infoView.setVisibility(View.GONE);
        }

        // Highlighting runs after all text is set, because highlightKeyword reads each view's
        // current text.
        updateArrowVisibility();
        highlightKeyword(mTitleView);
        if (needHighlightInfo) {
            highlightKeyword(infoView);
        }

    }

    /**
     * Shared by employees and by users that trySetUserView did not handle. The info line shows
     * only when the employee info setting is on, the item is not a User and getInfo is non-empty,
     * so users reaching here always hide it.
     */
    private void refreshContactItem() {
        AvatarDisplayHelper.setItemAvatar(avatarView,
                mTitleView, showItem, false, true);
        if (AppConfig2.settings.isShowEmployeeInfo() && !(showItem instanceof User) && !StringUtils.isEmpty(showItem.getInfo())) {
            infoView.setText(showItem.getInfo());
            infoView.setVisibility(View.VISIBLE);
        } else {
            infoView.setVisibility(View.GONE);
        }
    }

    private void updateArrowVisibility() {
        if (showItem instanceof App) {
            arrowView.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.GONE);
        }
    }

    private void clearAvatarColorFilter() {
        // The filter is cleared only when the domain settings ask for it; otherwise any filter
        // already on the view stays.
        if (DomainSettingsManager.getInstance().shouldClearAvatarFilter()) {
            avatarView.clearColorFilter();
        }
    }

    /**
     * highlight keyword
     */
    private void highlightKeyword(final TextView textView) {
        int highlight = getContext().getResources().getColor(R.color.common_message_num_bg);
        // Works on plain text, so any earlier span on the view is dropped when a match is found.
        String infoStr = textView.getText().toString();
        // if empty return
        if (StringUtils.isEmpty(infoStr)) {
            return;
        }
        // highlight search keyword
        int index = infoStr.indexOf(keyword);
        // With no match the view keeps its text unchanged.
        if (index != -1) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(highlight);
            int highlightEnd = index + keyword.length();
            SpannableString span = new SpannableString(infoStr);
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the match out of the
            // color.
            span.setSpan(colorSpan, index,
                    highlightEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(span);
        }
    }

    /**
     * Replaces the row's item and keyword and redraws the whole row in one call.
     */
    public void bind(ShowListItem showItem, String keyword) {
        this.showItem = showItem;
        this.keyword = keyword;
        refresh();
    }
}
