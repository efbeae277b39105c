/*
 * Shows a recycler list of apps, each with its avatar and name. Tapping a row gets or creates a
 * service-type session for that app and then opens the chat detail screen with a slide transition.
 * The click handler is attached once, when a holder is created, and reads the holder's adapter
 * position at tap time so it still matches after the row is rebound.
 */
package com.selnotro.atwork.modules.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.model.SessionBuilder;
import com.selnotro.atwork.utils.AvatarUtil;

import java.util.List;

public class AppRecyclerAdapter extends RecyclerView.Adapter {


    private Context mContext;
    private List<App> apps;
    /**
     * Built once from the constructor's context and reused for every row.
     */
    private final LayoutInflater mInflater;

    public AppRecyclerAdapter(Context context, List<App> apps) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.apps = apps;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_list_app, parent, false);
        AppViewHolder holder = new AppViewHolder(view);
        // Attached per created holder rather than per bind; the row's position is resolved only
        // when tapped.
        attachClickListener(view, holder);
        return holder;
    }

    private void attachClickListener(View view, AppViewHolder holder) {
        view.setOnClickListener((v)->{
            int position = holder.getAdapterPosition();
            // NO_POSITION comes back when the row was removed or the data changed before layout
            // caught up; such taps are ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            App app = apps.get(position);

            // The session, keyed by app id and carrying name, domain and org, is made ready before
            // the chat screen opens.
            SessionBuilder sessionBuilder = SessionBuilder.newBuilder().setType(SessionType.Service).setIdentifier(app.mAppId).setName(app.mAppName).setDomainId(app.mDomainId).setOrgId(app.mOrgId);
            SessionManager.getInstance().getOrCreateSession(sessionBuilder);

            // Every tapped app must be a ServiceApp; any other App subtype throws
            // ClassCastException here.
            Intent intent = ChatDetailActivity.createIntent(mContext, ((ServiceApp) app).mAppId);
            intent.putExtra("return_back", true);

            mContext.startActivity(intent);
            // The transition can only be overridden from an Activity context; otherwise the screen
            // opens with the default animation.
            if(mContext instanceof Activity) {
                ((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        App app = apps.get(position);

        AppViewHolder appViewHolder = (AppViewHolder) holder;
        // The avatar is looked up by app id together with domain id.
        AvatarUtil.loadAppAvatar(appViewHolder.avatarView, app.mAppId, app.mDomainId, true, true);
        appViewHolder.mTvTitle.setText(app.mAppName);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    private static class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;

        public TextView mTvTitle;

        public AppViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_header_avatar);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }


    public void setApps(List<App> apps) {
        // Replaces the list reference without copying it and redraws all rows.
        this.apps = apps;
        notifyDataSetChanged();
    }
}
