/*
 * Drives a playlist screen for one bundled track list: it shows the tracks, binds to AudioService
 * and AudioCacheService, and turns taps, context-menu picks and options-menu picks into service
 * calls or action intents. The playlist is either built directly from resource arrays or, when
 * expandable, loaded, expanded and saved through Audio69921_PlaylistManager. Playlist objects
 * reach that manager through its static setSharedPlaylist slot rather than inside the intent, and
 * the results come back as broadcasts. onStart binds both services and registers four broadcast
 * receivers, and onStop unbinds and unregisters them, so service-dependent UI work only happens
 * between those two calls. Shuffle and repeat modes are kept in a shared preferences file so every
 * path that builds a playlist starts from the same choice.
 */
package com.dorterix.apps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Audio69921 extends SherlockListActivity
		implements View.OnClickListener {
    /**
     * Dialog id for the about box; onCreateDialog builds it with AboutDialogFactory.
     */
    private final static int DIALOG_ABOUT = 0;
    private static boolean defaultsEnabled = true;

    // support showing track info for tracks within playlist
    static final int DIALOG_TRACK_INFO = 2;
    /**
     * Dialog id for the indeterminate progress dialog; onPrepareDialog starts the metadata task
     * for gettingTrackInfo whenever this dialog is shown.
     */
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Cached by setTrackTitle; set back to null in playTrack and onStop so the next lookup finds
     * the view again and refreshPlaybackUi refills the title.
     */
    private TextView trackTitleView;
    TextView timeCurrentView;
    private TextView timeTotalView;
    SeekBar progressBar;
    /**
     * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
     */
    private boolean retainingInstance;

    /**
     * List scroll state taken from the bundle in onRestoreInstanceState and applied once in
     * onResume.
     */
    private Parcelable listState;
    private View trackInfoView;
    /**
     * True when the track arrays can be expanded; it decides whether the playlist comes from the
     * playlist manager and whether onStop saves it. Kept across recreation under
     * "PlaylistIsExpandable".
     */
    private boolean playlistExpandable;
    /**
     * Metadata task started by onPrepareDialog for the track-info flow; onDestroy cancels it.
     */
    MetadataTask trackInfoTask;
    /**
     * Track whose info is being fetched; saved under "GettingTrackInfo" so a recreated activity
     * knows a fetch was in progress.
     */
    AudioItem gettingTrackInfo;
    /**
     * True while the track-info dialog holds fetched values; onPrepareDialog only fills the dialog
     * when this is set.
     */
    boolean showingTrackInfo;

    /**
     * Refresh action item, or null before the menu exists or when refresh was removed from it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when the spinner was requested before the options menu existed; onCreateOptionsMenu
     * applies it once refreshMenuItem is found.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item; true only for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * These six strings fill the track-info dialog in onPrepareDialog and are saved in
     * onSaveInstanceState so a recreated dialog shows the same text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the track-info description, captured in onSaveInstanceState and read back
     * in onCreate.
     */
    int trackInfoScrollY;
    /**
     * Added to a list position to get the playlist index, in the click handler and both
     * context-menu methods.
     */
    private int contextMenuOffset;
    /**
     * True only when the activity starts without saved state; refreshPlaylistView uses it to
     * decide once whether to start playback.
     */
    boolean initialLoad;
    /**
     * The activity's own playlist; it may still be null while the playlist manager is loading, so
     * most methods check it first.
     */
    Playlist audioList;
    ItemFetchTask itemFetchTask;
    String statusText;

    /**
     * Bound playback service; onDestroy sets it to null, and the methods here check it before
     * sending intents.
     */
    AudioService audioService;
    private ImageView backgroundImage;
    /**
     * Passed to bindService in onStart and playTrack and to unbindService in onStop; it receives
     * this activity.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection(this);

    private ImageButton playButton;
    private ImageButton pauseButton;

    // support for all activities
    private static ThemeHelper themeProvider 
    = new ThemeHelper();
    /**
     * -1 means the theme index has not been read yet; onCreate fills it once.
     */
    int themeMode = -1;

    boolean blinkVisible = false;

    /**
     * Created with the activity, so runnables posted to it run on the thread that built the
     * activity.
     */
    private final Handler handler = new Handler();
    private Audio69921$AudioServiceReceiver audioServiceReceiver;

    private Audio69921$SetRingtoneReceiver setRingtoneReceiver;

    private Audio69921$PlaylistManagerReceiver playlistReceiver;
    private Audio69921$AudioCacheServiceReceiver cacheReceiver;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;

    /**
     * serviceBound is set elsewhere once binding completes; bindRequested stops onStart and
     * playTrack from binding twice, and onStop unbinds when either is set.
     */
    boolean serviceBound = false;
    boolean serviceReady;
    private boolean bindRequested = false;

    /**
     * Switches for the context-menu and share entries; onCreateContextMenu adds an entry only when
     * its switch is on, and onContextItemSelected checks the same switch again.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    AudioCacheService audioCacheService;

    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Rotation read from the default display at the end of onCreate.
     */
    private int displayRotation = -1;

    /**
     * Each failed check ends in a toast: external storage must be mounted, the playlist must exist
     * and hold the track, and the track must not be a live stream. The work itself is handed to
     * SetRingtoneService with the item, the playlist's audio folder and the ringtone type, and its
     * result comes back through the RINGTONE_SET and ERROR broadcasts registered in onStart.
     */
    private void setTrackAsRingtone(int offset, int type) {
    		final String state = Environment.getExternalStorageState(); 
    		if (Environment.MEDIA_MOUNTED.equals(state)) {
    			if (audioList != null) {
    				AudioItem item = null;
    				if (audioList.hasTrack(offset)) {
    					item = audioList.getTrack(offset);
    				}
    				if (item != null) {

    					if (item.getTrackType().isLiveStream()) {
    						String disabledMessage = getString(R.string.unable_to_set_live_stream,
    								getRingtoneTypeLabel(type));
    						Toast.makeText(Audio69921.this,
    								disabledMessage, Toast.LENGTH_LONG).show();
    					} else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
    						Intent intent = new Intent(Audio69921.this,
    								SetRingtoneService.class);
    						intent.putExtra("com.dorterix.apps.SetRingtoneService.AUDIO_ITEM", item);
    						String folder = audioList.getAudioFolder();
    						intent.putExtra("com.dorterix.apps.SetRingtoneService.AUDIO_FOLDER", folder);
    						intent.putExtra("com.dorterix.apps.SetRingtoneService.RINGTONE_TYPE", type);
    						startService(intent);

    					} else  {
    						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
    								Toast.LENGTH_LONG).show();
    					}
    				} else {
    					Toast.makeText(this, R.string.error_could_not_get_selected_item,
    							Toast.LENGTH_LONG).show();
    				}
    			} else {
    				Toast.makeText(this, R.string.error_no_playlist,
    						Toast.LENGTH_LONG).show();
    			}
    		} else {
    			String disabledMessage = getString(R.string.unable_to_set_no_external_storage,
    							getRingtoneTypeLabel(type));
    			Toast.makeText(Audio69921.this,
    					disabledMessage, Toast.LENGTH_LONG).show();
    		}

    }

    /**
     * Maps the three RingtoneManager types to their display strings for the messages in
     * setTrackAsRingtone; any other type throws IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int type) {
    	String displayType = null;
    	switch(type) {    		
    	case RingtoneManager.TYPE_RINGTONE:
    		displayType = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		displayType = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		displayType = getString(R.string.alarm_sound);
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid type: " + type);

    	}
    	return displayType;
    }

    /**
     * Looks the view up lazily and skips the update if the layout has no such view.
     */
    private void setTotalTimeText(String totalTimeText) {
    	if (timeTotalView == null) {
    		timeTotalView = (TextView) findViewById(R.id.time_total);
    	}
    	if (timeTotalView != null) {
    		timeTotalView.setText(totalTimeText);
    	}
    }

    /**
     * Same lazy lookup as setTotalTimeText; resetProgress and refreshPlaybackUi call it with
     * "0:00" when there is no position.
     */
    void setCurrentTimeText(String currentTimeText) {
    	if (timeCurrentView == null) {
    		timeCurrentView = (TextView) findViewById(R.id.time_current);
    	}
    	if (timeCurrentView != null) {
    		timeCurrentView.setText(currentTimeText);
    	}
    }

    /**
     * statusText is stored even if the view is missing, so onSaveInstanceState can carry the text
     * into the next instance.
     */
    final void setTrackTitle(String text) {
    	statusText = text;
    	if (trackTitleView == null) {
    		trackTitleView = (TextView) findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null) {
    		trackTitleView.setText(text);
    	}
    }

    /**
     * Makes offset the current track of audioList, hands the list to the service and asks the
     * service to play that index through its play action. Nothing is sent while the service is
     * unbound. If binding has not finished, the same intent is used to bind; otherwise the
     * playback UI is refreshed right away.
     */
    void playTrack(int offset) {

    	// set the current track of the playlist (activity playlist)

    	if (audioList != null) {
    		audioList.setCurrentTrack(offset);
    	}
    	AudioItem selectedItem 
    	= (AudioItem) getListAdapter().getItem(offset);
    	if (selectedItem != null) {
    		if (audioService != null) {
    			// assign the playlist to the audio service
    			audioService.setPlaylist(audioList);
    			audioService.syncPlaylist();
    			audioService.setAutoResume(false);
    			// request the audio service to go to the track
    			Intent intent = new Intent(audioService.getPlayAction(), 
    					null, this, audioService.getClass());
    			intent.putExtra("com.dorterix.apps.extra.TRACK_INDEX", offset);
    			startService(intent);

    			// forget the cached title view
    			trackTitleView = null;
    			// bind if the service is not bound
    			if (!serviceBound) {
    				bindRequested = true;
    				bindService(intent, audioConnection,
    						BIND_AUTO_CREATE);
    			} else {
    				refreshPlaybackUi();
    			}
    		}
    	}
    }

    /**
     * Builds the share or status text for one item: the title followed by whichever of album,
     * genre and year are present, in brackets and joined by commas. For example, title "Song",
     * album "Live" and genre "Jazz" with no year give "Song (Live, Jazz)". A remote item gets its
     * address after a space. With no title, the address alone is used, or an empty message. The
     * result is always wrapped in the listening_to format string.
     */
    private String getListeningText(AudioItem item) {
    	String message = "";
    	if (item != null) {
    		String title = item.getTitle();
    		if (title != null && title.length() > 0) {
    			String album = item.getAlbum();
    			String genre = item.getGenre();
    			String year = item.getYear();
    			boolean hasAlbum = album != null && album.length() > 0;
    			boolean hasGenre = genre != null && genre.length() > 0;
    			boolean hasYear = year != null && year.length() > 0;
    			if (hasAlbum || hasGenre || hasYear) {
    				title += " (";
    				if (hasAlbum) {
    					title += album;
    					if (hasGenre) {
    						title += ", " + genre;
    					}
    					if (hasYear) {
    						title += ", " + year;
    					}
    				} else if (hasGenre) {
    					title += genre;
    					if (hasYear) {
    						title += ", " + year;
    					}
    				} else if (hasYear) {
    					title += year;
    				}
    				title += ")";
    			}
    			message = title;
    			if (item.isRemote()) {
    				if (message.length() > 0) {
    					message += " ";
    				}
    				message += item.getAddress();
    			}
    		} else {
    			String description = item.getAddress();
    			if (description != null && description.length() > 0) {
    				message = item.getAddress();
    			} else {
    				message = "";
    			}
    		}
    	}
    	return getString(R.string.listening_to, message);
    }

    /**
     * Shows the pause button while this activity's playlist is playing,
     * the play button otherwise.
     */
    void updatePlayPauseButtons(boolean playing) {
    	// A playing service only counts when it holds this activity's playlist; otherwise the play
    	// button stays visible.
    	playing = playing &&aListPlaying();

    	if (playButton == null) {
    		playButton = (ImageButton) findViewById(R.id.play);
    	}
    	if (playButton != null) {
    		if (playing) {
    			playButton.setVisibility(View.GONE);
    		} else {
    			playButton.setVisibility(View.VISIBLE);
    		}
    	}

    	if (pauseButton == null) {
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
    		if (playing) {
    			pauseButton.setVisibility(View.VISIBLE);
    		} else {
    			pauseButton.setVisibility(View.GONE);
    		}
    	}
    }

    /**
     * Applies the mode to both the service and the activity playlist, updates the indicator and
     * saves the mode name under REPEAT_MODE in the shared preferences file that getRepeatMode
     * reads. commit writes synchronously, so the next getRepeatMode call already sees the new
     * value.
     */
    private void setRepeatMode(RepeatMode mode, String displayText) {
    	if (audioService != null) {
    		audioService.setRepeatMode(mode);
    	}
    	if (audioList != null) {
    		audioList.setRepeatMode(mode);
    	}
    	updateRepeatIcon(mode);
    	SharedPreferences prefs = getSharedPreferences(
    			"com.dorterix.apps.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString("REPEAT_MODE", mode.name());
    			editor.commit();
    		}
    	}

    	if (displayText != null && displayText.length() > 0) {
    		showToast(displayText);
    	}
    }

    /**
     * Unknown modes fall back to the repeat-off icon, like OFF.
     */
    private void updateRepeatIcon(RepeatMode mode) {
    	ImageView repeatView
    	= (ImageView) findViewById(R.id.indicator_repeat);
    	if (repeatView != null) {
    		switch (mode) {
    		case OFF:
    			repeatView.setImageDrawable(getResources().getDrawable(
    					R.drawable.ic_indicator_repeat_off));
    			break;
    		case ONE_TRACK:
    			repeatView.setImageDrawable(getResources().getDrawable(
    					R.drawable.ic_indicator_repeat_one));
    			break;
    		case ALL_TRACKS:
    			repeatView.setImageDrawable(getResources().getDrawable(
    					R.drawable.ic_indicator_repeat_all));
    			break;
    		default:
    			repeatView.setImageDrawable(getResources().getDrawable(
    					R.drawable.ic_indicator_repeat_off));
    			break;
    		}
    	}
    }

    /**
     * One Toast is reused, so quick repeated toggles replace the shown text instead of queuing
     * several toasts.
     */
    private void showToast(String message) {
    	if (message != null && message.length() > 0) {
    		if (toast == null) {
    			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
    		if (toast != null) {
    			toast.setText(message);
    			toast.show();
    		}
    	}
    }


    /**
     * Sets the mode on the activity playlist and on the service's playlist, shuffling each when
     * the mode is SHUFFLE. The choice is saved under PLAYLIST_MODE, and the indicator and optional
     * toast are updated.
     */
    private void setShuffleMode(PlaylistMode mode, String displayText) {
    	if (audioList != null) {
    		audioList.setPlaylistMode(mode);
    		if (mode == PlaylistMode.SHUFFLE) {
    			audioList.shuffle();
    		}
    	}
    	Playlist playlist = null;
    	if (audioService != null) {
    		playlist = audioService.getPlaylist();
    	}
    	if (playlist != null) {
    		playlist.setPlaylistMode(mode);
    		if (mode == PlaylistMode.SHUFFLE) {
    			// shuffle the service playlist unless it already matches this one
    			if (audioList == null || !playlist.hasSameOrderAs(audioList)) {
    				playlist.shuffle();
    			}
    		}
    	}
    	updateShuffleIcon(mode);
    	SharedPreferences prefs = getSharedPreferences(
    			"com.dorterix.apps.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString("PLAYLIST_MODE", mode.name());
    			editor.commit();
    		}
    	}

    	if (displayText != null && displayText.length() > 0) {
    		showToast(displayText);
    	}
    }

    private void updateShuffleIcon(PlaylistMode mode) {
    	ImageView shuffleView
    	= (ImageView) findViewById(R.id.indicator_shuffle);
    	if (shuffleView != null) {
    		switch (mode) {
    		case SEQUENTIAL:
    			shuffleView.setImageDrawable(getResources().getDrawable(
    					R.drawable.ic_indicator_shuffle_off));
    			break;
    		case SHUFFLE:
    			shuffleView.setImageDrawable(getResources().getDrawable(
    					R.drawable.ic_indicator_shuffle_on));
    			break;
    		default:
    			shuffleView.setImageDrawable(getResources().getDrawable(
    					R.drawable.ic_indicator_shuffle_off));
    			break;
    		}
    	}
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis as its age
     * limit; callers pass 86400000, one day, or 0. The outcome arrives as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast to playlistReceiver.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
    	Intent intent = new Intent(
    			"com.dorterix.apps.Audio69921.PlaylistManager.action.LOAD", null, this,
    			Audio69921_PlaylistManager.class);
    	intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME",
    			"Audio69921_playlist.json");
    	intent.putExtra("com.dorterix.apps.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    	startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps in the current audioList.
     * Then it restores the scroll position that savePlaybackPosition stored in the activity's own
     * preferences, and on the first load it may start playback.
     */
    void refreshPlaylistView(ListView list) {
    	if (list != null) {
    		if (getListAdapter() == null) {
    			PlaylistAdapter listAdapter
    			= new PlaylistAdapter(this, audioList,
    					R.layout.audio_list_row_audio69921);
    			setListAdapter(listAdapter);
    		} else {
    			PlaylistAdapter listAdapter 
    			= (PlaylistAdapter) getListAdapter();
    			if (listAdapter != null) {
    				listAdapter.setPlaylist(audioList);
    			}
    		}

    		// restore the saved list position
    		SharedPreferences prefs = getPreferences(
    				MODE_PRIVATE);
    		if (prefs != null) {
    			int savedIndex = prefs.getInt(
    					"listIndex", 0);
    			int savedTop = prefs.getInt(
    					"listTop", 0);
    			ListView lv = getListView();
    			lv.setSelectionFromTop(savedIndex, savedTop);
    		}

    		// Java's && binds tighter than ||, so track 0 starts when the service is stopped, or
    		// when it is paused on a different playlist. initialLoad is cleared either way, so
    		// this runs once per fresh start.
    		if (initialLoad && audioList != null && audioService != null) {
    			boolean matchingList 
    			= audioList.isSameAs(audioService.getPlaylist());
    			if (audioService.isStopped()
    					|| audioService.isPaused()
    					&& (!matchingList)) {
    				playTrack(0);
    			}
    			initialLoad = false;
    		}
    	}
    }

    /**
     * Stores the first visible row and its top offset in pixels. For example, row 12 scrolled up
     * by 40 pixels is saved as listIndex 12 and listTop -40, and setSelectionFromTop(12, -40) in
     * refreshPlaylistView restores the same view. It also stores the playlist's player state and
     * current track index.
     */
    private void savePlaybackPosition() {

    	// save the current list index and position
    	ListView list = getListView();
    	int savedIndex = list.getFirstVisiblePosition();
    	View v = list.getChildAt(0);
    	// An empty list has no child, so the offset falls back to 0.
    	int savedTop = (v == null) ? 0 : v.getTop();
    	SharedPreferences prefs = getPreferences(
    			MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putInt("listIndex", savedIndex);
    			editor.putInt("listTop", savedTop);

    			// save the player state and the current track index
    			if (audioList != null) {
    				editor.putString("playerState", 
    						audioList.getPlayerState().name());
    				editor.putInt("currentTrack", 
    						audioList.getCurrentTrackIndex());
    			}
    			editor.commit();
    		}
    	}
    }
    /**
     * The seekbar is enabled only while the service holds this activity's playlist. Its max is the
     * track duration, a position or duration of -1 shows as 0:00, and a playing track schedules
     * progressRunnable one second later to update the bar again. A fresh SeekBarListener is
     * attached on each call.
     */
    final void refreshPlaybackUi() {
    	progressBar = (SeekBar) findViewById(R.id.seekbar);
    	if (progressBar != null) {
    		if (audioService != null && aListPlaying()) {
    			progressBar.setEnabled(true);

    			if (audioService.hasTrack()) {
    				progressBar.setMax(audioService.getDuration());

    				// show the service's now playing text if no title was set yet
    				if (trackTitleView == null) {
    					setTrackTitle(audioService.getNowPlayingText());
    				}

    				int currentPosition = audioService.getPosition();
    				if (currentPosition != -1) {
    					progressBar.setProgress(
    							currentPosition);
    					String displayTime = TimeFormatter.format(currentPosition);
    					setCurrentTimeText(displayTime);
    				} else {
    					progressBar.setProgress(0);
    					setCurrentTimeText("0:00");
    				}

    				int totalDuration = audioService.getDuration();
    				if (totalDuration != -1) {
    					String displayTime = TimeFormatter.format(totalDuration);
    					setTotalTimeText(displayTime);
    				} else {
    					setTotalTimeText("0:00");
    				}

    				// update the seekbar while the audio is playing
    				if (audioService.isPlaying()) {
    					progressBar.postDelayed(
    							progressRunnable, 1000);
    				}
    			} else {
    				progressBar.setProgress(0);
    			}
    			progressBar.setOnSeekBarChangeListener(
    					new SeekBarListener(this));
    			// mirror the button states to the current state
    			updatePlayPauseButtons(audioService.isPlaying());
    		} else {
    			progressBar.setEnabled(false);
    		}
    	}
    }


    /**
     * Compares playlists with isSameAs, so a different playlist in the service counts as not
     * playing here even if audio is playing.
     */
    final boolean aListPlaying() {
    	boolean playing = false;
    	if (audioService != null && audioList != null) {
    		playing = audioList.isSameAs(audioService.getPlaylist());
    	}
    	return playing;
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports a device
     * without a phone.
     */
    private boolean hasTelephony() {
    	boolean telephonyEnabled;
    	Object service = getSystemService(TELEPHONY_SERVICE);
    	TelephonyManager mgr = (TelephonyManager) service;
    	if (mgr == null) {
    		telephonyEnabled = true;
    	} else {
    		int phoneType = mgr.getPhoneType();
    		telephonyEnabled = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
    	}
    	return telephonyEnabled;
    }

    /**
     * Chooses the share text in order: the service's now-playing text unless it is empty or equals
     * the no_track string, with a remote item's address added after it; else the listening text of
     * the activity playlist's current track; else the app title in the listening_to format. The
     * text goes into a plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
    	String shareTitle = "";
    	if (audioService != null && audioService.hasTrack()) {
    		shareTitle = audioService.getNowPlayingText();
    		if (shareTitle != null 
    				&& shareTitle.length() > 0
    				&& !shareTitle.equals(getString(R.string.no_track))) {
    			shareTitle = getString(R.string.listening_to, shareTitle);
    		} else {
    			shareTitle = "";
    		}
    		AudioItem shareItem = audioService.getCurrentItem();
    		if (shareItem != null) {
    			if (shareItem.isRemote()) {
    				if (shareTitle.length() > 0) {
    					shareTitle += " ";
    				}
    				shareTitle += shareItem.getAddress();
    			}
    		}
    	} else if (audioList != null && audioList.getCurrentTrackIndex() != -1) {
    		AudioItem shareItem = audioList.getCurrentTrack();
    		shareTitle = getListeningText(shareItem);
    	}
    	if (shareTitle.length() == 0) {
    		shareTitle = ThemeUtils.getAppTitle(this, themeMode);
    		shareTitle = getString(R.string.listening_to, shareTitle);
    	}

    	String intentType = "text/plain";
    	Intent shareIntent = new Intent(
    			Intent.ACTION_SEND);
    	shareIntent.setType(intentType);
    	shareIntent.putExtra(
    			Intent.EXTRA_TEXT, shareTitle);
    	return shareIntent;
    }

    /**
     * Replaces the refresh action with an indeterminate spinner; before the menu exists it only
     * sets progressPending for onCreateOptionsMenu.
     */
    private void showProgressIndicator() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(
    				R.layout.actionbar_indeterminate_progress);
    		progressPending = false;
    	} else {
    		// show it once the menu has been created
    		progressPending = true;
    	}
    }


    /**
     * Builds a new playlist with the saved shuffle and repeat modes and sends it to the playlist
     * manager with the ids of the four track resource arrays, asking for the result to be saved as
     * the JSON file. The spinner is shown while the manager works. If the builder returns null, a
     * toast is shown and the list is redrawn from the current audioList.
     */
    final void expandPlaylist() {


    	Playlist playlist = new PlaylistBuilder(this)
    	.setPath("Audio69921/playlist_492118_408968_69921")
    	.setBuildMode(PlaylistBuildMode.AUTOMATIC)
    	.setPlaylistMode(getShuffleMode())
    	.setRepeatMode(getRepeatMode())
    	.setOwnerName(getClass().getName())
    	.build();

    	if (playlist != null) {
    		// stash the playlist for transfer to the service
    		Audio69921_PlaylistManager.setSharedPlaylist(playlist);
    		Intent intent = new Intent(
    				"com.dorterix.apps.Audio69921.PlaylistManager.action.EXPAND", null, 
    				getApplicationContext(), Audio69921_PlaylistManager.class);
    		intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILES_RES_ID", 
    				R.array.Audio69921_track_files);
    		intent.putExtra("com.dorterix.apps.PlaylistManager.extra.TITLES_RES_ID", 
    				R.array.Audio69921_track_titles);
    		intent.putExtra("com.dorterix.apps.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
    				R.array.Audio69921_track_descriptions);
    		intent.putExtra("com.dorterix.apps.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
    				R.array.Audio69921_track_types);
    		intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME",
    				"Audio69921_playlist.json");
    		intent.putExtra(
    				"com.dorterix.apps.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
    				true);
    		startService(intent);
    		showProgressIndicator();
    	} else {
    		Toast.makeText(this, R.string.unable_to_expand_playlist,
    				Toast.LENGTH_LONG).show();
    		ListView listView = getListView();
    		refreshPlaylistView(listView);
    	}
    }

    /**
     * The shared slot is filled before startService so the manager sees audioList when it handles
     * the SAVE action.
     */
    final void savePlaylist() {
    	Intent intent = new Intent(
    			"com.dorterix.apps.Audio69921.PlaylistManager.action.SAVE", null, this,
    			Audio69921_PlaylistManager.class);
    	intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME",
    			"Audio69921_playlist.json");
    	Audio69921_PlaylistManager.setSharedPlaylist(audioList);
    	startService(intent);
    }

    /**
     * Reads REPEAT_MODE with OFF as default; valueOf throws IllegalArgumentException for a stored
     * name that is not a RepeatMode constant. The fallback chain below only runs when no
     * preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
    	RepeatMode mode = null;
    	SharedPreferences prefs = getSharedPreferences(
    			"com.dorterix.apps.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		String modeName = prefs.getString(
    				"REPEAT_MODE",
    				RepeatMode.OFF.name());
    		mode = RepeatMode.valueOf(modeName);
    	}
    	if (mode == null) {
    		if (audioList != null) {
    			mode = audioList.getRepeatMode();
    		} else if (audioService != null) {
    			mode = audioService.getRepeatMode();
    		} else {
    			mode = RepeatMode.OFF;
    		}
    	}
    	return mode;
    }

    /**
     * Same pattern as getRepeatMode for PLAYLIST_MODE, with SEQUENTIAL as the default.
     */
    final PlaylistMode getShuffleMode() {
    	PlaylistMode mode = null;
    	SharedPreferences prefs = getSharedPreferences(
    			"com.dorterix.apps.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		String modeName = prefs.getString(
    				"PLAYLIST_MODE",
    				PlaylistMode.SEQUENTIAL.name());
    		mode = PlaylistMode.valueOf(modeName);
    	}
    	if (mode == null) {
    		if (audioList != null) {
    			mode = audioList.getPlaylistMode();
    		} else if (audioService != null) {
    			mode = audioService.getPlaylistMode();
    		} else {
    			mode = PlaylistMode.SEQUENTIAL;
    		}
    	}
    	return mode;
    }

    /**
     * Bound to AudioCacheService in onStart next to audioConnection and unbound with it in onStop.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection2(this);

    /**
     * The timer runs a BlinkRunnable; start and stop go through startProgressTimer and
     * stopProgressTimer.
     */
    ProgressTimer progressTimer
    = new ProgressTimer(new BlinkRunnable(this));
    /**
     * Posted one second ahead by refreshPlaybackUi while the service is playing.
     */
    Runnable progressRunnable = new ProgressUpdateRunnable2(this);

    /**
     * Also clears progressPending, so a spinner requested earlier does not appear when the menu is
     * next built.
     */
    final void hideProgressIndicator() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(null);
    	}
    	progressPending = false;
    }

    /**
     * True only when the cache service is bound, the uri is non-empty and the file at the
     * service's cache path for that uri exists.
     */
    boolean isCached(String uri) {
    	return audioCacheService != null && uri != null && uri.length() > 0
    			&& new File(audioCacheService.getCacheFilePath(uri)).exists();
    }

    // hand the given playlist to the service, keeping the service's current track
    void syncServicePlaylist(Playlist playlist) {
    	if (audioService != null && playlist != null) {
    		Playlist servicePlaylist = audioService.getPlaylist();
    		if (servicePlaylist != null) {
    			Playlist.checkState();
    			if (!servicePlaylist.isIdenticalTo(audioList)) {
    				if (!servicePlaylist.isSameAs(playlist)) {
    					return;
    				}
    				int index = servicePlaylist.getCurrentTrackIndex();
    				if (index == -1 || !AudioItem.matches(servicePlaylist.getTrack(index),
    						audioService.getCurrentItem())) {
    					AudioItem currentItem = audioService.getCurrentItem();
    					if (currentItem != null) {
    						index = playlist.indexOf(currentItem);
    						if (index == -1) {
    							index = playlist.indexOfAddress(currentItem.getAddress());
    						}
    					} else {
    						// With no current item the index stays -1, which hasTrack rejects, so
    						// the current track is left alone.
    						index = -1;
    					}
    				}
    				if (playlist.hasTrack(index)) {
    					playlist.setCurrentTrack(index);
    				}
    			}
    			playlist.setPlayerState(audioService.getPlayerState());
    		}
    		audioService.setPlaylist(playlist);
    		audioService.syncPlaylist();
    	}
    }

    /**
     * After stopping, the current-time view is forced visible so it is not left in whatever state
     * the blink runnable set.
     */
    void stopProgressTimer() {
    	if (progressTimer != null && timeCurrentView != null) {
    		progressTimer.stop();
    		timeCurrentView.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * Looks up the seekbar if onStop cleared it, then shows zero progress and 0:00.
     */
    void resetProgress() {
    	if (progressBar == null) {
    		progressBar = (SeekBar) findViewById(R.id.seekbar);
    	}
    	if (progressBar != null) {
    		progressBar.setProgress(0);
    	}
    	setCurrentTimeText("0:00");
    }

    void startProgressTimer() {
    	if (progressTimer != null) {
    		progressTimer.start();
    	}
    }

    /**
     * Redraws both indicators from the saved preferences, not from the service or playlist.
     */
    void updateModeIndicators() {
    	updateShuffleIcon(getShuffleMode());
    	updateRepeatIcon(getRepeatMode());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The helper is told before the default handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
    	ActivityLifecycleHelper.onBackPressed(this);
    	super.onBackPressed();
    }

    /**
     * Dispatches the control buttons by view id. Play, pause and stop go to the service as action
     * intents. Previous and next go to the service only while it plays this list; otherwise they
     * just move the activity playlist's selection and redraw the rows. The shuffle box toggles
     * between the two modes, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, then back to
     * OFF.
     */
    @Override
    public void onClick(View v) {

    	if (v != null) {
    		int id = v.getId();

    		if (id == R.id.play) {
    			if (audioService != null) {
    				// assign the playlist to the audio service
    				audioService.setPlaylist(audioList);
    				audioService.syncPlaylist();
    				// request the audio service to play
    				Intent intent = new Intent(
    						audioService.getPlayAction(), null, 
    						this,
    						audioService.getClass());
    				// Plays the activity playlist's current index, or index 0 when there is no
    				// playlist; player type 0 is sent with it.
    				int trackIndex;
    				if (audioList != null) {
    					trackIndex = audioList.getCurrentTrackIndex();
    				} else {
    					trackIndex = 0;
    				}
    				intent.putExtra(
    						"com.dorterix.apps.extra.TRACK_INDEX", trackIndex);
    				intent.putExtra(
    						"com.dorterix.apps.extra.PLAYER_TYPE", 0);
    				startService(intent);
    			}
    		} else if (id == R.id.pause) {
    			if (audioService != null) {
    				// request the intent
    				startService(
    						new Intent(audioService.getPauseAction(), 
    								null, this, audioService.getClass()));
    			}
    		} else if (id == R.id.stop) {
    			if (audioService != null) {
    				// request the intent
    				startService(
    						new Intent(audioService.getStopAction(), 
    								null, this, audioService.getClass()));
    			}
    		} else if (id == R.id.prev) {
    			// only request the intent if playing an audio list
    			if (aListPlaying()) {
    				// request the intent
    				startService(new Intent(audioService.getPreviousAction(),
    						null, this, audioService.getClass()));
    			} else {
    				if (audioList != null) {
    					audioList.movePrevious();
    					BaseAdapter listAdapter = 
    						(BaseAdapter) getListAdapter();
    					if (listAdapter != null) {
    						listAdapter.notifyDataSetChanged();
    					}
    				} else {
    					Toast.makeText(this, R.string.error_no_playlist,
    							Toast.LENGTH_LONG).show();
    				}
    			}
    		} else if (id == R.id.next) {
    			// only request the intent if playing an audio list
    			if (aListPlaying()) {
    				// request the intent
    				startService(
    						new Intent(audioService.getNextAction(), 
    								null, this, audioService.getClass()));
    			} else {
    				if (audioList != null) {
    					audioList.moveNext(
    							AdvanceReason.MANUAL);
    					BaseAdapter listAdapter = 
    						(BaseAdapter) getListAdapter();
    					if (listAdapter != null) {
    						listAdapter.notifyDataSetChanged();
    					}
    				} else {
    					Toast.makeText(this, R.string.error_no_playlist,
    							Toast.LENGTH_LONG).show();
    				}
    			}
    		} else if (id == R.id.indicator_shuffle_box) {
    			PlaylistMode mode = getShuffleMode();
    			if (mode == PlaylistMode.SEQUENTIAL) {
    				setShuffleMode(
    						PlaylistMode.SHUFFLE, getString(
    								R.string.audio_shuffle_is_on));
    			} else {
    				setShuffleMode(
    						PlaylistMode.SEQUENTIAL, getString(
    								R.string.audio_shuffle_is_off));
    			}
    		} else if (id == R.id.indicator_repeat_box) {
    			// toggle repeat mode
    			RepeatMode mode = getRepeatMode();
    			switch (mode) {
    			case OFF:
    				setRepeatMode(
    						RepeatMode.ONE_TRACK, getString(
    								R.string.repeating_current_song));
    				break;
    			case ONE_TRACK:
    				setRepeatMode(
    						RepeatMode.ALL_TRACKS, getString(
    								R.string.repeating_all_songs));
    				break;
    			case ALL_TRACKS:
    				setRepeatMode(
    						RepeatMode.OFF, getString(
    								R.string.repeat_is_off));
    				break;
    			default:
    				break;
    			}
    		}
    	}
    }

    /**
     * The menu item id is the list position and the group id picks the action. Groups 1 to 3 set a
     * ringtone, notification or alarm sound; 4 shares; 6 opens the track-info progress dialog; 11
     * and 12 download with and without autoplay; 13 cancels a download; 14 and 15 play; 16 and 17
     * pause or stop the current track; 18 resets the resume position; 19 deletes the cached file.
     * Unlisted groups go to the superclass, whose result is returned.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean result = false;
    	int optionId = item.getItemId();
    	if (optionId != -1) {
    		// Maps the list position back to a playlist index, matching onCreateContextMenu.
    		int offset = optionId + contextMenuOffset;
    		int contextType = item.getGroupId();
    		switch (contextType) {
    		case 1:
    			if (ringtoneEnabled) {
    				setTrackAsRingtone(offset, RingtoneManager.TYPE_RINGTONE);
    			}
    			break;

    		case 2:
    			if (notificationEnabled) {
    				setTrackAsRingtone(offset, RingtoneManager.TYPE_NOTIFICATION);
    			}
    			break;

    		case 3:
    			if (alarmEnabled) {
    				setTrackAsRingtone(offset, RingtoneManager.TYPE_ALARM);
    			}
    			break;

    		case 4:
    			if (shareEnabled) {
    				Intent intent = null;
    				if (audioList != null) {
    					AudioItem clickedItem = audioList.getTrack(offset);
    					if (clickedItem != null) {
    						String shareTitle = 
    							getListeningText(clickedItem);
    						if (shareTitle.length() == 0) {
    							shareTitle = ThemeUtils.getAppTitle(this, themeMode);
    							shareTitle = 
    								getString(R.string.listening_to, shareTitle);
    						}
    						String intentType = "text/plain";
    						intent = new Intent(
    								Intent.ACTION_SEND);
    						intent.setType(intentType);
    						intent.putExtra(
    								Intent.EXTRA_TEXT, shareTitle);
    					} else {
    						Toast.makeText(this, 
    								R.string.error_could_not_get_selected_item,
    								Toast.LENGTH_LONG).show();
    					}
    				} else {
    					Toast.makeText(this, R.string.error_no_playlist,
    							Toast.LENGTH_LONG).show();
    				}
    				if (intent != null) {
    					startActivity(intent);
    				}
    			}
    			break;

    		case 6:
    			if (audioList != null) {
    				AudioItem item2 = audioList.getTrack(offset);
    				if (item2 != null) {
    					item2.getTrackType().isLiveStream();
    					// Storing the item before showDialog matters because onPrepareDialog reads
    					// gettingTrackInfo to start the fetch.
    					gettingTrackInfo = item2;
    					showDialog(DIALOG_GETTING_TRACK_INFO);
    				}
    			}
    			break;


    		case 11:
    			if (audioList != null) {
    				AudioItem cacheItem = audioList.getTrack(offset);
    				// Only cacheable, non-live tracks are downloaded. A bound cache service is
    				// called directly; otherwise a DOWNLOAD intent starts the service with the
    				// address and the autoplay flag.
    				if (cacheItem != null && cacheItem.isCacheable()) {
    					if (!cacheItem.getTrackType().isLiveStream()) {
    						if (audioCacheService != null) {
    							// download through the bound cache service
    							audioCacheService.download(
    									cacheItem.getAddress(), 
    									false, true);
    						} else {
    							Intent intent = new Intent(
    									"com.dorterix.apps.AudioCache.action.DOWNLOAD", null,
    									getApplicationContext(), AudioCacheService.class);
    							intent.putExtra(
    									"com.dorterix.apps.extra.FROM_URI",
    									cacheItem.getAddress());
    							intent.putExtra(
    									"com.dorterix.apps.extra.AUTOPLAY", 
    									true);
    							startService(intent);
    						}
    					}
    				}
    			}
    			break;

    		case 12:
    			if (audioList != null) {
    				AudioItem cacheItem = audioList.getTrack(offset);
    				if (cacheItem != null && cacheItem.isCacheable()) {
    					if (!cacheItem.getTrackType().isLiveStream()) {
    						if (audioCacheService != null) {
    							// download through the bound cache service
    							audioCacheService.download(
    									cacheItem.getAddress(), 
    									false, false);
    						} else {
    							Intent intent = new Intent(
    									"com.dorterix.apps.AudioCache.action.DOWNLOAD", null,
    									getApplicationContext(), AudioCacheService.class);
    							intent.putExtra(
    									"com.dorterix.apps.extra.FROM_URI", 
    									cacheItem.getAddress());
    							intent.putExtra(
    									"com.dorterix.apps.extra.AUTOPLAY", 
    									false);
    							startService(intent);
    						}
    					}
    				}
    			}
    			break;

    		case 13:
    			if (audioList != null) {
    				// Cancelling needs the bound cache service; without it this entry does
    				// nothing.
    				if (audioCacheService != null) {
    					AudioItem cacheItem = audioList.getTrack(offset);
    					if (cacheItem != null) {
    						audioCacheService.cancelDownload(cacheItem.getAddress());
    					}
    				}
    			}
    			break;

    		case 14:
    			playTrack(offset);
    			break;

    		case 15:
    			playTrack(offset);
    			break;

    		case 16:
    			// nowPlaying is declared here but also used by group 17, which is legal in a
    			// shared switch scope; group 17 assigns it before reading it.
    			boolean nowPlaying = false;
    			if (audioService != null && audioList != null) {
    				if (audioList.isSameAs(audioService.getPlaylist())) {
    					if (audioList.isCurrentTrack(offset)) {
    						nowPlaying = true;
    					}
    				}
    			}
    			// The pause action is sent only when the service holds this playlist and the
    			// chosen track is its current one.
    			if (nowPlaying) {
    				audioService.syncPlaylist();
    				audioService.setAutoResume(false);
    				startService(new Intent(audioService.getPauseAction(),
    						null, this, audioService.getClass()));
    			}
    			break;

    		case 17:
    			nowPlaying = false;
    			if (audioService != null && audioList != null) {
    				if (audioList.isSameAs(audioService.getPlaylist())) {
    					if (audioList.isCurrentTrack(offset)) {
    						nowPlaying = true;
    					}
    				}
    			}
    			if (nowPlaying) {
    				audioService.syncPlaylist();
    				audioService.setAutoResume(false);
    				startService(new Intent(audioService.getStopAction(),
    						null, this, audioService.getClass()));
    			}
    			break;

    		case 18:
    			// For the track the service is currently on, the service seeks to 0 and the cached
    			// resume position is cleared. For any other track only the stored resume position
    			// is reset, and only while the cache service is bound. Rows are redrawn when
    			// something was reset.
    			boolean resetTrack = false;
    			if (audioService != null && audioList != null) {
    				boolean positionReset = false;
    				if (audioList.isSameAs(audioService.getPlaylist())) {
    					if (audioList.isCurrentTrack(offset)) {
    						resetTrack = true;
    					}
    				}
    				if (resetTrack) {
    					audioService.syncPlaylist();
    					audioService.setAutoResume(false);
    					audioService.seekTo(0);
    					if (audioCacheService != null) {
    						audioCacheService.setResumePosition(
    								audioList.getTrackKey(offset), 0);
    					}
    					positionReset = true;
    				} else {
    					if (audioCacheService != null) {
    						audioCacheService.setResumePosition(
    								audioList.getTrackKey(offset), 0);
    						positionReset = true;
    					}
    				}
    				if (positionReset) {
    					BaseAdapter listAdapter = 
    						(BaseAdapter) getListAdapter();
    					if (listAdapter != null) {
    						listAdapter.notifyDataSetChanged();
    					}
    				}
    			}
    			break;

    		case 19:
    			if (audioList != null) {
    				AudioItem cacheItem = audioList.getTrack(offset);
    				if (cacheItem != null) {
    					if (audioCacheService != null) {
    						audioCacheService.delete(cacheItem.getAddress());
    					} else {
    						Intent intent = new Intent(
    								"com.dorterix.apps.AudioCache.action.DELETE", null,
    								getApplicationContext(), AudioCacheService.class);
    						intent.putExtra(
    								"com.dorterix.apps.extra.FROM_URI",
    								cacheItem.getAddress());
    						startService(intent);
    					}
    				}
    			}
    			break;

    		default:
    			return super.onContextItemSelected(item);
    		}
    		result = true;

    	} else {
    		result = super.onContextItemSelected(item);
    	}
    	return result;
    }

    /**
     * Inflates the layout and the control bar, wires every control to onClick, applies the theme
     * and background, and restores track-info and menu state from the bundle. Then it either
     * requests the saved playlist, builds the playlist from resource arrays, or, while the manager
     * is already busy, only works out expandability and shows the spinner if expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	setContentView(R.layout.audio_list);

    	// inflate the controls farther down the view
    	ViewStub controlsStub 
    	= (ViewStub) findViewById(R.id.music_controls);
    	if (controlsStub != null) {
    		controlsStub.setLayoutResource(R.layout.music_controls);

    		// keep the ids of the inflated layout
    		controlsStub.setInflatedId(View.NO_ID);
    		View controls = controlsStub.inflate();
    		// If inflation returns null, the stub is hidden.
    		if (controls == null) {
    			controlsStub.setVisibility(View.GONE);
    		} else {
    			TextView trackTitle = (TextView) controls.findViewById(
    					R.id.track_title);
    			if (trackTitle != null) {
    				try {
    					// The catch is left empty, so a parse failure keeps the layout's own text
    					// color.
    					int textColor = ColorParser.parseColor("#bebebe");
    					trackTitle.setTextColor(textColor);
    				} catch (IllegalArgumentException e) {
    					  
    				}
    			}
    		}
    	}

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

    	ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
    	if (previousButton != null) {
    		previousButton.setOnClickListener(this);
    	}
    	ImageButton nextButton = (ImageButton) findViewById(R.id.next);
    	if (nextButton != null) {
    		nextButton.setOnClickListener(this);
    	}

    	View view = findViewById(R.id.indicator_shuffle_box);
    	if (view != null) {
    		view.setOnClickListener(this);
    	}

    	view = findViewById(R.id.indicator_repeat_box);
    	if (view != null) {
    		view.setOnClickListener(this);
    	}

    	// resolve the theme once
    	if (themeMode == -1) {
			themeMode = ThemeUtils.getThemeIndex(this);
		}

    	ActionBar actionBar = getSupportActionBar();
    	if (actionBar != null) {
    		ThemeUtils.applyActionBarStyle(actionBar, false, themeProvider.shouldUseHomeAsUp(this, "classic"));
    		ThemeUtils.applyTheme(this, actionBar, themeMode);
    	}

    	ListView list = getListView();
    	registerForContextMenu(list);

    	backgroundImage = (ImageView) findViewById(R.id.background_image);
    	if (backgroundImage != null) {
    		ImageLoader.loadImage(backgroundImage, getResources(),
    				R.drawable.audio69921_background_image);
    	}

    	View bgFrosting = findViewById(R.id.background_frosting);
    	if (bgFrosting != null) {
    		bgFrosting.setBackgroundColor(0x7F333333);
    	}

    	boolean restoringTrackInfo;
    	if (savedInstanceState != null) {
    		showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
    		gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
    		// Track info is being restored when a fetch was pending or the dialog was showing;
    		// this lowers the playlist load's age limit to 0 below.
    		restoringTrackInfo = gettingTrackInfo != null ? true : showingTrackInfo;
    		trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
    		trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
    		trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
    		trackInfoYear = savedInstanceState.getString("TrackInfoYear");
    		trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
    		trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
    		trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

    		statusText = savedInstanceState.getString("StatusText");
    		if (statusText != null) {
    			setTrackTitle(statusText);
    		}
    		progressPending = savedInstanceState.getBoolean(
    				"StartProgressWhenActionReady");
    		needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
    		playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    	} else {
    		restoringTrackInfo = false;
    	}

    	// Only a fresh start, with no saved state, may autoplay in refreshPlaylistView.
    	initialLoad = savedInstanceState == null;
    	// A load or expand already in progress is not requested again; its broadcast will deliver
    	// the playlist.
    	if (!Audio69921_PlaylistManager.isLoadingOrExpanding(this)) {
    		playlistExpandable = Playlist.isExpandable(this, R.array.Audio69921_track_types,
    				R.array.Audio69921_track_files);
    		if (playlistExpandable) {
    			needRefreshAction = true;
    			// max age of the saved playlist: one day, or 0 while track info is restored
    			requestPlaylistLoad(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
    		} else {
    			// Without expansion the playlist comes straight from the four resource arrays with
    			// the saved modes and is shown at once.
    			audioList = new PlaylistBuilder(this)
    			.setPath("Audio69921/playlist_492118_408968_69921")
    			.setTracks(this, R.array.Audio69921_track_files,
    					R.array.Audio69921_track_titles,
    					R.array.Audio69921_track_descriptions,
    					R.array.Audio69921_track_types)
    			.setBuildMode(PlaylistBuildMode.AUTOMATIC)
    			.setPlaylistMode(getShuffleMode())
    			.setRepeatMode(getRepeatMode())
    			.setOwnerName(getClass().getName())
    			.build();
    			refreshPlaylistView(list);
    		}
    	} else {
    		if (savedInstanceState == null) {
    			// Both flags get the same expandability result; after recreation they come from
    			// the bundle instead.
    			needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
    					R.array.Audio69921_track_types, R.array.Audio69921_track_files);
    		}
    		if (Audio69921_PlaylistManager.isExpanding(this)) {
    			showProgressIndicator();
    		}
    	}
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	ActivityLifecycleHelper.onActivityCreated(this);
    	ActivityHelper.init(this);
    	Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    	if (display != null) {
    		displayRotation = display.getRotation();
    	}
    }

    /**
     * Uses the list position as the item id and groups 1, 2, 3, 4 and 6 as action codes for
     * onContextItemSelected. The ringtone entry needs telephony as well as its switch. Positions
     * outside the playlist get no entries.
     */
    @Override
    public void onCreateContextMenu(
			ContextMenu menu, View view,
	        ContextMenu.ContextMenuInfo menuInfo) {

	  super.onCreateContextMenu(menu, view, menuInfo);
	  AdapterView.AdapterContextMenuInfo info 
	  	= (AdapterView.AdapterContextMenuInfo) menuInfo;
	  int offset = info.position + contextMenuOffset;
	  if (audioList != null && audioList.hasTrack(offset)) {
		  AudioItem clickedItem = audioList.getTrack(offset);
		  if (clickedItem != null) {
			  menu.setHeaderTitle(clickedItem.getTitle());
			  menu.add(Menu.NONE + 6, info.position, Menu.NONE,
					  R.string.audio_context_menu_track_info);
		  } else {
			  menu.setHeaderTitle(R.string.audio_context_menu_title);
		  }
		  if (ringtoneEnabled && hasTelephony()) {
			  menu.add(Menu.NONE + 1, info.position, Menu.NONE,
					  R.string.audio_context_menu_ringtone);
		  }
		  if (notificationEnabled) {
			  menu.add(Menu.NONE + 2, info.position, Menu.NONE,
					  R.string.audio_context_menu_notification_sound);
		  }
		  if (alarmEnabled) {
			  menu.add(Menu.NONE + 3, info.position, Menu.NONE,
					  R.string.audio_context_menu_alarm_sound);
		  }
		  if (shareEnabled) {
			  menu.add(Menu.NONE + 4, info.position, Menu.NONE,
					  R.string.audio_context_menu_share);
		  }
	  }
	}

    /**
     * Dialogs made here are reused by showDialog; onPrepareDialog fills them each time they
     * appear. trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its child
     * views.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;

    	switch (id) {
    	case DIALOG_ABOUT:
    		dialog = AboutDialogFactory.create(this);
    		break;
    	case DIALOG_TRACK_INFO:
    		LayoutInflater inflater = LayoutInflater.from(this);
    		trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
    		dialog = new AlertDialog.Builder(this)
    		  .setTitle(R.string.track_info_dialog_title)
    		  .setView(trackInfoView)
    		  .setPositiveButton(android.R.string.ok,
    				  new DialogOkListener(this))
    		  .setOnCancelListener(new DialogCancelListener(this))
    		  .create();

    		break;

    	case DIALOG_GETTING_TRACK_INFO:
    		ProgressDialog progressDialog 
    			= new ProgressDialog(this);
    		dialog = progressDialog;
    		progressDialog.setMessage(
    				getString(R.string.getting_track_info));
    		progressDialog.setIndeterminate(true);
    		progressDialog.setOnCancelListener(
    				new InfoDialogCancelListener(this));
    		break;

    	default:
    		dialog = super.onCreateDialog(id);
    		break;
    	}

    	return dialog;
    }

    /*
     * Load the options menu from XML
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
    	// Inflate the menu from XML.
    	inflater.inflate(R.menu.audio_list_options_menu, menu);

    	if (shareMenuEnabled) {
	    	MenuItem shareItem = menu.findItem(R.id.share);
	    	if (shareItem != null) {
	    		Object provider = shareItem.getActionProvider();
	    		ShareActionProvider shareActionProvider 
	    			= (ShareActionProvider) provider;
	    		if (shareActionProvider != null) {
	    			shareActionProvider.setShareHistoryFileName("share_history.xml");
	    			Intent shareIntent = createShareIntent();
	    			shareActionProvider.setShareIntent(shareIntent);
	    		}
	    	}
    	} else {
    		menu.removeItem(R.id.share);
    	}

    	inflater.inflate(R.menu.default_options_menu, menu);

    	// keep the refresh item only when the playlist can be refreshed
    	if (needRefreshAction) {
	    	refreshMenuItem = menu.findItem(R.id.refresh);
	    	if (progressPending) {
	    		showProgressIndicator();
	    	}
    	} else {
    		refreshMenuItem = null;
    		menu.removeItem(R.id.refresh);
    	}

    	return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running metadata task and drops the background drawables so the image memory can
     * be released once the activity is gone.
     */
    @Override
    protected void onDestroy() {
    	ActivityLifecycleHelper.onActivityDestroyed(this);
    	super.onDestroy();
    	AudioService localService = audioService;
    	if (trackInfoTask != null) {
    		trackInfoTask.cancel(true);
    		trackInfoTask = null;
    	}
    	gettingTrackInfo = null;
    	audioService = null;

		// remove drawable memory referenced by background image
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }

    /**
     * Negative offsets are ignored; other positions start that track.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

    	// compute the track position in the list
    	int offset = position + contextMenuOffset;
    	if (offset >= 0) {
    		playTrack(offset);
    	}
    	super.onListItemClick(l, v, position, id);
    }

    /**
     * Items not marked handled above, including both shuffle entries and repeat entries with no
     * playlist, are passed to ThemeUtils and then the superclass; result becomes true if either
     * handles them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = false;
    	switch (item.getItemId()) {
    	case R.id.stop:
    		if (audioService != null) {
    			// request the stop intent
    			startService(
    					new Intent(audioService.getStopAction(), 
    							null, this, audioService.getClass()));
    		}
    		result = true;
    		break;

    	case R.id.refresh:
    		// The scroll position is saved first so refreshPlaylistView can restore it once the
    		// expanded list arrives.
    		savePlaybackPosition();
    		expandPlaylist();
    		result = true;
    		break;


    	case R.id.share:
    		startActivity(createShareIntent());
    		result = true;
    		break;

    	case R.id.shuffle_mode_on:
    		setShuffleMode(
    				PlaylistMode.SHUFFLE, null);
    		break;

    	case R.id.shuffle_mode_off:
    		setShuffleMode(
    				PlaylistMode.SEQUENTIAL, null);
    		break;

    	case R.id.repeat_mode_off:
    		if (audioList != null) {
    			setRepeatMode(RepeatMode.OFF, null);
    			result = true;
    		}
    		break;

    	case R.id.repeat_mode_single:
    		if (audioList != null) {
    			setRepeatMode(
    					RepeatMode.ONE_TRACK, null);
    			result = true;
    		}
    		break;

    	case R.id.repeat_mode_all:
    		if (audioList != null) {
    			setRepeatMode(
    					RepeatMode.ALL_TRACKS, null);
    			result = true;
    		}
    		break;

    	case R.id.goto_current_track:
    		if (audioList != null) {
    			AudioService localService = audioService;
    		}
    		Toast.makeText(this, R.string.no_current_track,
    				Toast.LENGTH_LONG).show();
    		result = true;
    		break;
    	}

    	if (!result && 
    			!ThemeUtils.handleOptionsItem(this, item) 
    			&& !super.onOptionsItemSelected(item)) {
    	} else {
    		result = true;
    	}
    	return result;
    }

    @Override
    protected void onPause() {
    	ActivityLifecycleHelper.onActivityPaused(this);
    	super.onPause();
    	// Saving on each pause keeps the stored scroll position and track index current for the
    	// next refreshPlaylistView.
    	savePlaybackPosition();
    	retainingInstance = false;
    }

    /**
     * For the info dialog, each field's heading, divider and text are shown only when that field
     * is non-empty, and the description's scroll is restored by a posted ScrollToRunnable after
     * layout. For the progress dialog, the metadata task is chosen by track type: live streams use
     * ExternalInfoLoader on the address, bundled assets use AssetFetchTask on an asset file
     * descriptor, and other tracks use FileFetchTask on the address. Each task gets a callback
     * holding this activity and the item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	if (id == DIALOG_TRACK_INFO) {
    		if (showingTrackInfo && trackInfoView != null) {
    			String message;

    			TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
    			if (titleText != null) {
    				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
    					titleText.setText(trackInfoTitle);
    				} else {
    					message = getString(R.string.track_has_no_title);
    					titleText.setText(message);
    				}
    			}
    			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
    			View artistLine = trackInfoView.findViewById(R.id.artist_line);
    			TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
    			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
    				if (artistHeading != null) {
    					artistHeading.setVisibility(View.VISIBLE);
    				}
    				if (artistLine != null) {
    					artistLine.setVisibility(View.VISIBLE);
    				}
    				if (artistText != null) {
    					artistText.setText(trackInfoArtist);
    					artistText.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (artistHeading != null) {
    					artistHeading.setVisibility(View.GONE);
    				}
    				if (artistLine != null) {
    					artistLine.setVisibility(View.GONE);
    				}
    				if (artistText != null) {
    					artistText.setVisibility(View.GONE);
    				}
    			}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
    			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
    				if (albumHeading != null) {
    					albumHeading.setVisibility(View.VISIBLE);
    				}
    				if (albumLine != null) {
    					albumLine.setVisibility(View.VISIBLE);
    				}
    				if (albumText != null) {
    					albumText.setText(trackInfoAlbum);
    					albumText.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (albumHeading != null) {
    					albumHeading.setVisibility(View.GONE);
    				}
    				if (albumLine != null) {
    					albumLine.setVisibility(View.GONE);
    				}
    				if (albumText != null) {
    					albumText.setVisibility(View.GONE);
    				}
    			}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
    			if (trackInfoYear != null && trackInfoYear.length() > 0) {
    				if (yearHeading != null) {
    					yearHeading.setVisibility(View.VISIBLE);
    				}
    				if (yearLine != null) {
    					yearLine.setVisibility(View.VISIBLE);
    				}
    				if (yearText != null) {
    					yearText.setText(trackInfoYear);
    					yearText.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (yearHeading != null) {
    					yearHeading.setVisibility(View.GONE);
    				}
    				if (yearLine != null) {
    					yearLine.setVisibility(View.GONE);
    				}
    				if (yearText != null) {
    					yearText.setVisibility(View.GONE);
    				}
    			}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
    			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
    				if (shoutcastHeading != null) {
    					shoutcastHeading.setVisibility(View.VISIBLE);
    				}
    				if (shoutcastLine != null) {
    					shoutcastLine.setVisibility(View.VISIBLE);
    				}
    				if (shoutcastText != null) {
    					shoutcastText.setText(trackInfoShoutcast);
    					shoutcastText.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (shoutcastHeading != null) {
    					shoutcastHeading.setVisibility(View.GONE);
    				}
    				if (shoutcastLine != null) {
    					shoutcastLine.setVisibility(View.GONE);
    				}
    				if (shoutcastText != null) {
    					shoutcastText.setVisibility(View.GONE);
    				}
    			}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
    			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
    				if (descriptionHeading != null) {
    					descriptionHeading.setVisibility(View.VISIBLE);
    				}
    				if (descriptionLine != null) {
    					descriptionLine.setVisibility(View.VISIBLE);
    				}
    				if (descriptionText != null) {
    					descriptionText.setText(trackInfoDescription);
    					descriptionText.setVisibility(View.VISIBLE);
        				// The scroll is posted rather than applied now because the new text has
        				// not been laid out yet.
        				ScrollView scrollview 
        					= (ScrollView) trackInfoView.findViewById(R.id.scrollview);
        				if (scrollview != null) {
        					scrollview.post(new ScrollToRunnable(this, 
        							scrollview));
        				}
    				}
    			} else {
    				if (descriptionHeading != null) {
    					descriptionHeading.setVisibility(View.GONE);
    				}
    				if (descriptionLine != null) {
    					descriptionLine.setVisibility(View.GONE);
    				}
    				if (descriptionText != null) {
    					descriptionText.setVisibility(View.GONE);
    				}
    			}
    		}
    	} else if (id == DIALOG_GETTING_TRACK_INFO) {
    		// get the item for the position they selected
    		AudioItem contextItem = gettingTrackInfo;
    		if (contextItem != null) {
    			if (contextItem.getTrackType().isLiveStream()) {

    				gettingTrackInfo = contextItem;

    				// read the metadata from the live stream
    				MetadataLoadCallback callback =
    						new MetadataLoadCallback(this, contextItem);

    				ExternalInfoLoader task =
    						new ExternalInfoLoader(callback);
    				trackInfoTask = task;
    				task.execute(contextItem.getAddress());
    			} else {

    				gettingTrackInfo = contextItem;

    				MetadataFetchCallback callback =
    						new MetadataFetchCallback(this, contextItem);

    				if (contextItem.isAsset()) {
    					// read the metadata from the bundled asset
    					AssetFetchTask task 
    						= new AssetFetchTask(callback);
    					trackInfoTask = task;
    	    			try {
    	    				// The playlist's audio folder is put in front of the asset path when
    	    				// present; for example folder "audio" and address "a.mp3" open
    	    				// "audio/a.mp3".
    	    				String path = contextItem.getAddress();
    	    				String folder = audioList != null ? audioList.getAudioFolder() : null;
    	    				if (folder != null && !"".equals(folder)) {
    	    					path = folder + "/" + path;
    	    				}
    	    				task.execute(getAssets().openFd(path));
    	    			} catch (IOException ioe) {
    	    				ioe.printStackTrace();
    	    				// On a failed open, both fields are cleared and InfoReadyRunnable is
    	    				// posted, so the flow still moves on without a task.
    	    				trackInfoTask = null;
    	    				gettingTrackInfo = null;

    	            		if (handler != null) {
    	            			handler.post(new InfoReadyRunnable(this, contextItem));
    	            		}
    	    			}
    				} else {
    					// read the metadata from the track's uri
    					FileFetchTask task = 
    						new FileFetchTask(callback);
    					trackInfoTask = task;
    	    			task.execute(contextItem.getAddress());
    				}
    			}
    		} else if (handler != null) {
    			// With no item to look up, TrackInfoErrorRunnable is posted to the handler
    			// instead.
    			handler.post(new TrackInfoErrorRunnable(this));
    		}
    	}
    }

    /**
     * Checks the submenu entries that match the saved shuffle and repeat modes; unknown repeat
     * modes check the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

    	MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    	if (shuffleItem != null) {
    		SubMenu submenu = shuffleItem.getSubMenu();
    		if (submenu != null) {
    			PlaylistMode playlistMode = getShuffleMode();
                		
    			MenuItem subItem = null;
    			if (playlistMode == PlaylistMode.SEQUENTIAL) {
    				subItem = submenu.findItem(R.id.shuffle_mode_off);
    			} else {
    				subItem = submenu.findItem(R.id.shuffle_mode_on);
    			}
    			if (subItem != null) {
    				subItem.setChecked(true);
    			}
    		}
    	}

    	MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    	if (repeatItem != null) {
    		SubMenu submenu = repeatItem.getSubMenu();
    		if (submenu != null) {
    			RepeatMode repeatMode = getRepeatMode();
                		
    			MenuItem subItem = null;
    			switch (repeatMode) {
    			case OFF:
    				subItem = submenu.findItem(R.id.repeat_mode_off);
    				break;
    			case ONE_TRACK:
    				subItem = submenu.findItem(R.id.repeat_mode_single);
    				break;
    			case ALL_TRACKS:
    				subItem = submenu.findItem(R.id.repeat_mode_all);
    				break;
    			default:
    				subItem = submenu.findItem(R.id.repeat_mode_off);
    				break;
    			}
    			if (subItem != null) {
    				subItem.setChecked(true);
    			}
    		}
    	}

    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
    	super.onRestart();
    	// Only expandable playlists are refreshed on restart, based on the manager's last status:
    	// an expanded playlist is expanded again, and a saved one is loaded with a one-day age
    	// limit.
    	if (playlistExpandable) {
    		ActivityLifecycleHelper.onActivityRestarted();

    		PlaylistStatus status = Audio69921_PlaylistManager.readStatus(this);

    		if (status == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
    		} else if (status == PlaylistStatus.SAVED) {
    			requestPlaylistLoad(86400000L);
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
    	// Applying the saved state once and clearing it keeps later resumes from jumping back to
    	// an old scroll position.
    	if (listState != null) {
    		getListView().onRestoreInstanceState(listState);
    		listState = null;
    	}
    	ActivityLifecycleHelper.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
    	retainingInstance = true;

        return(super.onRetainNonConfigurationInstance());
    }

    /**
     * Writes every key that onCreate and onRestoreInstanceState read back; the key strings must
     * match on both sides. The description scroll is read from the live view only while the dialog
     * is showing, otherwise the last stored value is written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);

    	listState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", listState);
    	if (gettingTrackInfo != null) {
    		outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
    	}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollview = trackInfoView.findViewById(R.id.scrollview);
			if (scrollview != null) {
				trackInfoScrollY = scrollview.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
    }

    /**
     * Applies the theme to the action bar, reads the player type, binds the playback and cache
     * services unless a bind is already pending, registers receivers for service state, ringtone
     * results, playlist manager results and cache changes, and refreshes the playback UI. Each
     * receiver is created only when its field is null, so repeated starts do not register twice.
     */
    @Override
    protected void onStart() {
    	super.onStart();

  		ActivityLifecycleHelper.onActivityStarted(this);

		// set ActionBar color to match theme
		ActionBar actionBar = getSupportActionBar();
		ThemeUtils.updateActionBar(actionBar, themeMode);

    	playerType = PodcastPreferences.getPlayerType(this);

    	if (!serviceBound && !bindRequested) {
    		bindRequested = true;
            Intent intent = new Intent(
            		"com.dorterix.apps.audio.action.START", null, this,
            		AudioService.class);
            // The bind intent carries START with player type 0, the same type that onClick sends
            // with play.
            intent.putExtra("com.dorterix.apps.extra.PLAYER_TYPE",
            		0);
    		bindService(intent, audioConnection, BIND_AUTO_CREATE);
    		bindService(new Intent(this, AudioCacheService.class), cacheConnection,
    				BIND_AUTO_CREATE);
    	}

    	if (audioServiceReceiver == null) {
			IntentFilter broadcastFilter 
				= new IntentFilter(
						"com.dorterix.apps.broadcast.STATE_CHANGED");
			broadcastFilter.addAction(
					"com.dorterix.apps.broadcast.NOW_PLAYING_TEXT_CHANGED");
			broadcastFilter.addAction(
					"com.dorterix.apps.broadcast.POSITION_CHANGED");
			broadcastFilter.addAction(
					"com.dorterix.apps.broadcast.TRACK_CHANGED");
			broadcastFilter.addAction(
					"com.dorterix.apps.broadcast.ERROR");
    		broadcastFilter.addCategory(
    				Intent.CATEGORY_DEFAULT);
	    	audioServiceReceiver = new Audio69921$AudioServiceReceiver(this);
    		if (audioServiceReceiver != null) {
    			registerReceiver(audioServiceReceiver,
    					broadcastFilter);
    		}
    	}

    	if (setRingtoneReceiver == null) {
			IntentFilter broadcastFilter = new IntentFilter(
					"com.dorterix.apps.SetRingtoneService.RINGTONE_SET");
			broadcastFilter.addAction(
					"com.dorterix.apps.SetRingtoneService.ERROR");
    		broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);

	    	setRingtoneReceiver = new Audio69921$SetRingtoneReceiver(this);
    		if (setRingtoneReceiver != null) {
    			registerReceiver(setRingtoneReceiver, broadcastFilter);
    		}
    	}
    	if (playlistReceiver == null) {
			IntentFilter broadcastFilter = new IntentFilter(
					"com.dorterix.apps.Audio69921.PlaylistManager.broadcast.PLAYLIST_LOADED");
			broadcastFilter.addAction(
					"com.dorterix.apps.Audio69921.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			broadcastFilter.addAction(
					"com.dorterix.apps.Audio69921.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcastFilter.addAction(
					"com.dorterix.apps.Audio69921.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			broadcastFilter.addAction(
					"com.dorterix.apps.Audio69921.PlaylistManager.broadcast.ERROR");
    		broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);

	    	playlistReceiver = new Audio69921$PlaylistManagerReceiver(this);
    		if (playlistReceiver != null) {
    			registerReceiver(playlistReceiver, broadcastFilter);
    		}
    	}
    	if (cacheReceiver == null) {
    		cacheReceiver = new Audio69921$AudioCacheServiceReceiver();
    		cacheReceiver.owner = this;
    		registerReceiver(cacheReceiver, new IntentFilter(
    				"com.dorterix.apps.AudioCache.broadcast.CACHE_CHANGED"));
    	}

    	refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding it, cancels
     * the cache sync task, unbinds both services and unregisters every receiver registered in
     * onStart. Cached views are cleared so the next start looks them up again, and the spinner is
     * hidden.
     */
    @Override
    protected void onStop() {
    	super.onStop();

		if (playlistExpandable 
				&& !Audio69921_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

    	if (cacheSyncTask != null) {
    		cacheSyncTask.cancel(true);
    		cacheSyncTask = null;
    	}

        // Unbind from the service
        if (serviceBound || bindRequested) {
            // Both connections are unbound together because onStart binds them together under the
            // same flags.
            unbindService(audioConnection);
            unbindService(cacheConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null) {
        	unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
        	unregisterReceiver(setRingtoneReceiver);
        	setRingtoneReceiver = null;
        }
        if (playlistReceiver != null) {
        	unregisterReceiver(playlistReceiver);
        	playlistReceiver = null;
        }
        if (cacheReceiver != null) {
        	unregisterReceiver(cacheReceiver);
        	cacheReceiver = null;
        }
        trackTitleView = null;
        progressBar = null;
        
		hideProgressIndicator();
		ActivityLifecycleHelper.onActivityStopped(this);

    }
    
	@Override
    protected void onUserLeaveHint(){
    	AudioService localService = audioService;
    }


    /**
     * Fixed switches returning constants: track state and now-playing text return true, position
     * returns false.
     */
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
     * Clears the activity's pending track-info item and returns null, the field's new value.
     */
    static AudioItem clearTrackInfoItem(Audio69921 audio) {
    	audio.gettingTrackInfo = null;
    	return null;
    }

    /**
     * Returns false as a fixed setting.
     */
    static boolean resumeOnConnect() {
    	return false;
    }

    /**
     * Resets the saved description scroll to 0 and returns that value.
     */
    static int resetTrackInfoScroll(Audio69921 audio) {
    	audio.trackInfoScrollY = 0;
    	return 0;
    }

    /**
     * Drops the reference to the current metadata task without cancelling it and returns null.
     */
    static MetadataTask clearTrackInfoTask(Audio69921 audio) {
    	audio.trackInfoTask = null;
    	return null;
    }

    /**
     * Marks the first load as done and returns the new false value.
     */
    static boolean clearFirstLoad(Audio69921 audio) {
    	audio.initialLoad = false;
    	return false;
    }

    /**
     * Clears the item fetch task reference and returns null, the field's new value.
     */
    static ItemFetchTask clearItemFetchTask(Audio69921 audio) {
    	audio.itemFetchTask = null;
    	return null;
    }
}
