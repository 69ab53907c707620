/*
 * Runs a playlist screen: a track list with play, pause, previous, next, shuffle and repeat
 * controls, a seek bar, a track info dialog, and a per-track context menu for ringtones, sharing,
 * caching and resume positions. Playback goes through a bound AudioService, which is mostly
 * commanded by starting it with action intents, while an AudioCacheService handles downloads;
 * onStart binds both and registers four broadcast receivers that feed state back into this class's
 * fields, and onStop undoes all of it. The playlist is either built here from resource arrays or,
 * when expandable, loaded or expanded by Audio69913_PlaylistManager, which reports back by
 * broadcast. Repeat and shuffle modes persist in shared preferences and are applied to both the
 * screen's playlist and the service's.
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
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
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

public class Audio69913 extends SherlockListActivity implements View.OnClickListener {

	private static final int ABOUT_DIALOG = 0;
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	static final int TRACK_INFO_DIALOG = 2;
	static final int PROGRESS_DIALOG = 3;
	
	/**
	 * Shared by all instances; it is only asked whether the action bar's home button acts as up.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * -1 means not yet resolved; onCreate then reads the index once and later calls reuse it.
	 */
	int themeIndex = -1;
	
	/**
	 * The screen's own playlist, which need not be the one the service is playing;
	 * isPlaylistActive compares the two.
	 */
	Playlist playlist;
	
	private ImageView backgroundImage;
	/**
	 * Null until the service is bound and again after onDestroy; the uses here check it for null
	 * first.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean cacheBound;
	/**
	 * Looked up again in refreshSeekBarState and resetProgress; onStop clears it.
	 */
	SeekBar seekBar;
	/**
	 * The last text passed to setTrackTitle; it is saved with the instance state and restored in
	 * onCreate.
	 */
	String statusText;
	TextView timeCurrentView;
	private TextView timeTotal;
	private TextView trackTitle;
	private ImageButton playButton;
	private ImageButton pauseButton;
	boolean serviceBound = false;
	/**
	 * Set as soon as a bind is requested, so onStart does not bind a second time; onStop unbinds
	 * when either flag is set and then clears both.
	 */
	private boolean serviceStarted = false;
	
	/**
	 * All of these start true; each gates one context menu entry or the share action provider.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareProviderEnabled = true;
	
	ItemFetchTask itemFetchTask;
	
	/**
	 * True when the playlist comes from the playlist manager instead of being built here; saved
	 * across recreation and checked in onRestart and onStop.
	 */
	private boolean playlistExpandable;
	private MenuItem refreshItem;
	/**
	 * Whether the options menu keeps its refresh item.
	 */
	private boolean needRefreshAction;
	/**
	 * Remembers a request to show the refresh spinner made before the menu existed;
	 * onCreateOptionsMenu acts on it once refreshItem is found.
	 */
	private boolean progressWhenReady;

	/**
	 * Saved with the instance state; onPrepareDialog fills the track dialog only while this is
	 * set.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Metadata for the track info dialog; a null or empty value hides its row, and trackInfoFile
	 * fills the description row.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoFile;
	String trackInfoShoutcast;
	boolean blinkVisible;
	MetadataTask trackInfoLoadTask;
	private DownloadTask downloadTask;
	private Audio69913$AudioServiceReceiver audioServiceReceiver;
	private Audio69913$SetRingtoneReceiver ringtoneReceiver;
	private Audio69913$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio69913$AudioCacheServiceReceiver audioCacheServiceReceiver;
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection(this);
	private ServiceConnection audioCacheConnection = new CacheServiceConnection(this);
	/**
	 * Started and stopped as playback state changes, running the blink indicator.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkIndicatorRunnable(this));
	
	/**
	 * Added to list positions to get playlist indices; it is never assigned here, so it stays 0
	 * and positions equal track indices.
	 */
	private int listOffset;
	/**
	 * True only on a fresh creation; bindPlaylistToList uses it once to start the first track and
	 * then clears it.
	 */
	boolean needsInitialSync;
	/**
	 * The track whose info the progress dialog is fetching; it is parcelled into the saved state
	 * so the fetch can start again after recreation.
	 */
	AudioItem pendingTrackItem;
	/**
	 * One Toast reused by showToast so that messages replace each other.
	 */
	private Toast toast = null;
	private final Handler handler = new Handler();
	Runnable progressRunnable = new ProgressUpdateRunnable(this);
	int trackInfoScrollY;
	/**
	 * Carries the list's scroll state from onRestoreInstanceState to the next onResume, where it
	 * is applied once and dropped.
	 */
	private Parcelable listState;
	
	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		// A null view is ignored.
		if (v != null) {
		
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service is given this screen's playlist before the play command, so
					// playback uses this list's order and current track.
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					// Commands go to the service's own class through startService; the track index
					// is 0 when there is no playlist.
					Intent broadcastIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					broadcastIntent.putExtra("com.dorterix.apps.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrackIndex() : 0);
					broadcastIntent.putExtra("com.dorterix.apps.extra.PLAYER_TYPE", 0);
					startService(broadcastIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent broadcastIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(broadcastIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent broadcastIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(broadcastIntent);
				}
			} else if (id == R.id.prev) {
				// While the service plays this playlist, skipping is sent to the service;
				// otherwise only the local current track moves and the list redraws, and nothing
				// starts playing.
				if (isPlaylistActive()) {
					Intent broadcastIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(broadcastIntent);
				} else if (playlist != null) {
					playlist.movePrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistActive()) {
					Intent broadcastIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(broadcastIntent);
				} else if (playlist != null) {
					playlist.moveNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so a tap turns it off.
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap moves one step along OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a
				// toast naming the new mode.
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
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Item ids hold the list position and group ids hold the action; the position plus
		// listOffset gives the track index.
		boolean handled = true;
		int index = item.getItemId();
		// An id of -1 is left to the superclass.
		if (index != -1) {
			int trackIndex = listOffset + index;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneMenuEnabled) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationMenuEnabled) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmMenuEnabled) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareMenuEnabled) {
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getTrack(trackIndex);
						if (audioItem != null) {
							String msg = buildNowPlayingText(audioItem);
							// Falls back to sharing the app title when there is no text for the
							// track.
							if (msg.length() == 0) {
								msg = getString(R.string.listening_to, ThemeUtils.getAppTitle(this, themeIndex));
							}
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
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
				if (playlist != null) {
					AudioItem audioItem = playlist.getTrack(trackIndex);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// The track is remembered and the progress dialog opened; onPrepareDialog
						// then starts the metadata fetch for it.
						pendingTrackItem = audioItem;
						showDialog(PROGRESS_DIALOG);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getTrack(trackIndex);
					// Only cacheable tracks that are not live streams are downloaded; groups 11
					// and 12 differ only in the third download argument and the AUTOPLAY extra,
					// true for 11 and false for 12.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getAddress(), false, true);
						} else {
							// Without a bound cache service, the request is sent as a DOWNLOAD
							// intent instead.
							Intent intent = new Intent("com.dorterix.apps.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dorterix.apps.extra.FROM_URI", audioItem.getAddress());
							intent.putExtra("com.dorterix.apps.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getTrack(trackIndex);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getAddress(), false, false);
						} else {
							Intent intent = new Intent("com.dorterix.apps.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dorterix.apps.extra.FROM_URI", audioItem.getAddress());
							intent.putExtra("com.dorterix.apps.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; without it nothing happens.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getTrack(trackIndex);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getAddress());
					}
				}
				break;
			case 14:
				playTrack(trackIndex);
				break;
			case 15:
				playTrack(trackIndex);
				break;
			case 16:
				// Pause (16) and stop (17) act only when this playlist is the service's and the
				// row is its current track; auto-resume is turned off before the command.
				if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentTrack(trackIndex)) {
					audioService.syncPlaylist();
					audioService.setAutoResume(false);
					Intent respIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(respIntent);
				}
				break;
			case 17:
				if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentTrack(trackIndex)) {
					audioService.syncPlaylist();
					audioService.setAutoResume(false);
					Intent respIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(respIntent);
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean flag = false;
					// For the track now playing, the service seeks to 0 and the saved resume
					// position is cleared; for any other track, only the saved position is reset,
					// which needs the cache service.
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentTrack(trackIndex)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						flag = true;
						if (audioCacheService != null) {
							audioCacheService.setResumePosition(playlist.getTrackKey(trackIndex), 0);
						}
					} else {
						if (audioCacheService != null) {
							audioCacheService.setResumePosition(playlist.getTrackKey(trackIndex), 0);
							flag = true;
						}
					}
					// The list redraws only when a position was actually reset.
					if (flag) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getTrack(trackIndex);
					if (audioItem != null) {
						if (audioCacheService != null) {
							// As with downloads, the request goes straight to a bound cache
							// service or else as a DELETE intent.
							audioCacheService.delete(audioItem.getAddress());
						} else {
							Intent intent = new Intent("com.dorterix.apps.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dorterix.apps.extra.FROM_URI", audioItem.getAddress());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Groups not handled here are left to the superclass.
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Inflates the control bar into the stub and tints its title; the stub is hidden if
		// inflation gives no view.
		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// Keep the inflated layout's own id
			viewStub.setInflatedId(View.NO_ID);
			View view = viewStub.inflate();
			if (view == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)view.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A parse failure keeps the layout's text colour.
						int color = ColorParser.parseColor("#bebebe");
						trackTitle.setTextColor(color);
					} catch (IllegalArgumentException e) {
						// Keep the default color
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
		
		View indicatorShuffle = findViewById(R.id.indicator_shuffle_box);
		if (indicatorShuffle != null) {
			indicatorShuffle.setOnClickListener(this);
		}

		View indicatorRepeat = findViewById(R.id.indicator_repeat_box);
		if (indicatorRepeat != null) {
			indicatorRepeat.setOnClickListener(this);
		}
		
		// Resolved only when still -1.
		if (themeIndex == -1) {
			themeIndex = ThemeUtils.getThemeIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Styles the action bar first, then applies the theme picked by the index.
			ThemeUtils.applyActionBarStyle(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ThemeUtils.applyTheme(this, actionBar, themeIndex);
		}

		ListView lv = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(lv);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio69913_background_image);
		}

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}
		
		// True when a track info fetch or dialog was in progress; it makes the saved playlist load
		// with no maximum age.
		boolean restoring = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			restoring = pendingTrackItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoFile = savedInstanceState.getString("TrackInfoFile");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a fresh creation, not one from saved state, may start the first track
		// automatically.
		needsInitialSync = savedInstanceState == null;
		
		// While the manager is still loading or expanding, the result arrives later by broadcast,
		// so nothing is bound here; only a fresh creation recomputes the expandable flags.
		if (Audio69913_PlaylistManager.isLoadingOrExpanding(this)) {
			// The playlist manager is still working on the playlist; show the
			// progress indicator while it expands it.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio69913_track_types,
						R.array.Audio69913_track_files); 
				needRefreshAction = playlistExpandable;
			}
			if (Audio69913_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			// An expandable playlist is loaded by the playlist manager;
			// otherwise it is built here from the track resources.
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio69913_track_types,
					R.array.Audio69913_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is 24 hours, passed as the load's maximum age; it is 0 while
				// restoring track info.
				loadPlaylist(!showingTrackInfo && !restoring ? 86400000L : 0L);
			} else {
				// A playlist that cannot be expanded is built from the resource arrays and bound
				// at once.
				buildPlaylist();
				bindPlaylistToList(lv);
			}
		}

		// Volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Ad lifecycle and per-screen extras are started only after the views and playlist are set
		// up.
		ActivityLifecycleHelper.onActivityCreated(this);
		ActivityHelper.init(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		super.onCreateContextMenu(menu, view, info);
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)info;
		// Item ids store the raw list position; onContextItemSelected adds listOffset back.
		int trackIndex = acmi.position + listOffset;
		// No menu is built for a row that is not in the playlist.
		if (playlist != null && playlist.hasTrack(trackIndex)) {
			AudioItem audioItem = playlist.getTrack(trackIndex);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// The track info entry is added only when the track itself can be read.
				menu.add(6, acmi.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}			
			// The ringtone entry also needs telephony; notification and alarm sounds do not.
			if (ringtoneMenuEnabled && hasTelephony()) {
				menu.add(1, acmi.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(2, acmi.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, acmi.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4, acmi.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog = null;
		switch (id) {

		case ABOUT_DIALOG:
			dialog = AboutDialogFactory.create(this);
			break;

		// The inflated view is kept so that onPrepareDialog can fill it each time the dialog is
		// shown.
		case TRACK_INFO_DIALOG:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			AlertDialog trackInfoDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok,
						new ResetFlagOnClickListener(this))
				.setOnCancelListener(new ResetFlagOnCancelListener(this))
				.create();
			dialog = trackInfoDialog;
			break;

		case PROGRESS_DIALOG:
			ProgressDialog spinner = new ProgressDialog(this);
			spinner.setMessage(getString(R.string.getting_track_info));
			spinner.setIndeterminate(true);
			// Cancelling the spinner goes through CancelRunningTaskOnCancelListener.
			spinner.setOnCancelListener(new CancelRunningTaskOnCancelListener(this));
			dialog = spinner;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share intent is built from the current track state when the menu is created.
		if (shareProviderEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		// The default options follow the screen's own items.
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item stays only for expandable playlists, and a spinner asked for before the
		// menu existed is shown now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		// Cancels any metadata fetch and drops the service and background image references.
		ActivityLifecycleHelper.onActivityDestroyed(this);
		super.onDestroy();
		if (trackInfoLoadTask != null) {
			trackInfoLoadTask.cancel(true);
			trackInfoLoadTask = null;
		}
		pendingTrackItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		int trackIndex = listOffset + position;
		// Negative indices are skipped.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(lv, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// True means the item was consumed; false lets ThemeUtils and then the superclass try it.
		boolean desiredState = true;
		
		switch (item.getItemId()) {

		case R.id.shuffle_mode_on:
			// Shuffle items return false after being handled, so they also reach the other
			// handlers.
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			desiredState = false;
			break;
			
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			desiredState = false;
			break;
			
		case R.id.repeat_mode_off:
			// Without a playlist, repeat items do nothing and fall through.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				desiredState = true;
			} else {
				desiredState = false;
			}
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				desiredState = true;
			} else {
				desiredState = false;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				desiredState = true;
			} else {
				desiredState = false;
			}
			break;
			
		case R.id.goto_current_track:
			// This item only shows a toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			desiredState = true;
			break;
			
		case R.id.stop:
			if (audioService != null) {
				Intent broadcastIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(broadcastIntent);
			}
			desiredState = true;
			break;
			
		case R.id.refresh:
			// The scroll position is saved first so that bindPlaylistToList can restore it after
			// the expansion rebinds the list.
			saveListPosition();
			expandPlaylist();
			desiredState = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			desiredState = true;
			break;
			
		default:
			desiredState = false;
		}
		return desiredState || ThemeUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onActivityPaused(this);
		super.onPause();
		// Saves the scroll position, player state and current track to preferences.
		saveListPosition();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			// Nothing is filled unless the dialog is flagged as showing and its view has been
			// inflated.
			if (!showingTrackInfo || trackInfoView == null) {
				return;
			}
			TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
			if (tv != null) {
				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
					tv.setText(trackInfoTitle);
				} else {
					tv.setText(getString(R.string.track_has_no_title));
				}
			}
			// Each optional field shows its heading, divider and text only when it has a value and
			// hides all three otherwise; album, year, shoutcast and description follow the same
			// pattern.
			View vw1 = trackInfoView.findViewById(R.id.artist_heading);
			View vw2 = trackInfoView.findViewById(R.id.artist_line);
			TextView tv1 = (TextView)trackInfoView.findViewById(R.id.artist_text);
			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				if (vw1 != null) {
					vw1.setVisibility(View.VISIBLE);
				}
				if (vw2 != null) {
					vw2.setVisibility(View.VISIBLE);
				}
				if (tv1 != null) {
					tv1.setText(trackInfoArtist);
					tv1.setVisibility(View.VISIBLE);
				}
			} else {
				if (vw1 != null) {
					vw1.setVisibility(View.GONE);
				}
				if (vw2 != null) {
					vw2.setVisibility(View.GONE);
				}
				if (tv1 != null) {
					tv1.setVisibility(View.GONE);
				}
			}
			vw1 = trackInfoView.findViewById(R.id.album_heading);
			vw2 = trackInfoView.findViewById(R.id.album_line);
			tv1 = (TextView)trackInfoView.findViewById(R.id.album_text);
			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
				if (vw1 != null) {
					vw1.setVisibility(View.VISIBLE);
				}
				if (vw2 != null) {
					vw2.setVisibility(View.VISIBLE);
				}
				if (tv1 != null) {
					tv1.setText(trackInfoAlbum);
					tv1.setVisibility(View.VISIBLE);
				}
			} else {
				if (vw1 != null) {
					vw1.setVisibility(View.GONE);
				}
				if (vw2 != null) {
					vw2.setVisibility(View.GONE);
				}
				if (tv1 != null) {
					tv1.setVisibility(View.GONE);
				}
			}
			vw1 = trackInfoView.findViewById(R.id.year_heading);
			vw2 = trackInfoView.findViewById(R.id.year_line);
			tv1 = (TextView)trackInfoView.findViewById(R.id.year_text);
			if (trackInfoYear != null && trackInfoYear.length() > 0) {
				if (vw1 != null) {
					vw1.setVisibility(View.VISIBLE);
				}
				if (vw2 != null) {
					vw2.setVisibility(View.VISIBLE);
				}
				if (tv1 != null) {
					tv1.setText(trackInfoYear);
					tv1.setVisibility(View.VISIBLE);
				}
			} else {
				if (vw1 != null) {
					vw1.setVisibility(View.GONE);
				}
				if (vw2 != null) {
					vw2.setVisibility(View.GONE);
				}
				if (tv1 != null) {
					tv1.setVisibility(View.GONE);
				}
			}
			vw1 = trackInfoView.findViewById(R.id.shoutcast_heading);
			vw2 = trackInfoView.findViewById(R.id.shoutcast_line);
			tv1 = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
				if (vw1 != null) {
					vw1.setVisibility(View.VISIBLE);
				}
				if (vw2 != null) {
					vw2.setVisibility(View.VISIBLE);
				}
				if (tv1 != null) {
					tv1.setText(trackInfoShoutcast);
					tv1.setVisibility(View.VISIBLE);
				}
			} else {
				if (vw1 != null) {
					vw1.setVisibility(View.GONE);
				}
				if (vw2 != null) {
					vw2.setVisibility(View.GONE);
				}
				if (tv1 != null) {
					tv1.setVisibility(View.GONE);
				}
			}
			vw1 = trackInfoView.findViewById(R.id.description_heading);
			vw2 = trackInfoView.findViewById(R.id.description_line);
			tv1 = (TextView)trackInfoView.findViewById(R.id.description_text);
			if (trackInfoFile != null && trackInfoFile.length() > 0) {
				if (vw1 != null) {
					vw1.setVisibility(View.VISIBLE);
				}
				if (vw2 != null) {
					vw2.setVisibility(View.VISIBLE);
				}
				if (tv1 != null) {
					tv1.setText(trackInfoFile);
					tv1.setVisibility(View.VISIBLE);
					ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
					if (sv != null) {
						// Posted so that it runs after the scroll view lays out the new text.
						sv.post(new ScrollToBottomRunnable(this, sv));
					}
				}
			} else {
				if (vw1 != null) {
					vw1.setVisibility(View.GONE);
				}
				if (vw2 != null) {
					vw2.setVisibility(View.GONE);
				}
				if (tv1 != null) {
					tv1.setVisibility(View.GONE);
				}
			}
		} else if (id == PROGRESS_DIALOG) {
			// With no pending track, as after recreation without one, a failure message is posted
			// and no fetch starts.
			if (pendingTrackItem == null) {
				if (handler != null) {
					handler.post(new ShowTrackInfoFailureRunnable(this));
				}
				return;
			}
			AudioItem item = pendingTrackItem;
			// Live streams fetch their info from the stream address; other tracks read tags from
			// an asset or a file.
			if (item.getTrackType().isLiveStream()) {
				pendingTrackItem = item;
				MetadataInfoCallback callback = new MetadataInfoCallback(this, item);
				ExternalInfoLoader loader = new ExternalInfoLoader(callback);
				trackInfoLoadTask = loader;
				loader.execute(item.getAddress());
			} else {
				pendingTrackItem = item;
				TrackInfoLoadCallback callback = new TrackInfoLoadCallback(this, item);
				if (item.isAsset()) {
					AssetFetchTask loader = new AssetFetchTask(callback);
					trackInfoLoadTask = loader;
					try {
						String fileName = item.getAddress();
						String audioFolder = playlist != null ? playlist.getAudioFolder() : null;
						// The playlist's audio folder is prefixed when set; folder "music" and
						// address "a.mp3" open "music/a.mp3".
						if (audioFolder != null && !"".equals(audioFolder)) {
							fileName = audioFolder + '/' + fileName;
						}
						AssetFileDescriptor afd = getAssets().openFd(fileName);
						loader.execute(afd);
					} catch (IOException e) {
						// An asset that cannot be opened clears the fetch and shows the item's own
						// info through a posted runnable.
						e.printStackTrace();
						trackInfoLoadTask = null;
						pendingTrackItem = null;
						if (handler != null) {
							handler.post(new ShowTrackInfoDirectRunnable(this, item));
						}
					}
				} else {
					FileFetchTask loader = new FileFetchTask(callback);
					trackInfoLoadTask = loader;
					loader.execute(item.getAddress());
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Marks the shuffle sub-item that matches the saved mode.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlaylistMode mode = getShuffleMode();
				int id;
				if (mode == PlaylistMode.SEQUENTIAL) {
					id = R.id.shuffle_mode_off;
				} else {
					id = R.id.shuffle_mode_on;
				}
				MenuItem subItem = subMenu.findItem(id);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				MenuItem subItem;
				RepeatMode mode = getRepeatMode();
				int id;
				switch (mode) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				// Any other mode checks the off item.
				default:
					id = R.id.repeat_mode_off;
					break;
				}
				subItem = subMenu.findItem(id);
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
		
		// Only expandable playlists reload: EXPANDED status expands again, SAVED reloads with a 24
		// hour maximum age, and other statuses leave the playlist as it is.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onActivityRestarted();
			PlaylistStatus status = Audio69913_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Kept for onResume, which runs after the list has its adapter.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			// Applied once and cleared so that later resumes keep the user's scroll.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		// The ads are told after the list state is restored.
		ActivityLifecycleHelper.onActivityResumed(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Also kept in the field, so a resume without recreation can restore it.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll is saved only while the dialog is showing; otherwise no value is written and
		// onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoFile", trackInfoFile);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
		
		ActivityLifecycleHelper.onActivityStarted(this);
		ThemeUtils.updateActionBar(getSupportActionBar(), themeIndex);
		
		// Both services are bound once; serviceStarted blocks another bind until onStop clears it.
		if (!serviceBound && !serviceStarted) {
			serviceStarted = true;
			Intent intent = new Intent("com.dorterix.apps.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.dorterix.apps.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only when its field is null, and onStop unregisters and
		// clears it, so receivers are not registered twice.
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceIntent = new IntentFilter("com.dorterix.apps.broadcast.STATE_CHANGED");
			audioServiceIntent.addAction("com.dorterix.apps.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceIntent.addAction("com.dorterix.apps.broadcast.POSITION_CHANGED");
			audioServiceIntent.addAction("com.dorterix.apps.broadcast.TRACK_CHANGED");
			audioServiceIntent.addAction("com.dorterix.apps.broadcast.ERROR");
			audioServiceIntent.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio69913$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceIntent);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter setRingtoneIntent = new IntentFilter("com.dorterix.apps.SetRingtoneService.RINGTONE_SET");
			setRingtoneIntent.addAction("com.dorterix.apps.SetRingtoneService.ERROR");
			setRingtoneIntent.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio69913$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, setRingtoneIntent);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter playlistManagerIntent = new IntentFilter("com.dorterix.apps.Audio69913.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerIntent.addAction("com.dorterix.apps.Audio69913.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerIntent.addAction("com.dorterix.apps.Audio69913.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerIntent.addAction("com.dorterix.apps.Audio69913.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerIntent.addAction("com.dorterix.apps.Audio69913.PlaylistManager.broadcast.ERROR");
			playlistManagerIntent.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio69913$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistManagerIntent);
			}
		}
		
		if (audioCacheServiceReceiver == null) {
			audioCacheServiceReceiver = new Audio69913$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.owner = this;
			registerReceiver(audioCacheServiceReceiver, new IntentFilter("com.dorterix.apps.AudioCache.broadcast.CACHE_CHANGED"));
		}

		// Brings the seek bar, times and buttons in line with the service now that the views
		// exist.
		refreshSeekBarState();
	}
	
	final void savePlaylistToFile() {
		// The playlist reaches the manager through setSharedPlaylist, which is set before
		// startService, not through the intent.
		Intent intent = new Intent(
				"com.dorterix.apps.Audio69913.PlaylistManager.action.SAVE", null, this,
				Audio69913_PlaylistManager.class);
		intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME",
				"Audio69913_playlist.json");
		Audio69913_PlaylistManager.setSharedPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved only when the manager is not already saving or expanding.
		if (playlistExpandable && !Audio69913_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistToFile();
		}
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
		// Unbinds both services and clears both flags so that the next onStart binds again.
		if (serviceBound || serviceStarted) {
			unbindService(audioServiceConnection);
			unbindService(audioCacheConnection);
			serviceBound = false;
			serviceStarted = false;
		}
		// Unregistering here pairs with the registration in onStart.
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		
		// Views are dropped so that later calls look them up again.
		trackTitle = null;
		seekBar = null;
		// Also clears progressWhenReady, so no spinner request carries over to the next start.
		hideRefreshProgress();

		ActivityLifecycleHelper.onActivityStopped(this);
	}
	
	private String buildNowPlayingText(AudioItem ai) {

		// Builds "title (album, artist, year)" from the non-empty parts; title "Song", album "A"
		// and artist "B" give "Song (A, B)", and a remote track adds a space and its address.
		String npMsg = "";
		if (ai != null) {
			npMsg = ai.getTitle();
			if (npMsg != null && npMsg.length() > 0) {
				String album = ai.getAlbum();
				String artist = ai.getArtist();
				String year = ai.getYear();
				boolean useAlbum = album != null && album.length() > 0;
				boolean useArtist = artist != null && artist.length() > 0;
				boolean useYear = year != null && year.length() > 0;
				if (useAlbum || useArtist || useYear) {
					npMsg += " (";
					if (useAlbum) {
						npMsg += album;
						if (useArtist) {
							npMsg += ", " + artist;
						}
						if (useYear) {
							npMsg += ", " + year;
						}
					} else if (useArtist) {
						npMsg += artist;
						if (useYear) {
							npMsg += ", " + year;
						}
					} else if (useYear) {
						npMsg += year;
					}
					npMsg += ")";
				}
				if (ai.isRemote()) {
					if (npMsg.length() > 0) {
						npMsg += " ";
					}
					npMsg += ai.getAddress();
				}
			} else {
				// A track without a title uses its address, or an empty string when that is empty
				// too.
				npMsg = ai.getAddress();
				if (npMsg != null && npMsg.length() > 0) {
					npMsg = ai.getAddress();
				} else {
					npMsg = "";
				}
			}
		}
		// The result is always wrapped in the listening_to string.
		String msg = getString(R.string.listening_to, npMsg);
		return msg;
	}
	
	private void updateRepeatIndicator(RepeatMode repeatMode) {

		ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			// Unknown modes show the off icon.
			switch (repeatMode) {
			case OFF:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}
	}
	
	private void updateShuffleIndicator(PlaylistMode shuffleMode) {

		ImageView shuffleView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			switch (shuffleMode) {
			case SEQUENTIAL:
				shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}
	}
	
	private void setAsRingtone(int trackIndex, int ringtoneType) {

		// Make sure the "external" storage is mounted
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = playlist.hasTrack(trackIndex) ? playlist.getTrack(trackIndex) : null;
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						String msg = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.dorterix.apps.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.dorterix.apps.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
						intent.putExtra("com.dorterix.apps.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String msg = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast; the latter
	 * makes the receiver expand the playlist.
	 */
	private void loadPlaylist(long exceedsMillis) {

		// Ask the playlist manager to load the saved playlist
		Intent service = new Intent("com.dorterix.apps.Audio69913.PlaylistManager.action.LOAD", null, this, Audio69913_PlaylistManager.class);
		service.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", "Audio69913_playlist.json");
		service.putExtra("com.dorterix.apps.PlaylistManager.extra.MAX_AGE_MILLISECS", exceedsMillis);
		startService(service);
	}
	
	private void buildPlaylist() {

		PlaylistBuilder builder = new PlaylistBuilder(this);
		// The modes come from preferences so the built playlist matches the indicators.
		playlist = builder.setPath("Audio69913/playlist_492118_408968_69913")
			.setTracks(this,
					R.array.Audio69913_track_files,
					R.array.Audio69913_track_titles,
					R.array.Audio69913_track_descriptions,
					R.array.Audio69913_track_types)
			.setBuildMode(PlaylistBuildMode.AUTOMATIC)
			.setPlaylistMode(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwnerName(getClass().getName())
			.build();
	}
	
	final void bindPlaylistToList(ListView lv) {

		if (lv != null) {
	        // The first call creates the adapter; later calls swap the playlist into the existing
	        // adapter.
	        if (getListAdapter() == null) {
				PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio69913);
				setListAdapter(listAdapter);
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			// Restores the scroll saved by saveListPosition.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// On a fresh start, play the first track unless this playlist is already playing
			if (needsInitialSync && playlist != null && audioService != null) {
				boolean playingThis = playlist.isSameAs(audioService.getPlaylist());
				// Track 0 plays when the service is stopped, or is paused on another playlist; a
				// pause on this same playlist is left alone.
				if (audioService.isStopped() || (audioService.isPaused() && !playingThis)) {
					playTrack(0);
				}
				needsInitialSync = false;
			}
		}
	}
	
	private Intent createShareIntent() {
		
		String np = "";
		// Prefers the service's now-playing text plus a remote address, then the local current
		// track, then the app title.
		if (audioService != null && audioService.hasTrack()) {
			String state = audioService.getNowPlayingText();
			if (state != null && state.length() > 0 && !state.equals(getString(R.string.no_track))) {
				np = getString(R.string.listening_to, state);
			}
			AudioItem info = audioService.getCurrentItem();
			if (info != null
					&& info.isRemote()) {
				if (np.length() > 0) {
					np += " ";
				}
				np += info.getAddress();
			}
		} else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
			AudioItem info = playlist.getCurrentTrack();
			np = buildNowPlayingText(info);
		}
		if (np.length() == 0) {
			np = getString(R.string.listening_to, ThemeUtils.getAppTitle(this, themeIndex));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, np);
		return intent;
	}
	
	final boolean isPlaylistActive() {
		// True only when the service is bound and plays a playlist that isSameAs this screen's.
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}
	
	private boolean hasTelephony() {
		TelephonyManager telMan = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony.
		return telMan == null || telMan.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	final void setCurrentTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	private String getRingtoneTypeName(int ringtoneType) {
		String result = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			// Only the three RingtoneManager types have names; any other value throws.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return result;
	}
	
	final RepeatMode getRepeatMode() {
		// The stored name defaults to OFF, so the fallbacks are reached only when the preferences
		// are null; an unknown stored name makes valueOf throw.
		SharedPreferences prefs = getSharedPreferences("com.dorterix.apps.AudioActivity", MODE_PRIVATE);
		RepeatMode repeatMode = null;
		if (prefs != null) {
			String rm = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(rm);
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
	
	final PlaylistMode getShuffleMode() {
		// Same rules as getRepeatMode, with SEQUENTIAL as the default.
		SharedPreferences prefs = getSharedPreferences("com.dorterix.apps.AudioActivity", MODE_PRIVATE);
		PlaylistMode shuffleMode = null;
		if (prefs != null) {
			String sm = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
			shuffleMode = PlaylistMode.valueOf(sm);
		}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getPlaylistMode();
			} else {
				shuffleMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}
	
	private void showRefreshProgress() {
		// Before the menu exists, the request is only remembered for onCreateOptionsMenu.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	final void refreshSeekBarState() {
		// Looked up afresh on each call, since onStop clears the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is enabled only while the service plays this playlist.
			if (audioService != null && isPlaylistActive()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is taken from the service only when the title view reference has
					// been cleared, as onStop and playTrack do.
					if (trackTitle == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int pos = audioService.getPosition();
					// A position or duration of -1 shows 0:00.
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTimeText(TimeFormatter.format(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int dur = audioService.getDuration();
					if (dur != -1) {
						setTotalTime(TimeFormatter.format(dur));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// The first progress update is scheduled one second ahead, and only while
						// playing.
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	final void updatePlayPauseButtons(boolean playing) {

		// Pause shows only while this playlist is playing; otherwise play shows, and exactly one
		// of the two is visible.
		boolean play = playing && isPlaylistActive();
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (play) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (play) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	final void setTrackTitle(String s) {

		// statusText is stored even when the view is missing, so the text is still saved with the
		// state.
		statusText = s;

		if (trackTitle == null) {
			trackTitle = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitle != null) {
			trackTitle.setText(s);
		}
	}
	
	private void setTotalTime(String text) {

		if (timeTotal == null) {
			timeTotal = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(text);
		}
	}

	private void setShuffleMode(PlaylistMode shuffleMode, String toastMessage) {

		// The local playlist is shuffled first; the service's playlist is reshuffled only if its
		// order differs, so when both share one order it is not shuffled twice.
		if (playlist != null) {
			playlist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist activePlaylist = null;
		if (audioService != null) {
			activePlaylist = audioService.getPlaylist();
		}
		if (activePlaylist != null) {
			activePlaylist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				if (playlist != null ? !activePlaylist.hasSameOrderAs(playlist) : true) {
					activePlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(shuffleMode);
		
		// commit writes the new mode at once, so a following getShuffleMode reads it.
		SharedPreferences prefs = getSharedPreferences("com.dorterix.apps.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {

		// The mode goes to both the service and the local playlist, then to the indicator and
		// preferences.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		updateRepeatIndicator(repeatMode);
		
		SharedPreferences prefs = getSharedPreferences("com.dorterix.apps.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	private void showToast(String msg) {
		
		if (msg != null && msg.length() > 0) {
			// One Toast is reused and only its text changes.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}
	
	private void playTrack(int trackIndex) {

		if (playlist != null) {
			// Sets the local current track before the service gets the playlist, so the service
			// starts from this index.
			playlist.setCurrentTrack(trackIndex);
		}
		// The item is read through the list adapter by track index.
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoResume(false);
			Intent respIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			respIntent.putExtra("com.dorterix.apps.extra.TRACK_INDEX", trackIndex);
			startService(respIntent);

			// Clearing the title view makes refreshSeekBarState take the title from the service
			// again.
			trackTitle = null;
			// Without a bound service, the same play intent is used to bind; otherwise the seek
			// bar is refreshed at once.
			if (!serviceBound) {
				serviceStarted = true;
				bindService(respIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshSeekBarState();
			}
		}
	}
	
	final void expandPlaylist() {
		
		// Start the service just to expand the existing playlist
		Intent service = new Intent("com.dorterix.apps.Audio69913.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio69913_PlaylistManager.class);
		
		// The base playlist has no tracks; the manager fills it from the resource array ids below,
		// saves it, and answers with PLAYLIST_EXPANDED.
		Playlist basePlaylist = new PlaylistBuilder(this)
				.setPath("Audio69913/playlist_492118_408968_69913")
				.setBuildMode(PlaylistBuildMode.AUTOMATIC)
				.setPlaylistMode(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerName(getClass().getName())
				.build();
		if (basePlaylist != null) {
			Audio69913_PlaylistManager.setSharedPlaylist(basePlaylist);
			service.putExtra("com.dorterix.apps.PlaylistManager.extra.FILES_RES_ID", R.array.Audio69913_track_files);
			service.putExtra("com.dorterix.apps.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio69913_track_titles);
			service.putExtra("com.dorterix.apps.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio69913_track_descriptions);
			service.putExtra("com.dorterix.apps.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio69913_track_types);
			service.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", "Audio69913_playlist.json");
			service.putExtra("com.dorterix.apps.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(service);
			showRefreshProgress();
		} else {
			// If no base playlist can be built, the current one is bound as it is.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindPlaylistToList(getListView());
		}
	}
	
	private void saveListPosition() {
		// Saves the first visible row and its pixel top; row 5 scrolled up 12 px saves 5 and -12,
		// which setSelectionFromTop restores.
		int index = getListView().getFirstVisiblePosition();
		View firstItem = getListView().getChildAt(0);
		int pos = 0;
		if (firstItem != null) {
			pos = firstItem.getTop();
		}
		SharedPreferences uiState = getPreferences(MODE_PRIVATE);
		if (uiState != null) {
			SharedPreferences.Editor editor = uiState.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", pos);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Delegates to TimeFormatter, the same formatting refreshSeekBarState uses.
	 */
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	static boolean logTrackState() {
		return true;
	}

	// Whether a cached copy of the given track exists
	static boolean isTrackProtected(Audio69913 audio, String address) {
		// False when the cache service is unbound or the address is null or empty.
		return audio.audioCacheService != null && address != null && address.length() > 0
				&& new File(audio.audioCacheService.getCacheFilePath(address)).exists();
	}

	// Hands a newly loaded playlist to the audio service, keeping its current track
	final void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist activePlaylist = audioService.getPlaylist();
			if (activePlaylist != null) {
				Playlist.checkState();
				// When the service's playlist is not identical to this screen's, it must be
				// isSameAs the new one or the service is left untouched.
				if (!activePlaylist.isIdenticalTo(playlist)) {
					if (!activePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// The service's index is kept only if its track matches the item playing;
					// otherwise the item is looked up in the new playlist, first as an item and
					// then by address.
					int trackIndex = activePlaylist.getCurrentTrackIndex();
					if (trackIndex == -1 || !AudioItem.matches(activePlaylist.getTrack(trackIndex), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							trackIndex = newPlaylist.indexOf(audioItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfAddress(audioItem.getAddress());
							}
						} else {
							trackIndex = -1;
						}
					}
					// -1 or an index outside the new playlist leaves its current track unchanged.
					if (newPlaylist.hasTrack(trackIndex)) {
						newPlaylist.setCurrentTrack(trackIndex);
					}
				}
				// The new playlist takes the service's player state before the service gets it.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	static boolean logPosition() {
		return false;
	}

	static boolean logNowPlayingText() {
		return true;
	}

	static AudioItem clearTrackInfoItem(Audio69913 audio) {
		// Clears the pending track-info item on the given screen; it always returns null.
		audio.pendingTrackItem = null;
		return null;
	}

	static boolean resumeOnConnect() {
		return false;
	}

	static int resetTrackInfoScroll(Audio69913 audio) {
		// Puts the track info scroll back to the top and returns 0.
		audio.trackInfoScrollY = 0;
		return 0;
	}

	static MetadataTask clearTrackInfoTask(Audio69913 audio) {
		audio.trackInfoLoadTask = null;
		return null;
	}

	static void setCurrentTimeText(Audio69913 audio, String text) {
		audio.setCurrentTimeText(text);
	}

	final void startProgressTimer() {
		// The timer starts only once the time view has been found, which setCurrentTimeText does
		// on first use.
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.start();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	final void resetProgress() {
		// The seek bar is looked up if onStop cleared it, then it is set to 0 and the time to
		// 0:00.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	final void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.stop();
		}
	}

	final void updateModeIndicators() {
		// Both indicators are redrawn from the saved modes.
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	static void playFirstTrack(Audio69913 audio) {
		// Plays the first row as if it had been tapped.
		audio.playTrack(0);
	}

	static boolean clearFirstLoad(Audio69913 audio) {
		// Stops bindPlaylistToList from starting the first track; it always returns false.
		audio.needsInitialSync = false;
		return false;
	}

	static ItemFetchTask clearItemFetchTask(Audio69913 audio) {
		audio.itemFetchTask = null;
		return null;
	}
}
