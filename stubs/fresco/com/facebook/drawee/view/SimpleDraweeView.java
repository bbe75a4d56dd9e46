// Stand-in for the image library's SimpleDraweeView: shows a res: URI's drawable, or the bitmap at
// a URL, fetched off the main thread.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
	private volatile Uri controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Uri getController() {
		return controller;
	}

	public void setController(Uri uri) {
		controller = uri;
		if ("res".equals(uri.getScheme())) {
			setImageResource(Integer.parseInt(uri.getLastPathSegment()));
			return;
		}
		// Every URL is downloaded again on a new thread with no cache, unlike Fresco, which keeps
		// images in memory and disk caches.
		new Thread(() -> {
			try (InputStream in = new URL(uri.toString()).openStream()) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				post(() -> {
					if (uri.equals(controller)) {
						setImageBitmap(bitmap);
					}
				});
			} catch (Exception e) {
				Log.w("SimpleDraweeView", "cannot load " + uri, e);
			}
		}).start();
	}
}
