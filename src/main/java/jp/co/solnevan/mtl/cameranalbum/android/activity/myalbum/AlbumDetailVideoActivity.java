/*
 * Plays one video sized to fit the display. The path comes from the E_IMAGE_PATH extra on first
 * launch, or from the saved state when the activity is recreated. The size of one decoded frame
 * gives the video's dimensions, which are scaled down to fit the screen with the aspect ratio kept
 * and never scaled up. The view then seeks to the saved position and starts or pauses once
 * prepared. onSaveInstanceState stores the path, position and playing flag for the next creation.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ui.ExtendVideoView;

import calvizo.core.util.DisplayUtil;

/**
 *
 * 動画再生クラス
 *
 */
public class AlbumDetailVideoActivity extends BaseFragmentActivity {

	/**
	 * Floats, so the aspect-ratio divisions below are not integer divisions.
	 */
	private float videoWidth, videoHeight;
	private float displayWidth, displayHeight;
	private float playWidth, playHeight;
	private ExtendVideoView videoView;
	private String videoPath;
	private int videoPotion;
	/**
	 * Stays false when the activity is started without extras.
	 */
	private boolean videoPlaying;

	private final String STATE_SAVE_PATH = "STATE_SAVE_PATH";
	private final String STATE_SAVE_POSITION = "STATE_SAVE_POSITION";
	private final String STATE_SAVE_STATUS = "STATE_SAVE_STATUS";

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity#
	 * onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_detail_video);

		this.displayWidth = DisplayUtil.getDisplayWidth(this.appContext);
		this.displayHeight = DisplayUtil.getDisplayHeight(appContext);

		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras == null) {
				this.videoPath = null;
				this.videoPotion = 0;
			} else {
				this.videoPath = extras.getString("E_IMAGE_PATH");
				this.videoPotion = 0;
				this.videoPlaying = true;
			}
		} else {
			this.videoPath = (String) savedInstanceState.getSerializable(STATE_SAVE_PATH);
			// Stored with putInt and putBoolean; getSerializable returns the boxed Integer and
			// Boolean, which are cast back here.
			this.videoPotion = (Integer) savedInstanceState.getSerializable(STATE_SAVE_POSITION);
			this.videoPlaying = (Boolean) savedInstanceState.getSerializable(STATE_SAVE_STATUS);
		}

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(this.videoPath);
			// Only the frame's width and height are needed, so the bitmap is recycled at once.
			Bitmap bmp = retriever.getFrameAtTime();
			this.videoWidth = bmp.getWidth();
			this.videoHeight = bmp.getHeight();
			bmp.recycle();

			// For example, on a 1080x1920 display (ratio 0.5625) with a 1920x1080 video (1.78),
			// the video is wider: it exceeds 1080, so it plays at 1080 by 1080*1080/1920 = 607.5,
			// which is truncated to 607.
			if ((this.displayWidth / this.displayHeight) < (this.videoWidth / this.videoHeight)) {
				// 動画が表示領域より横長
				if (this.videoWidth > this.displayWidth) {
					this.playWidth = this.displayWidth;
					this.playHeight = this.playWidth * this.videoHeight
							/ this.videoWidth;
				} else {
					this.playWidth = this.videoWidth;
					this.playHeight = this.videoHeight;
				}
			} else {
				// 動画が表示領域より縦長
				if (this.videoHeight > this.displayHeight) {
					this.playHeight = this.displayHeight;
					this.playWidth = this.playHeight * this.videoWidth
							/ this.videoHeight;
				} else {
					this.playWidth = this.videoWidth;
					this.playHeight = this.videoHeight;
				}
			}

			this.videoView = (ExtendVideoView) findViewById(R.id.album_detail_play_videoview);
			this.videoView.setDimensions((int) this.playWidth,
					(int) this.playHeight);
			MediaController controller = new MediaController(this);
			this.videoView.setMediaController(controller);
			this.videoView.setVideoPath(this.videoPath);
			// Seeking before playback starts resumes at the restored position, or at 0 on first
			// launch.
			this.videoView.seekTo(this.videoPotion);
			this.videoView.requestFocus();
			this.videoView
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							Log.d("test",
									"onPrepared getDuration = "
											+ mp.getDuration());
							// Playback starts or stays paused according to the restored flag.
							if (videoPlaying) {
								videoView.start();
							} else {
								videoView.pause();
							}
						}
					});
		} catch (Exception e) {
			// Any failure, such as a bad path or no decodable frame, is only logged, and videoView
			// may stay null.
			Log.e("AlbumDetailVideoActivity", "video load error: " + this.videoPath, e);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_SAVE_PATH, this.videoPath);
		// Falls back to the stored values when the view was never set up.
		outState.putInt(STATE_SAVE_POSITION, this.videoView != null ? videoView.getCurrentPosition() : this.videoPotion);
		outState.putBoolean(STATE_SAVE_STATUS, this.videoView != null ? this.videoView.isPlaying() : this.videoPlaying);
	}

}
