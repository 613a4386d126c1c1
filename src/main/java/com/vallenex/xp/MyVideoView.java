package com.vallenex.xp;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * Video view for the game's videos: a touch skips to the end unless notSkip is set.
 */
public class MyVideoView extends VideoView {
	public boolean notSkip = false;
	private MediaPlayer.OnCompletionListener mCompletionListener;

	public MyVideoView(Context context) {
		super(context);
	}

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mCompletionListener = listener;
		super.setOnCompletionListener(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!notSkip && event.getAction() == MotionEvent.ACTION_UP && mCompletionListener != null) {
			mCompletionListener.onCompletion(null);
		}
		return true;
	}
}
