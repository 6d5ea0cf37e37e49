/*
 * Shows one video page with a thumbnail, a loading overlay and a VideoView, and plays the video
 * when the page becomes current. newInstance stores the VideoData and page position as arguments.
 * onCreateView binds the views, picks the playback URL (the cache proxy's URL when caching is
 * enabled, otherwise the raw video URL) and loads the thumbnail with Picasso. Only position 0 gets
 * its player set up at creation; other pages wait for onResumeFragment. The MediaPlayer callbacks
 * start and seek playback once prepared, hide the overlay, and retry once on error, while
 * onPauseFragment stops playback and shows the thumbnail again.
 */
package com.elvivia.tva.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.squareup.picasso.Picasso;
import com.elvivia.tva.R;
import com.elvivia.tva.sdk.ElviviaVidAiSdk;
import com.elvivia.tva.utils.PreferenceManager;
import com.elvivia.tva.utils.ElviviaLog;
import com.elvivia.tva.vast.VideoData;

/**
 *
 * Fragment class that implements Video player UI and functionality of video player.
 */
public class VideoFragment extends Fragment implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,MediaPlayer.OnPreparedListener,
		FragmentLifecycle {
	/**
	 * Fade-in length in milliseconds for the progress bar, passed to showProgressBar.
	 */
	private static final int PROGRESS_BAR_ANIM_DURATION = 700;
	private ImageView mImageView;
	private FrameLayout frameOverlay;
	public static final String TAG = "VideoFragment";
	/**
	 * Argument keys written by newInstance and read back in onCreateView.
	 */
	private static final String DATA = "videodata";
	private static final String INDEX = "videoindex";
	private Context mContext;
	private ProgressBar mProgressBar;
	/**
	 * Read in onPrepared: when true, the freshly started video is paused right away.
	 */
	private boolean mIsVideoPaused = false;
	private VideoData mVideoData;
	private boolean mIsCompleted = false;
	private boolean isVideoPlayed = false;
	private boolean isPageLoaded = false;
	/**
	 * Set by the first onError and cleared only by onResumeFragment, so a page reloads after an
	 * error at most once per resume.
	 */
	private boolean mIsPlayBackError = false;
	private VideoView mVideoView;
	private PreferenceManager preferenceManager;
	private HttpProxyCacheServer proxy;
	private boolean isDisplayingTip = false;
	/**
	 * Source handed to the VideoView: the proxy URL when caching is enabled, otherwise the raw
	 * videoUrl.
	 */
	private String proxyUrl;
	private int screenWidth;
	private int screenHeight;
	private String USER_AGENT;
	private boolean firstTimeLaunch = true;
	/**
	 * Set by initVideoData; when true, showProgressBar shows the overlay but skips the progress
	 * bar animation.
	 */
	private boolean currentVideoCached = false;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity() is available here because onCreate runs after the fragment is attached.
		getWidthAndHeight();
		mContext = getContext();
		preferenceManager = new PreferenceManager(mContext);
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// With no container there is nothing to attach to, so the fragment builds no views.
		if (container == null) {
			return null;
		}
		// Arguments must come from newInstance; the stored object is cast back to VideoData.
		mVideoData = (VideoData) getArguments().getSerializable(DATA);
		View view = inflater.inflate(R.layout.fragment_video, container, false);
		initViews(view);
		// initViews must run first, because initVideoData draws into mImageView and the overlay
		// views.
		initVideoData();
		// The first page (index 0) is prepared immediately and its thumbnail hidden; for example,
		// the page at index 2 keeps its thumbnail until onResumeFragment runs.
		if (getArguments().getInt(INDEX) == 0) {
			initVideoPlayer();
			mImageView.setVisibility(View.GONE);
		}

		return view;
	}

    private void getWidthAndHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    private void initVideoData() {
		if(preferenceManager.isVideoCachingEnabled()){
			proxy = ElviviaVidAiSdk.getProxy();
			// A cached video plays through the proxy without a progress bar; an uncached one still
			// goes through the proxy, which fetches it.
			if(proxy!=null && proxy.isCached(mVideoData.videoUrl)){
				ElviviaLog.d(TAG,"video cached");
				currentVideoCached = true;
                proxyUrl = proxy.getProxyUrl(mVideoData.videoUrl);
			}else{
				ElviviaLog.d(TAG,"video not cached");
				currentVideoCached = false;
				if(!firstTimeLaunch){
					showProgressBar(PROGRESS_BAR_ANIM_DURATION);
				}
				proxy = ElviviaVidAiSdk.getProxy();
				proxyUrl = proxy.getProxyUrl(mVideoData.videoUrl);
			}
		}else{
			ElviviaLog.d(TAG,"caching disabled");
			// Without caching, the video always streams from its own URL, so loading is always
			// shown.
			showProgressBar(PROGRESS_BAR_ANIM_DURATION);
			proxyUrl = mVideoData.videoUrl;
		}
        // fit() scales the icon to the ImageView's size, and noFade() shows it without a fade-in.
        Picasso.with(mContext)
                .load(mVideoData.getIconUrl())
                .fit()
                .noFade()
                .into(mImageView);
	}

	private void initVideoPlayer() {
		// Does nothing until the views, the preferences and proxyUrl all exist, so it is safe to
		// call before initVideoData.
		if(preferenceManager!=null && proxyUrl!=null && mVideoView!=null){
			if(preferenceManager.isVideoCachingEnabled() && mVideoView != null){
				if(!firstTimeLaunch && currentVideoCached){
					fadeInVideoView();
				}else{
					showProgressBar(PROGRESS_BAR_ANIM_DURATION);
				}
				// With caching, the proxy URL is set as a path string; otherwise the raw URL is
				// parsed into a Uri.
				mVideoView.setVideoPath(proxyUrl);
			}else{
				ElviviaLog.d(TAG,"caching disabled video uri setting");
				Uri vidUri = Uri.parse(proxyUrl);
				mVideoView.setVideoURI(vidUri);
			}
			mVideoView.requestFocus();
		}
	}

	private void fadeInVideoView() {
		try{
			if(frameOverlay!=null){
				// Fades the overlay from opaque to transparent over 900 ms, then marks it
				// INVISIBLE so the video underneath stays visible.
				Animation fadeOut = new AlphaAnimation(1, 0);  // from fully faded in to fully faded out
				fadeOut.setInterpolator(new AccelerateInterpolator());
				fadeOut.setDuration(900); // in ms

				fadeOut.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						frameOverlay.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						frameOverlay.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				frameOverlay.startAnimation(fadeOut);
			}
		}catch (Exception e){

		}

	}

	private void initViews(View view) {
		frameOverlay = (FrameLayout)view.findViewById(R.id.layout_overlay);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		mImageView = (ImageView) view.findViewById(R.id.pagerImg);
		mVideoView = (VideoView) view.findViewById(R.id.videoview);
		// Registers this fragment for completion, error and prepare events, so the callbacks below
		// belong to this page's player.
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnPreparedListener(this);
	}

	/**
	 * Arguments rather than fields are used so the data survives the fragment being re-created;
	 * VideoData must be Serializable for this.
	 */
	public static VideoFragment newInstance(Context context, VideoData card,
											int position) {
		VideoFragment f = new VideoFragment();

		Bundle args = new Bundle();
		args.putSerializable(DATA, card);
		args.putInt(INDEX, position);

		f.setArguments(args);
		return f;
	}

	/**
	 * Hides the progress bar and fades out the overlay.
	 */

	private void hideProgressBar() {
		try{
			ElviviaLog.d(TAG,"hideProgressBar");
			if(mProgressBar!=null){
				// INVISIBLE hides the bar at once while keeping its layout space; the overlay
				// fades out over 800 ms.
				mProgressBar.setVisibility(View.INVISIBLE);
			}
			if(frameOverlay!=null){
				Animation fadeOut = new AlphaAnimation(1, 0);  // from fully faded in to fully faded out
				fadeOut.setInterpolator(new AccelerateInterpolator());
				fadeOut.setDuration(800); // in ms

				fadeOut.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// An AlphaAnimation without fillAfter restores full alpha when it ends, so
						// visibility must change here to keep the overlay hidden.
						frameOverlay.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				frameOverlay.startAnimation(fadeOut);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}




	/**
	 * Shows the overlay and fades in the progress bar when the video is not cached.
	 */

	private void showProgressBar(int duration) {
		ElviviaLog.d(TAG,"showProgressBar");
		try{
			if(frameOverlay!=null){
				frameOverlay.setVisibility(View.VISIBLE);
			}
			// The overlay is always shown, but the bar fades in only for uncached videos; alpha
			// runs from 0 to 1 over duration ms, for example 700 ms.
			if(mProgressBar!=null && !currentVideoCached){
				Animation fadeOut = new AlphaAnimation(0, 1);  // from fully faded out to fully faded in
				fadeOut.setInterpolator(new AccelerateInterpolator());
				fadeOut.setDuration(duration); // in ms

				fadeOut.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						mProgressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				mProgressBar.startAnimation(fadeOut);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		ElviviaLog.d(TAG,"entered onCOMPLETION -- (MediaPlayer callback)");
		try{
			// The player is reset and released only if it still reports playing; any exception is
			// printed, not thrown.
			if(player.isPlaying()){
				player.reset();
				player.release();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Reloads the data and player for the same video once, until the page resumes again, and
	 * returns true, so the error counts as handled and no completion callback follows.
	 */
	@Override
	public boolean onError(MediaPlayer player, int arg1, int arg2) {
		ElviviaLog.e(TAG,"entered onError -- (MediaPlayer callback)");
		if(mIsPlayBackError){
			ElviviaLog.e(TAG,"Media Player error repeated, not reloading: WHAT:"+arg1+": EXTRA:"+arg2+":");
			return true;
		}
		mIsPlayBackError = true;
		// proxyUrl is recomputed before the player is set up again, so the retry picks up a cached
		// copy if one now exists.
		initVideoData();
		showProgressBar(PROGRESS_BAR_ANIM_DURATION);
		initVideoPlayer();
		ElviviaLog.e(TAG,"Shutting down Activity due to Media Player errors: WHAT:"+arg1+": EXTRA:"+arg2+":");
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		ElviviaLog.d(TAG,"entered onPrepared called --(MediaPlayer callback) ....about to play");
		// When this stored flag is true, playback is not started here and only the overlay is
		// hidden.
		Boolean isResumed = preferenceManager.getResumedActivity();
        ElviviaLog.d("onPrepared",Boolean.toString(isResumed));
		if(!isResumed){
			// Playback starts before the paused check, so a paused page is started and then paused
			// at once.
			mVideoView.start();
			isVideoPlayed = true;

			// show the video
			mVideoView.setVisibility(View.VISIBLE);
			if(mIsVideoPaused){
				ElviviaLog.d(TAG,"pausing video");
				if(mVideoView!=null){
					mVideoView.pause();
				}
			}else{
				ElviviaLog.d("myLog","pausing video else part");
			}

			// A stored position in milliseconds resumes playback: 15000 seeks to 15 s, while 0 or
			// less plays from the beginning.
			int currentPos = preferenceManager.getVideoCurrentPosition();
			ElviviaLog.d(TAG,"current location in video:"+currentPos);
			if(currentPos > 0){
				ElviviaLog.d(TAG,"seeking to location:"+currentPos);
				mVideoView.seekTo(currentPos);
			}
		}
		// Runs in both branches, so the overlay is cleared even when playback was not started.
		hideProgressBar();
	}

	@Override
	public void onResumeFragment() {
		Log.i(TAG, "onResumeFragment()");
		// Clearing the flag lets one more error trigger a reload on this visit.
		mIsPlayBackError = false;
		mImageView.setVisibility(View.GONE);
		// Setting the source again leads to a new onPrepared, which starts playback.
		initVideoPlayer();
	}

	@Override
	public void onPauseFragment() {
		Log.i(TAG, "onPauseFragment()");
		if(mVideoView!=null){
			// stopPlayback releases the player, so a later resume must set the source again
			// through initVideoPlayer.
			mVideoView.stopPlayback();
		}
		// The thumbnail covers the stopped VideoView until the page is resumed.
		mImageView.setVisibility(View.VISIBLE);
	}
}
