/*
 * Shows a playlist of audio tracks in a list and drives playback through a bound AudioService,
 * with downloads and cached copies handled by AudioCacheService. In onCreate the playlist is
 * either built straight from resource arrays or, when expandable, requested from the
 * Audio69948_PlaylistManager service, which is also used to expand and save it. Services are bound
 * and broadcast receivers for their actions are registered in onStart, and both are released in
 * onStop. Buttons, list clicks and menus become intents started on the audio service, and the
 * activity's playlist is pushed onto the service first so both play the same list. Shuffle and
 * repeat modes persist in shared preferences and are mirrored onto both playlists. Track info is
 * fetched by async tasks started from onPrepareDialog, and its fields survive recreation through
 * the saved-instance bundle.
 */
package com.dorterix.apps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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

/**
 * Activity to play streaming or downloadable audio using {@link AudioService}.
 */
public class Audio69948 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Static, so one helper is shared by every instance; onCreate uses it only to decide whether
	 * the action bar shows home-as-up.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	// Members used for theme support
	int themeId = -1;
	
	/**
	 * Replaced in onStart with the value from PodcastPreferences each time the activity becomes
	 * visible.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	// Views
	private View trackInfoView;
	
	/**
	 * These view references are looked up lazily with findViewById when null; onStop clears
	 * trackTitleView and seekBar so they are fetched again after a restart.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Package-private so the static helpers in this class can reach it; startProgressTimer starts
	 * the timer only when this view is non-null.
	 */
	TextView timeCurrentView;
	private TextView timeTotalView;
	/**
	 * Reassigned on every updateSeekBar call and cleared in onStop; resetProgress looks it up
	 * itself when it is null.
	 */
	SeekBar seekBar;
	/**
	 * Started and stopped through the static startProgressTimer and stopProgressTimer helpers.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new VisibilityBlinkRunnableV1(this));
	/**
	 * Created once by showToast and then reused with setText, so rapid mode toggles replace the
	 * shown message instead of queueing a new toast each time.
	 */
	private Toast toast = null;
	
	/**
	 * Set in onCreateOptionsMenu only while the refresh action is wanted and null otherwise; while
	 * it is null, showRefreshProgress records the request in refreshProgressPending.
	 */
	private MenuItem refreshMenuItem;
	
	// Services
	AudioService audioService;
	/**
	 * May be null while unbound; most context-menu actions then fall back to starting
	 * AudioCacheService with an explicit intent.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Together with bindingInProgress this keeps onStart from binding twice; onStop unbinds both
	 * connections when either flag is set and then clears both flags.
	 */
	boolean serviceBound = false;
	private boolean bindingInProgress = false;
	
	/**
	 * The track info dialog fields: onPrepareDialog reads them, and onSaveInstanceState and
	 * onCreate carry them across recreation under the TrackInfo* bundle keys.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	// Status
	private Parcelable ListState;
	
	/**
	 * Holds a request to show the refresh spinner made before the menu item existed;
	 * onCreateOptionsMenu applies it, and it is saved in the bundle under
	 * StartProgressWhenActionReady.
	 */
	private boolean refreshProgressPending;
	/**
	 * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; it is set when
	 * the playlist is expandable.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * True only when onCreate runs without saved state; refreshListView uses it to auto-start
	 * track 0 once, after the audio service is bound.
	 */
	boolean firstLoad;
	/**
	 * Computed from the track type and file arrays, restored from the bundle while the manager is
	 * busy, and it gates the reload in onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	boolean expanding = false;
	/**
	 * Added to list-view positions to turn them into playlist track indexes in list-click and
	 * context-menu handling.
	 */
	private int playlistOffset;
	
	// The playlist for this activity
	Playlist playlist;
	
	/**
	 * Each receiver is created and registered in onStart only when null, then unregistered and
	 * nulled in onStop, so a receiver is never registered twice.
	 */
	private Audio69948$PlaylistManagerReceiver playlistManagerReceiver;
	
	private Audio69948$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * These flags gate both the creation of the matching context-menu entries and the handling of
	 * their selection.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	private Audio69948$AudioServiceReceiver audioServiceReceiver;
	private Audio69948$AudioCacheServiceReceiver audioCacheServiceReceiver;
	boolean serviceReady;
	/**
	 * The display rotation captured at the end of onCreate, or -1 when no display is returned.
	 */
	private int rotation = -1;
	
	/**
	 * Cancelled, with interruption, and cleared in onStop.
	 */
	private CacheRefreshTaskV1 cacheRefreshTask;
	
	/**
	 * The track whose info is being fetched; it is set before DIALOG_GETTING_TRACK_INFO is shown
	 * and saved under GettingTrackInfo so the fetch can resume after recreation.
	 */
	AudioItem pendingInfoItem;
	
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingConfig;

	private static boolean sInitialized = true;

	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	/**
	 * Builds "title (album, artist, year)" using only the non-empty parts, adds the address for
	 * remote items, and falls back to the bare address when there is no title; the result is
	 * formatted into the listening_to string. A null item formats an empty title.
	 */
	private String getNowPlayingText(AudioItem item) {
		String title = "";
		if (item != null) {
			title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				// Example: title "Song", no album, artist "Band", year "1999" gives "Song (Band,
				// 1999)"; with all three missing no parentheses are added.
				if (hasAlbum || hasArtist || hasYear) {
					title += " (";
					
					if (hasAlbum) {
						title += album;				
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasYear) {
							title += ", " + year;
						}
					}
					else if (hasArtist) {
						title += artist;
						if (hasYear) {
							title += ", " + year;
						}					
					}
					else if (hasYear) {
						title += year;
					}
					title += ")";
				}
				
				// Remote items also show their address after a space, so the shared text points at
				// the stream.
				if (item.isRemote()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getAddress();
				}
				
			}
			else {
				// With no title the address alone is used, or an empty string when the address is
				// also empty.
				String url = item.getAddress();
				if (url == null || url.length() <= 0) {
					title = "";
				}
				else {
					title = item.getAddress();
				}
			}
		}
		return getString(R.string.listening_to, title);				
	}
	
	/**
	 * Checks run in order: external storage mounted, a playlist present, a track at that position,
	 * not a live stream, and telephony available for ringtones. Each failure shows a toast;
	 * otherwise SetRingtoneService is started with the item, the audio folder and the
	 * RingtoneManager type.
	 */
	private void setRingtone(int positionInListView, int type) {
		
	    String state = Environment.getExternalStorageState();
	    
	    if (!Environment.MEDIA_MOUNTED.equals(state)) {
	    	// getRingtoneTypeName throws for any type other than the three RingtoneManager
	    	// constants, which are the only values onContextItemSelected passes.
	    	Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		} else {
			if (playlist == null) {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else {
				AudioItem item = null;
				// hasTrack guards getTrack, so an out-of-range position ends in the
				// could-not-get-item toast.
				if (playlist.hasTrack(positionInListView)) {
					item = playlist.getTrack(positionInListView);
				}
				if (item == null) {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
				else if (item.getTrackType().isLiveStream()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
				}
				else if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				}
				else {
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.dorterix.apps.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.dorterix.apps.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
					intent.putExtra("com.dorterix.apps.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				}
			}		
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON playlist; maxAge is in milliseconds, and
	 * callers pass either 0 or 1000*60*60*24 = 86,400,000, which is one day.
	 */
	private void startLoadPlaylist(long maxAge) {
		Intent intent = new Intent("com.dorterix.apps.Audio69948.PlaylistManager.action.LOAD", null, this, Audio69948_PlaylistManager.class);
		intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", "Audio69948_playlist.json");
		intent.putExtra("com.dorterix.apps.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);		
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, so the
	 * ListView keeps its adapter. It then restores the scroll position written by saveListPosition
	 * and, on a first load, may start playback.
	 */
	private void refreshListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio69948);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}							
			}
			
			// Restore the previous list position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			// The key names must match the ones saveListPosition writes, and both default to the
			// top of the list.
			if (prefs != null) {
				int pos = prefs.getInt("listIndex", 0);
				int posY = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(pos, posY);
			}

			// Needs the service to be bound; if it is not yet, firstLoad stays true so a later
			// call can still auto-start.
			if (firstLoad && playlist != null && audioService != null) {
				
				boolean playlistIsCurrent = playlist.isSameAs(audioService.getPlaylist());
			
				// Auto-plays track 0 when the service is stopped, or paused on a different
				// playlist; if it is paused on this same playlist, nothing starts, so the paused
				// position is kept.
				if (audioService.isStopped() || (audioService.isPaused() && !playlistIsCurrent)) {
					playTrack(0);
				}

				firstLoad = false;
			}							
		}

	}

	/**
	 * Static bridge so other classes in this package can call the private refreshListView.
	 */
	static void refreshListView(Audio69948 audio, ListView listView) {
		audio.refreshListView(listView);
	}
	
	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updatePlaylistModeIcon(PlaylistMode playlistMode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (playlistMode) {
			case SEQUENTIAL: indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off)); break;
			case SHUFFLE: indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on)); break;
			default: indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off)); break;				
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, persists it,
	 * updates the icon and optionally toasts. Switching to SHUFFLE reorders the lists.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				// The service list is shuffled only when there is no activity playlist or its
				// order differs from the activity list, so a list already shuffled just above is
				// not reshuffled into a different order.
				if (playlist == null || !audioServicePlaylist.hasSameOrderAs(playlist)) {
					audioServicePlaylist.shuffle();
				}
			}
		}
		
		updatePlaylistModeIcon(playlistMode);
		
		// Remember the new play list mode for this view
		SharedPreferences prefs = getSharedPreferences("com.dorterix.apps.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		
		// A null or empty toastText, as passed by the options menu, changes the mode without any
		// message.
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
		
	}

	private void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
			case OFF: indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off)); break;
			case ONE_TRACK: indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one)); break;
			case ALL_TRACKS: indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all)); break;
			default: indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off)); break;				
			}
		}
	}

	// Set the repeat mode on the audioService (if available) and the playlist
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		// Both are updated so the running service and the playlist it may later receive agree on
		// the mode.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIcon(repeatMode);
		
		// Remember the new repeat mode for this view
		SharedPreferences prefs = getSharedPreferences("com.dorterix.apps.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored under REPEAT_MODE, which getRepeatMode reads back.
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}		
		
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	/**
	 * Ignores null or empty text; the single toast is created lazily with an empty message and
	 * then has its text replaced.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * The pause button shows only when the flag is true and the service holds this activity's
	 * playlist; otherwise the play button shows. Example: the service plays another list, so
	 * setPlaying(true) still shows play.
	 */
	void setPlaying(boolean playing) {
		boolean isPlaying = playing && isPlaylistPlaying();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	static boolean logTrackState() {
		return true;
	}

	/**
	 * True only when the cache service is bound, the URL is non-empty and a file exists at the
	 * cache path the service gives for that URL.
	 */
	static boolean isTrackProtected(Audio69948 audio, String url) {
		return audio.audioCacheService != null && url != null && url.length() > 0
				&& new File(audio.audioCacheService.getCacheFilePath(url)).exists();
	}
	
	/**
	 * Marks the track as current on the activity's playlist first, so the choice survives even
	 * when the service is not bound yet. Playback is started only when the adapter has an item at
	 * that index and the service is bound.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentTrack(trackIndex);  // Set the track to play on the playlist ready for when the audio service is ready
		}
		
		// With the service unbound nothing is sent; only the playlist's current track has changed.
		if (getListAdapter().getItem(trackIndex) != null && audioService != null) {
			
			// Set the play list on the audio service BEFORE playing (so auto advance and auto repeat is OK)
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			
			// Turned off before every explicit play request, as in the pause, stop and restart
			// menu actions.
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.dorterix.apps.extra.TRACK_INDEX", trackIndex);
			startService(intent);	
			timeTotalView = null;  // Fetched again using findViewById() when next needed

			// Binds with the same play intent when no binding exists; otherwise the seek bar is
			// refreshed straight away.
			if (!serviceBound) {
				bindingInProgress = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);				
			} else {
				updateSeekBar();
			}
		}
	}

	// Adopts the given playlist on the audio service, keeping the service's current track selected
	static void syncServicePlaylist(Audio69948 audio, Playlist newPlaylist) {
		// When the service's playlist differs from both the activity's and the new one, the method
		// returns without touching the service. Otherwise it moves the service's current track
		// into the new playlist, copies the player state, and installs the list.
		if (audio.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service list is identical to the activity's list, index matching is
				// skipped and only the player state is copied.
				if (!servicePlaylist.isIdenticalTo(audio.playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// The service's own index is trusted only if the track there matches the item
					// the service reports. Otherwise the item is searched in the new list by
					// identity and then by address. Example: the index points at a different
					// track, the item is found at 5, and 5 becomes current.
					int index = servicePlaylist.getCurrentTrackIndex();
					if (index == -1 || !AudioItem.matches(servicePlaylist.getTrack(index), audio.audioService.getCurrentItem())) {
						AudioItem item = audio.audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfAddress(item.getAddress());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's current track
					// unchanged.
					if (newPlaylist.hasTrack(index)) {
						newPlaylist.setCurrentTrack(index);
					}
				}
				newPlaylist.setPlayerState(audio.audioService.getPlayerState());
			}
			// Also reached when the service has no playlist yet; the new list is then installed as
			// it is.
			audio.audioService.setPlaylist(newPlaylist);
			audio.audioService.syncPlaylist();
		}
	}

	static void setPlaying(Audio69948 audio, boolean isPlaying) {
		audio.setPlaying(isPlaying);
	}

	/**
	 * playTrack clears timeTotalView, so the next call looks the view up again.
	 */
	private void setTotalTime(String timeString) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(timeString);
		}
	}

	static boolean logPosition() {
		return false;
	}
	
	/**
	 * Only the three RingtoneManager constants are valid; anything else throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION: return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM: return getString(R.string.alarm_sound);
			default: throw new IllegalArgumentException("Invalid type: " + type);
		}		
	}
	
	private void setCurrentTime(String timeString) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeString);
		}
	}

	static boolean logNowPlayingText() {
		return true;
	}

	static AudioItem clearTrackInfoItem(Audio69948 audio) {
		audio.pendingInfoItem = null;
		return null;
	}
	
	/**
	 * Also stores the text in statusText, which onSaveInstanceState saves and onCreate re-applies
	 * after recreation.
	 */
	final void setNowPlayingText(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	static boolean resumeOnConnect() {
		return false;
	}

	static int resetTrackInfoScroll(Audio69948 audio) {
		audio.trackInfoScrollY = 0;
		return 0;
	}
	
	/**
	 * Builds an empty playlist carrying only path, modes and owner, then asks the playlist manager
	 * to fill it from the track resource arrays and save it afterwards, showing the refresh
	 * spinner meanwhile. If the builder returns null, it shows a toast and redisplays the existing
	 * list.
	 */
	final void expandPlaylist() {
		
		Intent expandIntent = new Intent("com.dorterix.apps.Audio69948.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio69948_PlaylistManager.class);
		
		PlaylistBuilder builder = new PlaylistBuilder(this)
			.setPath("Audio69948/playlist_492118_408968_69948")
			.setBuildMode(PlaylistBuildMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwnerName(getClass().getName());

		Playlist newPlaylist = builder.build();
		if (newPlaylist != null) {
			// The intent carries only resource ids and a file name; the built playlist is handed
			// over through this static setter before the service is started.
			Audio69948_PlaylistManager.setCurrentPlaylist(newPlaylist);
	
			expandIntent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILES_RES_ID", R.array.Audio69948_track_files);
			expandIntent.putExtra("com.dorterix.apps.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio69948_track_titles);
			expandIntent.putExtra("com.dorterix.apps.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio69948_track_descriptions);
			expandIntent.putExtra("com.dorterix.apps.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio69948_track_types);
					
			expandIntent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", "Audio69948_playlist.json");
			expandIntent.putExtra("com.dorterix.apps.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListView(getListView()); // Show the existing list
		}

	}

	static MetadataTask clearTrackInfoTask(Audio69948 audio) {
		audio.infoTask = null;
		return null;
	}
	
	/**
	 * The stored name wins, defaulting to OFF when absent; the playlist and service fallbacks
	 * apply only when no preferences object is returned. A stored name that is not a RepeatMode
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences preferences = getSharedPreferences("com.dorterix.apps.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();						
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	
	/**
	 * Same lookup as getRepeatMode with SEQUENTIAL as the default; an unknown stored name makes
	 * valueOf throw.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences preferences = getSharedPreferences("com.dorterix.apps.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			playlistMode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			}
			else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}
	
	/**
	 * Saves the first visible row and its pixel offset (0 when the list has no children), plus the
	 * player state and current track index, into this activity's private preferences;
	 * refreshListView restores the scroll position.
	 */
	private void saveListPosition() {
		// Remember the list position for later
		int pos = getListView().getFirstVisiblePosition();
		View first = getListView().getChildAt(0);
		int posY = first == null ? 0 : first.getTop();
		
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", pos);
				editor.putInt("listTop", posY);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
				}
				editor.commit();
			}
		}		
	}

	static void setCurrentTime(Audio69948 audio, String timeString) {
		audio.setCurrentTime(timeString);
	}
	
	/**
	 * True whenever the service holds a playlist that isSameAs this one, whatever the player
	 * state; callers such as setPlaying combine it with the actual playing flag.
	 */
	final boolean isPlaylistPlaying() {
		if (audioService != null && playlist != null) {
			Playlist pl = audioService.getPlaylist();
			return playlist.isSameAs(pl);			
		}
		return false;
	}

	/**
	 * Does nothing until the current-time view has been looked up, then starts the timer and makes
	 * the view visible.
	 */
	static void startProgressTimer(Audio69948 audio) {
		if (audio.progressTimer != null && audio.timeCurrentView != null) {
			audio.progressTimer.start();
			audio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Treated as a phone when there is no TelephonyManager or its phone type is anything but
	 * PHONE_TYPE_NONE.
	 */
	private boolean isPhone() {
		TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * Prefers the service's now-playing text, ignoring empty text and the no_track string, and
	 * adds the address for remote items. Without a service track it uses the playlist's current
	 * track, and as a last resort the app title, so the shared text is never empty.
	 */
	private Intent createShareIntent() {
		String title = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				title = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (title.length() > 0) {
					title += " ";
				}
				title += item.getAddress();
			}
		} else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
			AudioItem item = playlist.getCurrentTrack();
			title = getNowPlayingText(item);				
		}

		if (title.length() == 0) {  
			String fallback = ThemeUtils.getAppTitle(this, themeId);
			title = getString(R.string.listening_to, fallback);				
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
		return shareIntent;
	}
		
	/**
	 * Puts the indeterminate progress view on the refresh item; if the menu is not built yet, the
	 * request is kept for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		}
		else {
			refreshProgressPending = true;
		}
	}

	/**
	 * Resets the bar to 0 and the current time to "0:00", looking the bar up first if needed.
	 */
	static void resetProgress(Audio69948 audio) {
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTime("0:00");
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}	
		refreshProgressPending = false;
	}

	/**
	 * The bar is disabled when the service is unbound or holds another playlist. With a track, max
	 * is the duration and progress the position, and -1 for either shows "0:00". While playing,
	 * progressUpdater is scheduled after 1000 ms; the drag listener and play/pause buttons are
	 * then refreshed.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlaylistPlaying()) {
				seekBar.setEnabled(false);
			}
			else {
				seekBar.setEnabled(true);
				if (!audioService.hasTrack()) {
					seekBar.setProgress(0);
				}
				else {
					seekBar.setMax(audioService.getDuration());
					
					// The title is fetched only when the view is not cached, for example after
					// onStop cleared it.
					if (trackTitleView == null) {
						setNowPlayingText(audioService.getNowPlayingText());
					}
						
					int startPosition = audioService.getPosition();

					if (startPosition != -1) {
						seekBar.setProgress(startPosition);
						setCurrentTime(TimeFormatter.format(startPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
			
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				
				SeekBarListenerV1 listener = new SeekBarListenerV1(this);
				seekBar.setOnSeekBarChangeListener(listener);
				setPlaying(audioService.isPlaying());
			}
		}
	}
	
	ItemFetchTask itemFetchTask;
	/**
	 * Used by onPrepareDialog to post follow-up runnables so they run after dialog preparation
	 * returns.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * The playlist is handed to the manager through the static setter, because the save intent
	 * carries only the file name.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.dorterix.apps.Audio69948.PlaylistManager.action.SAVE", null, this, Audio69948_PlaylistManager.class);
		saveIntent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", "Audio69948_playlist.json");
		Audio69948_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Stops the progress timer when one exists.
	 */
	static void stopProgressTimer(Audio69948 audio) {
		if (audio.progressTimer != null) {
			audio.progressTimer.stop();
		}
	}

	/**
	 * Refreshes both indicators from the persisted modes, for callers outside this class.
	 */
	static void updateModeIndicators(Audio69948 audio) {
		audio.updatePlaylistModeIcon(audio.getPlaylistMode());
		audio.updateRepeatIcon(audio.getRepeatMode());
	}

	static void playFirstTrack(Audio69948 audio) {
		audio.playTrack(0);
	}

	static boolean clearFirstLoad(Audio69948 audio) {
		audio.firstLoad = false;
		return false;
	}

	static ItemFetchTask clearItemFetchTask(Audio69948 audio) {
		audio.itemFetchTask = null;
		return null;
	}
	
	/**
	 * Both connections are created once per activity and reused for every bind and unbind, which
	 * unbindService requires.
	 */
	private ServiceConnection audioServiceConnection = new PlayerServiceConnectionV1(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnectionV1(this);
	
	String statusText;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The lifecycle helper is notified before the default back handling finishes the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Play pushes the activity playlist to the service and starts it at the current index, or 0
	 * without a playlist. Pause and stop just send the service's action. Previous and next go to
	 * the service only when it holds this playlist; otherwise they move the local cursor and
	 * redraw the list.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
	
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.dorterix.apps.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentTrackIndex() : 0));
					intent.putExtra("com.dorterix.apps.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				// isPlaylistPlaying is true only when audioService is non-null, so the dereference
				// below is covered.
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.movePrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.moveNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE and toasts the new state.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));				
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				switch (mode) {
					case OFF: setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song)); break;
					case ONE_TRACK: setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs)); break;
					case ALL_TRACKS: setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off)); break;
					default: break;
				}
			}
		}
	}

	/**
	 * The menu item id holds the raw list position, because onCreateContextMenu adds entries with
	 * info.position, and the group id picks the action. The offset is added here to get the
	 * playlist index.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int position = item.getItemId();
		// An id of -1 is not a list entry, so it goes to the default handling.
		if (position != -1) {
			position += playlistOffset;
			
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneEnabled) {
						setRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
					
				case 2: 
					if (notificationEnabled) {
						setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
					
				case 3: 
					if (alarmEnabled) {
						setRingtone(position, RingtoneManager.TYPE_ALARM); 
					}
					break;
					
				case 4: 
					if (shareEnabled) {
						Intent intent = null;
						if (playlist == null) {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						else {
							AudioItem selectedItem = playlist.getTrack(position);
							if (selectedItem == null) {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
							else {
								String title = getNowPlayingText(selectedItem);
								
								if (title.length() == 0) {
									String fallback = ThemeUtils.getAppTitle(this, themeId);
									title = getString(R.string.listening_to, fallback);				
								}
	
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, title);												
							}
						}
						if (intent != null) {
							startActivity(intent);
						}
					}					
					break;
					
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getTrack(position);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							// Set before showDialog, so onPrepareDialog finds the item and starts
							// the matching fetch task.
							pendingInfoItem = audioItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
					
				// Groups 11 and 12 both download cacheable, non-live tracks and differ only in the
				// autoplay flag (true for 11, false for 12). Without a bound cache service, the
				// same request goes out as a DOWNLOAD intent.
				case 11: 
					if (playlist != null) {
						AudioItem selectedItem = playlist.getTrack(position);
						if (selectedItem != null) {
							if (selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(selectedItem.getAddress(), false, true);
								}
								else {
									Intent autoIntent = new Intent("com.dorterix.apps.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									autoIntent.putExtra("com.dorterix.apps.extra.FROM_URI", selectedItem.getAddress());
									autoIntent.putExtra("com.dorterix.apps.extra.AUTOPLAY", true);
									startService(autoIntent);
								}
							}
						}
					}
					break;
					
				case 12: 
					if (playlist != null) {
						AudioItem selectedItem = playlist.getTrack(position);
						if (selectedItem != null) {
							if (selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(selectedItem.getAddress(), false, false);
								}
								else {
									Intent downloadIntent = new Intent("com.dorterix.apps.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.dorterix.apps.extra.FROM_URI", selectedItem.getAddress());
									downloadIntent.putExtra("com.dorterix.apps.extra.AUTOPLAY", false);
									startService(downloadIntent);
								}
							}
						}
					}
					break;
					
				// Cancelling needs the bound cache service; without it this does nothing.
				case 13: 
					if (playlist != null && audioCacheService != null) {
						AudioItem selectedItem = playlist.getTrack(position);
						if (selectedItem != null) {
							audioCacheService.cancelDownload(selectedItem.getAddress());
						}
					}
					break;
					
				case 14: playTrack(position);
					break;
				case 15: playTrack(position); 
					break;
				// Pause, stop and restart act only when the service holds this playlist and the
				// position is its current track.
				case 16: 
					if (audioService != null && playlist != null) {
						boolean isCurrent = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentTrack(position);
						if (isCurrent) {
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
					break;
				case 17: 
					if (audioService != null && playlist != null) {
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass())); 
						}
					}
					break;
				// Restarting seeks the current track to 0 and resets its cached resume position.
				// For any other track, only the resume position is reset. The list is redrawn when
				// either happened.
				case 18: 
					if (audioService != null && playlist != null) {
						boolean shouldRefresh = false;
						boolean isCurrent = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentTrack(position);
						if (isCurrent) {
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setResumePosition(playlist.getTrackKey(position), 0);
							}
							shouldRefresh = true;
						} else if (audioCacheService != null) {
							audioCacheService.setResumePosition(playlist.getTrackKey(position), 0);
							shouldRefresh = true;
						}
						if (shouldRefresh) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
					
				// Deletes the cached copy, directly or by a DELETE intent when the cache service
				// is unbound.
				case 19: 
					if (playlist != null) {
						AudioItem selectedItem = playlist.getTrack(position);
						if (selectedItem != null) {
							if (audioCacheService != null) {
								audioCacheService.delete(selectedItem.getAddress());
							}
							else {
								Intent intent = new Intent("com.dorterix.apps.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.dorterix.apps.extra.FROM_URI", selectedItem.getAddress());
								startService(intent);
							}						
						}					
					}
					break;
					
				// Unknown groups return the superclass result at once, skipping handled = true.
				default: return super.onContextItemSelected(item);	
			}
			
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		// The stub is inflated with the music controls layout; NO_ID keeps the inflated layout's
		// own id, which the later findViewById calls rely on.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// A parse failure is ignored, leaving the title color from the layout.
						int color = ColorParser.parseColor("#bebebe");
						titleView.setTextColor(color);
					} catch (IllegalArgumentException ex) {					
					}
				}
			}
		}
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View shuffleView = findViewById(R.id.indicator_shuffle_box);
		if (shuffleView != null) {
			shuffleView.setOnClickListener(this);
		}

		View repeatView = findViewById(R.id.indicator_repeat_box);
		if (repeatView != null) {
			repeatView.setOnClickListener(this);
		}
		
		// Theme-specific initialization
		if (themeId == -1) {
			themeId = ThemeUtils.getThemeIndex(this);
		}

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ThemeUtils.applyActionBarStyle(bar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
				
			ThemeUtils.applyTheme(this, bar, themeId);
		}
		
		ListView listView = getListView();
		
		// Long presses on rows then reach onCreateContextMenu with AdapterContextMenuInfo.
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio69948_background_image);
		}
		
		View view = findViewById(R.id.background_frosting);
		if (view != null) {
			// ARGB color with alpha 0x7f, a grey layer about half opaque over the background
			// image.
			view.setBackgroundColor(0x7f333333);		
		}
		
		boolean showingInfo = false;
		// Restores the dialog fields, status text and menu flags saved by onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// Info counts as showing when a fetch was pending or the info dialog was open.
			showingInfo = pendingInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setNowPlayingText(statusText);
			}
			refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
	
		// True only on a fresh start; a recreated activity never auto-starts playback.
		firstLoad = savedInstanceState == null;
				
		// When the manager is idle, an expandable playlist is loaded from JSON (max age 0 while
		// info is shown, one day otherwise). Otherwise the playlist is built from the arrays and
		// shown at once. When the manager is busy, no load is started here.
		if (!Audio69948_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio69948_track_types, R.array.Audio69948_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				startLoadPlaylist(showingTrackInfo || showingInfo ? 0 : (1000L * 60 * 60 * 24));
			} else {
				playlist = new PlaylistBuilder(this)
				.setPath("Audio69948/playlist_492118_408968_69948")
				.setTracks(this, R.array.Audio69948_track_files, R.array.Audio69948_track_titles, R.array.Audio69948_track_descriptions, R.array.Audio69948_track_types)
				.setBuildMode(PlaylistBuildMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerName(getClass().getName())
				.build();
				refreshListView(listView);
			}
		} else {
			// With saved state, the restored playlistExpandable and needRefreshAction are kept;
			// only a fresh start recomputes them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio69948_track_types, R.array.Audio69948_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio69948_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
			
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityLifecycleHelper.onActivityCreated(this);
		
		ActivityHelper.init(this);
		
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}		
	}

	/**
	 * Entries are added only when the position maps to a playlist track. Their group numbers match
	 * the cases in onContextItemSelected, and the ringtone entry also requires telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		int position = info.position + playlistOffset;
		
		if (playlist != null && playlist.hasTrack(position)) {
			AudioItem item = playlist.getTrack(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
						
			if (ringtoneEnabled && isPhone()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
		
	}

	/**
	 * Managed dialog ids passed to showDialog and dispatched by onCreateDialog and
	 * onPrepareDialog.
	 */
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	private static final int DIALOG_ABOUT = 0;
	
	MetadataTask infoTask;

	/**
	 * Builds each dialog once; the contents are filled in by onPrepareDialog each time the dialog
	 * is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_TRACK_INFO: 
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in a field so onPrepareDialog and onSaveInstanceState can reach the
				// dialog's views.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
				TrackInfoOkListenerV1 okListener = new TrackInfoOkListenerV1(this);
				TrackInfoCancelListenerV1 cancelListener = new TrackInfoCancelListenerV1(this);
				alertBuilder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, okListener).setOnCancelListener(cancelListener);
				dialog = alertBuilder.create();
				break;
				
			case DIALOG_GETTING_TRACK_INFO: 
				dialog = new ProgressDialog(this);
				ProgressDialog progressDialog = (ProgressDialog)dialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// The cancel listener is built with this activity, so cancelling the progress
				// dialog can act on the running info task.
				dialog.setOnCancelListener(new CancelTaskListenerV1(this));
				break;
			
			case DIALOG_ABOUT: 
				dialog = AboutDialogFactory.create(this);
				break;
				
			default: dialog = super.onCreateDialog(id);
		}
		return dialog;
	}		

	/**
	 * The share provider gets an intent built at menu creation time, so it reflects the track
	 * current at that moment. The refresh item is removed unless needRefreshAction is set, and a
	 * pending spinner is applied once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
				
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
	
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent(); 
					provider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (!needRefreshAction) {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		else {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
				showRefreshProgress();
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		
		// The lifecycle helper is notified before the superclass teardown.
		ActivityLifecycleHelper.onActivityDestroyed(this);
		
		super.onDestroy();
		
		AudioService service = audioService;
		
		// Cancels any running info fetch so it does not deliver results to a destroyed activity.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingInfoItem = null;
		
		audioService = null;
		// Drops the background drawables so the image is no longer referenced by this view.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	Runnable progressUpdater = new ProgressUpdateRunnableV1(this);

	/**
	 * The position plus offset is the playlist index; negative results are ignored.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int trackIndex = position + playlistOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);									
		}
		super.onListItemClick(listView, view, position, id);
	}
	
	/**
	 * The shuffle items do not set handled, so they still reach ThemeUtils.handleOptionsItem and
	 * the superclass. The repeat items are handled only when a playlist exists. goto_current_track
	 * shows the no_current_track toast in every case.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop: 
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
		
			case R.id.refresh:
				// The scroll position is saved first, so refreshListView can restore it after
				// expansion.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;			
				
			case R.id.share: 
				startActivity(createShareIntent());
				handled = true;
				break;
				
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;

			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
				
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
				
			default: break;
		}
				
		if (!handled) {
			handled = ThemeUtils.handleOptionsItem(this, item);
		}

		// The superclass runs only for items nothing above claimed.
		return handled || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		
		ActivityLifecycleHelper.onActivityPaused(this);
		
		super.onPause();
		
		// Remember the list position for later
		saveListPosition();
		
		retainingConfig = false;
	}
	
	/**
	 * For the info dialog, each section (artist, album, year, shoutcast, description) with its
	 * header and line shows only when it has text. For the fetch dialog, the track type picks the
	 * task that loads info, stored in infoTask. Failures and missing items are reported through
	 * handler posts.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Runs only when showingTrackInfo is set; otherwise the views keep their previous
			// contents.
			if (showingTrackInfo && trackInfoView != null) {
				String text;
				
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					text = trackInfoTitle; 
					if (text != null && text.length() > 0) {
						textView.setText(text);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				// Show each section only if it has text
				View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				text = trackInfoArtist; 
				if (text != null && text.length() > 0) {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(text);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				View albumHeader = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				text = trackInfoAlbum; 
				if (text != null && text.length() > 0) {
					if (albumHeader != null) {
						albumHeader.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(text);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeader != null) {
						albumHeader.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
	
				View yearHeader = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				text = trackInfoYear; 
				if (text != null && text.length() > 0) {
					if (yearHeader != null) {
						yearHeader.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(text);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeader != null) {
						yearHeader.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}					
					
				View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				text = trackInfoShoutcast;
				if (text != null && text.length() > 0) {
					if (shoutcastHeader != null) {
						shoutcastHeader.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(text);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeader != null) {
						shoutcastHeader.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
	
				View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				text = trackInfoDescription; 
				if (text != null && text.length() > 0) {
					if (descriptionHeader != null) {
						descriptionHeader.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(text);
						textView.setVisibility(View.VISIBLE);
						
						// Scroll to position when layout occurs
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the saved scroll offset is applied after layout, when the
							// ScrollView knows its content height.
							ScrollToPositionRunnableV1 scroller = new ScrollToPositionRunnableV1(this, scrollView);
							scrollView.post(scroller);
						}

					}
				}
				else {
					if (descriptionHeader != null) {
						descriptionHeader.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Without an item there is nothing to fetch; the runnable is posted instead of run
			// inline because this runs during dialog preparation.
			if (pendingInfoItem == null) {
				if (handler != null) {
					handler.post(new NoItemRunnable(this));
				}
			}
			else {
				AudioItem item = pendingInfoItem;
				
				// Live streams are queried by address with ExternalInfoLoader; other tracks use
				// the file listener with an asset or file task.
				if (item.getTrackType().isLiveStream()) {
					pendingInfoItem = item;
					ExternalInfoListener listener = new ExternalInfoListener(this, item);
					ExternalInfoLoader loader = new ExternalInfoLoader(listener);
					infoTask = loader;
					loader.execute(item.getAddress());
				} else {
					pendingInfoItem = item;
					FileInfoListener listener = new FileInfoListener(this, item);
					if (item.isAsset()) {
						AssetFetchTask assetTask = new AssetFetchTask(listener);
						infoTask = assetTask;
						try {
							String urlStr = item.getAddress();
							String urlFolder = playlist != null ? playlist.getAudioFolder() : null; 
							
							// The URL is not absolute - prepend the url folder
							if (urlFolder != null && !"".equals(urlFolder)) {
								urlStr = urlFolder + "/" + urlStr; 
							}
							
							assetTask.execute(getAssets().openFd(urlStr));
						}
						catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingInfoItem = null;
							if (handler != null) {
								handler.post(new InfoErrorRunnable(this, item));
							}
						}
					} else {
						FileFetchTask fileTask = new FileFetchTask(listener);
						infoTask = fileTask;
						fileTask.execute(item.getAddress());
					}
				}
			}			
		}
	}
	
	/**
	 * Checks the submenu entry that matches each persisted mode; any unknown repeat mode checks
	 * "off".
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Update the toggles in the shuffle and repeat menus
		
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu shuffleMenu = menuItem.getSubMenu();
			if (shuffleMenu != null) {
				PlaylistMode mode = getPlaylistMode();
				int itemId = (mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				menuItem = shuffleMenu.findItem(itemId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}	
			}
		}
		
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu repeatMenu = menuItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode mode = getRepeatMode();
				int itemId;
				switch (mode) {
					case OFF: itemId = R.id.repeat_mode_off; break;
					case ONE_TRACK: itemId = R.id.repeat_mode_single; break;
					case ALL_TRACKS: itemId = R.id.repeat_mode_all; break;
					default: itemId = R.id.repeat_mode_off; break;
				}
				menuItem = repeatMenu.findItem(itemId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * For expandable playlists, reacts to the manager's saved status: EXPANDED expands again, and
	 * SAVED reloads with a one-day max age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {

			ActivityLifecycleHelper.onActivityRestarted();
			
			PlaylistStatus status = Audio69948_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				// Expand the playlist
				expandPlaylist();					
			}
			else if (status == PlaylistStatus.SAVED) {
				// Reload the playlist 
				startLoadPlaylist(1000L * 60 * 60 * 24);
			}
		}
	}

	/**
	 * The list state is only stored here; onResume applies it once the list is in place.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore state members from saved instance
		ListState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared after use, so a later resume does not jump back to an old position.
		if (ListState != null) {
			getListView().onRestoreInstanceState(ListState);
			ListState = null;
		}
		ActivityLifecycleHelper.onActivityResumed(this);
	}

	/**
	 * Flags that a configuration change is under way; onPause clears the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;

		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle state) {
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		super.onSaveInstanceState(state);
		
		// Also kept in ListState, and saved alongside the track info fields and menu flags that
		// onCreate restores.
		ListState = getListView().onSaveInstanceState();
		state.putParcelable("listState", ListState);
		
		if (pendingInfoItem != null) {
			state.putParcelable("GettingTrackInfo", pendingInfoItem);
		}
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is captured only while the info dialog is showing; otherwise the last
		// stored value is saved.
		if (showingTrackInfo) {
			View view = trackInfoView;
			if (view != null) {
				View scrollView = view.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					state.putInt("TrackInfoScrollY", trackInfoScrollY);
				}				
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		
		state.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}

	
	/**
	 * Binds both services once and registers a receiver for each set of broadcasts. It then
	 * refreshes the seek bar, which stays disabled until the service connection delivers
	 * audioService.
	 */
	@Override
	protected void onStart() {
		
		super.onStart();
		
		ActivityLifecycleHelper.onActivityStarted(this);
		
		// Set app theme
		ThemeUtils.updateActionBar(getSupportActionBar(), themeId);
	
		playerType = PodcastPreferences.getPlayerType(this);
	
		// Both bindings start together under the same flags, which is why onStop unbinds them
		// together.
		if (!serviceBound && !bindingInProgress) {
			bindingInProgress = true;
			Intent intent = new Intent("com.dorterix.apps.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.dorterix.apps.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}  
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dorterix.apps.broadcast.STATE_CHANGED");
			filter.addAction("com.dorterix.apps.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.dorterix.apps.broadcast.POSITION_CHANGED");
			filter.addAction("com.dorterix.apps.broadcast.TRACK_CHANGED");
			filter.addAction("com.dorterix.apps.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Audio69948$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);			
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dorterix.apps.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.dorterix.apps.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio69948$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}		
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dorterix.apps.Audio69948.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.dorterix.apps.Audio69948.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.dorterix.apps.Audio69948.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.dorterix.apps.Audio69948.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.dorterix.apps.Audio69948.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Audio69948$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);			
			}
		}
		
		if (audioCacheServiceReceiver == null) {
			// This receiver gets the activity through a field instead of a constructor, so the
			// field must be set before registration.
			audioCacheServiceReceiver = new Audio69948$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, new IntentFilter("com.dorterix.apps.AudioCache.broadcast.CACHE_CHANGED"));
		}
		
		updateSeekBar();
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels
	 * background work, unbinds and unregisters everything, and clears cached views so onStart
	 * looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable && !Audio69948_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		
		if (serviceBound || bindingInProgress) {
			unbindService(audioServiceConnection);
			unbindService(cacheServiceConnection);
			serviceBound = false;
			bindingInProgress = false;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		
		trackTitleView = null;
		
		seekBar = null;
		
		// Also clears refreshProgressPending, so a stopped activity does not bring the spinner
		// back on its next menu build.
		hideRefreshProgress();
		
		ActivityLifecycleHelper.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {		
		AudioService service = audioService;
	}
}
