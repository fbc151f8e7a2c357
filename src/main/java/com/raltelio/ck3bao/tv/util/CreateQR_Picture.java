/*
 * Encodes text as a QR code with ZXing, sized to the ImageView's shorter side, then turns the bit
 * matrix into a black-and-white bitmap and sets it on the view. If anything fails, the error is
 * printed and the old image stays.
 */
package com.raltelio.ck3bao.tv.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片并显示到ImageView
 */

public class CreateQR_Picture {

	private static final int DEFAULT_SIZE = 300;

	private ImageView mImageView;

	public CreateQR_Picture(ImageView pImageView) {
		mImageView = pImageView;
	}

	public void createQRImage(String pText) {
		// Null or empty text returns early and leaves the current image unchanged.
		if (pText == null || pText.equals("")) {
			return;
		}
		try {
			int _size = getSize();
			Map<EncodeHintType, Object> _hints = new HashMap<EncodeHintType, Object>();
			_hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			_hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix _matrix = new QRCodeWriter().encode(pText, BarcodeFormat.QR_CODE, _size, _size, _hints);
			int _w = _matrix.getWidth();
			int _h = _matrix.getHeight();
			int[] _pixels = new int[_w * _h];
			for (int y = 0; y < _h; y++) {
				for (int x = 0; x < _w; x++) {
					// The pixel array is filled row by row: pixel (x, y) sits at y * width + x,
					// and set modules become black.
					_pixels[y * _w + x] = _matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap _bitmap = Bitmap.createBitmap(_pixels, _w, _h, Bitmap.Config.ARGB_8888);
			mImageView.setImageBitmap(_bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ImageView 的边长；还没有大小时用布局里的大小，再没有就用 DEFAULT_SIZE
	 */
	private int getSize() {
		int _size = Math.min(mImageView.getWidth(), mImageView.getHeight());
		ViewGroup.LayoutParams _params = mImageView.getLayoutParams();
		if (_size <= 0 && _params != null) {
			// Layout sizes can be negative constants for match_parent or wrap_content. For
			// example, 400 by wrap_content gives a minimum of -2, so DEFAULT_SIZE 300 is used.
			_size = Math.min(_params.width, _params.height);
		}
		return _size > 0 ? _size : DEFAULT_SIZE;
	}
}
