package com.prirovia.bookcommon;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

/**
 * Handles the audio checkbox, whose checked state is the inverse of audioMuted.
 */
final class SoundToggleListener implements CompoundButton.OnCheckedChangeListener {
	final BookPageView page;

	SoundToggleListener(BookPageView page) {
		this.page = page;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		if (checked) {
			this.page.audioCheck.setText("ON");
			SoundManager.getInstance();
			SoundManager.playSoundConfig(AppSettings.infoSoundConfig);
		} else {
			BookActivity.playSound(1);
			this.page.audioCheck.setText("OFF");
			SoundClip.fadeOutAll();
		}

		// Inverts checked so the stored audioMuted is the opposite of the checkbox state.
		if (!checked) {
			checked = true;
		} else {
			checked = false;
		}

		AppSettings.audioMuted = checked;
		if (!AppSettings.audioMuted) {
			BookActivity.playSound(1);
		}

		SharedPreferences.Editor editor = this.page.getContext()
				.getSharedPreferences("BookData", Context.MODE_PRIVATE).edit();
		// Shares the "Audio_mute" key with VoiceToggleListener; whichever toggle ran last sets the
		// stored value.
		editor.putBoolean("Audio_mute", AppSettings.audioMuted);
		editor.commit();
	}
}
