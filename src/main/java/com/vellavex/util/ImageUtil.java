/*
 * Decodes, downsamples, rotates and recompresses image files. Both zip methods read only the
 * bounds first, pick an inSampleSize from the requested height and width, decode, undo the EXIF
 * rotation through rotate, then lower JPEG quality until the data fits a size limit and write the
 * result out. getBitmapByPath follows the same bounds-first order through getOptions,
 * computeSampleSize and computeInitialSampleSize, with its limits taken from a screen size.
 * Failures in the zip methods surface as an Exception whose message is one of the two constants
 * below.
 */
package com.vellavex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
	private ImageUtil() {
	}

	/** 超过内存 */
	public static final String EXCEPTION_BITMAP_OUTOF_MEMORY = "EXCEPTION_BITMAP_OUTOF_MEMORY";

	/** 解码文件得到空Bitmap */
	public static final String EXCEPTION_BITMAP_DECODEFILE_NULL = "EXCEPTION_BITMAP_DECODEFILE_NULL";

	/** 不限制 */
	public static final int UNCONSTRAINED = -1;

	/**
	 * 旋转图片
	 * 
	 * @param src
	 * @param angle
	 * @return
	 */
	public static Bitmap rotate(Bitmap src, int angle) {
		// Multiples of 360, zero included, return src untouched; any other angle recycles src and
		// returns a new bitmap, so callers must drop their old reference.
		if (angle % 360 != 0) {
			Bitmap bitmap;

			// 判断是否90度的倍数旋转
			boolean swap = (angle == 90 || angle == 270);

			int w = src.getWidth();
			int h = src.getHeight();

			// Only exactly 90 or 270 swaps the sides: a 400x300 source turned 90 gets a 300x400
			// canvas.
			int newW = swap ? h : w;
			int newH = swap ? w : h;

			bitmap = Bitmap.createBitmap(newW, newH, src.getConfig());

			// 使用Canvas进行旋转
			Canvas canvas = new Canvas(bitmap);
			Matrix m = new Matrix();

			// Centring first shifts the source by ((300-400)/2, (400-300)/2) = (-50, 50), so
			// rotating about the canvas centre (150, 200) lands it exactly inside the swapped
			// canvas.
			m.preTranslate((newW - w) / 2f, (newH - h) / 2f);
			m.postRotate(angle, bitmap.getWidth() / 2f, bitmap.getHeight() / 2);

			canvas.drawBitmap(src, m, null);

			src.recycle();
			src = bitmap;
		}
		return src;
	}

	/**
	 * 压缩图片文件
	 * 
	 * @param context
	 *            上下文
	 * @param srcPath
	 *            文件全路径
	 * @param saveFilename
	 *            缓存文件名
	 * @param reqWidth
	 *            缓存文件最大宽度
	 * @param reqHeight
	 *            缓存文件最大高度
	 * @return
	 * @throws Exception
	 */
	public static File zipImageFileToFile(Context context, String srcPath,
			String saveFilename, int reqHeight, int reqWidth) throws Exception {
		File f = null;
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		// In bounds-only mode just outWidth and outHeight are filled and no pixel memory is
		// allocated.
		BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		int oWidth = newOpts.outWidth;
		int oHeight = newOpts.outHeight;
		int inSampleSize = 1;
		// Parameters arrive height before width. For 4000x3000 with reqHeight 800 and reqWidth
		// 600, heightRatio is round(3.75)=4 and widthRatio round(6.67)=7; the smaller, 4, is kept,
		// so the image shrinks by the gentler ratio.
		if (oHeight > reqHeight || oWidth > reqWidth) {
			int heightRatio = Math.round((float) oHeight / (float) reqHeight);
			int widthRatio = Math.round((float) oWidth / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		// A side far below its limit rounds to 0, such as height 100 against 300, so the sample
		// size falls back to 1.
		if (inSampleSize <= 0) {
			inSampleSize = 1;
		}

		newOpts.inSampleSize = inSampleSize;
		newOpts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		if (bitmap == null) {
			throw new Exception(EXCEPTION_BITMAP_DECODEFILE_NULL);
		}
		// --------------- 判断图片的旋转角度
		int angle = MediaUtils.getExifOrientation(srcPath);
		bitmap = rotate(bitmap, angle);
		try {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The first pass encodes at quality 80; the loop then re-encodes at 80, 70, 60 and so
			// on while the data is over 100 KB, where integer division means 101 KB or more
			// triggers another pass.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			int options = 90;
			while (baos.toByteArray().length / 1024 > 100) {
				baos.reset();
				options -= 10;
				bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			}
			// 把压缩后的数据baos存放到ByteArrayInputStream中
			ByteArrayInputStream isBm = new ByteArrayInputStream(
					baos.toByteArray());
			// 把ByteArrayInputStream数据生成图片
			bitmap = BitmapFactory.decodeStream(isBm, null, null);
			// The file lives in the app cache directory under saveFilename; FileOutputStream
			// truncates any earlier content.
			f = new File(context.getCacheDir(), saveFilename);
			f.createNewFile();
			// Convert bitmap to byte array
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
			byte[] bitmapdata = bos.toByteArray();
			// Write the bytes in file
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(bitmapdata);
			fos.close();
		} catch (OutOfMemoryError e) {
			throw new Exception(EXCEPTION_BITMAP_OUTOF_MEMORY);
		}

		if (bitmap == null) {
			throw new Exception(EXCEPTION_BITMAP_DECODEFILE_NULL);
		}
		// Only the file is returned, so the bitmap is freed here.
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
		System.gc();
		return f;
	}

	public static Bitmap zipImageFile(Context context, String srcPath,
			String saveFilename, int reqHeight, int reqWidth) throws Exception {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		int oWidth = newOpts.outWidth;
		int oHeight = newOpts.outHeight;
		int inSampleSize = 1;
		if (oHeight > reqHeight || oWidth > reqWidth) {
			int heightRatio = Math.round((float) oHeight / (float) reqHeight);
			int widthRatio = Math.round((float) oWidth / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		if (inSampleSize <= 0) {
			inSampleSize = 1;
		}

		newOpts.inSampleSize = inSampleSize;
		newOpts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		if (bitmap == null) {
			throw new Exception(EXCEPTION_BITMAP_DECODEFILE_NULL);
		}
		// --------------- 判断图片的旋转角度
		int angle = MediaUtils.getExifOrientation(srcPath);
		bitmap = rotate(bitmap, angle);
		try {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			int options = 90;
			// Same loop as the file variant, but with a 200 KB threshold.
			while (baos.toByteArray().length / 1024 > 200) {
				baos.reset();
				options -= 10;
				bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			}
			// 把压缩后的数据baos存放到ByteArrayInputStream中
			ByteArrayInputStream isBm = new ByteArrayInputStream(
					baos.toByteArray());
			// 把ByteArrayInputStream数据生成图片
			bitmap = BitmapFactory.decodeStream(isBm, null, null);
			// The result overwrites the source file at srcPath instead of writing to the cache
			// directory.
			File f = new File(srcPath);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
			byte[] bitmapdata = bos.toByteArray();

			// Write the bytes in file
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(bitmapdata);
			bos.flush();
			bos.close();
			fos.flush();
			fos.close();
		} catch (OutOfMemoryError e) {
			throw new Exception(EXCEPTION_BITMAP_OUTOF_MEMORY);
		}

		if (bitmap == null) {
			throw new Exception(EXCEPTION_BITMAP_DECODEFILE_NULL);
		}
		// Unlike the file variant, the bitmap is returned live, so the caller owns it and is
		// responsible for recycling it.
		System.gc();
		return bitmap;
	}

	public static void chmod(String permission, String path) {
		try {
			// Runs chmod as a separate process with the given mode and path; the call returns
			// without waiting for it or checking its exit status.
			String[] command = { "chmod", permission, path };
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Bitmap getBitmapFromPath(String path) {
		BitmapFactory.Options bmpOpt = new BitmapFactory.Options();
		bmpOpt.outWidth = 387;
		bmpOpt.outHeight = 254;
		bmpOpt.inDither = false;
		// No inSampleSize is set, so the image is decoded at full size, using a 12 KB
		// inTempStorage buffer.
		bmpOpt.inPurgeable = true;
		FileInputStream is=null;
		Bitmap bm=null;
		try {
			bmpOpt.inTempStorage = new byte[12 * 1024];
			is = new FileInputStream(path);
			bm = BitmapFactory.decodeFileDescriptor(is.getFD(), null, bmpOpt);

		} catch(FileNotFoundException e){
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is !=null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null when the file cannot be opened or decoded; I/O errors are only printed.
		return bm;
	}


	/**
     * Load the bitmap from file
     *
     * @param path
     * @param screenWidth
     * @param screenHeight
     * @return
     * @throws FileNotFoundException
     */
    public static Bitmap getBitmapByPath(String path, int screenWidth,
            int screenHeight) throws FileNotFoundException {

        // Bounds are read first so the overload can downsample the decode to the screen size.
        Options options = getOptions(path);

        return getBitmapByPath(path, options, screenWidth, screenHeight);
    }

    public static Bitmap getBitmapByPath(String path, Options options,
            int screenWidth, int screenHeight) throws FileNotFoundException {

        File file = new File(path);
        Bitmap b = null;
        if (!file.exists()) {
            throw new FileNotFoundException();
        } else {
            FileInputStream in = new FileInputStream(file);

            // With null options the file is decoded at full size. Otherwise minSideLength is the
            // longer screen side and maxNumOfPixels the screen area: a 1080x1920 screen gives 1920
            // and 2073600.
            if (options != null) {
                Rect r = getScreenRegion(screenWidth, screenHeight);
                int width = r.width();
                int height = r.height();
                int inSimpleSize = computeSampleSize(options,
                        (width > height ? width : height), width * height);

                // The Options object that held the bounds is reused, so inJustDecodeBounds must be
                // cleared or decodeStream would return no bitmap.
                options.inSampleSize = inSimpleSize;
                options.inJustDecodeBounds = false;
            }

            b = BitmapFactory.decodeStream(in, null, options);
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return b;
    }

    private static Rect getScreenRegion(int w, int h) {

        return new Rect(0, 0, w, h);
    }

    public static int computeSampleSize(Options options,
            int minSideLength, int maxNumOfPixels) {

        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        // Up to 8 the size rounds up to a power of two (3 to 4, 5 to 8); above 8 it rounds up to a
        // multiple of 8 (12 to 16, 17 to 24).
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * lowerBound keeps the area within maxNumOfPixels and upperBound keeps each side at least
     * minSideLength; UNCONSTRAINED drops that limit. For 4000×3000 with 1920 and 1080×1920,
     * lowerBound is 3 and upperBound 1, so 3 is returned.
     */
    private static int computeInitialSampleSize(Options options,
            int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        int lowerBound = (maxNumOfPixels == UNCONSTRAINED) ? 1 : (int) Math.ceil(Math
                .sqrt(w * h / maxNumOfPixels));
        int upperBound = minSideLength == UNCONSTRAINED ? 128 : (int) Math.min(
                Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        // When upperBound is at least lowerBound, a given side limit returns upperBound and no
        // limits return 1; in every other case lowerBound wins, so the pixel cap prevails when the
        // two conflict.
        if (upperBound >= lowerBound) {
            if (maxNumOfPixels == UNCONSTRAINED && minSideLength == UNCONSTRAINED) {
                return 1;
            } else if (minSideLength != UNCONSTRAINED) {
                return upperBound;
            }
        }

        return lowerBound;
    }

    public static Options getOptions(String path) {

        Options options = new Options();
        // Set inJustDecodeBounds to true,prevent OOM
        options.inJustDecodeBounds = true;
        // The options come back with inJustDecodeBounds still true; decoding with them yields only
        // sizes until a caller clears it, as getBitmapByPath does.
        BitmapFactory.decodeFile(path, options);

        return options;
    }


}
