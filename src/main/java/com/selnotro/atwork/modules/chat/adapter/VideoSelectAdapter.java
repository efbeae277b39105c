/*
 * Lists recorded videos by name for a selection dialog, where the special entry "plus_button"
 * shows an add tile that dismisses the host dialog. getView reuses or inflates a row, rebinds its
 * click handlers, shows the delete badge in delete mode and the send tip on the selected row, and
 * loads a cover thumbnail. When that cover fails to load, a thumbnail is made from the video file
 * on a background executor and written to the cover path. Delete mode and selection are adapter
 * state set by callers. Deleting a file removes its entry and shifts selectedPosition so it still
 * marks the same item. Sending hands the video's path to the listener and clears the selection.
 */
package com.selnotro.atwork.modules.chat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevan.executor.ExecutorProvider;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.BitmapUtil;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.VideoThumbnailUtils;
import com.selnotro.atwork.infrastructure.utils.storage.CacheDownloader;
import com.selnotro.atwork.infrastructure.utils.file.FileBytesReader;
import com.selnotro.atwork.modules.chat.component.chat.VideoHistoryDialog;
import com.selnotro.atwork.modules.chat.component.chat.VideoRecordDialog;
import com.selnotro.atwork.utils.ImageLoaderHelper;
import com.selnotro.atwork.utils.VideoFileUtils;

import java.io.File;
import java.util.List;

public class VideoSelectAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Entries are video names that VideoFileUtils and the video directory turn into files;
     * "plus_button" is matched case-insensitively as the add tile.
     */
    private List<String> videoPaths;
    private VideoHistoryDialog host;
    private boolean deleteMode = false;
    private VideoRecordDialog.VideoRecordListener listener;

    /**
     * -1 means nothing is selected; otherwise it is the index of the row that shows the send tip.
     */
    private int selectedPosition = -1;

    public VideoSelectAdapter(Context context, VideoHistoryDialog dialog, List<String> videoPaths) {
        host = dialog;
        this.videoPaths = videoPaths;
        mContext = context;
    }

    @Override
    public int getCount() {
        return videoPaths.size();
    }

    @Override
    public Object getItem(int i) {
        return getPathAt(i);
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    public String getPathAt(int position) {
        return videoPaths.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VideoSelectViewHolder viewHolder;

        if (convertView == null) {
            // The inflater comes from the host dialog's context rather than mContext.
            LayoutInflater mInflater = (LayoutInflater)
                    host.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_video_select, null);

            viewHolder = new VideoSelectViewHolder();

            viewHolder.containerLayout = (FrameLayout) convertView.findViewById(R.id.fl_item_video);
            viewHolder.coverView = convertView.findViewById(R.id.iv_cover);
            viewHolder.deleteView = convertView.findViewById(R.id.iv_del);
            viewHolder.tipSendView = convertView.findViewById(R.id.tv_tip_send);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (VideoSelectViewHolder) convertView.getTag();
        }

        // Listeners are rebound on every call because the row may be recycled from another
        // position, and each handler captures this call's position.
        bindActions(position, viewHolder);

        String videoPath = getPathAt(position);
        final String thumbCoverPath = VideoThumbnailUtils.getThumbnailPath(mContext, videoPath);
        // Records which cover this recycled row now expects. loadVideoThumbnail checks it before
        // showing a result that arrives late.
        viewHolder.boundCoverPath = thumbCoverPath;

        if (deleteMode) {
            viewHolder.deleteView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteView.setVisibility(View.GONE);
        }

        if (selectedPosition == position) {
            viewHolder.tipSendView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tipSendView.setVisibility(View.GONE);
        }

        // The add tile skips image loading and shows a fixed drawable stretched with FIT_XY.
        if(!("plus_button".equalsIgnoreCase(videoPath))) {
            viewHolder.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            final VideoSelectViewHolder finalViewHolder = viewHolder;

            ImageLoaderHelper.displayImage(thumbCoverPath, viewHolder.coverView, ImageLoaderHelper.createRoundedOptions(R.mipmap.loading_chat_size, -1), new ImageLoaderHelper.ImageLoadListener() {
                @Override
                public void onLoadingComplete(Bitmap loadedImage) {
                }

                @Override
                public void onLoadingFailed() {
                    // 封面加载失败时从视频文件生成缩略图
                    String videoName = FileUtils.getInstance().getVideoDirPath(mContext) + getPathAt(position) + ".mp4";
                    // The source file is the video directory plus the entry name plus ".mp4"; the
                    // entry "a1" resolves to a1.mp4 inside that directory.
                    loadVideoThumbnail(videoName, thumbCoverPath, finalViewHolder);
                }
            });

        } else {
            viewHolder.coverView.setScaleType(ImageView.ScaleType.FIT_XY);
            viewHolder.coverView.setImageResource(R.mipmap.video_add);
        }

        updateItemVisibility(getPathAt(position), viewHolder);

        return convertView;
    }

    @SuppressLint("StaticFieldLeak")
    private void loadVideoThumbnail(String videoPath, String thumbCoverPath, VideoSelectViewHolder viewHolder) {
        // If the video file is missing, the method returns and the loading placeholder stays in
        // place.
        if (!FileUtils.exists(videoPath)){
            return;
        }

        // In the background it resolves the path through CacheDownloader, builds a MINI_KIND
        // thumbnail, compresses it to JPEG at AppConfig.THUMBNAIL_COMPRESS_SIZE and writes the
        // bytes to the cover path, so later loads find the file.
        AsyncTask<Void,Void,Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                String file = CacheDownloader.getInstance().resolvePath(videoPath, false);
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file, MediaStore.Images.Thumbnails.MINI_KIND);
                byte[] buf = BitmapUtil.compressToBytes(bitmap, Bitmap.CompressFormat.JPEG, AppConfig.THUMBNAIL_COMPRESS_SIZE);
                FileBytesReader.writeBytes(thumbCoverPath, buf);

                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Runs on the UI thread. The cover is shown only if the row is still bound to this
                // cover path, since it may have been recycled for another video. It reloads from
                // the written file rather than using the bitmap directly.
                if (null != bitmap && thumbCoverPath.equals(viewHolder.boundCoverPath)) {
                    ImageLoaderHelper.displayImage(thumbCoverPath, viewHolder.coverView, ImageLoaderHelper.createIconOptions(R.mipmap.loading_chat_size, -1));
                }
            }
        };

        // Runs on the shared ExecutorProvider executor instead of AsyncTask's default serial one.
        task.executeOnExecutor(ExecutorProvider.getExecutor());

    }

    private void bindActions(final int position, VideoSelectViewHolder holder) {
        // If the file does not exist or delete fails, nothing changes. removedIndex is taken
        // before removal. With [a, b, c] and c selected at 2, deleting a (index 0) moves the
        // selection to 1, still c. Deleting the selected item clears it to -1.
        holder.deleteView.setOnClickListener(view -> {
            File videoFile = VideoFileUtils.getVideoFile(mContext,getPathAt(position));
            if (videoFile.exists()) {
                if (videoFile.delete()) {
                    String removedName = getPathAt(position);
                    int removedIndex = videoPaths.indexOf(removedName);
                    videoPaths.remove(removedName);
                    if (removedIndex == selectedPosition) {
                        selectedPosition = -1;
                    } else if (removedIndex < selectedPosition) {
                        selectedPosition--;
                    }
                    VideoSelectAdapter.this.notifyDataSetChanged();
                }
            }
        });

        holder.coverView.setOnClickListener(view -> {
            // The add tile closes the dialog. Other tiles become selected only outside delete
            // mode.
            if("plus_button".equalsIgnoreCase(getPathAt(position))) {
                host.dismiss();
            } else {
                if (!deleteMode) {
                    selectedPosition = position;
                    VideoSelectAdapter.this.notifyDataSetChanged();
                }
            }
        });

        holder.tipSendView.setOnClickListener(view -> {
            // Does nothing while no listener is set. Otherwise it passes false with the full video
            // path and clears the selection.
            if (listener != null) {
                listener.onRecordFinished(false, VideoFileUtils.getVideoFilePath(mContext, getPathAt(position)));
                selectedPosition = -1;
                VideoSelectAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Neither this nor setSelectedPosition calls notifyDataSetChanged, so callers must refresh the
     * list to show the change.
     */
    public void setDeleteMode(boolean mode) {
        deleteMode = mode;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void setListener(VideoRecordDialog.VideoRecordListener listener) {
        this.listener = listener;
    }

    private void updateItemVisibility(String videoPath, VideoSelectViewHolder viewHolder) {
        // In delete mode the add tile is hidden; every other row stays visible.
        if ("plus_button".equalsIgnoreCase(videoPath) && deleteMode) {
            viewHolder.containerLayout.setVisibility(View.GONE);
        } else {
            viewHolder.containerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stored as the row's view tag so getView can reuse it for a recycled convertView.
     */
    public static class VideoSelectViewHolder {
        FrameLayout containerLayout;
        ImageView coverView;
        ImageView deleteView;
        TextView tipSendView;
        String boundCoverPath;
    }
}
