/*
 * Activity that lists the tracks of one playlist and lets the user play them through a bound
 * AudioService, with play, pause, previous and next buttons, a seek bar, shuffle and repeat
 * indicators, and per-track context actions for sounds, sharing, metadata and caching. The
 * playlist is built straight from resource arrays, or, when it is expandable, loaded, expanded and
 * saved by the Audio69936_PlaylistManager service, which reports back through a broadcast
 * receiver. onStart binds AudioService and AudioCacheService and registers four receivers, and
 * onStop undoes all of that, so service calls are only live between those two callbacks. Shuffle
 * and repeat choices are stored in the shared preferences file "com.dorterix.apps.AudioActivity"
 * and pushed to both the displayed playlist and the service's playlist. The track-info dialog is
 * filled by background tasks that onPrepareDialog starts, and its text survives recreation through
 * the saved instance state.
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
 * Displays a list of audio tracks.
 *
 */
public class Audio69936 extends SherlockListActivity implements View.OnClickListener {

    private static boolean sFirstRun = true;

    // Maximum age of a saved playlist: one day
    static final long ONE_DAY_MILLIS = 86400000L;

    // The playlist we're displaying
    Playlist playlist;

    // For playing and controlling the audio
    AudioService audioService;
    /**
     * Package-private so the connection object can change it. This class only clears it in onStop
     * and reads it in playTrack to choose between binding again and refreshing the seek bar.
     */
    boolean serviceBound = false;
    /**
     * Set when bindService has been called but the connection may not have arrived yet. It stops
     * onStart and playTrack from binding twice, and it lets onStop unbind a bind that is still
     * pending.
     */
    private boolean bindRequested = false;
    /**
     * Refreshed from PodcastPreferences on every onStart, so a settings change takes effect the
     * next time the activity becomes visible.
     */
    private PlayerType playbackMode = PlayerType.STREAM;

    // For displaying track info from the metadata downloaded from the file or stream
    private View trackInfoView;
    /**
     * True while the track-info dialog is on screen. It is saved across recreation, and when it is
     * true onCreate asks for the playlist with a max age of zero instead of one day.
     */
    boolean showingTrackInfo;
    ItemFetchTask pendingFetch;
    /**
     * Item whose metadata is being fetched or shown. It is parceled as "GettingTrackInfo", and a
     * non-null value on recreation tells onCreate that a fetch was under way.
     */
    AudioItem trackInfoItem;
    /**
     * Last text passed to setTrackTitle. It is saved even when the title view is missing, so
     * onCreate can put the title back after recreation.
     */
    String statusText;
    /**
     * Background metadata task started by onPrepareDialog. onDestroy cancels it with interruption
     * so it does not outlive the activity.
     */
    MetadataTask trackInfoTask;
    /**
     * Metadata strings shown in the track-info dialog. A null or empty value hides the heading,
     * divider line and text row for that field.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the track-info dialog. It is captured in onSaveInstanceState and
     * reapplied by the ScrollRunnable posted from onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private LoadTask loadTask;

    // For downloading and caching the audio files or streams
    AudioCacheService cacheService;
    /**
     * Bound and unbound together with audioConnection, so the cache service is only reachable
     * while the activity is started. Code that uses cacheService falls back to startService
     * intents when the binding is absent.
     */
    private ServiceConnection cacheConnection = new CacheConnection(this);

    /**
     * Added to adapter positions in the click and context-menu handlers to turn a list row into a
     * playlist index.
     */
    private int listOffset;
    /**
     * List view state taken from the saved bundle. onResume applies it once and then clears it, so
     * a later resume does not jump back to an old position.
     */
    private Parcelable listState;

    // Background image behind the list
    private ImageView backgroundImage;

    /**
     * This view and the other views below are looked up lazily and cached. onStop clears seekBar
     * and trackTitleView so they are looked up again after a restart.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    /**
     * Whether the playlist goes through Audio69936_PlaylistManager. It decides loading in
     * onCreate, reloading in onRestart and saving in onStop, and it is carried through the saved
     * state.
     */
    private boolean playlistExpandable;
    boolean seekBarReady;
    /**
     * Looked up again on every updateSeekBar call, because onStop sets it to null.
     */
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * One Toast is reused by showToast, so quick taps on the indicators replace the message
     * instead of queueing a new toast each time.
     */
    private Toast statusToast = null;
    /**
     * Gates for the context-menu entries. They are checked both when the menu is built and again
     * when an entry is picked.
     */
    private boolean ringtoneEnabled = true, notificationEnabled = true, alarmEnabled = true,
        shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring a
     * ShareActionProvider to it.
     */
    private boolean shareProviderEnabled = true;
    /**
     * Records that the refresh spinner was asked for before the options menu, and so refreshItem,
     * existed. onCreateOptionsMenu shows the spinner once the item is there. The flag is saved
     * across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item. It is set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Refresh menu item whose action view is swapped for an indeterminate progress layout while
     * the playlist expands. It is null when the item was removed.
     */
    private MenuItem refreshItem;

    // Handler, timer and Runnable for updating the progress bar
    private final Handler handler = new Handler();
    /**
     * Timer that reports progress through ProgressListener. startProgressTimer and
     * stopProgressTimer drive it.
     */
    ProgressTimer progressTimer = new ProgressTimer(new ProgressListener(this));
    /**
     * Posted on the seek bar with a 1000 ms delay by updateSeekBar while the service is playing.
     */
    Runnable progressRunnable = new ProgressRunnable(this);

    // The display rotation when the activity was created.
    private int displayRotation = -1;

    boolean blinkVisible = false;

    // True when the activity was created without saved state, until the list is first bound
    boolean freshStart;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;

    /**
     * Dialog ids for showDialog and onCreateDialog. TRACK_INFO_DIALOG and GETTING_INFO_DIALOG are
     * package-visible so helper classes can show or dismiss them.
     */
    private static final int ABOUT_DIALOG = 0;
    static final int TRACK_INFO_DIALOG = 2;
    static final int GETTING_INFO_DIALOG = 3;

    /**
     * Context-menu group ids. Each added item uses its group for the action and its item id for
     * the adapter position, and onContextItemSelected decodes both. A new action needs a distinct
     * group value and a matching case there.
     */
    private static final int RINGTONE_GROUP = 1;
    private static final int NOTIFICATION_GROUP = 2;
    private static final int ALARM_GROUP = 3;
    private static final int SHARE_GROUP = 4;
    private static final int TRACK_INFO_GROUP = 6;
    private static final int ENQUEUE_GROUP = 11;
    private static final int CACHE_GROUP = 12;
    private static final int NOT_CACHED_GROUP = 13;
    private static final int PLAY_GROUP = 14;
    private static final int PLAY_SELECTED_GROUP = 15;
    private static final int PAUSE_GROUP = 16;
    private static final int STOP_NOW_GROUP = 17;
    private static final int PUT_AND_PLAY_GROUP = 18;
    private static final int CLEAR_GROUP = 19;

    /**
     * -1 means no theme has been resolved yet. onCreate replaces it with ThemeUtils.getThemeIndex
     * only in that case.
     */
    int themeId = -1;
    /**
     * Static, so one helper is shared by every instance of this activity in the process.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    // Broadcast receivers for audio service play, pausing, etc.
    private Audio69936$AudioServiceReceiver audioServiceReceiver;

    // Broadcast receiver for informing the user that the ringtone has been set
    private Audio69936$SetRingtoneReceiver setRingtoneReceiver;

    // Broadcast receiver for getting the results of load and save playlist requests
    private Audio69936$PlaylistManagerReceiver playlistManagerReceiver;

    // Broadcast receiver for changes of the download cache
    private Audio69936$AudioCacheServiceReceiver cacheServiceReceiver;

    // Connection to the AudioService
    private ServiceConnection audioConnection = new PlayerServiceConnectionAlt(this);

    /**
     * Delegates to TimeFormatter. It is static so helper classes can format times without an
     * activity.
     */
    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    /**
     * Returns true only when the cache service is bound, the uri is non-empty and the cache file
     * for it exists on disk. With no binding it reports false even if a cached file exists.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
            && new File(cacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the track that is
     * currently playing selected when the service is playing the same list.
     */
    void syncServicePlaylist(Playlist loadedPlaylist) {
        // Nothing happens unless both the service is bound and a list was loaded. When the service
        // has no playlist at all, the loaded list is handed over unchanged.
        if (audioService != null && loadedPlaylist != null) {
            Playlist playingPlaylist = audioService.getPlaylist();
            if (playingPlaylist != null) {
                Playlist.checkState();
                // When the service already holds the very object being displayed, the index
                // remapping below is skipped and only the player state is copied.
                if (!playingPlaylist.isIdenticalTo(playlist)) {
                    // The service is playing some other list, so its playlist is left alone and
                    // the loaded list is not handed over.
                    if (!playingPlaylist.isSameAs(loadedPlaylist)) {
                        return;
                    }
                    // The service's own current index is trusted only if the track at that index
                    // is the item the service is playing. Otherwise the playing item is searched
                    // for in the loaded list, first as an item and then by its address. Example:
                    // the service plays item X at index 3, but the reloaded list holds X at 5, so
                    // the loaded list's current track becomes 5.
                    int index = playingPlaylist.getCurrentTrackIndex();
                    if (index == -1 || !AudioItem.matches(playingPlaylist.getTrack(index),
                        audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = loadedPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = loadedPlaylist.indexOfAddress(currentItem.getAddress());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // hasTrack rejects -1 and any index outside the loaded list, so a lookup that
                    // found nothing leaves the loaded list's current track as it was.
                    if (loadedPlaylist.hasTrack(index)) {
                        loadedPlaylist.setCurrentTrack(index);
                    }
                }
                // The loaded list takes the service's player state, so the rows show the right
                // playing or paused state.
                loadedPlaylist.setPlayerState(audioService.getPlayerState());
            }
            // Handing the list over and syncing keeps the service and the activity working on the
            // same Playlist object from here on.
            audioService.setPlaylist(loadedPlaylist);
            audioService.syncPlaylist();
        }
    }

    void startProgressTimer() {
        // The timer is only started when the current-time label exists, because the label is made
        // visible here to show the ticking time.
        if (progressTimer != null && currentTimeView != null) {
            progressTimer.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void resetProgress() {
        // The seek bar may have been cleared in onStop, so it is looked up again before being
        // reset to zero.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.stop();
        }
    }

    void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Builds the text for ACTION_SEND. With a track in the service it uses the now-playing text,
     * unless that is the "no track" string, and appends the address of a remote item after a
     * space. Without a service track it describes the playlist's current track. If all of that
     * gives nothing, it falls back to "listening to" plus the app title.
     */
    private Intent createShareIntent() {
        String currentInfo = "";
        if (audioService != null && audioService.hasTrack()) {
            String track = audioService.getNowPlayingText();
            if (track != null && track.length() > 0 &&
                !track.equals(getString(R.string.no_track))) {
                currentInfo = getString(R.string.listening_to, track);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isRemote()) {
                if (currentInfo.length() > 0)
                    currentInfo += ' ';
                currentInfo += item.getAddress();
            }
        } else {
            if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
                currentInfo = describeTrack(playlist.getCurrentTrack());
            }
        }
        if (currentInfo.length() == 0) {
            currentInfo = getString(R.string.listening_to,
                ThemeUtils.getAppTitle(this, themeId) );
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, currentInfo);
        return share;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the views, resolves the theme and then gets the playlist, either by asking the
        // manager service or by building it from resources and binding the adapter at once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The controls layout is inflated into the stub at runtime. setInflatedId(NO_ID) lets the
        // inflated root keep the id from its own layout.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(
                R.layout.music_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View controlsView = controlsStub.inflate();
            if (controlsView == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView)
                    controlsView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // parseColor throws IllegalArgumentException on a malformed colour. The
                    // exception is swallowed, so the title keeps its default colour.
                    try {
                        trackTitle.setTextColor(
                            ColorParser.parseColor("#bebebe"));

                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Every control routes its clicks to onClick, which tells them apart by view id. Any
        // control missing from the layout is simply skipped.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null)
            prev.setOnClickListener(this);
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null)
            next.setOnClickListener(this);
        View shuffle = findViewById(R.id.indicator_shuffle_box);
        if (shuffle != null)
            shuffle.setOnClickListener(this);
        View repeat = findViewById(R.id.indicator_repeat_box);
        if (repeat != null)
            repeat.setOnClickListener(this);
        if (themeId == -1)
            themeId = ThemeUtils.getThemeIndex(this);
        ActionBar actionBar = getSupportActionBar();
        // ThemeUtils.applyActionBarStyle gets its home-as-up choice from themeHelper for the
        // "classic" style, and then the chosen theme index is applied to the action bar.
        if (actionBar != null) {
            ThemeUtils.applyActionBarStyle(actionBar, false,
                themeHelper.shouldUseHomeAsUp(this, "classic"));
            ThemeUtils.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
            ImageLoader.loadImage(backgroundImage, getResources(),
                R.drawable.audio69936_background_image);
        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            // ARGB colour with alpha 0x7f, about half opacity, laid over the background image as a
            // dark grey veil.
            background.setBackgroundColor(0x7f333333);
        }
        boolean alreadyFetching = false;
        // Restores the track-info dialog contents, the status line and the refresh-spinner flags
        // written by onSaveInstanceState. The list position is restored separately through
        // onRestoreInstanceState and onResume.
        if (savedInstanceState != null) {
            showingTrackInfo =
                savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)
                savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                // A parceled item means the metadata fetch was still running when the state was
                // saved.
                alreadyFetching = true;
            }
            trackInfoTitle =
                savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum =
                savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist =
                savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear =
                savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast =
                savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =
                savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY =
                savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText =
                savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Puts the saved status line back into the title view right away, before the
                // service connects and updateSeekBar may replace it.
                setTrackTitle(statusText);
            }
            startProgressWhenReady =
                savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction =
                savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Only a start without saved state may auto-play in bindListAdapter.
        freshStart = (savedInstanceState == null);
        // A load or expansion already running in the manager service will report by broadcast, so
        // a second request is only made when the manager is idle.
        if (!Audio69936_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Audio69936_track_types,
                R.array.Audio69936_track_files);
            if (playlistExpandable) {

                // Playlist can be expanded, so load it from the saved file.
                needRefreshAction = true;
                // Zero is sent when the track-info dialog was showing or being fetched, and one
                // day otherwise. The value reaches the manager as its MAX_AGE_MILLISECS extra.
                long timeout =
                    ((showingTrackInfo || alreadyFetching) ?
                    0L : ONE_DAY_MILLIS);
                loadPlaylist(timeout);
            } else {

                // Playlist can't be expanded, so just build it from the parallel arrays and
                // bind the adapter to the track list view.
                playlist = new PlaylistBuilder(this).
                    setPath("Audio69936/playlist_492118_408968_69936").
                    setTracks(this,
                        R.array.Audio69936_track_files,
                        R.array.Audio69936_track_titles,
                        R.array.Audio69936_track_descriptions,
                        R.array.Audio69936_track_types).
                    setBuildMode(PlaylistBuildMode.AUTOMATIC).
                    setPlaylistMode(getShuffleMode()).
                    setRepeatMode(getRepeatMode()).
                    setOwnerName(this.getClass().getName()).
                    build();
                bindListAdapter(listView);
            }
        } else {
            // On a fresh start the expandable flag was not restored from a bundle, so it is worked
            // out again here. It also turns on the refresh action.
            if (savedInstanceState == null)
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio69936_track_types,
                    R.array.Audio69936_track_files);
            // An expansion is already running, so the spinner is shown now. If the menu is not
            // built yet, the request is kept in startProgressWhenReady.
            if (Audio69936_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        // Makes the hardware volume keys change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onActivityCreated(this);
        ActivityHelper.init(this);
        // Records the display rotation at creation time.
        Display display =
            ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
        ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The item id keeps the raw adapter position. onContextItemSelected adds listOffset again
        // when the menu entry is picked.
        int i = info.position + listOffset;
        if (playlist != null && playlist.hasTrack(i)) {
            AudioItem item = playlist.getTrack(i);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Only a real item offers track info. A null item still gets the sound and share
                // entries under a generic header.
                menu.add(TRACK_INFO_GROUP, info.position, 0,
                    R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry is hidden on devices that report no phone radio. hasTelephony
            // treats a missing TelephonyManager as having one.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(RINGTONE_GROUP, info.position, 0,
                    R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled)
                menu.add(NOTIFICATION_GROUP, info.position, 0,
                    R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(ALARM_GROUP, info.position, 0,
                    R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(SHARE_GROUP, info.position, 0,
                    R.string.audio_context_menu_share);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        // The framework calls this once per dialog id and reuses the dialog, so content that
        // changes must be filled in onPrepareDialog, not here.
        switch (id) {

            case ABOUT_DIALOG:
                result = AboutDialogFactory.create(this);
                break;

            case TRACK_INFO_DIALOG:
                // The inflated view is kept in a field so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll offset.
                trackInfoView = LayoutInflater.from(this).
                    inflate(R.layout.audio_track_info, null);
                result = new AlertDialog.Builder(this).
                    setTitle(R.string.track_info_dialog_title).
                    setView(trackInfoView).
                    setPositiveButton(android.R.string.ok, new InfoOkListener(this)).
                    setOnCancelListener(new InfoCancelListener(this)).
                    create();
                break;

            case GETTING_INFO_DIALOG:
                // Indeterminate spinner shown while onPrepareDialog's task fetches metadata. Its
                // cancel listener is DialogCancelListener2.
                ProgressDialog pDialog = new ProgressDialog(this);
                result = pDialog;
                pDialog.setMessage(getString(R.string.getting_track_info));
                pDialog.setIndeterminate(true);
                pDialog.setOnCancelListener(new DialogCancelListener2(this));
                break;

            default:
                result = super.onCreateDialog(id);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The audio menu is inflated first, then the default menu. Both share the same Menu, so
        // ids from either can be looked up or removed here.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareProviderEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareProvider =
                    (ShareActionProvider) shareMenuItem.getActionProvider();
                if (shareProvider != null) {
                    // The provider keeps its chooser history in this file. The share intent is a
                    // snapshot of the current track at the moment the menu is created.
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only for expandable playlists. If a spinner was requested
        // before the menu existed, it is shown now.
        if (this.needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                showRefreshProgress();
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The helper is told before the superclass runs its own destroy work.
        ActivityLifecycleHelper.onActivityDestroyed(this);
        super.onDestroy();
        AudioService audioServiceCopy = audioService;
        // Cancelling with interruption stops a running metadata task from calling back into a
        // destroyed activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        // Dropping both drawables releases the background bitmap along with the view reference.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indexes are ignored. Any other row starts playback of that playlist index.
        int i = position + listOffset;
        if (i >= 0) {
            playTrack(i);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {

            // Stop is sent to the service class as a started-service intent, with the action name
            // the bound service provides.
            case R.id.stop:
                if (audioService != null) {
                    Intent startIntent =
                        new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                    startService(startIntent);
                }
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before expanding, so bindListAdapter can put the
                // list back where it was once the new playlist arrives.
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            // The shuffle cases leave handled false, so after changing the mode the item is also
            // offered to ThemeUtils and the superclass.
            case R.id.shuffle_mode_on:
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;

            // The repeat entries count as handled only when a playlist exists. Without one they
            // fall through to the theme and superclass handlers.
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
                    AudioService playlistService =
                        audioService;
                }
                Toast.makeText(
                    this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            default:
                break;
        }
        // Items not handled above go to ThemeUtils first and then to the superclass, which decides
        // the return value.
        return handled || ThemeUtils.handleOptionsItem(this, item) ||
            super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onActivityPaused(this);
        super.onPause();
        // Saves the list scroll and the playlist's player state and current track whenever the
        // activity leaves the foreground.
        savePlaybackPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Runs every time the dialog is shown. Each metadata section shows its heading, line and
        // text only when its value is non-empty, so recreated dialogs match the saved fields.
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView title = (TextView)
                    trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    // A missing or empty title is replaced by the "track has no title" string
                    // instead of hiding the row.
                    if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
                        title.setText(getString(R.string.track_has_no_title));
                    } else {
                        title.setText(trackInfoTitle);
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // Restoring the scroll is posted so it runs after the dialog has laid out
                        // its content. Otherwise scrolling to trackInfoScrollY could be clipped to
                        // zero height.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        } else if (id == GETTING_INFO_DIALOG) {
            final AudioItem item = trackInfoItem;
            if (item != null) {
                final boolean isLiveStream = item.getTrackType().isLiveStream();
                if (isLiveStream) {
                    // The task is stored in trackInfoTask so onDestroy can cancel it.
                    trackInfoItem = item;
                    MetadataLoadCallbackAlt callback =
                        new MetadataLoadCallbackAlt(this, item);
                    ExternalInfoLoader task = new ExternalInfoLoader(callback);
                    trackInfoTask = task;
                    task.execute(new String[]{item.getAddress()});
                } else {
                    trackInfoItem = item;
                    TrackInfoLoadCallback2 callback =
                        new TrackInfoLoadCallback2(this, item);
                    if (item.isAsset()) {
                        AssetFetchTask task = new AssetFetchTask(callback);
                        trackInfoTask = task;
                        try {
                            // Asset names are relative to the playlist's audio folder when one is
                            // set. Example: address "a.mp3" with folder "music" opens
                            // "music/a.mp3". An empty or missing folder opens the bare name.
                            String trackFilename = item.getAddress();
                            String audioFolder = playlist != null ? playlist.getAudioFolder() : null;
                            if (audioFolder != null &&
                                !"".equals(audioFolder)) {
                                trackFilename = audioFolder + '/' + trackFilename;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(trackFilename);
                            task.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new InfoErrorPost(this, item));
                            }
                        }
                    } else {
                        FileFetchTask task = new FileFetchTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[]{item.getAddress()});
                    }
                }
            } else {
                // No item to fetch, so a NoItemPost runnable is posted to handle that case once
                // preparation returns.
                if (handler != null) {
                    handler.post(new NoItemPost(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the shuffle submenu entry that matches the stored mode. Any mode other than
        // SEQUENTIAL checks "shuffle on".
        MenuItem shuffle =
            menu.findItem(R.id.shuffle_mode);
        if (shuffle != null) {
            SubMenu shuffleMenu = shuffle.getSubMenu();
            if (shuffleMenu != null) {
                int id = (getShuffleMode() == PlaylistMode.SEQUENTIAL) ?
                    R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem shuffleSetting = shuffleMenu.findItem(id);
                if (shuffleSetting != null) {
                    shuffleSetting.setChecked(true);
                }
            }
        }
        MenuItem repeat =
            menu.findItem(R.id.repeat_mode);
        if (repeat != null) {
            SubMenu repeatMenu = repeat.getSubMenu();
            if (repeatMenu != null) {
                // Starts from "off", so a mode not listed in the switch still checks a valid
                // entry.
                int id = R.id.repeat_mode_off;
                RepeatMode mode = getRepeatMode();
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

                    default:
                        break;
                }
                MenuItem setting = repeatMenu.findItem(id);
                if (setting != null) {
                    setting.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Selects the track in the displayed playlist, hands that playlist to the service and sends a
     * play intent with the index in TRACK_INDEX. Nothing is sent while the service is not bound
     * yet.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentTrack(position);
        }
        // The item is read from the list adapter by the same index, so a null adapter item leaves
        // playback untouched.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                // Turning auto-resume off means the service starts the chosen track instead of
                // resuming a saved position.
                audioService.setAutoResume(false);
                Intent startIntent =
                    new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
                startIntent.putExtra(
                    "com.dorterix.apps.extra.TRACK_INDEX", position);
                startService(startIntent);
                // Clearing the cached title view makes the next updateSeekBar call rewrite the
                // title from the service's now-playing text.
                trackTitleView =
                    null;
                // The play intent doubles as the bind intent when not yet bound. Once bound, the
                // seek bar is refreshed straight away.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(startIntent,
                        audioConnection,
                        Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on restart. An EXPANDED status repeats the
        // expansion, SAVED reloads with a one-day max age, and any other status does nothing.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onActivityRestarted();
            PlaylistStatus status =
                Audio69936_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(ONE_DAY_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which applies it to the list view and then clears it.
        listState = savedInstanceState.getParcelable(
            "listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending state from onRestoreInstanceState is applied exactly once.
        if (listState != null) {
            this.getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being kept for a configuration change. onPause clears the
        // flag again.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also stored in the field, so the same state is applied if onResume runs on this
        // instance.
        listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState",
            listState);
        // The item is written only while a fetch or display is active. Its presence on restore is
        // what onCreate reads as "already fetching".
        if (trackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        outState.putBoolean("ShowingTrackInfo",
            showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing. Otherwise the
        // last stored value is kept but not written.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onActivityStarted(this);
        ThemeUtils.updateActionBar(getSupportActionBar(), themeId);
        playbackMode = PodcastPreferences.getPlayerType(this);
        // Binding happens once per start. The PLAYER_TYPE extra is 0, and the cache service is
        // bound in the same step so onStop can unbind both together.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent(
                "com.dorterix.apps.audio.action.START",
                null, this, AudioService.class);
            startIntent.putExtra("com.dorterix.apps.extra.PLAYER_TYPE", 0);
            bindService(startIntent,
                audioConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class),
                cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when its field is null. onStop unregisters
        // it and nulls the field, so every start registers exactly one of each.
        if (audioServiceReceiver == null) {
            // Service broadcasts covering state, now-playing text, position, track change and
            // errors, all with the default category.
            IntentFilter serviceFilter =
                new IntentFilter("com.dorterix.apps.broadcast.STATE_CHANGED");
            serviceFilter.addAction("com.dorterix.apps.broadcast.NOW_PLAYING_TEXT_CHANGED");
            serviceFilter.addAction("com.dorterix.apps.broadcast.POSITION_CHANGED");
            serviceFilter.addAction("com.dorterix.apps.broadcast.TRACK_CHANGED");
            serviceFilter.addAction("com.dorterix.apps.broadcast.ERROR");
            serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio69936$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, serviceFilter);
        }
        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneFilter =
                new IntentFilter("com.dorterix.apps.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.dorterix.apps.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio69936$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, setRingtoneFilter);
        }
        if (playlistManagerReceiver == null) {
            // Results of the manager's load, save and expand requests, including failure and error
            // broadcasts.
            IntentFilter playlistFilter =
                new IntentFilter("com.dorterix.apps.Audio69936.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.dorterix.apps.Audio69936.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.dorterix.apps.Audio69936.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.dorterix.apps.Audio69936.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.dorterix.apps.Audio69936.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio69936$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, playlistFilter);
        }
        if (cacheServiceReceiver == null) {
            // This receiver gets its activity through a field instead of a constructor, and it
            // must be set before registration so early broadcasts have a target.
            cacheServiceReceiver = new Audio69936$AudioCacheServiceReceiver();
            cacheServiceReceiver.activity = this;
            registerReceiver(cacheServiceReceiver,
                new IntentFilter("com.dorterix.apps.AudioCache.broadcast.CACHE_CHANGED"));
        }
        // Refreshes the seek bar at once from whatever the service reports, in case it was bound
        // before this start.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves an expandable playlist on every stop unless the manager is already saving or
        // expanding, which avoids two writes of the same file racing.
        if (playlistExpandable
            && !Audio69936_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Unbinds when bound or when a bind is still pending, since bindService was called in
        // either case. Both flags are reset so the next onStart binds again.
        if (serviceBound || bindRequested) {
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
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (cacheServiceReceiver != null) {
            unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }
        // Dropping these views makes setTrackTitle and updateSeekBar look them up again after a
        // restart.
        trackTitleView = null;
        seekBar = null;
        // Clears the spinner and any pending request, so a restart does not show progress for work
        // that already ended.
        hideRefreshProgress();
        ActivityLifecycleHelper.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService playlistService =
            audioService;
    }

    final void updateSeekBar() {
        // The seek bar is enabled only when the bound service is playing this activity's playlist.
        // Otherwise it is disabled and its listener is left unchanged.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            boolean playingListAudio =
                (audioService != null) && isPlayingPlaylist();
            if (playingListAudio) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // Seek bar units are the service's duration units, so progress and position
                    // can be passed straight through.
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getPosition();
                    // A position of -1 means the service has none yet, so the bar and label show
                    // zero.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int totalDuration = audioService.getDuration();
                    if (totalDuration != -1)
                        setTotalTime(TimeFormatter.format(totalDuration));
                    else
                        setTotalTime("0:00");
                    // The first progress tick is scheduled a second later, and only while audio is
                    // actually playing.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressRunnable, 1000L);
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on every refresh, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekListenerAlt(this));

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Builds the "listening to" text for one item. A titled item gets year, album and artist in
     * parentheses, separated by commas, then its address when it is remote. Example: title "Song",
     * year "1999", no album, artist "X" gives "Song (1999, X)". An untitled item uses its address,
     * or "" when that is empty too.
     */
    private String describeTrack(AudioItem item) {
        String track = "";
        if (item != null) {
            track = item.getTitle();
            if (track != null && track.length() > 0) {
                String year = item.getYear();
                String album = item.getAlbum();
                String artist = item.getArtist();
                boolean haveYear = (year != null && year.length() > 0);
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveArtist = (artist != null && artist.length() > 0);
                if (haveYear || haveAlbum || haveArtist) {
                    String info = " (";
                    if (haveYear) {
                        info += year;
                        if (haveAlbum) {
                            info += ", " + album;
                        }
                        if (haveArtist) {
                            info += ", " + artist;
                        }
                    } else if (haveAlbum) {
                        info += album;
                        if (haveArtist) {
                            info += ", " + artist;
                        }
                    } else   if (haveArtist) {
                        info += artist;
                    }
                    info += ')';
                    track += info;
                }
                if (item.isRemote()) {
                    if (track.length() > 0)
                        track += ' ';
                    track += item.getAddress();
                }
            } else {
                track = item.getAddress();
                if (track == null || track.length() <= 0)
                    track = "";
            }
        }
        return getString(R.string.listening_to, track);
    }

    private void setAsRingtone(int position, int ringtoneType) {
        // The checks run in this order: external storage mounted, playlist present, item found,
        // not a live stream, and for the ringtone type only, a phone radio present. Each failure
        // shows its own toast and stops there.
        final String storageState = Environment.getExternalStorageState();
        boolean externalStorageIsReady = Environment.MEDIA_MOUNTED.equals(storageState);
        if (externalStorageIsReady) {
            if (playlist != null) {
                AudioItem item = playlist.hasTrack(position) ?
                    playlist.getTrack(position) : null;
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        } else {
                            // SetRingtoneService does the work in the background. It gets the
                            // item, the playlist's audio folder and the ringtone type, and
                            // setRingtoneReceiver reports the result.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra(
                                "com.dorterix.apps.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra(
                                "com.dorterix.apps.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getAudioFolder());
                            intent.putExtra("com.dorterix.apps.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                            this.startService(intent);
                        }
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    void setCurrentTime(String time) {
        // Views are looked up lazily, so these setters are safe to call before or after the layout
        // is complete. Nothing is shown when the view is missing.
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    final void setTrackTitle(String title) {
        // Stored before the view lookup, so the text is saved in the instance state even when no
        // title view exists.
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null)
            totalTimeView =
                (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(time);
    }

    /**
     * Maps a RingtoneManager type to its label. Only the ringtone, notification and alarm types
     * are accepted, and any other value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String name;
        switch (type) {

            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyService = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A null TelephonyManager counts as having telephony. Only a reported PHONE_TYPE_NONE
        // gives false.
        return telephonyService == null ||
            telephonyService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Asks the manager service to rebuild the playlist from the four resource arrays and save it
     * as "Audio69936_playlist.json" afterwards. The skeleton playlist carrying path, modes and
     * owner is passed through a static setter, not the intent, and the result comes back by
     * broadcast.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.dorterix.apps.Audio69936.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Audio69936_PlaylistManager.class);
        Playlist currentPlaylist = new PlaylistBuilder(this).
            setPath("Audio69936/playlist_492118_408968_69936").
            setBuildMode(PlaylistBuildMode.AUTOMATIC).
            setPlaylistMode(getShuffleMode()).
            setRepeatMode(getRepeatMode()).
            setOwnerName(this.getClass().getName()).
            build();
        if (currentPlaylist != null) {
            Audio69936_PlaylistManager.setCurrentPlaylist(currentPlaylist);
            intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio69936_track_files);
            intent.putExtra("com.dorterix.apps.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio69936_track_titles);
            intent.putExtra("com.dorterix.apps.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio69936_track_descriptions);
            intent.putExtra("com.dorterix.apps.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio69936_track_types);
            intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME",
                "Audio69936_playlist.json");
            intent.putExtra("com.dorterix.apps.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    private void showRefreshProgress() {
        // Before the menu exists there is no item to animate, so the request is stored for
        // onCreateOptionsMenu.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshItem != null)
            refreshItem.setActionView(null);
        startProgressWhenReady = false;
    }

    /**
     * The playlist goes to the manager through the static setter, and the intent carries only the
     * file name. A null playlist is handed over as it is.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.dorterix.apps.Audio69936.PlaylistManager.action.SAVE",
            null, this, Audio69936_PlaylistManager.class);
        intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", "Audio69936_playlist.json");
        Audio69936_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void savePlaybackPosition() {
        // Saves the first visible row and its pixel offset so the exact scroll is restored later.
        // Example: row 12 scrolled up by 30 px is stored as 12 and -30, and bindListAdapter calls
        // setSelectionFromTop(12, -30).
        int position = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int top = (topView == null ? 0 : topView.getTop());
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
                editor.putInt("listTop", top);
                // Player state and current track are written only when a playlist exists. The list
                // position is always written.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
                }
                // commit writes synchronously, so the values are on disk before the activity may
                // be killed after onPause.
                editor.commit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper sees the back press before the superclass finishes the activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Play pushes the displayed playlist into the service first, so the service always
            // plays this list, starting at its current index, or 0 without a playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent startIntent =
                        new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                    startIntent.putExtra(
                        "com.dorterix.apps.extra.TRACK_INDEX", playlist != null ?
                            playlist.getCurrentTrackIndex() : 0);
                    startIntent.putExtra(
                        "com.dorterix.apps.extra.PLAYER_TYPE", 0);
                    startService(startIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent startIntent =
                        new Intent(audioService.getPauseAction(),
                        null, this, audioService.getClass());
                    startService(startIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent startIntent =
                        new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                    startService(startIntent);
                }
            } else if (id == R.id.prev) {
                // While the service plays this list, previous and next are sent to the service.
                // Otherwise only the displayed selection moves and the adapter is refreshed so the
                // highlight follows.
                boolean playingList = isPlayingPlaylist();
                if (playingList) {
                    Intent startIntent =
                        new Intent(audioService.getPreviousAction(),
                        null, this, audioService.getClass());
                    startService(startIntent);
                } else {
                    if (playlist != null) {
                        playlist.movePrevious();
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                boolean playingList = isPlayingPlaylist();
                if (playingList) {
                    Intent startIntent =
                        new Intent(audioService.getNextAction(),
                        null, this, audioService.getClass());
                    startService(startIntent);
                } else {
                    if (playlist != null) {
                        playlist.moveNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The shuffle box toggles between SEQUENTIAL and SHUFFLE, with a toast naming the
                // new state.
                PlaylistMode shuffleMode = getShuffleMode();
                if (shuffleMode == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a
                // toast at each step.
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

    /**
     * The item id holds the adapter position and the group id the action, as set up in
     * onCreateContextMenu. Any id other than -1 gets listOffset added before the switch.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {

                case RINGTONE_GROUP:
                    if (ringtoneEnabled)
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;

                case NOTIFICATION_GROUP:
                    if (notificationEnabled)
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case ALARM_GROUP:
                    if (alarmEnabled)
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;

                case SHARE_GROUP:
                    // Builds a plain-text share of the long-pressed track through describeTrack,
                    // independent of what is playing.
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem trackItem = playlist.getTrack(position);
                            if (trackItem != null) {
                                String track = describeTrack(trackItem);
                                if (track.length() == 0) {
                                    track = getString(R.string.listening_to,
                                        ThemeUtils.getAppTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, track);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                        }
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;

                // Only records the item and shows the progress dialog. onPrepareDialog then starts
                // the fetch for trackInfoItem.
                case TRACK_INFO_GROUP:
                    if (playlist != null) {
                        final AudioItem trackItem = playlist.getTrack(position);
                        if (trackItem != null) {
                            trackItem.getTrackType().isLiveStream();
                            trackInfoItem = trackItem;
                            showDialog(GETTING_INFO_DIALOG);
                        }
                    }
                    break;

                // Downloads a cacheable, non-live track, either through the bound cache service
                // or, when not bound, through a DOWNLOAD intent. ENQUEUE differs from CACHE only
                // in passing true for the final download flag and the AUTOPLAY extra.
                case ENQUEUE_GROUP:
                    if (playlist != null) {
                        final AudioItem trackItem = playlist.getTrack(position);
                        if (trackItem != null && trackItem.isCacheable()
                            && !trackItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(trackItem.getAddress(), false, true);
                            } else {
                                Intent intent = new Intent(
                                    "com.dorterix.apps.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(
                                    "com.dorterix.apps.extra.FROM_URI", trackItem.getAddress());
                                intent.putExtra(
                                    "com.dorterix.apps.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case CACHE_GROUP:
                    if (playlist != null) {
                        final AudioItem trackItem = playlist.getTrack(position);
                        if (trackItem != null && trackItem.isCacheable()
                            && !trackItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(trackItem.getAddress(), false, false);
                            } else {
                                Intent intent = new Intent(
                                    "com.dorterix.apps.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(
                                    "com.dorterix.apps.extra.FROM_URI", trackItem.getAddress());
                                intent.putExtra(
                                    "com.dorterix.apps.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                // Cancelling a download needs the bound service. There is no intent fallback here.
                case NOT_CACHED_GROUP:
                    if (playlist != null && this.cacheService != null) {
                        final AudioItem trackItem = playlist.getTrack(position);
                        if (trackItem != null) {
                            cacheService.cancelDownload(trackItem.getAddress());
                        }
                    }
                    break;

                case PLAY_GROUP:
                    playTrack(position);
                    break;

                case PLAY_SELECTED_GROUP:
                    playTrack(position);
                    break;

                // Pause and stop act only when the pressed row is the current track of the list
                // the service is playing, so other rows do nothing.
                case PAUSE_GROUP:
                    if (audioService != null && playlist != null) {
                        boolean isCurrent =
                            playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentTrack(position);
                        if (isCurrent) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case STOP_NOW_GROUP:
                    if (audioService != null &&
                        playlist != null) {
                        boolean isCurrent =
                            playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentTrack(position);
                        if (isCurrent) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                // Resets the track to its beginning. The current track is sought to 0, and when
                // the cache service is bound, the saved resume position is zeroed as well. The
                // adapter is refreshed only if something changed.
                case PUT_AND_PLAY_GROUP:
                    if (audioService != null && playlist != null) {
                        boolean isCurrent =
                            playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentTrack(position);
                        boolean updated = false;
                        if (isCurrent) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setResumePosition(playlist.getTrack(position).getAddress(), 0);
                            }
                            updated = true;
                        } else if (cacheService != null) {
                            cacheService.setResumePosition(playlist.getTrack(position).getAddress(), 0);
                            updated = true;
                        }
                        if (updated) {
                            BaseAdapter adapter =
                                (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Deletes the cached copy, through the bound service or a DELETE intent when not
                // bound.
                case CLEAR_GROUP:
                    if (playlist != null) {
                        final AudioItem trackItem = playlist.getTrack(position);
                        if (trackItem != null) {
                            if (cacheService != null) {
                                cacheService.delete(trackItem.getAddress());
                            } else {
                                Intent intent = new Intent(
                                    "com.dorterix.apps.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(
                                    "com.dorterix.apps.extra.FROM_URI", trackItem.getAddress());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    // Unknown groups go to the superclass and return its answer directly. Every
                    // known group reports handled.
                    handled = super.onContextItemSelected(item);
                    return handled;
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * True only when the bound service's playlist is the same list as the displayed one.
     * Play/pause buttons, seek bar and previous/next routing all depend on this.
     */
    final boolean isPlayingPlaylist() {
        boolean playingList =
            (audioService != null && playlist != null &&
            playlist.isSameAs(audioService.getPlaylist()));
        return playingList;
    }

    void updatePlayPauseButtons(boolean isPlaying) {
        // Pause shows only while audio plays from this list. Otherwise play shows, so exactly one
        // of the two is visible when both exist.
        boolean showPause =
            isPlaying && this.isPlayingPlaylist();
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void showToast(String message) {
        // Null or empty messages are ignored, which lets the mode setters pass null to change a
        // mode silently.
        if (message != null && message.length() > 0) {
            if (statusToast == null)
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    void bindListAdapter(ListView mainListView) {
        if (mainListView != null) {
            // The first bind creates the adapter with the row layout. Later binds only swap in the
            // new playlist, so the list view keeps its adapter.
            if (this.getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                    R.layout.audio_list_row_audio69936));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)
                    this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the scroll saved by savePlaybackPosition, defaulting to the top, row 0 at
            // offset 0.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(index, top);
            }
            // Auto-plays the first track once per fresh start when the service is stopped, or
            // paused on another list. It needs both a playlist and a bound service, and freshStart
            // is cleared afterwards so later rebinds never auto-play.
            if (freshStart && playlist != null && audioService != null) {
                boolean playingList = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() ||
                    (audioService.isPaused() && !playingList)) {
                    playTrack(0);
                }
                freshStart = false;
            }
        }
    }

    private void updateRepeatIndicator(RepeatMode repeat) {
        ImageView image = (ImageView) findViewById(R.id.indicator_repeat);
        if (image != null) {
            // Unknown modes show the "off" icon.
            switch (repeat) {

                case OFF:
                    image.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    image.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    image.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    image.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the service, the displayed playlist and the indicator, then stores its
     * name under REPEAT_MODE so getRepeatMode returns it later.
     */
    private void setRepeatMode(RepeatMode repeat, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeat);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeat);
        }
        updateRepeatIndicator(repeat);
        SharedPreferences prefs = getSharedPreferences("com.dorterix.apps.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeat.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

    private void updateShuffleIndicator(PlaylistMode shuffle) {
        ImageView image = (ImageView) findViewById(R.id.indicator_shuffle);
        if (image != null) {
            switch (shuffle) {

                case SEQUENTIAL:
                    image.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    image.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    image.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Shuffles the displayed list when shuffle is turned on. The service's list gets the mode too,
     * and it is reshuffled unless it already has the same order as the displayed list. The name is
     * stored under PLAYLIST_MODE.
     */
    private void setShuffleMode(PlaylistMode shuffle, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(shuffle);
            if (shuffle == PlaylistMode.SHUFFLE)
                playlist.shuffle();
        }
        Playlist playingPlaylist = null;
        if (audioService != null) {
            playingPlaylist =
                audioService.getPlaylist();
        }
        if (playingPlaylist != null) {
            playingPlaylist.setPlaylistMode(shuffle);
            if (shuffle == PlaylistMode.SHUFFLE) {
                boolean reset = true;
                if (playlist != null) {
                    if (playingPlaylist.hasSameOrderAs(playlist)) {
                        reset = false;
                    }
                }
                if (reset) {
                    playingPlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffle);
        SharedPreferences prefs = getSharedPreferences("com.dorterix.apps.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffle.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * The stored preference wins, with OFF as the default name. The playlist and service values
     * are consulted only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeat = null;
        SharedPreferences prefs = getSharedPreferences("com.dorterix.apps.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
            repeat = RepeatMode.valueOf(
                prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        if (repeat == null) {
            if (playlist != null) {
                repeat = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeat = audioService.getRepeatMode();
            } else {
                repeat = RepeatMode.OFF;
            }
        }
        return repeat;
    }

    /**
     * Same lookup as getRepeatMode, for the PLAYLIST_MODE key with SEQUENTIAL as the default.
     */
    final PlaylistMode getShuffleMode() {
        PlaylistMode shuffle = null;
        SharedPreferences prefs = getSharedPreferences("com.dorterix.apps.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
                shuffle = PlaylistMode.valueOf(
                prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        if (shuffle == null) {
            if (playlist != null) {
                shuffle = playlist.getPlaylistMode();
            } else if (audioService != null) {
                shuffle = audioService.getPlaylistMode();
            } else {
                shuffle = PlaylistMode.SEQUENTIAL;
            }
        }
        return shuffle;
    }

    /**
     * The manager loads "Audio69936_playlist.json" with the given max age, and
     * playlistManagerReceiver reports whether it was loaded.
     */
    private void loadPlaylist(long timeToLiveMilliseconds) {
        Intent intent = new Intent("com.dorterix.apps.Audio69936.PlaylistManager.action.LOAD",
            null, this, Audio69936_PlaylistManager.class);
        intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", "Audio69936_playlist.json");
        intent.putExtra("com.dorterix.apps.PlaylistManager.extra.MAX_AGE_MILLISECS", timeToLiveMilliseconds);
        startService(intent);
    }

    /**
     * Fixed switches: logTrackState and logNowPlayingText return true, while logPosition and
     * resumeOnConnect return false.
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

    static boolean resumeOnConnect() {
        return false;
    }

    /**
     * Static setters that clear the fetch item, scroll offset, task and fresh-start flag on a
     * given activity, for use by its helper objects.
     */
    static void clearTrackInfoItem(Audio69936 audio) {
        audio.trackInfoItem = null;
    }

    static void resetTrackInfoScroll(Audio69936 audio) {
        audio.trackInfoScrollY = 0;
    }

    static void clearTrackInfoTask(Audio69936 audio) {
        audio.trackInfoTask = null;
    }

    static void clearFirstLoad(Audio69936 audio) {
        audio.freshStart = false;
    }

}
