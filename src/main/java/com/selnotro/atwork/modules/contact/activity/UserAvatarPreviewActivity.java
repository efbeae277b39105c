/*
 * Shows one avatar full screen. getIntent carries the avatar string, and onCreate builds an
 * ImageView in code as the whole content, black behind, scaled to fit, closed by a tap, then hands
 * the string to ImageLoaderHelper to load.
 */
package com.selnotro.atwork.modules.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.selnotro.atwork.support.AtworkBaseActivity;
import com.selnotro.atwork.utils.ImageLoaderHelper;

/**
 * A user's avatar shown large; a tap closes it.
 */
public class UserAvatarPreviewActivity extends AtworkBaseActivity {

    public static final String DATA_AVATAR = "DATA_AVATAR";

    public static Intent getIntent(Context context, String avatar) {
        return new Intent(context, UserAvatarPreviewActivity.class).putExtra(DATA_AVATAR, avatar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout resource is used; this view becomes the entire content view.
        ImageView avatarView = new ImageView(this);
        avatarView.setBackgroundColor(Color.BLACK);
        // FIT_CENTER keeps the whole image in view at its own aspect ratio; the black background
        // fills the margins left over.
        avatarView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        avatarView.setOnClickListener(v -> finish());
        setContentView(avatarView);
        ImageLoaderHelper.displayMedia(getIntent().getStringExtra(DATA_AVATAR), avatarView, ImageLoaderHelper.createRoundPhotoOptions());
    }
}
