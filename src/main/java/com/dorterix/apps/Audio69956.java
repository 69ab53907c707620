package com.dorterix.apps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio69956 extends SherlockListActivity implements View.OnClickListener {
	// dialog IDs
	private static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;

	// maximum age of a saved playlist before it is reloaded
	static final long DAY_MILLIS = 86400000L;

	// static fields
	private static boolean sEnabledFlag = true;

	// theme data for the ActionBar
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * -1 means not yet resolved; onCreate fills it in.
	 */
	int themeId = -1;

	// track info dialog view
	private View trackInfoView;

	// track info retrieval
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Non-null while a track info fetch is pending; saved across restarts under
	 * "GettingTrackInfo".
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Kept so onDestroy can cancel the running fetch.
	 */
	MetadataTask trackInfoLoaderTask;

	// playlist stuff
	Playlist playlist;
	ItemFetchTask itemFetchTask;
	private boolean playlistExpandable;

	// list and list scroll state
	// started afresh, with no saved state
	boolean firstLoad;
	/**
	 * Held from onRestoreInstanceState until onResume applies it once.
	 */
	private Parcelable listState;

	// for the ActionBar progress monitor
	private MenuItem refreshMenuItem;
	/**
	 * Set when the progress indicator was requested before the menu existed.
	 */
	private boolean progressPending;
	/**
	 * Decides whether the options menu keeps the refresh item.
	 */
	private boolean needRefreshAction;

	// components of the track info dialog
	boolean showingTrackInfo;

	// offset added to list positions to get playlist indexes
	private int listOffset;

	// audio controls
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;

	// text shown in the track title view
	String statusText;

	// the bound AudioService and the receiver for its broadcasts
	AudioService audioService;
	private Audio69956$AudioServiceReceiver audioServiceReceiver;
	boolean cacheBound;

	// a service that handles downloading audio files and caching them to storage
	AudioCacheService audioCacheService;

	// callback for the background Service that sets the ringtone, notification sound or alarm sound
	private Audio69956$SetRingtoneReceiver ringtoneReceiver;

	// receives the broadcasts of Audio69956_PlaylistManager
	private Audio69956$PlaylistManagerReceiver playlistReceiver;
	private Audio69956$AudioCacheServiceReceiver cacheReceiver;

	private CacheSyncTask2 cacheSyncTask;

	// type of player specified in the preferences
	private PlayerType playerType = PlayerType.STREAM;

	// Toast container
	private Toast toast = null;

	// Is AudioService bound to this Activity?
	boolean serviceBound = false;
	// has a bind to the AudioService been requested?
	private boolean serviceBindRequested = false;

	// ringtone settings
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;

	// share settings
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	boolean timeHidden = false;

	// configuration save/restore
	private boolean retainingConfig;

	/**
	 * Created with the activity, so posted runnables run on the main thread.
	 */
	private final Handler uiHandler = new Handler();

	// last known display rotation
	private int lastRotation = -1;

	private ServiceConnection audioConnection = new AudioConnection(this);
	private ServiceConnection cacheConnection = new SecondaryConnection(this);

	// blinks the current time display
	ProgressTimer timeBlinker = new ProgressTimer(new PositionCallback(this));

	// updates the seek bar position
	Runnable positionRunnable = new PositionRunnable(this);

	// formatTimeValue() - format a time value for the seek bar labels
	static String formatTimeValue(int time) {
		return TimeFormatter.format(time);
	}

	// buildNowPlayingText() - assemble Title, Album, Artist, Shoutcast metadata
	private String buildNowPlayingText(AudioItem item) {
		String nowPlaying = "";

		if (item != null) {
			nowPlaying = item.getTitle();
			if (nowPlaying == null || nowPlaying.length() <= 0) {
				// no title - try to substitute the URI
				String title = item.getAddress();
				if (title == null || title.length() <= 0) {
					title = "";
				} else {
					title = item.getAddress();
				}
				nowPlaying = title;

			} else {
				// got a title - try to format Album, Artist, Shoutcast metadata
				String album = item.getAlbum();
				String artist = item.getArtist();
				// The value shown in the Shoutcast slot is read from getYear().
				String shoutcastTitle = item.getYear();

				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasShoutcastTitle = ((shoutcastTitle != null)
						&& (shoutcastTitle.length() > 0));

				// Example: title "Intro", no album, artist "Band", year "1999" gives "Intro (Band,
				// 1999)". With none of the three, the title stands alone.
				if (hasAlbum || hasArtist || hasShoutcastTitle) {
					// got at least one metadata attribute besides title
					// 'Title (Album, Artist, ShoutcastTitle)
					// 'Title (Album, Artist)
					// 'Title (Album, ShoutcastTitle)
					// 'Title (Artist, ShoutcastTitle)
					// 'Title (Album)
					// 'Title (Artist)
					// 'Title (ShoutcastTitle)
					nowPlaying += " (";
					if (hasAlbum) {
						nowPlaying += album;
						if (hasArtist) {
							nowPlaying += ", " + artist;
						}
						if (hasShoutcastTitle) {
							nowPlaying += ", " + shoutcastTitle;
						}
					} else if (hasArtist) {
						nowPlaying += artist;
						if (hasShoutcastTitle) {
							nowPlaying += ", " + shoutcastTitle;
						}
					} else if (hasShoutcastTitle) {
						nowPlaying += shoutcastTitle;
					}
					nowPlaying += ")";
				}

				// Only titled items get the address appended; an untitled item already shows its
				// address in place of the title.
				if (item.isRemote()) {
					// add the URI
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getAddress();
				}
			}
		}

		// The result is always wrapped in the listening_to format string, even when the text
		// inside is empty.
		return getString(R.string.listening_to, nowPlaying);
	}

	// setAsRingtone() - run the Service that does the heavy lifting of setting
	// the ringtone, notification sound or alarm tone.
	private void setAsRingtone(int item, int type) {
		// Checks run in order: external storage, a playlist, a valid track, not a live stream,
		// and, for TYPE_RINGTONE only, a phone radio. The first that fails shows a Toast and no
		// Service is started.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			AudioItem ringtoneItem;

			if (playlist != null) {
				ringtoneItem = null;

				if (playlist.hasTrack(item)) {
					ringtoneItem = playlist.getTrack(item);
				}

				if (ringtoneItem != null) {
					// live streams can't be set as the ringtone
					if (ringtoneItem.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(type)),
								Toast.LENGTH_LONG).show();

					} else if (!hasPhoneRadio() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();

					} else {
						// add the AudioItem, the playlist folder, and the type
						Intent intent = new Intent(this, SetRingtoneService.class);
						// SetRingtoneService reads the item, the playlist's audio folder and the
						// type from these exact extra keys.
						intent.putExtra("com.dorterix.apps.SetRingtoneService.AUDIO_ITEM", ringtoneItem);
						intent.putExtra("com.dorterix.apps.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
						intent.putExtra("com.dorterix.apps.SetRingtoneService.RINGTONE_TYPE", type);

						// start the Service
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();

				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

			}
		} else {
			// no external storage
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	// some boilerplate to request a playlist from Audio69956_PlaylistManager
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent("com.dorterix.apps.Audio69956.PlaylistManager.action.LOAD", null, this,
				Audio69956_PlaylistManager.class);
		intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", "Audio69956_playlist.json");
		intent.putExtra("com.dorterix.apps.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	// refreshListAdapter() - update the contents of the ListView
	void refreshListAdapter(ListView lv) {
		if (lv != null) {
			// The adapter is created once. Later calls only swap its playlist, so the ListView
			// keeps the same adapter object.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio69956));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null) {
				// Restores the first visible row and its pixel offset written by
				// savePlaybackPosition; both default to 0.
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Runs once per fresh creation and only after the AudioService is bound. Until then
			// firstLoad stays true and the check waits for a later call.
			if (firstLoad && (playlist != null) && (audioService != null)) {
				boolean playlistHasTrack = playlist.isSameAs(audioService.getPlaylist());
				// Playback starts at track 0 when the service is stopped, or paused on a different
				// playlist. A service playing, or paused on this playlist, is left alone.
				boolean ignoreSavedListPosition = audioService.isStopped()
						|| (audioService.isPaused() && !playlistHasTrack);

				if (ignoreSavedListPosition) {
					playTrackAt(0);
				}
				firstLoad = false;
			}
		}
	}

	// updateShuffleIndicator() - show the shuffle icon for the given mode
	private void updateShuffleIndicator(PlaylistMode shuffleMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (shuffleMode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;

			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	// setShuffleMode() - change the playlist shuffle mode
	private void setShuffleMode(PlaylistMode newMode, String msg) {
		// change the mode on our local copy of the Playlist
		if (playlist != null) {
			playlist.setPlaylistMode(newMode);
			if (newMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		// change the mode on the AudioService's copy too
		Playlist audioServicePlaylist = null;
		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}

		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(newMode);
			if (newMode == PlaylistMode.SHUFFLE) {
				// randomize the playlist, if needed
				if (playlist != null ? !audioServicePlaylist.hasSameOrderAs(playlist) : true) {
					audioServicePlaylist.shuffle();
				}
			}
		}

		// update the indicator icon
		updateShuffleIndicator(newMode);

		// track this setting between Activity restarts
		SharedPreferences prefs = getSharedPreferences("com.dorterix.apps.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				// The constant's name() is stored and read back with valueOf, so renaming a
				// PlaylistMode constant invalidates saved values.
				prefsEditor.putString("PLAYLIST_MODE", newMode.name());
				prefsEditor.commit();
			}
		}

		// show an optional message
		if ((msg != null) && (msg.length() > 0)) {
			showMessage(msg);
		}
	}

	// updateRepeatIndicator() - update the indicator icon
	private void updateRepeatIndicator(RepeatMode currentMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);

		if (indicator != null) {
			switch (currentMode) {
			case OFF:
				// 'repeat off' icon
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;

			case ONE_TRACK:
				// 'repeat single track' icon
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				// 'repeat all tracks' icon
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;

			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	// setRepeatMode() - change the repeat mode
	private void setRepeatMode(RepeatMode newMode, String msg) {
		// change the repeat mode on the AudioService
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}

		// change the mode on our actual Playlist, too
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}

		// change the indicator icon
		updateRepeatIndicator(newMode);

		// track this setting between Activity restarts
		SharedPreferences prefs = getSharedPreferences("com.dorterix.apps.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", newMode.name());
				prefsEditor.commit();
			}
		}

		// show an optional message
		if ((msg != null) && (msg.length() > 0)) {
			showMessage(msg);
		}
	}

	// showMessage() - show an optional Toast
	private void showMessage(String msg) {
		if ((msg != null) && (msg.length() > 0)) {
			// One Toast is reused, so quick repeated messages replace the shown text instead of
			// queuing one Toast each.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	// updatePlayPauseVisibility() - play/pause button display logic
	void updatePlayPauseVisibility(boolean isPlaying) {
		// Pause is shown only when the caller reports playing and the service is using this
		// playlist. Exactly one of the two buttons is visible.
		boolean audioWasPlaying = isPlaying && isPlaybackActive();

		// show/hide play button as needed
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (audioWasPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		// show/hide pause button as needed
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (audioWasPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// isCached() - true if the cache service holds a file for the given URI
	boolean isCached(String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getCacheFilePath(uri)).exists();
	}

	// playTrackAt() - fire up the AudioService to start playback
	void playTrackAt(int index) {
		if (playlist != null) {
			// The local current track is set before the playlist is handed to the service.
			playlist.setCurrentTrack(index);
		}

		// index serves both as playlist index and adapter position, so the two must line up.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);

		if (item != null) {
			if (audioService != null) {
				// point the AudioService to our copy of the playlist
				audioService.setPlaylist(playlist);

				audioService.syncPlaylist();

				audioService.setAutoResume(false);

				// fire up the AudioService to play the selected track
				Intent audioIntent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				// The service plays this index from the playlist set above, so setPlaylist must
				// come before startService.
				audioIntent.putExtra("com.dorterix.apps.extra.TRACK_INDEX", index);
				startService(audioIntent);

				// forget the track title view so it gets looked up again
				trackTitleView = null;

				if (!serviceBound) {
					// not bound yet? OK, bind it
					serviceBindRequested = true;
					// The same play Intent is used to bind. The seek bar is updated here only when
					// already bound.
					bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);

				} else {
					updateSeekBar();
				}
			}
		}
	}

	// updateServicePlaylist() - hand a new Playlist to the AudioService, keeping
	// the current track and state of the Playlist the service is using
	void updateServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service is not already using the local playlist object, newPlaylist
				// replaces its playlist only if isSameAs matches; otherwise the service keeps what
				// it has and nothing is handed over.
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// The service's own current index is kept while it still points at the item
					// being played; otherwise the item is looked up in newPlaylist, first by item
					// and then by address, and -1 means it was not found.
					int index = servicePlaylist.getCurrentTrackIndex();
					if ((index == -1)
							|| !AudioItem.matches(servicePlaylist.getTrack(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfAddress(item.getAddress());
							}
						} else {
							index = -1;
						}
					}
					// hasTrack rejects -1 and out-of-range indexes, which leaves newPlaylist's
					// current track as it was.
					if (newPlaylist.hasTrack(index)) {
						newPlaylist.setCurrentTrack(index);
					}
				}
				// The player state is copied whenever the service had a playlist, so the new
				// playlist reports the same playing or paused state.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			// When the service had no playlist yet, newPlaylist is installed with no track or
			// state carried over.
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	// setTotalTime() - update the total time on the seek bar
	private void setTotalTime(String timeStr) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(timeStr);
		}
	}

	// ringtoneTypeLabel() - the display name of a ringtone type
	private String ringtoneTypeLabel(int ringtoneType) {
		// Only TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM are accepted; any other type throws
		// IllegalArgumentException, and setAsRingtone calls this on its Toast paths, so its type
		// must be one of the three.
		String label = "";
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return label;
	}

	// setCurrentTime() - update the current play position on the seek bar
	void setCurrentTime(String timeStr) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(timeStr);
		}
	}

	// setTrackTitle() - set the track title in the audio controls UI
	final void setTrackTitle(String title) {
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	// expandPlaylist() - send the track data from the XML to the Service that will
	// expand it to the final Playlist format
	final void expandPlaylist() {
		Intent intent = new Intent("com.dorterix.apps.Audio69956.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio69956_PlaylistManager.class);
		// The built playlist carries only path, modes and owner; the track data reaches the
		// manager as resource array ids.
		PlaylistBuilder plBuilder = new PlaylistBuilder(this);
		String playlistHref = "Audio69956/playlist_492118_408968_69956";

		Playlist localPlaylist = plBuilder.setPath(playlistHref)
				.setBuildMode(PlaylistBuildMode.AUTOMATIC).setPlaylistMode(getShuffleMode())
				.setRepeatMode(getRepeatMode()).setOwnerName(getClass().getName()).build();

		if (localPlaylist != null) {
			// hand the Playlist to the manager Service
			Audio69956_PlaylistManager.setCurrentPlaylist(localPlaylist);

			intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio69956_track_files);

			intent.putExtra("com.dorterix.apps.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio69956_track_titles);

			intent.putExtra("com.dorterix.apps.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio69956_track_descriptions);

			intent.putExtra("com.dorterix.apps.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio69956_track_types);

			intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", "Audio69956_playlist.json");
			// The manager is asked to write Audio69956_playlist.json, the same file the LOAD and
			// SAVE requests use.
			intent.putExtra("com.dorterix.apps.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			// show the 'thinking' icon while the playlist is being expanded
			showProgressIndicator();
		} else {
			// Without a playlist nothing is sent to the manager and the list shows the data
			// already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			// just update the list with the data we have
			refreshListAdapter(getListView());
		}
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	// getRepeatMode() - retrieve the saved repeat mode, or if none saved, get
	// the current repeat mode, or if no current repeat mode, get the default repeat mode
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.dorterix.apps.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// valueOf throws IllegalArgumentException on a stored name that matches no constant
			// and never returns null, so the fallbacks below run only when prefs is null.
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	// getShuffleMode() - retrieve the user's configured playlist mode, or get
	// the current playlist mode, or get the default playlist mode
	final PlaylistMode getShuffleMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences prefs = getSharedPreferences("com.dorterix.apps.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// Same rule as getRepeatMode(): the stored name must still match a PlaylistMode
			// constant.
			playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}

		return playlistMode;
	}

	// savePlaybackPosition() - store the list position and playlist state in SharedPreferences
	private void savePlaybackPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// listTop is the pixel offset of the first visible row. Example: row 5 scrolled 20 px up
		// is saved as 5 and -20, and setSelectionFromTop restores it.
		int listTop = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", listIndex);
				ed.putInt("listTop", listTop);

				// playerState and currentTrack are written only when a playlist exists; listIndex
				// and listTop are always written.
				if (playlist != null) {
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentTrackIndex());
				}
				ed.commit();
			}
		}
	}

	// isPlaybackActive() - returns 'true' if the AudioService is using our playlist
	final boolean isPlaybackActive() {
		return (audioService != null)
				&& (playlist != null)
				&& (playlist.isSameAs(audioService.getPlaylist()));
	}

	// stopTimeBlink() - stop blinking the current time and leave it visible
	void stopTimeBlink() {
		if ((timeBlinker != null) && (currentTimeView != null)) {
			timeBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	// hasPhoneRadio() - find out if we're on wifi-only
	private boolean hasPhoneRadio() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a radio, so only a reported PHONE_TYPE_NONE
		// blocks ringtones.
		return (telephonyManager == null)
				|| (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	// createShareIntent() - build the Intent that shares the now playing text
	private Intent createShareIntent() {
		String nowPlaying = "";

		if ((audioService != null) && (audioService.hasTrack())) {
			// use the audio service's now playing text, if it's available
			String shoutcastTitle = audioService.getNowPlayingText();

			// The service text is used unless it is empty or equals the no_track placeholder.
			if ((shoutcastTitle != null) && (shoutcastTitle.length() > 0)
					&& !shoutcastTitle.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, shoutcastTitle);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.isRemote()) {
					// add the URI too
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getAddress();
				}
			}

		} else if ((playlist != null) && (playlist.getCurrentTrackIndex() != -1)) {
			nowPlaying = buildNowPlayingText(playlist.getCurrentTrack());

		}

		// Falls back to the app title so the shared text is never empty.
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to,
					ThemeUtils.getAppTitle(this, themeId));

		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}

	// showProgressIndicator() - request display of the progress indicator
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			// show the progress indicator
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			// Before the options menu exists there is no item to change. progressPending makes
			// onCreateOptionsMenu show it later, and onSaveInstanceState keeps the flag across
			// restarts.
			progressPending = true;
		}
	}

	// resetSeekBar() - move the seek bar and the current time back to the start
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	// hideProgressIndicator() - stop displaying the ActionBar progress indicator (if any)
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// The flag is cleared even with no menu item, so a pending request is dropped.
		progressPending = false;
	}

	// updateSeekBar() - set up the seek bar using the current track position supplied
	// by the AudioService
	final void updateSeekBar() {
		// Looked up on every call, since onStop clears seekBar.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			// The bar is enabled only while the service is using this playlist; otherwise it is
			// disabled and its progress left as is.
			if ((audioService != null) && (isPlaybackActive())) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					// The duration is the bar's maximum, so progress and position share the
					// service's time units.
					seekBar.setMax(audioService.getDuration());

					// only update the title if it's not already set
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currTime = audioService.getPosition();

					// -1 means no known position or duration; the labels then show 0:00.
					if (currTime != -1) {
						seekBar.setProgress(currTime);
						setCurrentTime(formatTimeValue(currTime));

					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");

					}

					int totalTime = audioService.getDuration();

					if (totalTime != -1) {
						setTotalTime(formatTimeValue(totalTime));

					} else {
						setTotalTime("0:00");

					}

					// The position update is posted only while the service reports playing.
					if (audioService.isPlaying()) {
						// update the seek bar every second
						seekBar.postDelayed(positionRunnable, 1000);

					}
				} else {
					seekBar.setProgress(0);

				}

				seekBar.setOnSeekBarChangeListener(new SeekListener2(this));

				// update the indicator
				updatePlayPauseVisibility(audioService.isPlaying());

			} else
				seekBar.setEnabled(false);
		}
	}

	// savePlaylist() - save the current playlist to a local file
	final void savePlaylist() {
		// save the playlist using a background Service
		Intent intent = new Intent("com.dorterix.apps.Audio69956.PlaylistManager.action.SAVE", null, this,
				Audio69956_PlaylistManager.class);

		intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", "Audio69956_playlist.json");

		// The static handoff must come before startService, as in expandPlaylist().
		Audio69956_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// startTimeBlink() - start blinking the current time
	void startTimeBlink() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	// updateModeIndicators() - refresh the shuffle and repeat icons
	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// tell AudioService which playlist we're using
					audioService.setPlaylist(playlist);

					audioService.syncPlaylist();

					// With a playlist, TRACK_INDEX is its own current index, which can be -1; 0 is
					// sent only when there is no playlist.
					Intent audioIntent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());

					// pass the desired track in the current playlist
					audioIntent.putExtra("com.dorterix.apps.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentTrackIndex() : 0);

					// pass the player type
					audioIntent.putExtra("com.dorterix.apps.extra.PLAYER_TYPE", 0);
					startService(audioIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is not using this playlist, prev and next only move the local
				// cursor and redraw the list; nothing starts playing.
				if (isPlaybackActive()) {
					// the AudioService is playing our playlist, so let it move to the previous track
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));

				} else {
					if (playlist != null) {
						playlist.movePrevious();

						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							// update the UI
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

					}
				}
			} else if (id == R.id.next) {
				if (isPlaybackActive()) {
					// the AudioService is playing our playlist, so let it move to the next track
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));

				} else {
					if (playlist != null) {
						playlist.moveNext(AdvanceReason.MANUAL);

						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							// update the UI
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;

				default:
					break;

				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// handle context menu item selections
		boolean result;
		// An item id of -1 carries no list position and goes straight to the superclass.
		int aIndex = item.getItemId();
		if (aIndex != -1) {
			// adjust the list position by the list offset
			int index = aIndex + listOffset;

			// Group ids select the action and item ids carry the adapter position, as added in
			// onCreateContextMenu; the playlist index is that position plus listOffset.
			switch (item.getGroupId()) {
			case 1:
				// ringtone
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				// notification sound
				if (notificationSoundEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				// alarm tone
				if (alarmSoundEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				// share
				if (shareEnabled) {
					Intent sendIntent = null;

					if (playlist != null) {
						AudioItem audioItem = playlist.getTrack(index);

						if (audioItem != null) {
							String nowPlaying = buildNowPlayingText(audioItem);
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to,
										ThemeUtils.getAppTitle(this, themeId));
							}
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();

						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;

			case 6:
				// show track information
				if (playlist != null) {
					AudioItem audioItem = playlist.getTrack(index);

					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						pendingTrackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;

			case 11:
				// download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getTrack(index);

					// Only cacheable, non-live tracks are downloaded. The third download()
					// argument matches the AUTOPLAY extra used when the service is not bound: true
					// here, false for group 12.
					if ((audioItem != null) && audioItem.isCacheable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							// the AudioCacheService is bound
							audioCacheService.download(audioItem.getAddress(), false, true);
						} else {
							// start the AudioCacheService and have it auto-play
							Intent intent = new Intent("com.dorterix.apps.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dorterix.apps.extra.FROM_URI", audioItem.getAddress());
							intent.putExtra("com.dorterix.apps.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;

			case 12:
				// download only
				if (playlist != null) {
					AudioItem audioItem = playlist.getTrack(index);

					if ((audioItem != null) && audioItem.isCacheable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							// the AudioCacheService is bound
							audioCacheService.download(audioItem.getAddress(), false, false);
						} else {
							// start the AudioCacheService without auto-play
							Intent intent = new Intent("com.dorterix.apps.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.dorterix.apps.extra.FROM_URI",
									audioItem.getAddress());
							intent.putExtra("com.dorterix.apps.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;

			case 13:
				// cancel the download
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem audioItem = playlist.getTrack(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getAddress());
					}
				}
				break;

			case 14:
				playTrackAt(index);
				break;

			case 15:
				playTrackAt(index);
				break;

			case 16:
				// pause, if this is the current track of the AudioService
				if ((audioService != null) && (playlist != null)
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentTrack(index)) {
					audioService.syncPlaylist();
					audioService.setAutoResume(false);

					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
				break;

			case 17:
				// stop, if this is the current track of the AudioService
				if ((audioService != null) && (playlist != null)
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentTrack(index)) {
					audioService.syncPlaylist();
					audioService.setAutoResume(false);

					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
				break;

			case 18:
				// play from the beginning next time
				if ((audioService != null) && (playlist != null)) {
					boolean positionReset;
					// For the service's current track playback also seeks to 0. Other rows only
					// clear the saved resume position, which needs the cache service.
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentTrack(index)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);

						audioService.seekTo(0);

						if (audioCacheService != null) {
							audioCacheService.setResumePosition(playlist.getTrackKey(index), 0);
						}

						positionReset = true;
					} else if (audioCacheService != null) {
						audioCacheService.setResumePosition(playlist.getTrackKey(index), 0);
						positionReset = true;
					} else {
						positionReset = false;
					}

					// The list is redrawn only when a position was actually reset.
					if (positionReset) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				// delete the cached file
				if (playlist != null) {
					AudioItem audioItem = playlist.getTrack(index);

					if (audioItem != null) {
						// Deleting works bound or not; unbound, the service is started with a
						// DELETE Intent.
						if (audioCacheService != null) {
							// the AudioCacheService is bound
							audioCacheService.delete(audioItem.getAddress());
						} else {
							// start the AudioCacheService and tell it to delete the file
							Intent intent = new Intent("com.dorterix.apps.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dorterix.apps.extra.FROM_URI",
									audioItem.getAddress());
							startService(intent);
						}
					}
				}
				break;

			default:
				// Unknown group ids return the superclass result directly and skip the result =
				// true below.
				return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			// inflate the audio controls
			controlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the id set in the music_controls layout instead of replacing it.
			controlsStub.setInflatedId(ViewStub.NO_ID);
			View inflatedControls = controlsStub.inflate();
			if (inflatedControls == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) inflatedControls
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A color string that ColorParser rejects leaves the layout's color in place.
					try {
						trackTitle.setTextColor(ColorParser
								.parseColor("#bebebe"));
					} catch (IllegalArgumentException iaEx) {
					}
				}
			}
		}

		// initialize audio control buttons
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		// find the indicators and set the click listeners
		View indicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}
		indicatorBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}
		// -1 marks the theme as not yet resolved.
		if (themeId == -1) {
			themeId = ThemeUtils.getThemeIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeUtils.applyActionBarStyle(actionBar, false,
					themeHelper.shouldUseHomeAsUp(this, "classic"));
			ThemeUtils.applyTheme(this, actionBar, themeId);

		}
		ListView lv = getListView();
		registerForContextMenu(lv);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.audio69956_background_image);
		}

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		// make sure any previous track info dialog is recreated
		boolean needInfoDlg = false;

		if (savedInstanceState != null) {
			// These keys must match the ones written in onSaveInstanceState.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending item means a track info fetch was under way, and it also changes the
			// maximum playlist age requested below.
			needInfoDlg = pendingTrackInfoItem != null;

			// restore the track info dialog text
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// restore the activity status line
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// restore the pending progress indicator flag
			progressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");

			// restore the need to show Refresh action item
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

			// restore the playlist expandable flag
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// true only without saved state, so refreshListAdapter auto-plays at most on a fresh
		// start.
		firstLoad = savedInstanceState == null;

		// While the manager is loading or expanding, no new request is sent.
		if (!Audio69956_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio69956_track_types,
					R.array.Audio69956_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				// request the saved playlist; it may be up to a day old unless
				// the track info dialog is involved
				if (showingTrackInfo || needInfoDlg) {
					requestPlaylistLoad(0);
				} else {
					// DAY_MILLIS is 24 x 60 x 60 x 1000 = 86,400,000 ms.
					requestPlaylistLoad(DAY_MILLIS);
				}
			} else {
				// build the playlist from the XML track list
				PlaylistBuilder plBuilder = new PlaylistBuilder(this);
				String playlistHref = "Audio69956/playlist_492118_408968_69956";

				// A non-expandable playlist is built directly from the four resource arrays and
				// shown at once.
				playlist = plBuilder.setPath(playlistHref)
						.setTracks(this, // context
								R.array.Audio69956_track_files,
								R.array.Audio69956_track_titles,
								R.array.Audio69956_track_descriptions,
								R.array.Audio69956_track_types)
						.setBuildMode(PlaylistBuildMode.AUTOMATIC)
						.setPlaylistMode(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerName(getClass().getName())
						.build();

				refreshListAdapter(lv);
			}
		} else {
			// With saved state the restored flags are kept; a fresh start recomputes them.
			if (savedInstanceState == null) {
				needRefreshAction = Playlist.isExpandable(this, R.array.Audio69956_track_types,
						R.array.Audio69956_track_files);
				playlistExpandable = needRefreshAction;
			}

			if (Audio69956_PlaylistManager.isExpanding(this)) {
				// we're waiting for Audio69956_PlaylistManager to finish
				// expanding, so go ahead and show the indicator
				showProgressIndicator();
			}
		}
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onActivityCreated(this);
		ActivityHelper.init(this);

		// remember the current display rotation
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// adjust the adapter position by the list offset
		int index = adapterMenuInfo.position + listOffset;

		if ((playlist != null) && playlist.hasTrack(index)) {
			AudioItem item = playlist.getTrack(index);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// The adapter position, not the playlist index, is stored as the item id, because
				// onContextItemSelected adds listOffset again.
				menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry is offered only with a phone radio, the same check setAsRingtone
			// repeats on selection.
			if (ringtoneEnabled && hasPhoneRadio()) {
				menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationSoundEnabled) {
				menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmSoundEnabled) {
				menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;

		switch (id) {
		case DIALOG_ABOUT:
			dlg = AboutDialogFactory.create(this);
			break;

		case DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView )
					.setPositiveButton(android.R.string.ok, // text id
							new TrackInfoOkListener(this)) // callback
					.setOnCancelListener(new TrackInfoCancelListener(this))
					.create();
			break;

		case DIALOG_GETTING_TRACK_INFO:
			dlg = new ProgressDialog(this);
			((ProgressDialog) dlg).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog) dlg).setIndeterminate(true);
			((ProgressDialog) dlg).setOnCancelListener(new LoadCancelListener(this));
			break;

		default:
			dlg = super.onCreateDialog(id);
		}

		return dlg;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// find the action provider and set its Intent
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {

				ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				if (shareActionProvider != null) {
					// specify a share history XML file
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					// The share Intent is built once, when the menu is created, from the state at
					// that moment.
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			// we have to remove the "Share" option
			menu.removeItem(R.id.share);
		}

		// add the default menu items
		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			// get the item handle so we can switch between refresh button and
			// indeterminate progress monitor
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				// show the progress indicator
				showProgressIndicator();
			}
		} else {
			// no refresh action needed
			refreshMenuItem = null;
			// Without the refresh action refreshMenuItem stays null, so progress calls only set
			// the flag.
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onActivityDestroyed(this);
		super.onDestroy();
		AudioService tempAudioService = audioService;

		if (trackInfoLoaderTask != null) {
			// cancel(true) may interrupt the running metadata load. The task and pending item are
			// dropped so no further result is tied to them.
			trackInfoLoaderTask.cancel(true);
			trackInfoLoaderTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			// Both drawables are cleared so the background image is no longer held by the view.
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View v, int pos, long id) {
		// recall that pos is zero-based
		int playPos = pos + listOffset;
		// Negative indexes after adding the offset are ignored.
		if (playPos >= 0) {
			playTrackAt(playPos);
		}
		super.onListItemClick(list, v, pos, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				// tell AudioService to stop playback
				startService(new Intent(audioService.getStopAction(), null, this,
						audioService.getClass()));
			}
			result = true;
			break;

		case R.id.refresh:
			// user wants to refresh the Playlist
			savePlaybackPosition();
			expandPlaylist();
			result = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			result = true;
			break;

		// The shuffle cases leave result false, so ThemeUtils and the superclass still see the
		// item.
		case R.id.shuffle_mode_on:
			// call setShuffleMode() to keep the UI in sync
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;

		// Repeat items are consumed only when a playlist exists.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService tempAudioService = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;

		default:
			result = false;
		}

		// try the theme helper if we haven't already consumed the menu selection
		if (result || ThemeUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
			// A true result skips the helpers; otherwise ThemeUtils is tried before the superclass
			// and stops at the first that handles it.
			result = true;
		}

		return result;
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onActivityPaused(this);
		super.onPause();
		// Saved on every pause, so refreshListAdapter can restore the position after any restart.
		savePlaybackPosition();
		// retainingConfig is true only between onRetainNonConfigurationInstance and the next
		// onPause.
		retainingConfig = false;
	}

	// onPrepareDialog() - fill in the dialog with metadata
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			// Each attribute's heading, divider and text are shown only when its value is
			// non-empty and hidden otherwise, so a reused dialog drops rows left from a previous
			// track.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);

				if (titleText != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View attributeHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View attributeLine = trackInfoView
						.findViewById(R.id.artist_line);
				TextView attributeTextView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);

				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (attributeHeading != null) {
						attributeHeading.setVisibility(View.VISIBLE);
					}

					if (attributeLine != null) {
						attributeLine.setVisibility(View.VISIBLE);
					}

					if (attributeTextView != null) {
						attributeTextView.setText(trackInfoArtist);
						attributeTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (attributeHeading != null) {
						attributeHeading.setVisibility(View.GONE);
					}

					if (attributeLine != null) {
						attributeLine.setVisibility(View.GONE);
					}

					if (attributeTextView != null) {
						attributeTextView.setVisibility(View.GONE);
					}
				}

				attributeHeading = trackInfoView
						.findViewById(R.id.album_heading);
				attributeLine = trackInfoView.findViewById(R.id.album_line);
				attributeTextView = (TextView) trackInfoView
						.findViewById(R.id.album_text);

				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (attributeHeading != null) {
						attributeHeading.setVisibility(View.VISIBLE);
					}

					if (attributeLine != null) {
						attributeLine.setVisibility(View.VISIBLE);
					}

					if (attributeTextView != null) {
						attributeTextView.setText(trackInfoAlbum);
						attributeTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (attributeHeading != null) {
						attributeHeading.setVisibility(View.GONE);
					}
					if (attributeLine != null) {
						attributeLine.setVisibility(View.GONE);
					}

					if (attributeTextView != null) {
						attributeTextView.setVisibility(View.GONE);
					}
				}

				attributeHeading = trackInfoView
						.findViewById(R.id.year_heading);
				attributeLine = trackInfoView.findViewById(R.id.year_line);
				attributeTextView = (TextView) trackInfoView
						.findViewById(R.id.year_text);

				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (attributeHeading != null) {
						attributeHeading.setVisibility(View.VISIBLE);
					}

					if (attributeLine != null) {
						attributeLine.setVisibility(View.VISIBLE);
					}

					if (attributeTextView != null) {
						attributeTextView.setText(trackInfoYear);
						attributeTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (attributeHeading != null) {
						attributeHeading.setVisibility(View.GONE);
					}

					if (attributeLine != null) {
						attributeLine.setVisibility(View.GONE);
					}

					if (attributeTextView != null) {
						attributeTextView.setVisibility(View.GONE);
					}
				}

				attributeHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				attributeLine = trackInfoView.findViewById(R.id.shoutcast_line);
				attributeTextView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);

				if ((trackInfoShoutcast != null)
						&& (trackInfoShoutcast.length() > 0)) {
					if (attributeHeading != null) {
						attributeHeading.setVisibility(View.VISIBLE);
					}

					if (attributeLine != null) {
						attributeLine.setVisibility(View.VISIBLE);
					}

					if (attributeTextView != null) {
						attributeTextView.setText(trackInfoShoutcast);
						attributeTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (attributeHeading != null) {
						attributeHeading.setVisibility(View.GONE);
					}

					if (attributeLine != null) {
						attributeLine.setVisibility(View.GONE);
					}

					if (attributeTextView != null) {
						attributeTextView.setVisibility(View.GONE);
					}
				}

				attributeHeading = trackInfoView
						.findViewById(R.id.description_heading);
				attributeLine = trackInfoView
						.findViewById(R.id.description_line);
				attributeTextView = (TextView) trackInfoView
						.findViewById(R.id.description_text);

				if ((trackInfoDescription != null)
						&& (trackInfoDescription.length() > 0)) {
					if (attributeHeading != null) {
						attributeHeading.setVisibility(View.VISIBLE);
					}

					if (attributeLine != null) {
						attributeLine.setVisibility(View.VISIBLE);
					}

					if (attributeTextView != null) {
						attributeTextView.setText(trackInfoDescription);
						attributeTextView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the current layout pass.
							scrollView.post(new ScrollToTopRunnable(this, scrollView));
						}
					}
				} else {
					if (attributeHeading != null) {
						attributeHeading.setVisibility(View.GONE);
					}

					if (attributeLine != null) {
						attributeLine.setVisibility(View.GONE);
					}
					if (attributeTextView != null) {
						attributeTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// The loader depends on the source: live streams by address, assets through a file
			// descriptor, anything else as a file path.
			AudioItem audioItem = pendingTrackInfoItem;

			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					// live stream - fetch the info from the stream URI
					pendingTrackInfoItem = audioItem;

					RemoteFetchCallback callback = new RemoteFetchCallback(this,
							audioItem);

					ExternalInfoLoader playlistLoader = new ExternalInfoLoader(callback);
					// keep track of the task so it can be cancelled
					trackInfoLoaderTask = playlistLoader;
					playlistLoader.execute(new String[] { audioItem.getAddress() });
				} else {
					// a callback populates the track info dialog
					pendingTrackInfoItem = audioItem;
					FetchCallback callback = new FetchCallback(this, audioItem);

					if (audioItem.isAsset()) {
						// local asset

						AssetFetchTask loadAssetInfoTask = new AssetFetchTask(callback);
						// keep track of the task so it can be cancelled
						trackInfoLoaderTask = loadAssetInfoTask;
						try {
							String resourceFile = audioItem.getAddress();
							String audioFolder = playlist != null ? playlist.getAudioFolder() : null;
							// A null or empty audio folder leaves the asset name as is; otherwise
							// folder "a" and file "t.mp3" open "a/t.mp3".
							if ((audioFolder != null) && !"".equals(audioFolder)) {
								resourceFile = audioFolder + "/" + resourceFile;
							}
							AssetFileDescriptor assetFd = getAssets().openFd(
									resourceFile);
							loadAssetInfoTask
									.execute(new AssetFileDescriptor[] { assetFd });
						} catch (IOException ioEx) {
							ioEx.printStackTrace();
							// On failure the task and pending item are cleared and the error is
							// posted to the UI thread instead of being shown during dialog
							// preparation.
							trackInfoLoaderTask = null;
							pendingTrackInfoItem = null;

							if (uiHandler != null) {
								uiHandler.post(new FetchErrorRunnable(this, audioItem));
							}
						}
					} else {
						FileFetchTask loadFileInfoTask = new FileFetchTask(callback);
						// keep track of the task so it can be cancelled
						trackInfoLoaderTask = loadFileInfoTask;
						loadFileInfoTask.execute(new String[] { audioItem.getAddress() });
					}
				}
			} else if (uiHandler != null) {
				// With no pending item a failure is reported instead.
				uiHandler.post(new FetchFailureRunnable(this));

			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// ensure the menu item corresponding to the last saved shuffle mode is
		// checked
		MenuItem shuffleMenuItem = menu
				.findItem(R.id.shuffle_mode);

		if (shuffleMenuItem != null) {
			SubMenu subMenu = shuffleMenuItem.getSubMenu();
			if (subMenu != null) {
				MenuItem playlistModeItem = subMenu.findItem(getShuffleMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (playlistModeItem != null) {
					playlistModeItem.setChecked(true);
				}
			}
		}

		// ensure the menu item corresponding to the last saved repeat mode is
		// checked
		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu subMenu = repeatMenuItem.getSubMenu();
			if (subMenu != null) {
				int checkId = R.id.repeat_mode_off;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					checkId = R.id.repeat_mode_off;
					break;

				case ONE_TRACK:
					checkId = R.id.repeat_mode_single;
					break;

				case ALL_TRACKS:
					checkId = R.id.repeat_mode_all;
					break;

				default:
					checkId = R.id.repeat_mode_off;
					break;
				}

				MenuItem repeatSubMenuItem = subMenu.findItem(checkId);
				if (repeatSubMenuItem != null) {
					repeatSubMenuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityLifecycleHelper.onActivityRestarted();

			final PlaylistStatus playlistStatus = Audio69956_PlaylistManager.getStatus(this);

			// EXPANDED starts a fresh expansion, SAVED reloads the file accepting up to DAY_MILLIS
			// of age, and other states do nothing.
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();

			} else if (playlistStatus == PlaylistStatus.SAVED) {
				// reload the playlist if it's at least a day old
				requestPlaylistLoad(DAY_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			// Cleared after use so a later resume without new saved state does not scroll back.
			listState = null;
		}
		ActivityLifecycleHelper.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		// save list state
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);

		// save GettingTrackInfo state
		if (pendingTrackInfoItem != null) {
			// Written only when pending; onCreate then reads a missing entry as null.
			state.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}

		// save 'TrackInfo showing' state
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					// Written only while the info dialog shows; onCreate reads 0 otherwise.
					trackInfoScrollY = scrollView.getScrollY();
					state.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}

		// save the track info dialog text
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);

		// save the playlist progress indicator on/off state
		state.putBoolean("StartProgressWhenActionReady", progressPending);

		// save the needRefreshAction value
		state.putBoolean("NeedRefreshAction", needRefreshAction);

		// save the playlistExpandable value
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// save the current title text
		state.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityLifecycleHelper.onActivityStarted(this);
		ThemeUtils.updateActionBar(getSupportActionBar(), themeId);

		// set the player type according to the current prefs
		playerType = PodcastPreferences.getPlayerType(this);

		// bind to the AudioService if we haven't done so already
		if (!serviceBound && !serviceBindRequested) {
			// Both flags guard the bind so repeated onStart calls bind once; onStop unbinds under
			// the same flags.
			serviceBindRequested = true;
			Intent audioServiceIntent = new Intent("com.dorterix.apps.audio.action.START",
					null, this, AudioService.class);
			audioServiceIntent.putExtra("com.dorterix.apps.extra.PLAYER_TYPE", 0);
			bindService(audioServiceIntent, audioConnection, Context.BIND_AUTO_CREATE);
			// The cache service is bound here alongside the AudioService and unbound with it in
			// onStop.
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered once per start and unregistered and nulled in onStop, so the
		// null checks keep registrations paired.
		if (audioServiceReceiver == null) {
			// register a Receiver for the AudioService broadcasts
			IntentFilter audioServiceFilter = new IntentFilter(
					"com.dorterix.apps.broadcast.STATE_CHANGED");

			audioServiceFilter.addAction("com.dorterix.apps.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.dorterix.apps.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.dorterix.apps.broadcast.TRACK_CHANGED");

			// monitor the AudioService's error notification Intent
			audioServiceFilter.addAction("com.dorterix.apps.broadcast.ERROR");

			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio69956$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}

		if (ringtoneReceiver == null) {
			// register a Receiver for the RINGTONE_SET event
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.dorterix.apps.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.dorterix.apps.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio69956$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistReceiver == null) {
			// register a Receiver for the broadcasts emitted by
			// Audio69956_PlaylistManager
			IntentFilter playlistFilter = new IntentFilter(
					"com.dorterix.apps.Audio69956.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.dorterix.apps.Audio69956.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.dorterix.apps.Audio69956.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.dorterix.apps.Audio69956.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.dorterix.apps.Audio69956.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio69956$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}

		if (cacheReceiver == null) {
			cacheReceiver = new Audio69956$AudioCacheServiceReceiver();
			cacheReceiver.player = this;
			registerReceiver(cacheReceiver, new IntentFilter("com.dorterix.apps.AudioCache.broadcast.CACHE_CHANGED"));
		}
		// With no bound service this disables the bar until the service state is known.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Skipped while the manager is already saving or expanding, so two writes of the playlist
		// file are not started.
		if (playlistExpandable
				&& !Audio69956_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// unbind from the AudioService
		if (serviceBound || serviceBindRequested) {
			unbindService(audioConnection);
			unbindService(cacheConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// free these up so they don't get retained by the View hierarchy
		trackTitleView = null;
		// Cleared here; updateSeekBar and setTrackTitle look them up again.
		seekBar = null;

		// Any shown or pending progress indicator is dropped.
		hideProgressIndicator();
		ActivityLifecycleHelper.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	static boolean logTrackState() {
		return true;
	}

	static boolean logPosition() {
		return false;
	}

	static boolean logNowPlayingText() {
		return true;
	}

	/**
	 * Each clear helper stores the reset value and returns it, so callers can use the call as an
	 * expression.
	 */
	static AudioItem clearTrackInfoItem(Audio69956 audio) {
		audio.pendingTrackInfoItem = null;
		return null;
	}

	static boolean resumeOnConnect() {
		return false;
	}

	static int resetTrackInfoScroll(Audio69956 audio) {
		audio.trackInfoScrollY = 0;
		return 0;
	}

	static MetadataTask clearTrackInfoTask(Audio69956 audio) {
		audio.trackInfoLoaderTask = null;
		return null;
	}

	static boolean clearFirstLoad(Audio69956 audio) {
		audio.firstLoad = false;
		return false;
	}

	static ItemFetchTask clearItemFetchTask(Audio69956 audio) {
		audio.itemFetchTask = null;
		return null;
	}
}
