package org.cocos2dx.lua.luajavabridge;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {
	// The bitmap as PNG bytes, for a WeChat thumbnail. It is recycled afterwards if needRecycle is set.
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
