/*
 * Plays audio in a service that screens both bind to and start. A screen hands over a Playlist
 * through the binder and sends ACTION_* intents. onStartCommand turns these into playTrack, pause,
 * stop or a playlist move, and playCurrentTrack loads the current AudioItem into the single
 * MediaPlayer and prepares it asynchronously. The MediaPlayer callbacks drive the rest: onPrepared
 * seeks to the cached resume position and starts, onCompletion advances under the playlist's
 * rules, and onError and focus loss halt or pause. Every state change passes through setState,
 * which copies the state into the playlist and broadcasts it.
 */
package com.dorterix.apps;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * The player the screens bind and start: plays the current track of the playlist a screen hands
 * it with MediaPlayer (an asset, a remote file, from the download cache when it is there, or a
 * live stream), moves on under the repeat and shuffle modes and broadcasts what it does.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
		AudioManager.OnAudioFocusChangeListener, ServiceConnection {

	static final String ACTION_PLAY = "com.dorterix.apps.audio.action.PLAY";
	static final String ACTION_PAUSE = "com.dorterix.apps.audio.action.PAUSE";
	static final String ACTION_STOP = "com.dorterix.apps.audio.action.STOP";
	static final String ACTION_PREVIOUS = "com.dorterix.apps.audio.action.PREVIOUS";
	static final String ACTION_NEXT = "com.dorterix.apps.audio.action.NEXT";
	static final String ACTION_PLAY_IF_PAUSED = "com.dorterix.apps.audio.action.PLAY_IF_PAUSED";
	static final String EXTRA_TRACK_INDEX = "com.dorterix.apps.extra.TRACK_INDEX";
	static final String EXTRA_PLAYER_TYPE = "com.dorterix.apps.extra.PLAYER_TYPE";
	static final String EXTRA_AUDIO_ITEM = "com.dorterix.apps.extra.AUDIO_ITEM";
	static final String BROADCAST_STATE_CHANGED = "com.dorterix.apps.broadcast.STATE_CHANGED";
	static final String BROADCAST_POSITION_CHANGED = "com.dorterix.apps.broadcast.POSITION_CHANGED";
	static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.dorterix.apps.broadcast.NOW_PLAYING_TEXT_CHANGED";
	static final String BROADCAST_TRACK_CHANGED = "com.dorterix.apps.broadcast.TRACK_CHANGED";
	static final String BROADCAST_ERROR = "com.dorterix.apps.broadcast.ERROR";
	static final String EXTRA_STATE = "com.dorterix.apps.extra.STATE";
	static final String EXTRA_SEEK_POSITION = "com.dorterix.apps.extra.SEEK_POSITION";
	static final String EXTRA_NOW_PLAYING_TEXT = "com.dorterix.apps.extra.NOW_PLAYING_TEXT";
	static final String EXTRA_ERROR_MESSAGE = "com.dorterix.apps.extra.ERROR_MESSAGE";

	private final LocalBinder binder = new LocalBinder(this);
	/**
	 * Created once in onCreate and released only in onDestroy; it is reset before each new data
	 * source and on every halt.
	 */
	private MediaPlayer player;
	private AudioManager audioManager;
	private AudioCacheService cache;
	/**
	 * Null until setPlaylist is called; while it is null, play, next and previous do nothing, and
	 * the repeat and mode getters return defaults.
	 */
	private Playlist playlist;
	/**
	 * The item playCurrentTrack last loaded; it stays set after a halt, so PLAY_IF_PAUSED matching
	 * and the error message can still use it.
	 */
	private AudioItem current;
	/**
	 * True when a remote item was found in the download cache and plays from that file, which
	 * makes isStreaming false.
	 */
	private boolean fromCache;
	private PlayerState state = PlayerState.Stopped;
	/**
	 * Taken from EXTRA_PLAYER_TYPE on each bind or start intent and kept when the extra is absent;
	 * every state broadcast carries it.
	 */
	private int playerType;
	/** Whether playback goes on when the audio focus comes back after a short loss. */
	private boolean autoResume;

	@Override
	public void onCreate() {
		super.onCreate();
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnSeekCompleteListener(this);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// cache stays null until onServiceConnected runs, so each resume-position read or write
		// checks it first.
		bindService(new Intent(this, AudioCacheService.class), this, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		player.release();
		audioManager.abandonAudioFocus(this);
		// Pairs with the bindService call in onCreate.
		unbindService(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent does nothing and is not redelivered.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		String action = intent.getAction();
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		if (ACTION_PLAY.equals(action)) {
			// A missing extra gives -1, which playTrack reads as the playlist's current track.
			playTrack(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
		} else if (ACTION_PAUSE.equals(action)) {
			pause();
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_NEXT.equals(action)) {
			// moveNext returns false when the playlist has no next track; the player then keeps
			// what it is doing.
			if (playlist != null && playlist.moveNext(AdvanceReason.MANUAL)) {
				playCurrentTrack();
			}
		} else if (ACTION_PREVIOUS.equals(action)) {
			if (playlist != null && playlist.movePrevious()) {
				playCurrentTrack();
			}
		} else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
			AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
			// Resumes only when the paused item matches the one in the intent; any other item, or
			// any other state, leaves the player as it is.
			if (state == PlayerState.Paused && AudioItem.matches(current, item)) {
				resume();
			}
		}
		return START_NOT_STICKY;
	}

	/** Goes on with the track at index (-1: the current one) when it is loaded, resuming it if paused, else plays it. */
	private void playTrack(int index) {
		if (playlist == null) {
			return;
		}
		// The requested track is already loaded, so it is not reloaded: a paused one resumes where
		// it stopped, and one that is playing or preparing is left alone. For example, PLAY with
		// index 3 while track 3 is paused resumes it.
		if (state != PlayerState.Stopped && (index == -1 || playlist.isCurrentTrack(index))
				&& AudioItem.matches(current, playlist.getCurrentTrack())) {
			if (state == PlayerState.Paused) {
				resume();
			}
			return;
		}
		if (index != -1) {
			playlist.setCurrentTrack(index);
		} else if (playlist.getCurrentTrackIndex() == -1) {
			playlist.moveNext(AdvanceReason.MANUAL);
		}
		playCurrentTrack();
	}

	private void playCurrentTrack() {
		AudioItem item = playlist.getCurrentTrack();
		if (item == null) {
			stop();
			return;
		}
		current = item;
		fromCache = false;
		// A MediaPlayer accepts a new data source only from the idle state, which reset returns it
		// to.
		player.reset();
		try {
			if (item.isAsset()) {
				// Assets are opened under the playlist's audio folder; the offset and length
				// select the asset's bytes inside the file descriptor, which is closed once
				// setDataSource has returned.
				AssetFileDescriptor fd = getAssets().openFd(playlist.getAudioFolder() + "/" + item.getAddress());
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			} else {
				File file = AudioCacheService.getCacheFile(this, item.getAddress());
				// A remote item plays from its cached file when one exists, otherwise straight
				// from its address.
				fromCache = file.exists();
				player.setDataSource(fromCache ? file.getPath() : item.getAddress());
			}
			// The state and track broadcasts go out before prepareAsync; onPrepared then starts
			// playback.
			setState(PlayerState.Preparing);
			sendBroadcast(new Intent(BROADCAST_TRACK_CHANGED));
			sendBroadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText()));
			player.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			// A source that can't be opened is handled like a player error: an error broadcast,
			// then a halt.
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void resume() {
		// Focus is requested before each start, so a pause caused by focus loss can be resumed by
		// onAudioFocusChange.
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		player.start();
		setState(PlayerState.Playing);
	}

	private void pause() {
		if (state == PlayerState.Playing) {
			player.pause();
			// The position is saved while state is still Playing, because saveResumePosition
			// requires hasTrack.
			saveResumePosition();
			setState(PlayerState.Paused);
		}
	}

	private void stop() {
		if (state != PlayerState.Stopped) {
			// This must come before halt, which resets the player and sets Stopped, after which no
			// position is readable.
			saveResumePosition();
			halt();
		}
	}

	/**
	 * Unlike stop, saves no position; used for errors, an ended playlist, and the end of stop.
	 */
	private void halt() {
		player.reset();
		audioManager.abandonAudioFocus(this);
		setState(PlayerState.Stopped);
	}

	/** The download cache keeps where a remote file was left, to go on from there. */
	private void saveResumePosition() {
		// Only cacheable tracks with a prepared player are saved, since getCurrentPosition is
		// valid only in Playing or Paused.
		if (cache != null && current != null && current.isCacheable() && hasTrack()) {
			cache.setResumePosition(current.getAddress(), player.getCurrentPosition());
		}
	}

	private void setState(PlayerState newState) {
		state = newState;
		syncPlaylist();
		sendBroadcast(new Intent(BROADCAST_STATE_CHANGED).putExtra(EXTRA_STATE, state.name())
				.putExtra(EXTRA_PLAYER_TYPE, playerType));
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Without a cache or a saved position this is 0 and playback starts at the beginning; a
		// positive value seeks first, and onSeekComplete then broadcasts the new position.
		int position = cache != null && current.isCacheable() ? cache.getResumePosition(current.getAddress()) : 0;
		if (position > 0) {
			mp.seekTo(position);
		}
		resume();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Kept because playCurrentTrack replaces current; after the advance its saved position
		// goes back to 0, so the finished track starts over next time.
		AudioItem ended = current;
		if (playlist != null && playlist.moveNext(AdvanceReason.TRACK_ENDED)) {
			playCurrentTrack();
		} else {
			halt();
		}
		if (cache != null && ended.isCacheable()) {
			cache.setResumePosition(ended.getAddress(), 0);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		sendBroadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE,
				getString(R.string.error_playing_track, current.getTitle())));
		halt();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		sendBroadcast(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, getPosition()));
	}

	@Override
	public void onAudioFocusChange(int change) {
		if (change == AudioManager.AUDIOFOCUS_GAIN) {
			// Resumes only after a loss that set autoResume (or setAutoResume did) and only while
			// still paused; each gain clears the flag.
			if (autoResume && state == PlayerState.Paused) {
				resume();
			}
			autoResume = false;
		} else if (state == PlayerState.Playing) {
			pause();
			// Transient losses, including the duck variant, set autoResume; a permanent
			// AUDIOFOCUS_LOSS pauses with no automatic resume.
			autoResume = change != AudioManager.AUDIOFOCUS_LOSS;
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		cache = (AudioCacheService) ((LocalBinder) service).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Without the cache, resume positions are neither saved nor restored.
		cache = null;
	}

	final String getPlayAction() {
		return ACTION_PLAY;
	}

	final String getPauseAction() {
		return ACTION_PAUSE;
	}

	final String getStopAction() {
		return ACTION_STOP;
	}

	final String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	final String getNextAction() {
		return ACTION_NEXT;
	}

	final PlayerState getPlayerState() {
		return state;
	}

	final boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	final boolean isPaused() {
		return state == PlayerState.Paused;
	}

	final boolean isStopped() {
		return state == PlayerState.Stopped;
	}

	/** The current track comes over the network, not from a file here. */
	final boolean isStreaming() {
		return current != null && current.isRemote() && !fromCache;
	}

	/** A track is prepared: its position and duration are known. */
	final boolean hasTrack() {
		// Preparing and Stopped are excluded; position, duration, seeking and saving resume
		// positions all depend on this.
		return state == PlayerState.Playing || state == PlayerState.Paused;
	}

	final int getPosition() {
		// Returns -1 when no prepared track exists.
		return hasTrack() ? player.getCurrentPosition() : -1;
	}

	final int getDuration() {
		return hasTrack() ? player.getDuration() : -1;
	}

	final void seekTo(int millis) {
		if (hasTrack()) {
			// Ignored while preparing or stopped; a seek that runs ends in a
			// BROADCAST_POSITION_CHANGED.
			player.seekTo(millis);
		}
	}

	final AudioItem getCurrentItem() {
		return current;
	}

	final String getNowPlayingText() {
		return current != null ? current.getTitle() : "";
	}

	final Playlist getPlaylist() {
		return playlist;
	}

	final void setPlaylist(Playlist playlist) {
		// Does not push the current state; the new playlist receives it on the next setState or
		// syncPlaylist call.
		this.playlist = playlist;
	}

	/** Gives the playlist handed over the player's state, which its rows show. */
	final void syncPlaylist() {
		if (playlist != null) {
			playlist.setPlayerState(state);
		}
	}

	/** Goes on with the paused track when a returning screen asks for it. */
	final void applySavedState(boolean resume) {
		// Resumes only when the caller asks and the player is actually paused.
		if (resume && state == PlayerState.Paused) {
			resume();
		}
	}

	final void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	final RepeatMode getRepeatMode() {
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	final void setRepeatMode(RepeatMode repeatMode) {
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	final PlaylistMode getPlaylistMode() {
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}
}
