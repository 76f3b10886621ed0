package com.prirovia.bookcommon;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.net.URL;

/**
 * Fetches a launch instruction for productId and starts it; the handler is signalled on every exit
 * so the dialog always closes.
 */
final class MarketLinkThread extends Thread {
	ProgressDialog dialog = null;
	AlertManager callback; 
	String productId;
	long id;
	boolean success = false;
	private Handler handler = new DismissHandler(this);
	@Override
	public final void run () {
		try {
			byte[] content = AlertManager.downloadBytes(new URL(String.format("http://www.bookapp.example/android/market2.php?p=%s&as=%d&st=%s&do=%s", 
															productId, id, AppSettings.alertStatus, 
															AlertManager.md5Hex(AlertManager.getAndroidId()))));
			
			if (content != null) {
				// The response must split into exactly payload and checksum, and the checksum must
				// equal md5Of a fixed prefix plus the payload; otherwise nothing is launched and
				// success stays false.
				String[] parts = new String(content, "UTF-8").split("\\{\\$\\$\\$\\}");  //use triple splitter here to break apart payload and checksum
				if (parts.length == 2) {
					if (parts[1].equals(AlertManager.md5Of("bla" + parts[0]))) {
						if (parts[0].indexOf("uri:") == 0) {  //URI
							String uri = parts[0].substring(4);
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
							AppSettings.appContext.startActivity(intent);
						}
						else {  //otherwise parse for custom intent
							// First fragment is the Intent action, each later one a name and value
							// passed as a string extra.
							String[] frags = parts[0].split("\\{\\$\\$\\}");  //use double-splitter token here to break apart tags
							
							Intent intent = new Intent(frags[0]);
							
							for (int i = 1; i < frags.length; i++) {
								String[] passVar = frags[i].split("\\{\\$\\}");  //use single-splitter token here to break apart variables and values
								intent.putExtra(passVar[0], passVar[1]);
							}
							
							AppSettings.appContext.startActivity(intent);
						}
						
						// A throw before this point leaves success false, so the handler shows the
						// connection error.
						success = true;
					}
				}
			}
		}
		catch (Exception ex) {
			//on any failure, still close the dialog
			handler.sendEmptyMessage(0);
			return;
		}
		
		//tell handler to shut down dialog
		handler.sendEmptyMessage(0);
	}
}
