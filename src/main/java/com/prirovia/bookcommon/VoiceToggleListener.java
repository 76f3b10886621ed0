/*
 * Reacts to the voice checkbox by updating its label, setting the shared voiceMuted flag and
 * saving it to the BookData preferences.
 */
package com.prirovia.bookcommon;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

final class VoiceToggleListener implements CompoundButton.OnCheckedChangeListener {
	final BookPageView page;

	VoiceToggleListener(BookPageView page) {
		this.page = page;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		if (checked) {
			this.page.voiceCheck.setText("ON");
		} else {
			this.page.voiceCheck.setText("OFF");
		}

		AppSettings.voiceMuted = !checked;
		SharedPreferences.Editor editor = this.page.getContext()
				.getSharedPreferences("BookData", Context.MODE_PRIVATE).edit();
		editor.putBoolean("Audio_mute", AppSettings.voiceMuted);
		// commit writes the preference synchronously before returning.
		editor.commit();
	}
}
