/*
 * Runs a list screen for one fixed playlist: it shows the tracks, drives a bound AudioService for
 * playback, and keeps the shuffle mode, repeat mode and list position in shared preferences.
 * onCreate either builds the playlist from resource arrays or asks Audio69951_PlaylistManager to
 * load or expand it, and the result comes back later through broadcast receivers. onStart binds
 * the player and cache services and registers the receivers, and onStop undoes both and saves an
 * expandable playlist. The options menu, context menu and control buttons all act through the same
 * helpers (playTrack, setPlaylistMode, setRepeatMode, setAsSound), which forward work to the
 * services by intents.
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

public class Audio69951 extends SherlockListActivity implements View.OnClickListener {
	private static boolean featuresEnabled = true;
	/**
	 * Static, so every instance of the activity shares it; onCreate only asks it whether the
	 * action bar should show home-as-up.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	private View trackInfoView;
	private Toast toast = null;
	private final Handler handler = new Handler();
	/**
	 * Cleared in onStop; together with bindRequested it keeps onStart from binding the services a
	 * second time while a bind is still pending.
	 */
	boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, before any connection callback, so onStop knows it
	 * must unbind even when serviceBound is still false.
	 */
	private boolean bindRequested = false;
	/**
	 * Each of these four flags controls both whether its context-menu entry is added and whether
	 * its handler in onContextItemSelected acts.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the Share action instead of giving it a share
	 * intent.
	 */
	private boolean shareMenuVisible = true;
	/**
	 * True when the track resources describe a playlist that Audio69951_PlaylistManager must load
	 * or expand; it then governs the refresh action, onRestart reloading and the save in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Records that the progress indicator was requested before the refresh menu item existed;
	 * onCreateOptionsMenu reads it and shows the indicator once the item is created.
	 */
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is saved across configuration
	 * changes.
	 */
	private boolean needRefreshAction;
	private PlayerType playerType = PlayerType.STREAM;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Each receiver field is null while unregistered; onStart registers only null ones and onStop
	 * unregisters and nulls them, so a receiver is never registered twice.
	 */
	private Audio69951$AudioServiceReceiver audioServiceReceiver;
	private Audio69951$SetRingtoneReceiver setRingtoneReceiver;
	private Audio69951$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio69951$AudioCacheServiceReceiver audioCacheServiceReceiver;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheRefreshTaskV2 cacheRefreshTask;
	/**
	 * List scroll state taken in onSaveInstanceState or onRestoreInstanceState and applied once in
	 * onResume, then cleared.
	 */
	private Parcelable listState;
	/**
	 * Stays -1 until onCreate reads the display rotation, so -1 means not read.
	 */
	private int rotation = -1;
	/**
	 * The playlist this screen shows; it stays null while a load is still in progress, which is
	 * why most handlers check it first.
	 */
	Playlist playlist;
	/**
	 * -1 means not yet resolved; onCreate fills it from ThemeUtils once.
	 */
	int themeId = -1;
	boolean firstLoad;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	/**
	 * Last text shown as the track title; setNowPlayingText keeps it and onSaveInstanceState
	 * stores it under "StatusText".
	 */
	String statusText;
	/**
	 * The track whose details the info dialog is fetching; it is saved under "GettingTrackInfo" so
	 * a restart can resume the fetch.
	 */
	AudioItem pendingTrackItem;
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean playlistLoadPending;
	/**
	 * Timer shared by startProgressTimer and stopProgressTimer; startProgressTimer does nothing
	 * until timeCurrentView has been looked up.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new VisibilityBlinkRunnableV2(this));
	ItemFetchTask itemFetchTask;
	MetadataTask infoTask;
	boolean blinkVisible;
	boolean serviceReady;
	private MenuItem refreshMenuItem;
	
	// Values saved before task is restarted on configuration change:
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	boolean showingTrackInfo;
	int trackInfoScrollY;
	/**
	 * Added to every list position to turn it into a playlist index, for example row 3 with an
	 * offset of 2 gives track 5; with 0 rows and tracks match.
	 */
	private int playlistOffset;

	/**
	 * Posted by updatePlayerControls one second after each refresh while the service is playing.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnableV2(this);
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Layout, controls and listeners are set up first, saved state is read second, and only
		// then is the playlist built or requested, because the load path depends on the restored
		// track-info flags.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// Inflate the music controls into the view stub and set the color
		// of the track title text.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID as inflated id lets the inflated controls keep the ids from their own layout,
			// which the later findViewById calls for play, pause, prev and next rely on.
			stub.setInflatedId(View.NO_ID);
			View musicControlsView = stub.inflate();
			if (musicControlsView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)musicControlsView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A parse failure is swallowed, so the title just keeps its layout color.
					try {
						int color = ColorParser.parseColor("#bebebe");
						trackTitle.setTextColor(color);
					} catch (IllegalArgumentException e) {
						;
					}
				}
			}
		}

		// Set click-listener on Play button:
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

		// Next and previous buttons:
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		
		// "Indicators"/buttons for shuffle and repeat modes:
		View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicator != null) {
			shuffleIndicator.setOnClickListener(this);
		}
		View repeatIndicator = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicator != null) {
			repeatIndicator.setOnClickListener(this);
		}

		// Resolved only on the first onCreate of this instance, since later code compares against
		// this index.
		if (themeId == -1) {
			themeId = ThemeUtils.getThemeIndex(Audio69951.this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeUtils.applyActionBarStyle(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ThemeUtils.applyTheme(Audio69951.this, actionBar, themeId);
		}

		// Register list view for context menu
		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio69951_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// ARGB color laid over the background image; its high byte sets the overlay's
			// transparency.
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		// Becomes true when a restored state had the info dialog open or a fetch running, which
		// forces a fresh playlist load below.
		boolean trackInfoRequested = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// Either a fetch in progress or an open dialog counts as a request.
			trackInfoRequested = pendingTrackItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Restores the title text right away instead of waiting for the service to
				// reconnect.
				setNowPlayingText(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// No auto-play on first load from this path; updateList only starts track 0 while this
		// flag is true.
		firstLoad = false;
		// While the manager is busy, a second load is not started; the receiver delivers the
		// result of the running one.
		if (!Audio69951_PlaylistManager.isLoadingOrExpanding(this)) {
			// The playlist manager is idle: load the expandable playlist or build it from resources
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio69951_track_types, R.array.Audio69951_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, so a saved playlist up to one day old is
				// accepted.
				long maxAgeMillis = 24 * 60 * 60 * 1000L; // 24 hours in milliseconds
				if (showingTrackInfo || trackInfoRequested) {
					// A zero age rejects any saved copy, so the track info being shown is looked
					// up against a freshly loaded playlist.
					maxAgeMillis = 0L; // Force a reload
				}
				requestPlaylistLoad(maxAgeMillis);
			} else {
				// A non-expandable playlist is built synchronously from the resource arrays, so
				// the list is filled here without waiting for a broadcast.
				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder.setPath("Audio69951/playlist_492118_408968_69951").setTracks(this, R.array.Audio69951_track_files, R.array.Audio69951_track_titles,
													R.array.Audio69951_track_descriptions, R.array.Audio69951_track_types)
												.setBuildMode(PlaylistBuildMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerName(getClass().getName()).build();
				updateList(listView);
			}
		} else {
			// On a configuration restart these flags came from the bundle, so they are computed
			// again only for a new instance.
			if (savedInstanceState == null) {
				// Playlist is being loaded but this is a new instance of the
				// activity (not a restart after configuration change).
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio69951_track_types, R.array.Audio69951_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Only expansion shows the indicator; a plain load in progress does not.
			if (Audio69951_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}

		// Volume keys then change the music stream instead of the ringer while this screen is
		// visible.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper.onActivityCreated(this);

		ActivityHelper.init(this);

		// Remember the current screen rotation
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// getDefaultDisplay can yield null, in which case rotation stays -1.
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Handle clicks on the player control buttons and mode indicators.
	 */
	@Override
	public void onClick(View view) {
		// Each branch needs a live service or playlist; without one the click is ignored or
		// answered with a toast.
		if (view == null) {
			return;
		}
		int id = view.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				// The service gets this playlist before the play intent, so the track index in the
				// intent refers to it; with no playlist the index falls back to 0.
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.dorterix.apps.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrackIndex() : 0);
				intent.putExtra("com.dorterix.apps.extra.PLAYER_TYPE", 0);
				startService(intent);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.prev) {
			// Only when the service is already playing this same playlist does the click go to the
			// service; otherwise it only moves the local selection and redraws the rows.
			if (isPlayingPlaylist()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				// Not playing this playlist: just move the selection
				playlist.movePrevious();
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isPlayingPlaylist()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				// Not playing this playlist: just move the selection
				playlist.moveNext(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Two-state toggle: sequential becomes shuffle and any other mode becomes sequential.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			// Cycle through the repeat modes:
			RepeatMode repeat = getRepeatMode();
			// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast for each
			// step.
			switch (repeat) {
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

	/**
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 0 is the about box, 2 the track-info view and 3 the indeterminate progress shown
		// while details are fetched; any other id goes to the superclass.
		Dialog dialog = null;

		switch (id) {
		case 0:
			dialog = AboutDialogFactory.create(this);
			break;

		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
			// The inflated view is kept in a field because onPrepareDialog and onSaveInstanceState
			// read its children later.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListenerV2(this)).setOnCancelListener(new DialogDismissListenerV2(this)).create();
			break;

		case 3:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			// Cancelling the progress dialog hands control to CancelTaskListenerV2.
			progress.setOnCancelListener(new CancelTaskListenerV2(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// For dialog 2 each of the five fields follows the same rule: a non-empty value shows its
		// heading, divider line and text, and an empty or null value hides all three.
		if (id == 2) {
			// Filling happens only when showingTrackInfo is set, so a dialog prepared before the
			// details arrive keeps its earlier contents.
			if (showingTrackInfo && trackInfoView != null) {
				// Set "title" field of dialog
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// An empty title gets a placeholder string instead of being hidden, so the
					// title row is always shown.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				// Artist
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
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

				// Album
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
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

				// Year
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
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

				// Shoutcast name
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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

				// Description
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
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
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted instead of applied directly so it runs after
							// the text just set has been laid out in the scroll view.
							ScrollToPositionRunnableV2 runnable = new ScrollToPositionRunnableV2(this, scrollView);
							scrollView.post(runnable);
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
		} else if (id == 3) {
			if (pendingTrackItem != null) {
				AudioItem item = pendingTrackItem;
				if (item.getTrackType().isLiveStream()) {
					// The item is a stream:
					pendingTrackItem = item;
					StreamMetadataCallbackV2 streamCallback = new StreamMetadataCallbackV2(this, item);
					ExternalInfoLoader streamInfoTask = new ExternalInfoLoader(streamCallback);
					infoTask = streamInfoTask;
					// Stream metadata is read from the stream's address.
					streamInfoTask.execute(item.getAddress());
				} else {
					// The item is an audio file:
					pendingTrackItem = item;
					TrackInfoCallbackV2 fileCallback = new TrackInfoCallbackV2(this, item);
					if (item.isAsset()) {
						// The file is an asset:
						AssetFetchTask assetInfoTask = new AssetFetchTask(fileCallback);
						infoTask = assetInfoTask;
						try {
							String fileName = item.getAddress();
							// A non-empty audio folder is prefixed to the asset name, for example
							// folder "audio" and address "a.mp3" give "audio/a.mp3".
							String path = playlist != null ? playlist.getAudioFolder() : null;
							if (path != null && !"".equals(path)) {
								fileName = path + "/" + fileName;
							}
							assetInfoTask.execute(getAssets().openFd(fileName));
						} catch (IOException e) {
							e.printStackTrace();
							// File probably not found - can't get file descriptor
							infoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new ShowInfoRunnableV2(this, item));
							}
						}
					} else {
						// The file is in external storage
						FileFetchTask fileInfoTask = new FileFetchTask(fileCallback);
						infoTask = fileInfoTask;
						fileInfoTask.execute(item.getAddress());
					}
				}
			} else {
				// No item to get the info for
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnableV2(this));
				}
			}
		}
	}

	/**
	 * @see android.app.Activity#onCreateContextMenu(ContextMenu, View, ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The menu item id stores the list position, not the playlist index; onContextItemSelected
		// adds playlistOffset again.
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = adapterMenuInfo.position + playlistOffset;
		// Rows with no matching track get no menu at all.
		if (playlist == null || !playlist.hasTrack(position)) {
			return;
		}
		AudioItem item = playlist.getTrack(position);
		if (item != null) {
			String title = item.getTitle();
			menu.setHeaderTitle(title);
			// Track info is offered only when the track object exists; without it the header falls
			// back to a generic title.
			menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		// The ringtone entry also needs a phone radio, checked by isPhoneDevice.
		if (ringtoneEnabled && isPhoneDevice()) {
			menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
		}
		if (notificationEnabled) {
			menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
		}
		if (alarmEnabled) {
			menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
		}
		if (shareEnabled) {
			menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the list position stored by onCreateContextMenu; -1 means no position and
		// goes straight to the superclass.
		int position = item.getItemId();
		boolean result;
		if (position != -1) {
			position += playlistOffset;
			// Group ids select the action: 1 to 3 set a system sound, 4 shares, 6 shows info, 11
			// to 13 manage downloads, 14 to 17 control playback, 18 resets the resume position and
			// 19 deletes a cached file.
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				if (shareEnabled) {
					Intent shareIntent;
					if (playlist != null) {
						AudioItem audioItem = playlist.getTrack(position);
						if (audioItem != null) {
							String statusText = buildNowPlayingText(audioItem);
							// When the built text is empty, the share falls back to a generic
							// message with the app title.
							if (statusText.length() == 0) {
								String appName = ThemeUtils.getAppTitle(Audio69951.this, themeId);
								statusText = getString(R.string.listening_to, appName);
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, statusText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						shareIntent = null;
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;

			case 6:
				// Track info
				if (playlist != null) {
					AudioItem trackItem = playlist.getTrack(position);
					if (trackItem != null) {
						trackItem.getTrackType().isLiveStream();
						// Storing the item before showDialog(3) matters because onPrepareDialog
						// reads pendingTrackItem to start the fetch.
						pendingTrackItem = trackItem;
						showDialog(3);
					}
				}
				break;

			case 11:
				// Download and play when done
				if (playlist != null) {
					AudioItem audioItem = playlist.getTrack(position);
					// Downloads apply only to cacheable tracks that are not live streams.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						// A bound cache service is called directly; otherwise an intent starts
						// AudioCacheService, so the request still goes through while unbound; the
						// AUTOPLAY extra matches the third argument of the direct call.
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getAddress(), false, true);
						} else {
							Intent intent = new Intent("com.dorterix.apps.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dorterix.apps.extra.FROM_URI", audioItem.getAddress());
							intent.putExtra("com.dorterix.apps.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;

			case 12:
				// Download only
				if (playlist != null) {
					AudioItem audioItem = playlist.getTrack(position);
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
				// Cancel download
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getTrack(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getAddress());
					}
				}
				break;

			case 14:
				playTrack(position);
				break;

			case 15:
				playTrack(position);
				break;

			case 16:
				// Pause if this is the track being played
				if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
					audioService.syncPlaylist();
					audioService.setAutoResume(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			case 17:
				// Stop if this is the track being played
				if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
					audioService.syncPlaylist();
					audioService.setAutoResume(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			case 18:
				// Remove the track from the cache, stopping it first if it is being played
				if (audioService != null && playlist != null) {
					boolean shouldRefresh;
					// For the track now playing, playback is also rewound to 0; in both cases the
					// stored resume position becomes 0 and the rows are redrawn to show it.
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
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
					} else {
						shouldRefresh = false;
					}
					if (shouldRefresh) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				// Delete the cached file
				if (playlist != null) {
					AudioItem audioItem = playlist.getTrack(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.delete(audioItem.getAddress());
						} else {
							// Without a bound cache service, deletion is requested by intent
							// instead.
							Intent intent = new Intent("com.dorterix.apps.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dorterix.apps.extra.FROM_URI", audioItem.getAddress());
							startService(intent);
						}
					}
				}
				break;
				
			default:
				return super.onContextItemSelected(item);
			}
			// Every handled group returns true; unknown groups have already returned the
			// superclass result.
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * @see com.actionbarsherlock.app.SherlockListActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		// The screen's own menu is inflated before the default one, so its items come first.
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// Configure the Share button
		if (shareMenuVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// The share history file lets the provider rank recently used share targets.
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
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

		// Include the refresh button only if it is needed.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				// If a load/refresh was pending while the menu wasn't available,
				// display the indeterminate progress indicator.
				showProgressIndicator();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * @see com.actionbarsherlock.app.SherlockListActivity#onPrepareOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Set initial state of shuffle and repeat mode in options menu:
		MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
		if (shuffleMode != null) {
			SubMenu submenu = shuffleMode.getSubMenu();
			if (submenu != null) {
				// The check marks follow the modes stored in preferences, so the submenus open
				// showing the current state.
				MenuItem menuItem = submenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
		if (repeatMode != null) {
			SubMenu submenu = repeatMode.getSubMenu();
			if (submenu != null) {
				int id = R.id.repeat_mode_off;
				RepeatMode repeat = getRepeatMode();
				// Default sits with OFF so any other value checks the repeat-off item.
				switch (repeat) {
				default:
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				}
				MenuItem menuItem = submenu.findItem(id);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * @see com.actionbarsherlock.app.SherlockListActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shuffle items leave handled false, so they still pass through ThemeUtils and the
		// superclass after the mode is set.
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		// The repeat items count as handled only when a playlist exists.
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
			// This item always shows the no-current-track toast and is consumed.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;	// Consume the item click
			break;

		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;

		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;

		case R.id.refresh:
			// The list position is saved before expanding, so updateList can restore it when the
			// expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;

		default:
			break;
		}
		if (!handled) {
			handled = ThemeUtils.handleOptionsItem(this, item);
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	* Create a share intent, used by the options menu.
	* @return the share intent
	*/
	private Intent createShareIntent() {
	  // Builds the text from the service's current track if it has one, else from this playlist's
	  // current track, else from the app title.
	  String statusText = "";
	  if (audioService != null && audioService.hasTrack()) {
	    String trackTitle = audioService.getNowPlayingText();
	    // Text equal to the no-track placeholder is treated as empty so it is never shared.
	    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
	      statusText = getString(R.string.listening_to, trackTitle);
	    }
	    AudioItem item = audioService.getCurrentItem();
	    // Remote tracks also get their address appended, separated by a space when text is already
	    // there.
	    if (item != null && item.isRemote()) {
	    	if (statusText.length() > 0) {
	    		statusText += " ";
	    	}
		    statusText += item.getAddress();
	    }
	  } else if (playlist != null) {
	  	int currentTrack = playlist.getCurrentTrackIndex();
	  	// -1 means no current track, which leaves the text empty for the fallback below.
	  	if (currentTrack != -1) {
		  	AudioItem item = playlist.getCurrentTrack();
		    statusText = buildNowPlayingText(item);
	  	}
	  }
	
	  // Fall back to a generic text if there is no current track.
	  if (statusText.length() == 0) {
	  	String nowShowing = ThemeUtils.getAppTitle(this, themeId);
		  statusText = getString(R.string.listening_to, nowShowing);
	  }
	  
	  Intent shareIntent = new Intent(Intent.ACTION_SEND);
	  shareIntent.setType("text/plain");
	  shareIntent.putExtra(Intent.EXTRA_TEXT, statusText);
	  return shareIntent;
	}

	/**
	 * Create the text used in share text for an audio item.
	 * @param audioItem the audio item
	 * @return the text describing the item
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
  	// A title adds artist, album and year in parentheses in that order, separated by commas, and a
  	// remote address at the end; for title "Song", artist "A" and album "B" the inner text is
  	// "Song (A, B)".
  	String statusText = "";
  	
  	if (audioItem != null) {
  		statusText = audioItem.getTitle();
  		// With no title the address is used alone, without the parenthesised details or the remote
  		// suffix.
  		if (statusText == null || statusText.length() == 0) {
  			String fileName = audioItem.getAddress();
  			if (fileName != null && fileName.length() > 0) {
  				statusText = audioItem.getAddress();
  			} else {
  				statusText = "";
  			}
  		} else {
  			String artist = audioItem.getArtist();
  			String album = audioItem.getAlbum();
  			String year = audioItem.getYear();
  			boolean hasArtist = (artist != null && artist.length() > 0);
  			boolean hasAlbum = (album != null && album.length() > 0);
  			boolean hasYear = (year != null && year.length() > 0);
  			// The parentheses are added only when at least one of the three details is non-empty,
  			// so a bare title stays as it is.
  			if (hasArtist || hasAlbum || hasYear) {
	  			statusText += " (";
	  			if (hasArtist) {
	  				statusText += artist;
	  				if (hasAlbum) {
	  					statusText += ", " + album;
	  				}
	  				if (hasYear) {
	  					statusText += ", " + year;
	  				}
	  			} else if (hasAlbum) {
	  				statusText += album;
	  				if (hasYear) {
	  					statusText += ", " + year;
	  				}
	  			} else if (hasYear) {
	  				statusText += year;
	  			}
	  			statusText += ")";
  			}
  			if (audioItem.isRemote()) {
    			if (statusText.length() > 0) {
    				statusText += " ";
    			}
  			  statusText += audioItem.getAddress();
  			}
  		}
  	}
  	
  	// The result is always wrapped in the listening_to format string, including when the inner
  	// text is empty.
  	String nowPlaying = getString(R.string.listening_to, statusText);
  	return nowPlaying;
	}

	/**
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @see com.actionbarsherlock.app.SherlockListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// List rows map to playlist indices through playlistOffset; a negative result is not
		// played.
		int trackIndex = position + playlistOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onActivityDestroyed(this);
		super.onDestroy();
		
		AudioService service = audioService;

		// A running info fetch is cancelled so it cannot deliver into a destroyed activity.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		// Both the image and the background are cleared so the bitmap loaded in onCreate is not
		// held by the view.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * @see android.app.Activity#onUserLeaveHint()
	 */
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Both connections are created with this activity; onStart binds through them and onStop
	 * unbinds through them.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnectionV2(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionV2(this);

	/**
	 * Called just before the activity is torn down on a configuration change.
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The flag marks teardown for a configuration change, as opposed to a real finish.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * @see android.app.Activity#onRestart()
	 *
	 * This method is called when re-displaying an activity that was stopped
	 * (but is still retained by the activity manager).
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed on restart, depending on the manager's state: an
		// expanded one is expanded again, a saved one is reloaded if under a day old.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onActivityRestarted();
			PlaylistStatus status = Audio69951_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAgeMillis = 24 * 60 * 60 * 1000L; // 24 hours in milliseconds
				requestPlaylistLoad(maxAgeMillis);
			}
		}
	}

	/**
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The list state is kept in the field too, so onResume can restore it even without
		// onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the dialog is showing; otherwise the last stored
		// value is saved.
		if (showingTrackInfo && trackInfoView != null) {
			// Save scrollview position:
			View scrollviewView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollviewView != null) {
				trackInfoScrollY = scrollviewView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		// These keys match the ones read back in onCreate; renaming one on only one side would
		// lose that value across a restart.
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	/**
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * @see android.app.Activity#onResume()
	 *
	 * This method is called every time the activity is brought (back) to
	 * the foreground.
	 */
	@Override	
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared so a later resume does not jump back to an old position.
		if (listState != null) {
			// Restore the list position saved in onSaveInstanceState()
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onActivityResumed(this);
	}

	/**
	 * @see android.app.Activity#onPause()
	 *
	 * This method is always called when another activity comes to the foreground.
	 */
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onActivityPaused(this);
		super.onPause();
		// Position is written on every pause so updateList can restore it after the app is
		// restarted.
		saveListPosition();
		retainingInstance = false;
	}

	boolean started = false;

	/**
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onActivityStarted(this);
		ActionBar actionBar = getSupportActionBar();
		ThemeUtils.updateActionBar(actionBar, themeId);
		// The preferred player type is read again on every start, so a change made elsewhere takes
		// effect on return.
		playerType = PodcastPreferences.getPlayerType(this);
		// The player and cache services are bound together, and only if neither a binding nor a
		// pending request exists.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.dorterix.apps.audio.action.START", null, this, AudioService.class);
			// The same PLAYER_TYPE value 0 is sent by the Play button.
			intent.putExtra("com.dorterix.apps.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			// Register to receive player state changes
			IntentFilter filter = new IntentFilter("com.dorterix.apps.broadcast.STATE_CHANGED");
			filter.addAction("com.dorterix.apps.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.dorterix.apps.broadcast.POSITION_CHANGED");
			filter.addAction("com.dorterix.apps.broadcast.TRACK_CHANGED");
			filter.addAction("com.dorterix.apps.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio69951$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dorterix.apps.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.dorterix.apps.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio69951$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		// Receives the outcome of load, save and expand requests sent to
		// Audio69951_PlaylistManager.
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dorterix.apps.Audio69951.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.dorterix.apps.Audio69951.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.dorterix.apps.Audio69951.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.dorterix.apps.Audio69951.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.dorterix.apps.Audio69951.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio69951$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		if (audioCacheServiceReceiver == null) {
			// This receiver gets its activity through a field instead of a constructor, so the
			// field is set before registration.
			audioCacheServiceReceiver = new Audio69951$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, new IntentFilter("com.dorterix.apps.AudioCache.broadcast.CACHE_CHANGED"));
		}
		// Refreshes the controls at once, since while stopped this screen missed the broadcasts.
		updatePlayerControls();
	}

	/**
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding it.
		if (playlistExpandable && !Audio69951_PlaylistManager.isSavingOrExpanding(this)) {
			// Save the playlist in progress
			savePlaylist();
		}
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		// Both connections are unbound together because onStart binds them together.
		if (serviceBound || bindRequested) {
			unbindService(playerConnection);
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
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		// Nulling trackTitleView makes updatePlayerControls fetch the now-playing text again after
		// the next start.
		trackTitleView = null;
		seekBar = null;
		// The spinner is removed and progressPending cleared, so it does not reappear on the next
		// menu creation.
		hideProgressIndicator();
		ActivityLifecycleHelper.onActivityStopped(this);
	}

	/**
	 * Make the given track the current one in the playlist, hand the playlist to the
	 * audio service and start playing.
	 * 
	 * @param position
	 *            the index of the track in the playlist
	 */
	void playTrack(int position) {
		if (playlist != null) {
			// The playlist's current track is moved first so the playlist handed to the service
			// below already points at it.
			playlist.setCurrentTrack(position);
		}
		
		// Find out which track the user clicked on:
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item == null) {
			return;
		}

		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			// Auto-resume is turned off so the explicit play request decides what plays.
			audioService.setAutoResume(false);

			// Send a message to the service to start playback:
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.dorterix.apps.extra.TRACK_INDEX", position);
			startService(intent);
			
			// Nulling the cached title view makes updatePlayerControls fetch the now-playing text
			// again.
			trackTitleView = null;
			// If the service is not bound yet, the play intent itself is used to bind; controls
			// are refreshed only when already bound, since otherwise the connection callback runs
			// later.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlayerControls();
			}
		}
	}
	
	/**
	 * Set the selected track as a sound of the type specified by the ringtoneType
	 * parameter, which can be RingtoneManager.TYPE_RINGTONE,
	 * RingtoneManager.TYPE_NOTIFICATION or RingtoneManager.TYPE_ALARM.
	 * 
	 * @param position
	 *            the index of the selected item in the playlist
	 * @param ringtoneType
	 *            the type of ringtone to set
	 */
	private void setAsSound(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();

		// External storage must be mounted first; the toast names the sound type, so an invalid
		// type throws here before any other check.
		if (!(Environment.MEDIA_MOUNTED.equals(state))) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}
		
		AudioItem item = null;
		
		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist.hasTrack(position)) {
			item = playlist.getTrack(position);
		}

		if (item == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}
		
		if (item.getTrackType().isLiveStream()) {
			String failMessage = getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType));
			Toast.makeText(this, failMessage, Toast.LENGTH_LONG).show();
			return;
		} else if (!isPhoneDevice()) {
			if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				return;
			}
		}

		// All is good, do it:
		Intent intent = new Intent(this, SetRingtoneService.class);
		// The service receives the item, the playlist's audio folder and the type; its answer
		// comes back through setRingtoneReceiver.
		intent.putExtra("com.dorterix.apps.SetRingtoneService.AUDIO_ITEM", item);
		intent.putExtra("com.dorterix.apps.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
		intent.putExtra("com.dorterix.apps.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		startService(intent);
	}

	private String getTypeLabel(int ringtoneType) {
		// Maps the three RingtoneManager types to label strings and throws
		// IllegalArgumentException for any other value.
		String typeLabel = "";
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeLabel = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			typeLabel = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			typeLabel = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeLabel;
	}

	/**
	 * Load playlist from saved file. Run task in background, receiver will
	 * be called when done.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		// The load runs inside the manager service and the result comes back as a PLAYLIST_LOADED
		// or PLAYLIST_NOT_LOADED broadcast; saved data older than maxAgeMillis is not accepted.
		Intent intent = new Intent("com.dorterix.apps.Audio69951.PlaylistManager.action.LOAD", null, this, Audio69951_PlaylistManager.class);
		intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", "Audio69951_playlist.json");
		intent.putExtra("com.dorterix.apps.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Fill the list with the playlist items.
	 * 
	 * @param listView
	 *            the list to fill
	 */
	void updateList(ListView listView) {
		if (listView == null) {
			return;
		}
		
		// The first call creates the adapter and later calls swap the playlist into it, so the
		// adapter object is kept for the activity's life.
		if (getListAdapter() == null) {
		  setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio69951));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		// Set list viewing position:
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			int top = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(index, top);
		}

		// On the first load, track 0 starts when the service is stopped, or paused on another
		// playlist; the flag is cleared only once both playlist and service exist, so the check
		// can run again later.
		if (firstLoad) {
			if (playlist != null && audioService != null) {
				boolean isPlayingPlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isPlayingPlaylist)) {
					playTrack(0);
				}
				firstLoad = false;
			}
		}
	}

	/**
	 * Update an indicator in the playlist control group.
	 */
	private void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView shuffle = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			// Any mode other than SHUFFLE shows the shuffle-off icon.
			switch (playlistMode) {
			case SEQUENTIAL:
				shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;

			default:
				shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Set the shuffle mode in the playlist and the audio service.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
		// The mode is set on this playlist and on the service's playlist, and turning shuffle on
		// reorders each of them.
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
				// Shuffle the service's playlist unless it has the same order as this one:
				if (playlist != null ? !audioServicePlaylist.hasSameOrderAs(playlist) : true) {
					audioServicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playlistMode);

		// Remember shuffle mode in preferences so that it can be loaded on startup
		SharedPreferences prefs = getSharedPreferences("com.dorterix.apps.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", playlistMode.name());
				ed.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Update an indicator in the playlist control group.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			switch (repeatMode) {
			case OFF:
				repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;

			case ONE_TRACK:
				repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;

			default:
				repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	/**
	 * Set the repeat mode in the playlist and the audio service.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		// The service is updated before the local playlist; each is skipped when absent.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);

		// Remember repeat mode in preferences so that it can be loaded on startup
		SharedPreferences prefs = getSharedPreferences("com.dorterix.apps.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				// Stored by enum name, read back through valueOf in getRepeatMode.
				ed.putString("REPEAT_MODE", repeatMode.name());
				ed.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Show a Toast message, reusing the same Toast.
	 * 
	 * @param messageText the toast message
	 */
	private void showToast(String messageText) {
		// Empty or null text is ignored.
		if (messageText == null || messageText.length() <= 0) {
			return;
		}
		
		// One Toast object is reused, so a new message replaces the one on screen instead of
		// queueing behind it.
		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		if (toast != null) {
			toast.setText(messageText);
			toast.show();
		}
	}

	/**
	 * Show the Pause button while this playlist is playing, the Play button otherwise.
	 */
	void updatePlayPauseButton(boolean isPlaying) {
		// Playing counts only when the service plays this playlist; otherwise the Play button
		// stays visible.
		isPlaying = isPlaying && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				// Hide Play button:
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				// Hide Pause button:
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Check whether the track with the given location has been cached.
	 */
	boolean isTrackProtected(String location) {
		// A track counts as cached only when the cache service is bound and the file it names for
		// the location exists; a null or empty location gives false.
		return audioCacheService != null && location != null && location.length() > 0
				&& new File(audioCacheService.getCacheFilePath(location)).exists();
	}

	/**
	 * Hand a newly loaded playlist to the audio service, keeping the service's
	 * current track and player state.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Keeps the service on the same track when a freshly loaded playlist replaces the one it
		// is playing; with no service playlist the new one is handed over directly.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// If the service plays neither this screen's playlist nor one the same as the new
				// playlist, the call returns and the service keeps its own playlist.
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentTrackIndex();
					// The service playlist's index is trusted only if its track there matches the
					// service's current item; otherwise the item is looked up in the new playlist,
					// by object first and then by address.
					if (index == -1 || !AudioItem.matches(servicePlaylist.getTrack(index), audioService.getCurrentItem())) {
						// Look up the service's current track in the new playlist
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfAddress(currentItem.getAddress());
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
				// The new playlist takes over the service's player state so it does not show a
				// stale playing or paused state.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	void startProgressTimer() {
		// The timer only starts once timeCurrentView has been looked up, and that view is made
		// visible when it starts.
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.start();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.stop();
		}
	}

	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// The time text is set to "0:00" together with the bar so both show the start of the
		// track.
		setCurrentTime("0:00");
	}

	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Save the playlist with the updated items to be restored when the app starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.dorterix.apps.Audio69951.PlaylistManager.action.SAVE", null, this, Audio69951_PlaylistManager.class);
		intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", "Audio69951_playlist.json");
		// The playlist is handed over through a static setter before the intent is sent, because
		// the manager reads it from there instead of from the intent.
		Audio69951_PlaylistManager.setCurrentPlaylist(playlist);	// PlaylistManager will get the instance
		startService(intent);
	}

	/**
	 * Expand the playlist in the background.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.dorterix.apps.Audio69951.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio69951_PlaylistManager.class);
		
		PlaylistBuilder builder = new PlaylistBuilder(this);
		// The new playlist is built only from the path and modes; the track resource ids travel in
		// the intent for the manager to use.
		Playlist newPlaylist = builder.setPath("Audio69951/playlist_492118_408968_69951").setBuildMode(PlaylistBuildMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerName(getClass().getName()).build();
		
		if (newPlaylist != null) {
			// Hand the playlist to the playlist manager via a static method on that class.
			Audio69951_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILES_RES_ID", R.array.Audio69951_track_files);
			intent.putExtra("com.dorterix.apps.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio69951_track_titles);
			intent.putExtra("com.dorterix.apps.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio69951_track_descriptions);
			intent.putExtra("com.dorterix.apps.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio69951_track_types);
			intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", "Audio69951_playlist.json");
			// Asks the manager to save after expanding, so the expanded playlist is on disk for
			// the next load.
			intent.putExtra("com.dorterix.apps.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    startService(intent);
			showProgressIndicator();
		} else {
			// On a build failure the list is refilled with the current playlist, so the screen
			// stays usable.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// Refill the list with the current playlist:
			updateList(getListView());
		}
	}

	/**
	 * Get the repeat mode saved in preferences, else the playlist's or the service's.
	 */
	final RepeatMode getRepeatMode() {
		// The stored preference wins, with OFF as the default when none is stored; the playlist
		// and service fallbacks apply only when no preferences object is returned, and valueOf
		// throws IllegalArgumentException for a stored name that matches no constant.
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.dorterix.apps.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

	/**
	 * Get the shuffle mode saved in preferences, else the playlist's or the service's.
	 */
	final PlaylistMode getPlaylistMode() {
		// Same rule as getRepeatMode, with SEQUENTIAL as the default.
		PlaylistMode playlistMode = null;
		SharedPreferences prefs = getSharedPreferences("com.dorterix.apps.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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

	private void showProgressIndicator() {
		// With the refresh item present the spinner replaces it now; otherwise progressPending is
		// set for onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			// The menu isn't created yet; show the indicator once it is.
			progressPending = true;
		}
	}

	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Update track time position indicator and progress bar.
	 */
	final void updatePlayerControls() {
		// The seek bar is looked up again on every call, since onStop nulls the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar == null) {
			return;
		}
		// The bar is enabled only when the service plays this playlist.
		if (audioService != null && isPlayingPlaylist()) {
			seekBar.setEnabled(true);
			boolean hasTrack = false;
			if (audioService.hasTrack()) {
				hasTrack = true;
			}
			if (hasTrack) {
				// Duration becomes the bar's maximum so the position maps straight onto progress.
				seekBar.setMax(audioService.getDuration());
				if (trackTitleView == null) {
					setNowPlayingText(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				// -1 from getPosition or getDuration shows "0:00" instead of a formatted time.
				if (position != -1) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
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
					// While playing, progressRunnable is scheduled one second ahead.
					seekBar.postDelayed(progressRunnable, 1000L);
				}
			} else {
				seekBar.setProgress(0);
			}
			// A new listener is attached on each refresh so seeks go to the current service.
			SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBarListenerV2(Audio69951.this);

			seekBar.setOnSeekBarChangeListener(seekBarChangeListener); 
		
			updatePlayPauseButton(audioService.isPlaying());
		} else {
			// Disable/gray out the slider bar if the audio service is not playing,
			// or if it is playing something that isn't this playlist.
			seekBar.setEnabled(false);
		}
	}

	void setCurrentTime(String currentTimeStr) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(currentTimeStr);
		}
	}

	private void setTotalTime(String totalTimeStr) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(totalTimeStr);
		}
	}

	final void setNowPlayingText(String title) {
		// The text is kept even when the view is missing, so it can be saved and shown later.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Save the current position in the list and the playlist track index for a
	 * later restart of the app.
	 */
	private void saveListPosition() {	
		// The index and pixel offset of the first visible row let updateList put the list back
		// exactly; with no child rows the offset stays 0.
		int index = getListView().getFirstVisiblePosition();
		int top = 0; // y position of the first visible row, 0 if there is none
		View view = getListView().getChildAt(0);
		if (view != null) {
			top = view.getTop();
		}
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", index);
				ed.putInt("listTop", top);
				if (playlist != null) {
					// The playlist's player state and current track index are stored next to the
					// list position; with no playlist only the position is written.
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentTrackIndex());
				}
				ed.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// True only when a service is bound, a playlist exists and the service's playlist is the
		// same as it.
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	private boolean isPhoneDevice() {
		TelephonyManager telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// If there is no TelephonyManager, assume the device is a phone:
		boolean isPhone = (telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		return isPhone;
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
	 * Package-level helpers let other classes in the package clear a field of a given activity;
	 * each returns the value it stored.
	 */
	static AudioItem clearTrackInfoItem(Audio69951 activity) {
		activity.pendingTrackItem = null;
		return null;
	}

	static boolean resumeOnConnect() {
		return false;
	}

	/**
	 * Resets the info dialog's saved scroll so the next display starts at the top.
	 */
	static int resetTrackInfoScroll(Audio69951 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static MetadataTask clearTrackInfoTask(Audio69951 activity) {
		activity.infoTask = null;
		return null;
	}

	/**
	 * Clearing firstLoad stops updateList from auto-playing track 0.
	 */
	static boolean clearFirstLoad(Audio69951 activity) {
		activity.firstLoad = false;
		return false;
	}

	static ItemFetchTask clearItemFetchTask(Audio69951 activity) {
		activity.itemFetchTask = null;
		return null;
	}
}
