/*
 * Shows a read-only list of BingPart items, hyperlinks and file attachments, in a RecyclerView
 * with one inflated row per item. onCreateViewHolder attaches one row click that looks up the item
 * at the current adapter position and routes it to the BingItemActionListener by type: hyperlink,
 * image attachment or other file. onBindViewHolder sets the title every row shares, then hands off
 * to bindHyperlink or bindAttachment, which fill the cover and content text and choose which
 * download-status views appear. The statusHidden flag, fixed at construction, keeps status views
 * off for every attachment. setListener needs to be called before rows can be clicked.
 */
package com.selnotro.atwork.modules.bing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPart;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.bing.callback.BingItemActionListener;
import com.selnotro.atwork.modules.file.util.FileIconResolver;
import com.selnotro.atwork.utils.FileSizeFormatter;
import com.selnotro.atwork.utils.ImageLoaderHelper;

import java.util.List;

public class BingDetailMediaAdapter extends RecyclerView.Adapter {
    /**
     * Looks up each child view by id once per inflated row, so rebinding a recycled row only sets
     * values and never searches the view tree.
     */
    private static class DetailMediaViewHolder extends RecyclerView.ViewHolder {
        public TextView mTvTitle;
        public ImageView coverImage;
        public TextView contentText;
        public ProgressBar progressBar;
        public TextView downloadStatus;
        public TextView progressText;

        public DetailMediaViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.iv_cover);
            mTvTitle = view.findViewById(R.id.tv_title);
            contentText = view.findViewById(R.id.tv_content);
            progressBar = view.findViewById(R.id.pb_progress);
            downloadStatus = view.findViewById(R.id.tv_download_status);
            progressText = view.findViewById(R.id.tv_progress);
        }
    }

    public Context mContext;
    private final LayoutInflater mInflater;
    private BingItemActionListener listener;
    /**
     * The constructor keeps the caller's list reference, so positions used in clicks and binds
     * index that same list.
     */
    private List<BingPart> items;
    /**
     * When true, bindAttachment hides progress bar, percent text and status text whatever the file
     * status is.
     */
    private boolean statusHidden;


    public BingDetailMediaAdapter(Context context, List<BingPart> items, boolean statusHidden) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.items = items;
        this.statusHidden = statusHidden;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_detail_bing_media_attach, parent, false);
        DetailMediaViewHolder holder = new DetailMediaViewHolder(view);

        // The position is read when the click happens rather than captured at creation, so it
        // stays correct after rows move; NO_POSITION means the row is not currently tied to an
        // item and the click is ignored.
        view.setOnClickListener((v) -> {
            if (RecyclerView.NO_POSITION == holder.getAdapterPosition()) {
                return;
            }
            BingPart bingPart = items.get(holder.getAdapterPosition());
            if (bingPart instanceof  BingHyperlink) {
                BingHyperlink hyperlink = (BingHyperlink) bingPart;
                listener.onHyperlinkClick(hyperlink);

            } else if (bingPart instanceof BingAttachment) {
                BingAttachment attachment = (BingAttachment) bingPart;

                // Image attachments and other files go to separate callbacks.
                if (attachment.isImage()) {
                    listener.onImageClick(attachment);

                } else {
                    listener.onFileClick(attachment);
                }
            }
        });


        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewholder, int position) {
       final DetailMediaViewHolder viewHolder = (DetailMediaViewHolder) recyclerViewholder;
        final BingPart bingPart = items.get(position);

        // Both visibility branches are needed because rows are recycled, and a row hidden for an
        // empty title must be shown again for the next item that has one.
        viewHolder.mTvTitle.setText(bingPart.getTitle());
        if(StringUtils.isEmpty(bingPart.getTitle())) {
            viewHolder.mTvTitle.setVisibility(View.GONE);
        } else {
            viewHolder.mTvTitle.setVisibility(View.VISIBLE);
        }

        if (bingPart instanceof BingHyperlink) {
            final BingHyperlink  bingHyperlink = (BingHyperlink)bingPart;
            bindHyperlink(viewHolder, bingHyperlink);
        } else if (bingPart instanceof BingAttachment) {
            final BingAttachment  bingAttachment = (BingAttachment)bingPart;
            bindAttachment(viewHolder, bingAttachment);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(BingItemActionListener listener) {
        this.listener = listener;
    }

    private void bindAttachment(DetailMediaViewHolder viewHolder, final BingAttachment attachment) {
        // The cover is the icon for the file type and the content line is the formatted file size,
        // both reset on every bind.
        viewHolder.coverImage.setImageResource(FileIconResolver.getFileIcon(attachment.getFileType()));
        viewHolder.contentText.setText(FileSizeFormatter.formatSize(attachment.mFileSize));

        // statusHidden is tested first, so it overrides every FileStatus below. The three finished
        // states show only the status text, while DOWNLOADING also shows the bar and percent.
        if (statusHidden) {
            setStatusVisibility(viewHolder, View.GONE);
        } else if (FileStatus.DOWNLOADED == attachment.mFileStatus) {
            hideProgressViews(viewHolder);
            viewHolder.downloadStatus.setText(R.string.file_transfer_status_downloaded);

        } else if (FileStatus.NOT_DOWNLOAD == attachment.mFileStatus) {
            hideProgressViews(viewHolder);
            viewHolder.downloadStatus.setText(R.string.file_transfer_status_not_download);

        } else if (FileStatus.DOWNLOAD_FAIL == attachment.mFileStatus) {
            hideProgressViews(viewHolder);
            viewHolder.downloadStatus.setText(R.string.file_transfer_status_download_fail);

        } else if (FileStatus.DOWNLOADING == attachment.mFileStatus) {
            setStatusVisibility(viewHolder, View.VISIBLE);
            // Example: progress 42 puts the bar at 42 and the text at "42%", with the downloading
            // label next to it.
            viewHolder.progressBar.setProgress(attachment.getProgress());
            viewHolder.progressText.setText(attachment.getProgress() + "%");
            viewHolder.downloadStatus.setText(R.string.file_transfer_status_downloading);
        }
    }

    private void bindHyperlink(DetailMediaViewHolder viewHolder, BingHyperlink bingHyperlink) {
        // Loads the cover image from mCoverUrl with rounded display options built from the
        // icon_copy_chat resource.
        ImageLoaderHelper.displayImage(bingHyperlink.mCoverUrl, viewHolder.coverImage, ImageLoaderHelper.createRoundedOptions(R.mipmap.icon_copy_chat));


        // Uses the link's own URL as the content line when the hyperlink has no content text.
        String content = bingHyperlink.getContent();
        if (StringUtils.isEmpty(content)) {
           content = bingHyperlink.mUrl;
        }
        viewHolder.contentText.setText(content);
        // Hyperlinks have no transfer state, so all three status views are hidden.
        setStatusVisibility(viewHolder, View.GONE);
    }

    /**
     * Applies one visibility value to the bar, the percent text and the status text together.
     */
    private void setStatusVisibility(DetailMediaViewHolder holder, final int state) {
        holder.progressBar.setVisibility(state);
        holder.progressText.setVisibility(state);
        holder.downloadStatus.setVisibility(state);
    }

    /**
     * Used for finished states: the bar and percent go away but the status text stays visible, and
     * the caller then sets its label.
     */
    private void hideProgressViews(DetailMediaViewHolder viewHolder) {
        viewHolder.progressBar.setVisibility(View.GONE);
        viewHolder.progressText.setVisibility(View.GONE);
        viewHolder.downloadStatus.setVisibility(View.VISIBLE);
    }

}
