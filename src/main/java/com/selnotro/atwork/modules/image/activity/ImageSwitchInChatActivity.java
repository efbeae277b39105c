package com.selnotro.atwork.modules.image.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.support.AtworkBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the pictures of a chat: the messages the caller put in
 * {@link #sImageChatMessageList}, starting at the position given as "image_count".
 */
public class ImageSwitchInChatActivity extends AtworkBaseActivity {

    public static final String INTENT_IMAGE_COUNT = "image_count";

    /**
     * The messages to page through, filled by the caller before it starts this screen.
     */
    public static List<ChatPostMessage> sImageChatMessageList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<ChatPostMessage> messages = new ArrayList<>(sImageChatMessageList);

        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(0xFF000000);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return messages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageBitmap(loadBitmap(messages.get(position)));
                imageView.setOnClickListener(v -> finish());
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setContentView(pager);

        int position = getIntent().getIntExtra(INTENT_IMAGE_COUNT, 0);
        if (0 <= position && position < messages.size()) {
            pager.setCurrentItem(position, false);
        }
    }

    /**
     * The picture kept on this device for the message: the full picture or the thumbnail of an
     * image message, the file of a file message; null when there is none.
     */
    private static Bitmap loadBitmap(ChatPostMessage message) {
        if (message instanceof ImageChatMessage) {
            ImageChatMessage imageMessage = (ImageChatMessage) message;
            if (!TextUtils.isEmpty(imageMessage.fullImgPath)) {
                Bitmap bitmap = BitmapFactory.decodeFile(imageMessage.fullImgPath);
                if (null != bitmap) {
                    return bitmap;
                }
            }
            if (null != imageMessage.thumbnails) {
                return BitmapFactory.decodeByteArray(imageMessage.thumbnails, 0, imageMessage.thumbnails.length);
            }
        } else if (message instanceof FileTransferChatMessage) {
            FileTransferChatMessage fileMessage = (FileTransferChatMessage) message;
            if (!TextUtils.isEmpty(fileMessage.filePath)) {
                return BitmapFactory.decodeFile(fileMessage.filePath);
            }
        }
        return null;
    }
}
