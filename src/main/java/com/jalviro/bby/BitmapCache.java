/*
 * Supplies the image cache that Volley's ImageLoader consults: lookups go through
 * T_RuntimeManager, and a miss returns its shared default bitmap instead of null. New bitmaps are
 * saved to a file and added to memory only when that save succeeds.
 */
package com.jalviro.bby;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache implements ImageLoader.ImageCache {
	@Override
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = T_RuntimeManager.getUrlPicture(url);
		if(bitmap == null){
			// Because a bitmap is always returned whenever defaultBitmap is set, the loader treats
			// a miss as a hit and shows the default image.
			bitmap = T_RuntimeManager.defaultBitmap;
		}
		return bitmap;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
			if(bitmap != null){
				if(T_RuntimeManager.pictureSave(bitmap,T_RuntimeManager.getFileNameFormat(url))){
					T_RuntimeManager.addBitmapToMemoryCache(T_RuntimeManager.getPictureCachePath()
								+T_RuntimeManager.getFileNameFormat(url), bitmap);
				}
			}
    }
}
