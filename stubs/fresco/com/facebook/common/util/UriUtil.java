// Stand-in for the image library's UriUtil: a drawable resource as a res: URI.
package com.facebook.common.util;

import android.net.Uri;

public final class UriUtil {
	public static Uri getUriForResourceId(int resourceId) {
		return Uri.parse("res:///" + resourceId);
	}
}
