/*
 * Builds fragments that each show one image, given as a URL, a drawable resource id or a
 * PosterItem. The LocalCacheManager preview fetcher loads a URL or poster path into the view. When
 * a PosterItem is present, a tap on the image opens the media detail screen or a web view,
 * depending on its content type. The URL and poster item also travel in the fragment arguments so
 * that onCreate can restore them.
 */
package cn.com.lannotro.swiftmedia.android.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.lannotro.swiftmedia.android.detail.MediaDetailFragmentActivity;
import cn.com.lannotro.swiftmedia.android.detail.WebViewFragmentActivity;
import cn.com.lannotro.swiftmedia.android.manager.LocalCacheManager;
import cn.com.lannotro.swiftmedia.android.utils.ImageFetcher;
import cn.com.lannotro.swiftmedia.sdk.model.PosterItem;

import ph.com.smart.viewstream.R;

public class SimpleImageFragmentFactory {

	private static final String IMAGE_DATA_EXTRA = "extra_image_data";

	public SimpleImageFragmentFactory() {
	}

	public static Fragment newInstance(String imageUrl) {
		return new ImageFragment(imageUrl);
	}

	public static Fragment newInstance(int imageResID) {
		return new ImageFragment(imageResID);
	}
	
	public static Fragment newInstance(PosterItem posterItem) {
		return new ImageFragment(posterItem);
	}
	
	/**
	 * A fragment the system recreates goes through the no-argument constructor, so the URL and the
	 * poster item are also kept in its arguments and read back in onCreate.
	 */
	public static class ImageFragment extends Fragment {
		ImageView mImageView;
		int mImageResourceId = 0;
		Bitmap mBitmap = null;
		String mImageUrl;
		/**
		 * Stays -1 until a PosterItem supplies a product id.
		 */
		long mProductId = -1;
		PosterItem mPosterItem = null;

		public ImageFragment() {
		}

		public ImageFragment(int imageResourceId) {
			mImageResourceId = imageResourceId;
		}
		
		public ImageFragment(PosterItem item) {
			mPosterItem = item;
			if (mPosterItem != null) {
				mProductId = mPosterItem.getProductId();
				mImageUrl = mPosterItem.getPostPath();
			}
			// The PosterItem is stored with putSerializable so onCreate can rebuild mImageUrl and
			// mProductId from it when the fragment is recreated.
			setArguments(new Bundle());
			getArguments().putSerializable(IMAGE_DATA_EXTRA, item);
		}
		
		public ImageFragment(String url) {
			mImageUrl = url;
			setArguments(new Bundle());
			getArguments().putString(IMAGE_DATA_EXTRA, url);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The argument is a PosterItem or a String, depending on the constructor used.
			// Anything else, or no arguments at all as with the resource-id constructor, leaves
			// the fields as the constructor set them.
			Object data = getArguments() == null ? null : getArguments().get(IMAGE_DATA_EXTRA);
			if (data instanceof PosterItem) {
				mPosterItem = (PosterItem) data;
				mProductId = mPosterItem.getProductId();
				mImageUrl = mPosterItem.getPostPath();
			} else if (data instanceof String) {
				mImageUrl = (String) data;
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.simple_image, null,
					false);

			mImageView = (ImageView) rootView.findViewById(R.id.imageView);
			if (mBitmap != null) {
				mImageView.setImageBitmap(mBitmap);
			} else {
				LocalCacheManager lcm = LocalCacheManager.getInstance();
				ImageFetcher previewFetcher = null;
				if (lcm != null) {
					previewFetcher = lcm.getImagePreviewFetcher();
				}
				// With no cache manager or no fetcher, the image view stays empty.
				if (previewFetcher != null) {
					previewFetcher.loadImage(mImageUrl, mImageView);
				}
			}

			mImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {	
					if (mPosterItem != null) {
						Activity activity = ImageFragment.this.getActivity();
						// Content types other than 0 and 1 match no case, so the tap does nothing.
						switch (mPosterItem.getContentType()){
						// product
						case 0:
							Intent intent = new Intent(activity, MediaDetailFragmentActivity.class);
							intent.putExtra("media_id", mPosterItem.getProductId());
							activity.startActivity(intent);
							break;
						// web page
						case 1:
							Intent webViewIntent = new Intent(activity, WebViewFragmentActivity.class);
							webViewIntent.putExtra("content_id", mPosterItem.getWebId());
							activity.startActivity(webViewIntent);
							break;
						}
						
						
					}									
				}
			});
			return rootView;
		}
		
		public void viewDetail(long productid) {

			// Ids of zero or below, including the -1 default, are ignored instead of opening a
			// detail screen.
			if (productid > 0) {
				Intent intent = new Intent(getActivity(),
						MediaDetailFragmentActivity.class);
				intent.putExtra("media_id",
						productid);
				startActivity(intent);
			}
		}
	}

}
