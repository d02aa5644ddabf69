/*
 * Shows a swipeable full-screen gallery of activity photos. It starts at the page given by the
 * "potion" extra and reads the photo list from the "images" extra. For each page, the adapter
 * builds the photo URL from the item's face name. activityImagesinit then does one of three
 * things: decodes a copy already in the activityimage folder, downloads into that folder and
 * decodes, or fetches the bitmap straight into memory when storage is unmounted or the name leads
 * outside the folder. All pages share one loading dialog and the mBitmap field.
 */
package com.fenvatra.sports.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.UserBean;
import com.fenvatra.sports.util.LoadingDialog;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.util.Tools;
import com.fenvatra.sports.view.MyViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class LookActivityImages extends BaseActivity {

	private int mPotion;
	private String mActivityImageUrl;
	/**
	 * Holds the most recently loaded bitmap. Each page load overwrites it, and showImage may
	 * replace it with a scaled copy, so it refers only to the last page handled.
	 */
	private Bitmap mBitmap;
	private ArrayList<UserBean> mBeans;
	private int mWidthPixels;
	private int mHeightPixels;
	private Context mContext;
	private File mFile;
	private String mImageUrl;
	/**
	 * mIsDown holds the result of the last file download, and mIsHave records that a download into
	 * mFile began; onDestroy uses both to remove an incomplete file.
	 */
	private boolean mIsDown = false;
	private boolean mIsHave = false;
	private LoadingDialog mDialog;
	private DisplayMetrics metrics;
	private File mPath;
	private String FILE_PATH;

	private String mActivityImagePath = Tools.FILEPATH + "activityimage"
			+ File.separator;

	private MyViewPager mImagePager;
	private ImagePagerAdapter mImageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lookactivityimages);
		mContext = this;
		init();
	}

	private void init() {

		metrics = new DisplayMetrics();
		// The screen size is read once here and later bounds the scaling of tall images in
		// showImage.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mWidthPixels = metrics.widthPixels;
		mHeightPixels = metrics.heightPixels;

		mPath = new File(mActivityImagePath);
		mImagePager = (MyViewPager) findViewById(R.id.lookimage_pager);
		mActivityImageUrl = URLConst.ACTIVITY_PHOTOSBIG;
		mBeans = new ArrayList<UserBean>();

		Intent intent = getIntent();
		mPotion = intent.getIntExtra("potion", 0);
		Bundle mBundle = new Bundle();
		mBundle = intent.getExtras();
		// This list drives getCount, so it must be in place before the adapter is attached.
		mBeans = (ArrayList<UserBean>) mBundle.getSerializable("images");
		mImageAdapter = new ImagePagerAdapter();
		mImagePager.setAdapter(mImageAdapter);
		mImagePager.setCurrentItem(mPotion);
	}

	private void activityImagesinit(int position, final ImageView imageView) {

		// The cache folder is used only when external storage is mounted and the face name stays
		// inside that folder; otherwise the photo is kept in memory and never written to disk.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				|| !isInImageFolder(new File(mActivityImagePath
						+ mBeans.get(position).getFace()))) {
			if (MyHttpRequest.isNetworkConnected(mContext)) {

				// Only one dialog exists at a time; whichever load finishes first dismisses it and
				// clears the field.
				if (mDialog == null) {
					mDialog = new LoadingDialog(mContext,
							getString(R.string.please_wait));
					mDialog.show();
				}
				final String imageUrl = mImageUrl;
				new AsyncTask<Void, Void, Void>() {
					private Bitmap bitmap;

					@Override
					protected Void doInBackground(Void... params) {

						// Uses the URL captured for this page. instantiateItem sets mImageUrl just
						// before calling activityImagesinit.
						bitmap = MyHttpRequest.getFaceImage(imageUrl);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
						mBitmap = bitmap;
						if (mBitmap != null) {
							showImage(imageView);
						}
					}
				}.execute();

			} else {
				// 网络连接异常
				TipsToast.makeText_2(mContext, getString(R.string.no_net),
						Toast.LENGTH_SHORT).show();
			}

		} else {
			// 判断SD卡的文件夹是否存在
			if (!mPath.exists()) {
				mPath.mkdirs();
			}
			// 判断图片文件名
			String FILENAME = mBeans.get(position).getFace();
			FILE_PATH = mActivityImagePath + FILENAME;
			mFile = new File(FILE_PATH);
			final File file = mFile;
			final String filePath = FILE_PATH;
			// The file, path and URL are frozen for the task, because the next page load reassigns
			// mFile, FILE_PATH and mImageUrl.
			final String imageUrl = mImageUrl;

			// 判断文件在SD卡是否存在
			if (!mFile.exists()) {
				// 不存在
				// 判断网络是否畅通
				if (MyHttpRequest.isNetworkConnected(mContext)) {

					new AsyncTask<Void, Void, Void>() {

						// 显示下载进度对话框
						@Override
						protected void onPreExecute() {
							super.onPreExecute();

							if (mDialog == null) {
								mDialog = new LoadingDialog(mContext,
										getString(R.string.please_wait));
								mDialog.show();
							}

							try {
								// The empty file is created on the UI thread before the download
								// writes into it; a failure here is only logged.
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
								Log.e("下载图片异常", e.getMessage());
							}
						}

						@Override
						protected Void doInBackground(Void... params) {

							// This is set before the download, so if the activity is destroyed
							// mid-download, onDestroy sees a started but unfinished download and
							// deletes the file.
							mIsHave = true;
							mIsDown = MyHttpRequest.downloadFile(imageUrl,
									file);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);

							if (mDialog != null) {
								mDialog.dismiss();
								mDialog = null;
							}

							// 解析文件获取Bitmap
							mBitmap = BitmapFactory.decodeFile(filePath);
							if (mBitmap != null) {
								showImage(imageView);
							}

						}
					}.execute();
				} else {
					// 网络连接异常
					TipsToast.makeText_2(mContext, getString(R.string.no_net),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// 直接从SD卡读取
				mBitmap = BitmapFactory.decodeFile(FILE_PATH);
				if (mBitmap != null) {
					showImage(imageView);
				}
			}

		}
	}

	private boolean isInImageFolder(File file) {
		try {
			// The separator is appended so a sibling folder such as activityimage2 does not count
			// as inside. Example: with folder /sd/x/activityimage, the face "a.jpg" resolves
			// inside it, but "../a.jpg" resolves to /sd/x/a.jpg and is rejected.
			String base = mPath.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, which sends the load to the
			// in-memory path.
			return false;
		}
	}

	private void showImage(final ImageView imageView) {

		// Only bitmaps taller than 800 pixels are scaled to the screen size, so a 1200-pixel-tall
		// photo is scaled and one exactly 800 tall is not.
		if (mBitmap.getHeight() > 800) {
			mBitmap = Tools.zoomImg(mBitmap, mWidthPixels, mHeightPixels);
		}
		imageView.setImageBitmap(mBitmap);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return mBeans.size();
		}

		@Override
		public Parcelable saveState() {
			// Returning null keeps no pager state; pages are rebuilt from mBeans.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			PhotoView photoView = new PhotoView(view.getContext());
			photoView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
			if (mBitmap != null) {
				mBitmap = null;
			}
			// This must be set before activityImagesinit, which captures it for the download.
			mImageUrl = mActivityImageUrl + mBeans.get(position).getFace();
			Log.e("图片的URL", mImageUrl);
			activityImagesinit(position, photoView);
			view.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own PhotoView, as returned by instantiateItem.
			return view.equals(object);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		// mFile is the file from the last cache-folder load, so only that file is checked.
		if (mIsHave && mFile != null && !mIsDown) {
			mFile.delete();
		}
		if (mBitmap != null) {
			mBitmap.recycle();
			System.gc();
			mBitmap = null;
		}
	}
}
