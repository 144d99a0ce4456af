/*
 * Only the two-argument constructor exists, so this view can be inflated from XML but not built
 * from a bare Context.
 */
package com.braratra.mfb.webeducation.VideoPlay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 视频播放视图, inflated from common_video_view by CommonVideoView.
 */
public class MyVideoView extends VideoView {

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
