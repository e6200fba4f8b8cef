/*
 * Shows one image full screen from a URL passed as an extra, loading it through GlideDisplayUtils
 * either as an animated GIF or as a still image. The save and share buttons act on that same URL,
 * and tapping the photo or the close button finishes the screen.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;

import net.cybelia.star.R;
import net.cybelia.star.util.GlideDisplayUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewImageActivity extends BaseActivity implements View.OnClickListener, PhotoViewAttacher.OnPhotoTapListener {
	
	/**
	 * An empty URL is left out of the intent, which onCreate then reads as a null mImageUrl.
	 */
	public static final void open(Context context, String url) {
		Intent intent = new Intent(context, PreviewImageActivity.class);
		if (!TextUtils.isEmpty(url)) {
			intent.putExtra("extra_url", url);
		}
		context.startActivity(intent);
	}

	private PhotoView mImagePhoto;
	private TextView mBtnSave;
	private TextView mBtnShare;
	private ImageButton mBtnClose;
	
	private String mImageUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_image);
		mImagePhoto = (PhotoView) findViewById(R.id.imagePhoto);
		mBtnSave = (TextView) findViewById(R.id.btnSave);
		mBtnShare = (TextView) findViewById(R.id.btnShare);
		mBtnClose = (ImageButton) findViewById(R.id.btnClose);
		
		mBtnClose.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		mBtnShare.setOnClickListener(this);
		mImagePhoto.setOnPhotoTapListener(this);
		
		Intent intent = getIntent();
		if (intent != null) {
			mImageUrl = intent.getStringExtra("extra_url");
			// The extension test is case-insensitive, so photo.GIF takes the GIF path; an empty or
			// null URL falls through to display.
			if (!TextUtils.isEmpty(mImageUrl) && mImageUrl.toLowerCase(Locale.CHINESE).endsWith(".gif")) {
				GlideDisplayUtils.displayAsGif(getBaseContext(), mImagePhoto, mImageUrl, R.drawable.ic_big_default, R.drawable.ic_big_loading);
			} else {
				GlideDisplayUtils.display(getBaseContext(), mImagePhoto, mImageUrl, R.drawable.ic_big_default, R.drawable.ic_big_loading);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnClose) {
			finish();
		} else if (v == mBtnSave) {
			// Both save and share refuse an empty URL with a failure toast instead of calling
			// their helper.
			if (!TextUtils.isEmpty(mImageUrl)) {
				saveImageToSdcard(mImageUrl);
			} else {
				toast(R.string.save_image_failure);
			}
		} else if (v == mBtnShare) {
			if (!TextUtils.isEmpty(mImageUrl)) {
				// The URL is passed as both arguments of shareText.
				shareText(mImageUrl, mImageUrl);
			} else {
				toast(R.string.share_failure);
			}
		}
	}

	public void onPhotoTap(View view, float x, float y) {
		// Only taps on mImagePhoto close the screen.
		if (mImagePhoto == view) {
			finish();
		}
	}
}
