/*
 * Collects passcode digits from twelve keys into a buffer and compares it with the passcode read
 * from the default preferences under "password" when the view is created. Each click edits the
 * buffer, then showMarks redraws the marks. Cancel clears the buffer and moves LockerActivity's
 * shared pager back to page 1. A match plays the unlock sound when "sound" is on, which is the
 * default, and finishes the activity.
 */
package com.cyrero.ioslock;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Page 0 of the lock screen when a passcode is set. Once as many digits as the stored passcode
 * has are entered, the right one unlocks and a wrong one clears the entry.
 */
public class PinPadFragment extends Fragment implements OnClickListener {

	private static final int[] KEYS = {R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4,
			R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9, R.id.pin_delete, R.id.pin_cancel};

	private final StringBuilder entered = new StringBuilder();
	private SharedPreferences prefs;
	private String passcode;
	private TextView marks, message;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pin_pad, container, false);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Read once per view creation, so a passcode changed later applies only to a new view.
		// With an empty value, every digit reaches the length check and is rejected.
		passcode = prefs.getString("password", "");
		marks = (TextView) view.findViewById(R.id.pin_marks);
		message = (TextView) view.findViewById(R.id.pin_message);
		for (int key : KEYS) {
			view.findViewById(key).setOnClickListener(this);
		}
		showMarks();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pin_cancel:
			entered.setLength(0);
			LockerActivity.pager.setCurrentItem(1);
			break;
		case R.id.pin_delete:
			if (entered.length() > 0) {
				entered.deleteCharAt(entered.length() - 1);
			}
			break;
		default:
			// Each digit key is a Button whose text is its digit, so that text is appended as it
			// is.
			entered.append(((Button) v).getText());
			message.setText("");
			// The check runs once the entry is as long as the passcode. For "1234", the fourth
			// digit decides, and a wrong entry is cleared at once, so the buffer does not grow
			// beyond the passcode's length.
			if (entered.length() >= passcode.length()) {
				if (entered.toString().equals(passcode)) {
					if (prefs.getBoolean("sound", true)) {
						MediaPlayer player = MediaPlayer.create(getActivity().getBaseContext(), R.raw.unlock);
						// The player releases itself when playback ends; finish does not wait for
						// the sound.
						player.setOnCompletionListener(MediaPlayer::release);
						player.start();
					}
					getActivity().finish();
				} else {
					entered.setLength(0);
					message.setText(R.string.wrong_passcode);
				}
			}
			break;
		}
		showMarks();
	}

	private void showMarks() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < passcode.length(); i++) {
			// There is one mark per passcode character: the first kind for each digit already
			// entered and the second for the rest. Two digits of a four-digit code give two of
			// each.
			text.append(i < entered.length() ? '\u25CF' : '\u25CB');
		}
		marks.setText(text);
	}
}
