/*
 * Loads images from the app's assets, unscrambles their leading bytes, decodes them and returns a
 * resized Bitmap. Each load method reads the whole asset into a byte array, passes it through
 * decryptBytes, decodes it, then scales it and frees the unscaled bitmap. imageWidth and
 * imageHeight are left holding the size of the bitmap last produced. loadScaledBitmap fits the
 * view width and may shrink further on low-memory devices, loadBitmapScaledXY applies separate
 * axis factors, and loadBitmap returns the image as decoded or stretched to the view.
 */
package com.prirovia.bookcommon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;

import java.io.IOException;
import java.io.InputStream;

public final class AssetImageLoader {
	/**
	 * Pixel size of the most recently produced bitmap; loadScaledBitmap also reads the decoded
	 * width here mid-way to compute its factor.
	 */
	int imageWidth  = 0;
	int imageHeight = 0;
	/**
	 * Scale relative to fitting the view width; loadScaledBitmap sets it to the caller's value,
	 * then recomputes it on low-memory devices.
	 */
	public float scale  = 1.0f;
	
		public AssetImageLoader() {
		}
	
		/*
		* Custom decryption method.
		*/
		private static void decryptBytes(byte[] buf) {
			// XORs each of the first min(length, 1000) bytes in place with two repeating keys,
			// each index wrapping at its own key's length; later bytes are untouched, and running
			// it twice restores the input.
			byte[] firstKey = "furjm57vngkqirm5ksm14mnPJ41fh".getBytes();
			byte[] secondKey = "1541f4r5ew4&4#$!".getBytes();
			int firstIndex = 0, secondIndex = 0, i;
			int firstLength = "furjm57vngkqirm5ksm14mnPJ41fh".length();
			int secondLength = "1541f4r5ew4&4#$!".length();
			int howMany = (buf.length < 1000 ? buf.length : 1000);
			for (i = 0; (i<howMany); ++i) {
				buf[i] = (byte)(buf[i] ^ firstKey[firstIndex++]);
				buf[i] = (byte)(buf[i] ^ secondKey[secondIndex++]);
				if (firstIndex == firstLength)  firstIndex = 0;
				if (secondIndex == secondLength)  secondIndex = 0;
			}
		}		
	
		
	/**
	 * Decodes as RGB_565 and scales both axes by one factor so the width fits the view times
	 * scale; returns null on a read error or out-of-memory.
	 */
	public final Bitmap loadScaledBitmap(Context context, String inPath, float scale) {
		try {
			AssetManager assets = context.getAssets();
			InputStream is = assets.open(inPath);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer, 0, size);
			is.close();

			decryptBytes(buffer);
			
		    BitmapFactory.Options opts = new BitmapFactory.Options();
		    opts.inDither = false;	     // Disable Dithering mode
		    opts.inPreferredConfig = Bitmap.Config.RGB_565;
		    
		    Bitmap bm = null;
		    try {
		    	bm = BitmapFactory.decodeByteArray(buffer, 0, size, opts);
		    } catch (OutOfMemoryError e) {
		    	// Out-of-memory during decode returns null, since bm has not been assigned yet.
		    	return bm;
		    }	   
	    	long mem = Debug.getNativeHeapAllocatedSize();
		    
		    imageWidth  = bm.getWidth();
	    	imageHeight = bm.getHeight();
			
			this.scale = scale;
		    // With viewWidth 800, imageWidth 1000 and scale 1.0, factor is 0.8.
		    float factor = (BookActivity.viewWidth/(float)imageWidth) * scale;
		    
		    // The cap keeps the target smaller than the decoded image, so the scaled bitmap never
		    // enlarges it.
		    if (factor > 0.99) { factor = (float) 0.99; }
		    
		    // Estimated bytes of the scaled bitmap at two bytes per RGB_565 pixel: a 1000x800
		    // image at factor 0.8 gives 800*640*2 = 1,024,000.
		    int testSize = (int) (bm.getWidth() * factor * bm.getHeight() * factor)  * 2;
		    
		    // Low-memory devices fall back to half scale
		    if (AppSettings.memoryClass < 32) {
			    // If the current native heap plus the new bitmap would pass about 11.5 MB, the
			    // factor drops to half size at most.
			    if ((mem + testSize) > (11500 * 1000)) {
			    	factor = Math.min(factor, 0.5f);
			    }
			    // Re-expresses factor relative to the view-fit ratio: factor 0.5 with viewWidth
			    // 800 and imageWidth 1000 gives 0.5/0.8 = 0.625; this runs on every low-memory
			    // device, halved or not.
			    this.scale = (factor /((float)BookActivity.viewWidth/(float)imageWidth));
		    }
		    
		    Bitmap scaled = null;
		    try {
		    	scaled = Bitmap.createScaledBitmap(bm, 
		    				(int) (bm.getWidth() *  factor), 
		    				(int)(factor * bm.getHeight()), 
		    				true);
		    				
		    } catch (OutOfMemoryError e) {
		    	// The decoded bitmap is recycled before returning null so its pixel memory is
		    	// released.
		    	bm.recycle();
	    		return null;
		    }	
		    
		    bm.recycle();
		    bm = null;
		    
	    	mem = Debug.getNativeHeapAllocatedSize();
	    	
		    // Dimensions now describe the scaled bitmap being returned.
		    imageWidth  = scaled.getWidth();
	    	imageHeight = scaled.getHeight();
		    
			return scaled;
		} catch (IOException e) {
		}		
		// Read errors land here and return null without any dialog.
		return null;
	}	
	
	/**
	 * Scales width by scaleX and height by scaleY independently; on a read error it stores a
	 * missing-image dialog and returns null.
	 */
	public final Bitmap loadBitmapScaledXY(Context context, String inPath, float scaleX, float scaleY) {
	
		try {
			long memCheck = Debug.getNativeHeapAllocatedSize();
			
			AssetManager assets = context.getAssets();
			InputStream is = assets.open(inPath);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer, 0, size);
			is.close();
			
			memCheck = Debug.getNativeHeapAllocatedSize();
			
			decryptBytes(buffer);
			
		    BitmapFactory.Options opts = new BitmapFactory.Options();
		    opts.inDither = false;	     // Disable Dithering mode
		    
		    // Paths containing .png after the first character decode as ARGB_8888 and keep alpha;
		    // anything else uses two-byte RGB_565.
		    if (inPath.indexOf(".png") > 0) {
		    	   opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		    } else {
		    	opts.inPreferredConfig = Bitmap.Config.RGB_565;
		    }		      
		    Bitmap bm = BitmapFactory.decodeByteArray(buffer, 0, size, opts);
		    		    
			memCheck = Debug.getNativeHeapAllocatedSize();
			
		    Bitmap scaled = Bitmap.createScaledBitmap(bm, 
		    		(int) (bm.getWidth() *  scaleX), 
		    		(int)(scaleY * bm.getHeight()), 
		    		true);

			memCheck = Debug.getNativeHeapAllocatedSize();
			
		    // createScaledBitmap can hand back the same object when the size is unchanged, so only
		    // a distinct source is recycled.
		    if (scaled != bm) bm.recycle();
		    bm = null;
		    
			memCheck = Debug.getNativeHeapAllocatedSize();
			
		    imageWidth  = scaled.getWidth();
	    	imageHeight = scaled.getHeight();
		    
			return scaled;
		} catch (IOException e) {
			// The dialog is built on AppSettings.appContext and stored in
			// BookActivity.alertDialog, with the missing path as its message.
			BookActivity.alertDialog = new AlertDialog.Builder(AppSettings.appContext).create();
    		BookActivity.alertDialog.setTitle("Image File Not Found");
    		BookActivity.alertDialog.setMessage(inPath);
    		BookActivity.alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", 
	                    new AssetErrorOkListener(this));
		}	
		return null;
	}

	/**
	 * Returns the decoded asset unchanged, or when scaleFit is set, stretched to exactly viewWidth
	 * by viewHeight regardless of aspect ratio.
	 */
	public final Bitmap loadBitmap(Context context, String inPath, boolean scaleFit) {
		try {
			AssetManager assets = context.getAssets();
			InputStream is = assets.open(inPath);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer, 0, size);
			is.close();

			decryptBytes(buffer);
			
		    BitmapFactory.Options opts = new BitmapFactory.Options();
		    opts.inDither = false;	     // Disable Dithering mode
		    
		    // Same PNG rule as loadBitmapScaledXY, except the startup image always decodes as
		    // RGB_565.
		    if ((inPath.indexOf(".png") > 0) && !(inPath.equals("images/ombook_startup.png")))
		    	   opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		    else
		    	opts.inPreferredConfig = Bitmap.Config.RGB_565;
 		    	    
		    if (scaleFit) {
		    	Bitmap bm = BitmapFactory.decodeByteArray(buffer, 0, size, opts);
		    	
			    Bitmap scaled;
			    try {		    	
				    scaled = Bitmap.createScaledBitmap(bm, 
				    		BookActivity.viewWidth, BookActivity.viewHeight, 
				    		true);
			    } catch (OutOfMemoryError e) {
			    	// On out-of-memory while stretching, the decoded bitmap is freed and null
			    	// returned.
			    	bm.recycle();
		    		return null;
			    }				    
			    long mem = Debug.getNativeHeapAllocatedSize();			    
			    if (scaled != bm) bm.recycle();
			    
			    bm = scaled;
			    scaled = null;
			    
		    	imageWidth  = bm.getWidth();
		    	imageHeight = bm.getHeight();
		    	
		    	mem = Debug.getNativeHeapAllocatedSize();
			    
			    return bm;
		    }

		    // Without scaleFit the bitmap keeps its decoded size.
		    Bitmap bm = BitmapFactory.decodeByteArray(buffer, 0, size, opts);
	    	imageWidth = bm.getWidth();
	    	imageHeight = bm.getHeight();	
	    	
	    	long mem = Debug.getNativeHeapAllocatedSize();
		    
			return bm;
		} catch (IOException e) {
			// Same missing-image dialog, wired to AssetErrorClickListener instead.
			BookActivity.alertDialog = new AlertDialog.Builder(AppSettings.appContext).create();
    		BookActivity.alertDialog.setTitle("Image File Not Found");
    		BookActivity.alertDialog.setMessage(inPath);
    		BookActivity.alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", 
	                    new AssetErrorClickListener(this));
		}	
		return null;
	}	
	
}
