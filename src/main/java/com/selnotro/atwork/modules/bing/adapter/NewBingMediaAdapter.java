/*
 * Shows the hyperlinks and attachments being assembled into a BingPart list, each row with delete,
 * cancel and retry controls. onCreateViewHolder wires four click handlers, all resolving the item
 * from the current adapter position. Delete removes the item, the failed-upload label cancels the
 * transfer and removes the item, the row body routes to BingItemActionListener by type, and the
 * retry label passes the attachment to BingUploadListener. onBindViewHolder chooses the visible
 * controls from the attachment's FileStatus: SENDED shows only delete, SENDING shows progress with
 * a cancel label, and SEND_FAIL shows a failure label with retry. Delete and cancel change the
 * caller's list in place, and both listeners need to be set before rows are clicked.
 */
package com.selnotro.atwork.modules.bing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPart;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.bing.callback.BingItemActionListener;
import com.selnotro.atwork.modules.bing.callback.BingUploadListener;
import com.selnotro.atwork.modules.file.util.FileIconResolver;
import com.selnotro.atwork.utils.FileSizeFormatter;
import com.selnotro.atwork.utils.ImageLoaderHelper;

import java.util.List;

public class NewBingMediaAdapter extends RecyclerView.Adapter {

    private static class NewMediaViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mRlRoot;
        public ImageView coverImage;
        public TextView mTvTitle;
        public TextView contentText;
        public ProgressBar progressBar;
        /**
         * One TextView with two roles: bind sets it to the cancel label while sending and to the
         * upload-failed label after failure.
         */
        public TextView failedUploadInfo;
        public ImageView deleteButton;
        public TextView progressText;
        public TextView reUploadButton;

        public NewMediaViewHolder(View view) {
            super(view);
            mRlRoot = view.findViewById(R.id.rl_root);
            coverImage = view.findViewById(R.id.iv_cover);
            mTvTitle = view.findViewById(R.id.tv_title);
            contentText = view.findViewById(R.id.tv_content);
            progressBar = view.findViewById(R.id.pb_progress);
            failedUploadInfo = view.findViewById(R.id.tv_failed_upload_info);
            deleteButton = view.findViewById(R.id.iv_delete);
            progressText = view.findViewById(R.id.tv_progress);
            reUploadButton = view.findViewById(R.id.tv_re_upload);
        }
    }

    public Context mContext;
    private final LayoutInflater mInflater;
    private BingItemActionListener listener;
    private BingUploadListener uploadListener;
    /**
     * The same list the caller passed in; removals made by the click handlers change it directly.
     */
    private List<BingPart> items;

    public NewBingMediaAdapter(Context context, List<BingPart> items) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_new_bing_media_attach, parent, false);
        NewMediaViewHolder holder = new NewMediaViewHolder(view);

        holder.deleteButton.setOnClickListener((v) -> {
            int position = holder.getAdapterPosition();
            if (RecyclerView.NO_POSITION == position) {
                return;
            }
            // Removes by position and then refreshes every row, so the positions held by the other
            // holders are rebound.
            items.remove(position);
            notifyDataSetChanged();
        });

        // While sending, this view acts as the cancel button
        holder.failedUploadInfo.setOnClickListener((v) -> {
            MediaCenterNetManager mediaCenterNetManager = new MediaCenterNetManager(mContext);
            int position = holder.getAdapterPosition();
            if (RecyclerView.NO_POSITION == position) {
                return;
            }
            BingPart bingPart = items.get(position);
            // Only attachment rows can show this view, because hyperlink and sent rows hide it in
            // bind, so the cast matches what is visible.
            BingAttachment attachment = (BingAttachment) bingPart;
            // The attachment is marked SEND_FAIL with zero progress before its transfer is
            // cancelled by file id, so any other holder of this object sees it as stopped rather
            // than still sending.
            attachment.mFileStatus = FileStatus.SEND_FAIL;
            attachment.mProgress = 0;
            MediaCenterNetManager.cancelTransfer(attachment.mFileId);
            // Removes by object rather than by position, then refreshes every row.
            items.remove(bingPart);
            notifyDataSetChanged();
        });

        // Routes like the detail adapter: hyperlinks, image attachments and other files each go to
        // their own callback.
        holder.mRlRoot.setOnClickListener((v) -> {
            int position = holder.getAdapterPosition();
            if (RecyclerView.NO_POSITION == position) {
                return;
            }
            BingPart bingPart = items.get(position);
            if (bingPart instanceof BingHyperlink) {
                BingHyperlink hyperlink = (BingHyperlink) bingPart;
                listener.onHyperlinkClick(hyperlink);
            } else if (bingPart instanceof BingAttachment) {
                BingAttachment attachment = (BingAttachment) bingPart;

                if (attachment.isImage()) {
                    listener.onImageClick(attachment);

                } else {
                    listener.onFileClick(attachment);
                }
            }
        });

        holder.reUploadButton.setOnClickListener((v) -> {
            int position = holder.getAdapterPosition();
            if (RecyclerView.NO_POSITION == position) {
                return;
            }
            BingPart bingPart = items.get(position);
            // Retry applies only to attachments. The adapter leaves the status unchanged here, so
            // the row keeps its failure controls until the list is rebound.
            if(bingPart instanceof BingAttachment){
                BingAttachment attachment = (BingAttachment) bingPart;
                uploadListener.onReUpload(attachment);
            }

        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int position) {
        final NewMediaViewHolder viewHolder = (NewMediaViewHolder) recyclerViewHolder;

        final BingPart bingPart = items.get(position);

        // Both visibility branches are set because recycled rows may carry a hidden title from an
        // earlier item.
        viewHolder.mTvTitle.setText(bingPart.getTitle());
        if (StringUtils.isEmpty(bingPart.getTitle())) {
            viewHolder.mTvTitle.setVisibility(View.GONE);
        } else {
            viewHolder.mTvTitle.setVisibility(View.VISIBLE);
        }

        if (bingPart instanceof BingHyperlink) {
            final BingHyperlink bingHyperlink = (BingHyperlink) bingPart;
            ImageLoaderHelper.displayImage(bingHyperlink.mCoverUrl, viewHolder.coverImage, ImageLoaderHelper.createRoundedOptions(R.mipmap.icon_copy_chat));

            // Hyperlinks have no upload state, so their rows show only the delete control.
            hideSendViews(viewHolder);


            // Uses the link's URL as the content line when the hyperlink has no content text.
            String content = bingPart.getContent();
            if (StringUtils.isEmpty(content)) {
                content = bingHyperlink.mUrl;
            }
            viewHolder.contentText.setText(content);

        } else if (bingPart instanceof BingAttachment) {
            final BingAttachment bingAttachment = (BingAttachment) bingPart;
            // The cover is the icon for the file type and the content line is the formatted file
            // size.
            viewHolder.coverImage.setImageResource(FileIconResolver.getFileIcon(bingAttachment.getFileType()));

            viewHolder.contentText.setText(FileSizeFormatter.formatSize(bingAttachment.mFileSize));


            // Exactly one of the three state helpers runs for each known status, and each helper
            // sets all five controls.
            if (FileStatus.SENDED == bingAttachment.mFileStatus) {
                hideSendViews(viewHolder);

            } else if (FileStatus.SENDING == bingAttachment.mFileStatus) {
                showSendingState(viewHolder);

                viewHolder.failedUploadInfo.setText(R.string.cancel);
                // Example: mProgress 75 puts the bar at 75 and the text at "75%", with the label
                // reading cancel.
                viewHolder.progressBar.setProgress(bingAttachment.mProgress);
                viewHolder.progressText.setText(bingAttachment.mProgress + "%");

            } else if (FileStatus.SEND_FAIL == bingAttachment.mFileStatus) {
                // A failed upload shows the failure label and retry in place of delete.
                showSendFailState(viewHolder);
                viewHolder.failedUploadInfo.setText(R.string.fail_upload);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(BingItemActionListener listener) {
        this.listener = listener;
    }

    public void setUploadListener(BingUploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    /**
     * Finished or non-upload row: only the delete control is visible.
     */
    private void hideSendViews(NewMediaViewHolder viewHolder) {
        viewHolder.progressBar.setVisibility(View.GONE);
        viewHolder.progressText.setVisibility(View.GONE);
        viewHolder.failedUploadInfo.setVisibility(View.GONE);
        viewHolder.reUploadButton.setVisibility(View.GONE);
        viewHolder.deleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Uploading row: progress, percent and the cancel label are visible, while delete and retry
     * are hidden so the item can only be cancelled.
     */
    private void showSendingState(NewMediaViewHolder viewHolder) {
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        viewHolder.progressText.setVisibility(View.VISIBLE);
        viewHolder.failedUploadInfo.setVisibility(View.VISIBLE);
        viewHolder.reUploadButton.setVisibility(View.GONE);
        viewHolder.deleteButton.setVisibility(View.GONE);
    }

    /**
     * Failed row: the failure label and retry are visible, and the progress views and delete are
     * hidden.
     */
    private void showSendFailState(NewMediaViewHolder viewHolder) {
        viewHolder.failedUploadInfo.setVisibility(View.VISIBLE);
        viewHolder.reUploadButton.setVisibility(View.VISIBLE);
        viewHolder.deleteButton.setVisibility(View.GONE);
        viewHolder.progressBar.setVisibility(View.GONE);
        viewHolder.progressText.setVisibility(View.GONE);
    }

}
