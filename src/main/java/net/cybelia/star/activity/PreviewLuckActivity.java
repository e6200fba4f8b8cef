/*
 * Shows a constellation luck preview and lets the user share it or save it as a JPEG. open() puts
 * the id and data in the intent, and onCreate passes them to a PreviewLuckFragment. Both toolbar
 * buttons start a CreateImageAsyncTask. Its background step calls createImage, which draws the
 * fragment's content view into a bitmap on the UI thread and then writes the file through savePic.
 * onPostExecute then reports the save result or passes the path on for sharing. Saving uses a
 * timestamped name, so earlier saves are kept, while sharing reuses one fixed name that each share
 * overwrites.
 */
package net.cybelia.star.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.FutureTask;

import net.cybelia.star.R;
import net.cybelia.star.app.CustomDialog;
import net.cybelia.star.data.ConstellationData;
import net.cybelia.star.fragment.PreviewLuckFragment;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NormalUtils;

public class PreviewLuckActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Name used for sharing; savePic deletes any file with this name first, so only the latest
	 * shared image is kept.
	 */
	private final static String PREVIEW_LUCK_IMAGE_NAME = "preview_luck.jpg";
	
	/**当前星座位置*/
	private int mConstellationId;
	/**当前星座数据*/
	private ConstellationData mData;
	
	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private ImageButton mBtnRight;
	private ImageButton mBtnRight2;
	
	private PreviewLuckFragment mPreviewLuckFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_luck);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mBtnRight = (ImageButton) findViewById(R.id.btnRight);
		mBtnRight2 = (ImageButton) findViewById(R.id.btnRight2);
		mBtnBack.setOnClickListener(this);
		mTextTitle.setText(R.string.preview);
		mBtnRight.setImageResource(R.drawable.ic_statusbar_share);
		mBtnRight.setOnClickListener(this);
		mBtnRight2.setImageResource(R.drawable.ic_statusbar_save);
		mBtnRight2.setOnClickListener(this);
		Intent intent = getIntent();
		// The buttons are shown and the fragment is attached only when an intent is present;
		// createImage reads its view from that fragment.
		if(null != intent) {
			mBtnRight.setVisibility(View.VISIBLE);
			mBtnRight2.setVisibility(View.VISIBLE);
			// Falls back to 0 when the extra is missing.
			mConstellationId = intent.getIntExtra("extra_constellation_id", 0);
			mData = (ConstellationData) intent.getSerializableExtra("extra_data");
			FragmentTransaction transction = mFragmentManager.beginTransaction();
			mPreviewLuckFragment = new PreviewLuckFragment();
			mPreviewLuckFragment.setArguments(
					mConstellationId,	// constellation id
					mData				// data
					);
			transction.replace(R.id.content, mPreviewLuckFragment);
			transction.commit();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == mBtnBack) {
			finish();
		} else if(v == mBtnRight) { // 分享
			createImageTask(false);
		} else if(v==mBtnRight2){ // 保存
			createImageTask(true);
		}
	}
	
	/**
	 * 分享/保存星座运势，在任务中进行
	 * @param saveImage true - 保存，false - 分享
	 */
	private void createImageTask(boolean saveImage) {
		new CreateImageAsyncTask(this, saveImage).execute();
	}
	
	/**
	 * 生成图片名称，使用保存当前时间
	 * @return 带后缀的图片名
	 */
	private String getImageName(){
		// Timestamp is precise to the second, so two saves within the same second get the same
		// name, and the later one replaces the earlier.
		return getString(R.string.save_luck_image_name,
				DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()));
	}
	
	/**
	 * 将布局截图为bitmap，并保存为文件
	 * @param fileName 文件名
	 * @return 图片路径
	 */
	private String createImage(String fileName) {
		// Runs on the background thread. The bitmap copies the view's current size, so the view
		// must already be laid out, because createBitmap rejects a width or height of 0.
		final View view = mPreviewLuckFragment.getGroupContent();
		final Bitmap capture = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(),Bitmap.Config.ARGB_8888);
		// The view is drawn on the UI thread, and this worker waits until it is done.
		FutureTask<Void> draw = new FutureTask<Void>(new Runnable() {
			@Override
			public void run() {
				Canvas canvas = new Canvas(capture);
				view.draw(canvas);
			}
		}, null);
		// View drawing must run on the UI thread; draw.get() then blocks this worker until the
		// canvas is filled, so the file is written only after drawing ends.
		runOnUiThread(draw);
		try {
			// An interruption or a failure inside draw returns null, which onPostExecute reports
			// as a failed save or passes as the share path.
			draw.get();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		File rootfile = NormalUtils.getImageRoot(getBaseContext());
		boolean isSuccess;
		// The mkdirs result is not checked; if the folder can't be made, createNewFile throws and
		// savePic returns false.
		if(!rootfile.exists()) {
			rootfile.mkdirs();
		}
		File picture = new File(rootfile, fileName);
		isSuccess = savePic(capture, picture);
		return isSuccess ? picture.getAbsolutePath() : null;
	}
	
	/**
	 * 将bitmap保存为文件
	 * @param bmp 被保存图像
	 * @param file 要保存到的文件
	 * @return 如果保存成功，返回true，否则返回false
	 */
	private boolean savePic(Bitmap bmp, File file) {
		try {
			// Deleting first makes a same-named file be replaced rather than appended to.
			if(file.exists()) {
				file.delete();
			}
			file.createNewFile();
			FileOutputStream outputStream = new FileOutputStream(file);
			// Quality 100 is the highest JPEG setting; JPEG has no alpha, so transparent pixels
			// are not kept.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			outputStream.flush();
			outputStream.close();
			// After recycle the bitmap can't be drawn again, so each task needs a new capture.
			bmp.recycle(); // 回收图像
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 生成图片并保存，在后台中执行
	 * 
	 */
	private class CreateImageAsyncTask extends AbstractAsyncTask<Void, String>{
		/**
		 * This inner class is not static because it calls the outer createImage and getImageName
		 * and reads mData.
		 */
		private Activity mActivity;
		private CustomDialog mDialog;
		private boolean mSaveImage;
		
		public CreateImageAsyncTask(Activity activity, boolean saveImage) {
			super();
			this.mActivity = activity;
			this.mSaveImage = saveImage;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog stays up while the image is made and is closed first in onPostExecute,
			// whatever the result.
			mDialog = new CustomDialog(mActivity, R.string.creating_image);
			mDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Saving uses a new timestamped name, while sharing reuses the fixed name.
			String imageName = mSaveImage ? getImageName() : PREVIEW_LUCK_IMAGE_NAME;
			return createImage(imageName);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(null != mDialog) {
				mDialog.dismiss();
			}
			// Only the save path checks for null; sharing passes the result on even when it is
			// null.
			if(mSaveImage) {
				if(null != result) {
					scanMedia(result);
					toast(R.string.save_image_success);
				} else {
					toast(R.string.save_image_failure);
				}
			} else {
				shareImageOfLuck(mData, result);
			}
		}
	}
	
	/**
	 * 打开PreviewLuckActivity
	 * @param context 上下文环境
	 * @param constellationId 星座ID
	 * @param data 被分享的星座数据，可以为空
	 */
	public static final void open(Context context, int constellationId, ConstellationData data) {
		// These keys must match the ones onCreate reads; data may be null, as the doc above says.
		Intent intent = new Intent(context, PreviewLuckActivity.class);
		intent.putExtra("extra_constellation_id", constellationId);
		intent.putExtra("extra_data", data);
		context.startActivity(intent);
	}
}
