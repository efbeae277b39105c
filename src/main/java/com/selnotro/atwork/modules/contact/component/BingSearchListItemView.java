/*
 * Renders one row of a search result list that mixes three kinds of item, chosen by the runtime
 * type of the bound item: a matched message, a contact with a match count, or any other item with
 * a plain avatar and title. Callers pass the item and the search keyword to bind, which stores
 * both and calls refresh. refresh fills the avatar, title and info line for the matching case,
 * then colours the first match of the keyword in the title. The avatar colour filter is cleared
 * only when the domain settings ask for it.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.bing.BingWithContactSearch;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.model.ViewLoadOptions;
import com.selnotro.atwork.modules.bing.util.BingMessageUtil;
import com.selnotro.atwork.utils.AvatarUtil;
import com.selnotro.atwork.utils.ImageLoaderHelper;
import com.selnotro.atwork.utils.ShowNameHelper;
import com.selnotro.atwork.utils.ViewHelper;

public class BingSearchListItemView extends RelativeLayout {

    private View rootView;
    private ImageView avatarView;
    private TextView mTitleView;
    private ImageView selectIcon;
    private TextView infoView;

    /**
     * Set only by bind and read by refresh. refresh picks its branch with instanceof checks on
     * this field, so bind has to run before refresh.
     */
    private ShowListItem item;

    /**
     * Text coloured in the title by highlightKeyword. The match is case-sensitive and only its
     * first occurrence is coloured.
     */
    private String searchKeyword;

    public BingSearchListItemView(Context context) {
        super(context);
        initView();
        ViewHelper.setItemBackground(rootView);
    }

    public BingSearchListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        ViewHelper.setItemBackground(rootView);
    }

    /**
     * Reuses the contact list item layout and hides its job line and selection icon, because
     * search rows show neither.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.component_contact_list_item, this);
        rootView = view.findViewById(R.id.rl_root);
        avatarView = (ImageView) view.findViewById(R.id.contact_list_item_avatar);
        mTitleView = (TextView) view.findViewById(R.id.contact_list_item_title);
        infoView = (TextView) view.findViewById(R.id.contact_list_item_info);
        selectIcon = (ImageView) view.findViewById(R.id.chat_list_select);
        view.findViewById(R.id.contact_list_item_job).setVisibility(GONE);
        selectIcon.setVisibility(GONE);
    }

    /**
     * Each branch clears the avatar filter before loading a new avatar. Only the first two
     * branches show the info line; the fallback hides it.
     */
    public void refresh() {
        if (item instanceof SearchBingItem) {
            clearAvatarColorFilter();
            SearchBingItem searchBingItem = (SearchBingItem)item;

            mTitleView.setText(BingMessageUtil.getSearchText((SearchBingItem)item));

            //info
            String consultationTime = "%s " + DateUtils.formatTime(searchBingItem.getTime(), DateUtils.getTimeFormat(AtworkApplication.baseContext));

            // The discussion id is passed as the content, and the sender id and domain are passed
            // so ShowNameHelper can resolve the display name.
            String showName = searchBingItem.getDiscussionId();
            ShowNameHelper.setDisplayName(ViewLoadOptions.create()
                    .setTextView(infoView).setContent(showName).setUserId(searchBingItem.getId())
                    .setDomainId(searchBingItem.getDomainId())
                    .setExtra(consultationTime));

            AvatarUtil.loadAvatarWithDomain(avatarView, searchBingItem.getId(), searchBingItem.getDomainId(), true, true);
            infoView.setVisibility(VISIBLE);
        } else if(item instanceof BingWithContactSearch) {
            clearAvatarColorFilter();
            infoView.setVisibility(VISIBLE);
            BingWithContactSearch bingWithContactSearch = (BingWithContactSearch)item;
            // Avatar and title come from the wrapped contact, and the info line shows mCount
            // through the search_bing_with_contact_tip string.
            AvatarUtil.loadAvatarWithDomain(avatarView, bingWithContactSearch.item.getId(), bingWithContactSearch.item.getDomainId(), true, true);
            ShowNameHelper.setDisplayName(ViewLoadOptions.create().setTextView(mTitleView).setUserId(bingWithContactSearch.item.getId()).setDomainId(bingWithContactSearch.item.getDomainId()));
            infoView.setText(getContext().getString(R.string.search_bing_with_contact_tip, bingWithContactSearch.mCount));
        } else {
            clearAvatarColorFilter();
            ImageLoaderHelper.displayMedia(item.getAvatar(), avatarView, ImageLoaderHelper.createSquareOptions(-1));

            mTitleView.setText(item.getTitle());
            infoView.setVisibility(GONE);
        }

        // Runs after every branch, so it scans the title text as that branch left it.
        highlightKeyword(mTitleView);
    }

    private void clearAvatarColorFilter() {
        if(DomainSettingsManager.getInstance().shouldClearAvatarFilter()) {
            avatarView.clearColorFilter();
        }
    }

    /**
     * Example: the title "Weekly report" with the keyword "report" gives startIndex 7 and endIndex
     * 13. Those six characters get the colour common_message_num_bg, and the rest of the text is
     * unchanged.
     */
    private void highlightKeyword(TextView textView) {
        int color = getContext().getResources().getColor(R.color.common_message_num_bg);

        String rawText = textView.getText().toString();

        if(!StringUtils.isEmpty(rawText)) {
            // An empty keyword matches at 0 and gives a zero-length span, so nothing is coloured.
            // When there is no match, the text is left as it was.
            int startIndex = rawText.indexOf(searchKeyword);

            if(-1 != startIndex) {
                int endIndex = startIndex + searchKeyword.length();
                SpannableString spannableString = new SpannableString(rawText);
                spannableString.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spannableString);
            }
        }
    }

    /**
     * Both values must be stored before refresh, because refresh and highlightKeyword read the
     * fields.
     */
    public void bind(ShowListItem item, String searchKeyword) {
        this.item = item;
        this.searchKeyword = searchKeyword;
        refresh();
    }
}
