/*
 * Runs a music player screen that lists a playlist, binds to a player service and a cache service,
 * and turns button, list and context-menu actions into service calls or intents. The playlist is
 * either built directly from resource arrays or, when expandable, loaded, expanded and saved by a
 * playlist manager service that reports back through broadcasts. Shuffle and repeat modes are
 * stored in a named preferences file and copied into both the activity's playlist and the
 * service's playlist; the list scroll position goes to the activity's own preferences. onStart
 * binds the services and registers four receivers, and onStop undoes both. Track info is shown in
 * two steps: a progress dialog starts a background fetch, then a detail dialog is filled from the
 * trackInfo fields, which also survive recreation through the saved-instance bundle.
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
 * The activity is its own click listener, so the transport buttons and the shuffle and repeat
 * boxes all go through onClick, which dispatches on the view id.
 */
public class Audio69945 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Dialog ids for showDialog; onCreateDialog builds the dialog for each id once, and
     * onPrepareDialog runs before every showing to fill or start it.
     */
    private static final int ABOUT_DIALOG_ID = 0;
    static final int TRACK_INFO_DIALOG_ID = 2;
    static final int TRACK_INFO_LOAD_DIALOG_ID = 3;

    /**
     * Cleared in onDestroy, and tested for null before each use in this class, so an action that
     * arrives while no service is held is ignored or handled locally.
     */
    AudioService audioService;
    /**
     * When this is null, the cache actions in onContextItemSelected send DOWNLOAD or DELETE
     * intents to AudioCacheService instead of calling it directly.
     */
    AudioCacheService audioCacheService;
    /** Whether the activity is bound to the cache service. */
    boolean cacheBound;
    /**
     * Content view of the track info dialog; it is inflated in onCreateDialog, filled in
     * onPrepareDialog and read in onSaveInstanceState for the scroll offset.
     */
    private View trackInfoView;

    /**
     * -1 means the theme index has not been resolved yet; onCreate fills it from ThemeUtils only
     * in that case, and it is used for the action bar and for the app title in share text.
     */
    int themeStyle = -1;

    /**
     * One helper shared by every instance; onCreate asks it whether the action bar home icon acts
     * as up.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Set to true when the system asks for a retained instance across a configuration change, and
     * set back to false in onPause.
     */
    private boolean retainingConfiguration;

    /**
     * List view state read in onRestoreInstanceState and applied once in onResume, then cleared so
     * later resumes do not jump back to it.
     */
    private Parcelable listState;
    /**
     * Added to list positions to turn them into playlist indexes, in onListItemClick and in both
     * context-menu methods.
     */
    private int listOffset;

    /**
     * True while the track info dialog is showing; it is saved and restored with the trackInfo
     * strings so the dialog content survives recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog, captured in onSaveInstanceState only while the dialog is
     * showing.
     */
    int trackInfoScrollY;
    private ImageView backgroundImage;

    /**
     * Overwritten in onStart from PodcastPreferences, so STREAM applies only until the first
     * start.
     */
    private PlayerType playerMode = PlayerType.STREAM;

    /**
     * One file name is used for load, expand and save, so the playlist manager reads and writes
     * the same stored playlist.
     */
    private static final String PLAYLIST_FILENAME_AUDIO = "Audio69945_playlist.json";
    Playlist playlist;
    /**
     * True when the playlist comes through the playlist manager rather than being built directly;
     * it controls loading in onCreate, reloading in onRestart, saving in onStop and whether a
     * refresh action exists.
     */
    private boolean playlistExpandable;

    /**
     * When false, onCreateOptionsMenu removes the refresh item, so a spinner can never be shown in
     * it.
     */
    private boolean needRefreshAction;
    /**
     * Remembers a spinner request made before the options menu existed; onCreateOptionsMenu
     * replays it once refreshMenuItem is found.
     */
    private boolean startProgressWhenReady;
    /**
     * Refresh action item whose action view is swapped for an indeterminate progress layout; null
     * when the menu has no refresh item.
     */
    private MenuItem refreshMenuItem;

    /**
     * Created in a field initializer, so it posts to the looper of the thread that constructs the
     * activity; used to defer error runnables out of onPrepareDialog.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation taken at the end of onCreate; it stays -1 if no display is returned.
     */
    private int rotation = -1;

    /** Whether the activity is currently bound to the player service. */
    boolean bound = false;
    /** Whether the activity has called bindService but not received the connection object. */
    private boolean bindRequested = false;
    /** The connection to the player service. */
    private ServiceConnection playerConnection = new PlayerServiceConnectionV4(this);
    /**
     * Connection to the cache service; it is bound and unbound together with the player
     * connection.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnectionV4(this);

    /**
     * View references are looked up lazily by the setters that use them; trackTitleView and
     * seekBar are set to null in onStop so they are found again after a restart.
     */
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Last text given to setStatusText; it is saved in the instance bundle and applied again in
     * onCreate.
     */
    String statusText;

    /**
     * Feature switches checked both when the context menu is built and when its choices are
     * handled; shareProviderEnabled decides whether the options menu keeps the share item.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = true;

    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and set to null in onStop, so each one is registered at most once per start.
     */
    private Audio69945$AudioServiceReceiver audioServiceReceiver;
    private Audio69945$SetRingtoneReceiver setRingtoneReceiver;
    private Audio69945$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio69945$AudioCacheServiceReceiver audioCacheServiceReceiver;

    boolean blinkVisible = false;

    /**
     * Handles updating the position and length display.
     */
    ProgressTimer progressTimer = new ProgressTimer(new VisibilityBlinkRunnableV3(this));

    /**
     * Posted to the seek bar to refresh the playback progress.
     */
    Runnable progressUpdater = new ProgressUpdater2(this);

    /**
     * Task to load an item's track info.
     */
    MetadataTask infoTask;

    /**
     * The item to display info about in the track info dialog.
     */
    AudioItem pendingTrackInfoItem;

    /**
     * Whether this is the first time the userinterface has been switched on (ie. not after device screen rotation).
     */
    boolean firstLoad;

    ItemFetchTask itemFetchTask;

    /**
     * Cancelled with interrupt and cleared in onStop when set.
     */
    private LoadTask loadTask;

    /**
     * Builds the title plus a bracketed list of the non-empty artist, album and year, then adds
     * the address for remote items; an untitled item uses its address alone. Example: title
     * "Song", artist "A", no album, year "1999", remote address "addr" gives "Song (A, 1999)
     * addr", which is then wrapped in the listening_to string. A null item gives an empty label
     * inside that string.
     */
    private String getItemLabel(AudioItem audioItem) {
        String label = "";
        if (audioItem != null) {
            label = audioItem.getTitle();
            if (label != null && label.length() > 0) {
                boolean albumAvailable, yearAvailable, artistAvailable;
                String artist = audioItem.getArtist();
                if (artist != null && artist.length() > 0) {
                    artistAvailable = true;
                }
                else {
                    artistAvailable = false;
                }
                String album = audioItem.getAlbum();
                if (album != null && album.length() > 0) {
                    albumAvailable = true;
                }
                else {
                    albumAvailable = false;
                }
                String year = audioItem.getYear();
                if (year != null && year.length() > 0) {
                    yearAvailable = true;
                }
                else {
                    yearAvailable = false;
                }
                // The first present field gets no leading comma and each later one is prefixed
                // with ", ", so a label without an artist starts with the album or the year.
                if (artistAvailable || albumAvailable || yearAvailable) {
                    label += " (";
                    if (artistAvailable) {
                        label += artist;
                        if (albumAvailable) {
                            label += ", " + album;
                        }
                        if (yearAvailable) {
                            label += ", " + year;
                        }
                    }
                    else if (albumAvailable) {
                        label += album;
                        if (yearAvailable) {
                            label += ", " + year;
                        }
                    }
                    else if (yearAvailable) {
                        label += year;
                    }
                    label += ")";
                }
                // The address is added only for remote items and only on the titled branch,
                // separated by one space.
                if (audioItem.isRemote()) {
                    if (label.length() > 0) {
                        label += " ";
                    }
                    label += audioItem.getAddress();
                }
            }
            else {
                // Untitled items fall back to the address, or to an empty label when the address
                // is also missing.
                String summary = audioItem.getAddress();
                if (summary != null && summary.length() > 0) {
                    label = audioItem.getAddress();
                }
                else {
                    label = "";
                }
            }
        }
        // The result always goes through the listening_to resource, even when the label is empty.
        return getString(R.string.listening_to, label);
    }

    /**
     * Checks in order that external storage is mounted, that a playlist exists, that the position
     * names a track, that the track is not a live stream and, for phone ringtones, that the device
     * has telephony; each failed check shows a long toast. On success the item, the playlist's
     * audio folder and the RingtoneManager type are sent to SetRingtoneService.
     */
    private void setRingtone(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.hasTrack(position)) {
                     audioItem = playlist.getTrack(position);
                }
                if (audioItem != null) {
                    TrackType trackType = audioItem.getTrackType();
                    if (trackType.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Only TYPE_RINGTONE needs a phone; notification and alarm sounds may be
                        // set on devices without telephony.
                        if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.dorterix.apps.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.dorterix.apps.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
                            intent.putExtra("com.dorterix.apps.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            // getRingtoneTypeName throws for unknown types, so every caller must pass one of the
            // three RingtoneManager constants.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the stored playlist file, passing maxAge in
     * milliseconds as MAX_AGE_MILLISECS; nothing is returned here, and the outcome arrives later
     * as a playlist manager broadcast handled by playlistManagerReceiver.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.dorterix.apps.Audio69945.PlaylistManager.action.LOAD", null, this, com.dorterix.apps.Audio69945_PlaylistManager.class);
        intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME_AUDIO);
        intent.putExtra("com.dorterix.apps.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps the playlist into the
     * existing one, so the adapter object survives playlist reloads; it then restores the scroll
     * position and may start playback once.
     */
    void updateListView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio69945);
                setListAdapter(playlistAdapter);
            }
            else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // Restores what saveListPosition stored: the first visible row and its pixel offset
            // from the top, both 0 by default, which is the top of the list.
            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings != null) {
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Runs once per fresh creation: track 0 starts if the service is stopped, or paused on
            // a different playlist; a service paused on this same playlist is left paused.
            // firstLoad is cleared only when both the playlist and the service were present, so a
            // later call can still trigger it.
            if (firstLoad && playlist != null && audioService != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                boolean currentPlaylistIsShown = playlist.isSameAs(currentPlaylist);
                if (audioService.isStopped() || (audioService.isPaused() && !currentPlaylistIsShown)) {
                    playTrack(0); // Play the default track.
                }
                firstLoad = false;
            }
        }
    }

    /**
     * Any mode other than SHUFFLE shows the off icon, including the default branch.
     */
    private void updateShuffleIcon(PlaylistMode shuffleMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch(shuffleMode) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    /**
     * Sets the mode on the activity's playlist and on the service's playlist, shuffling where
     * needed, then updates the icon, persists the mode and shows the optional toast. A null or
     * empty toastMessage shows nothing.
     */
    private void setShuffleMode(PlaylistMode shuffleMode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(shuffleMode);
            if (shuffleMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist currentPlaylist = null;
        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        }
        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(shuffleMode);
            if (shuffleMode == PlaylistMode.SHUFFLE) {
                // The service's copy is shuffled only when its order differs from the one just
                // shuffled here, so an order the two already share is not scrambled a second time.
                if (playlist == null || !currentPlaylist.hasSameOrderAs(playlist)) {
                    currentPlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(shuffleMode);
        // Stored under PLAYLIST_MODE in the named preferences file that getShuffleMode reads, so
        // the choice outlasts the activity; commit writes the change synchronously.
        SharedPreferences preferences = getSharedPreferences("com.dorterix.apps.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch(repeatMode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            }
        }
    }

    /**
     * Applies the mode to the service and to the playlist, whichever exist, redraws the icon and
     * stores the mode name under REPEAT_MODE for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences preferences = getSharedPreferences("com.dorterix.apps.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private Toast toast = null;

    /**
     * Reuses one Toast, so a new message replaces the text of the toast on screen instead of
     * queueing another one behind it.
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
     * Pause is shown only when playing is true and the service is playing this activity's
     * playlist; in every other case play is shown, so exactly one of the two found buttons is
     * visible.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean isPlaying = false;
        if (playing && isPlayingCurrentPlaylist()) {
            isPlaying = true;
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /** Whether a cached copy of the given URI exists. */
    boolean isCached(String uri) {
        // False when the cache service is not held or the URI is null or empty; otherwise it
        // checks for a file at the path the cache service gives for that URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Moves the playlist cursor, hands the playlist to the service, turns auto-resume off and
     * sends a play intent with the chosen index. It needs a list adapter, and a null item or a
     * missing service ends the call after the cursor move.
     */
    private void playTrack(int newTrackIndex) {
        if (playlist != null) {
            playlist.setCurrentTrack(newTrackIndex);
        }
        
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(newTrackIndex);
       
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            // Pass the index of the item to be played.
            intent.putExtra("com.dorterix.apps.extra.TRACK_INDEX", newTrackIndex);

            startService(intent);
            // Reset the title so that next time it updates the progress the first time at
            // least will get the correct value.
            trackTitleView = null;
            // When the service is not yet bound, binding is requested with the same play intent;
            // when it is bound, the seek bar is refreshed at once.
            if (!bound) {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }

    /**
     * Hands the given playlist to the player service, keeping the service's current track
     * selected when both playlists refer to the same folder.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // A null service playlist skips the matching below, and the new playlist is handed over
        // directly.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.isIdenticalTo(playlist)) {
                    // When the service holds a different playlist that is not the same as the new
                    // one, the method returns and the service keeps what it is playing.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Keeps the service's index if the track there still matches the playing item;
                    // otherwise the item is looked up in the new playlist, first as an item and
                    // then by address. Example: service index 3 whose track no longer matches
                    // becomes the new position of that item, and -1 leaves the new playlist's
                    // current track unchanged.
                    int index = servicePlaylist.getCurrentTrackIndex();
                    if (index == -1 || !AudioItem.matches(servicePlaylist.getTrack(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfAddress(currentItem.getAddress());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.hasTrack(index)) {
                        newPlaylist.setCurrentTrack(index);
                    }
                }
                // Player state is copied whenever the service had a playlist, including when it is
                // the identical one.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    void playFirstTrack() {
        playTrack(0);
    }

    private void setTotalTime(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager type constants to display strings and throws
     * IllegalArgumentException for any other value.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String ringtoneTypeName = "";
        switch(ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeName;
    }

    void setCurrentTime(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * The text is stored even when the title view cannot be found yet, so onSaveInstanceState
     * still keeps it.
     */
    final void setStatusText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Starts an expansion by the playlist manager and shows the refresh spinner; the expanded
     * playlist comes back through a broadcast, not through this method.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.dorterix.apps.Audio69945.PlaylistManager.action.EXPAND", null, getApplicationContext(), com.dorterix.apps.Audio69945_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        // This playlist holds only the path and the current modes; the tracks come from the
        // resource arrays the manager receives, and the playlist itself is passed through the
        // manager's static setter, not the intent.
        Playlist tempPlaylist = 
                builder
                .setPath("Audio69945/playlist_492118_408968_69945")
                .setBuildMode(PlaylistBuildMode.AUTOMATIC)
                .setPlaylistMode(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerName(this.getClass().getName())
                .build();
        if (tempPlaylist != null) {
            Audio69945_PlaylistManager.setCurrentPlaylist(tempPlaylist);
            intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILES_RES_ID", R.array.Audio69945_track_files);
            intent.putExtra("com.dorterix.apps.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio69945_track_titles);
            intent.putExtra("com.dorterix.apps.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio69945_track_descriptions);
            intent.putExtra("com.dorterix.apps.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio69945_track_types);
            intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME_AUDIO);
            // Asks the manager to save the expanded result to the same file that loadPlaylist
            // reads.
            intent.putExtra("com.dorterix.apps.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressIndicator();
        }
        else {
            // On a build failure the list is refreshed with whatever playlist is already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * Returns the stored repeat mode, with OFF when no name is stored.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences settings = getSharedPreferences("com.dorterix.apps.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            // valueOf throws IllegalArgumentException for a stored name that matches no constant;
            // the default name keeps a missing key at OFF.
            repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        // Reached only when no preferences object is returned; then the playlist, the service and
        // finally OFF are tried in that order.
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
     * Same lookup as getRepeatMode with SEQUENTIAL as the default: the stored name first, then the
     * playlist, the service and SEQUENTIAL.
     */
    final PlaylistMode getShuffleMode() {
        PlaylistMode shuffleMode = null;
        SharedPreferences settings = getSharedPreferences("com.dorterix.apps.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            shuffleMode = PlaylistMode.valueOf(settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                shuffleMode = audioService.getPlaylistMode();
            }
            else {
                shuffleMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Stores the first visible row and the pixel top of the first child; for example row 12
     * scrolled 30 pixels up is stored as 12 and -30 and restored with setSelectionFromTop. An
     * empty list stores a top of 0.
     */
    private void saveListPosition() {
        ListView listView = getListView();
        int index = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                // Player state and current track index are written to the same activity
                // preferences as the scroll position, only when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both the service and the playlist exist and Playlist.isSameAs judges the
     * service's playlist to be the one shown here.
     */
    final boolean isPlayingCurrentPlaylist() {
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (playlist.isSameAs(servicePlaylist)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts only once timeCurrentView has been found, which setCurrentTime does; it also makes
     * that view visible.
     */
    void startProgressTimer() {
        if (progressTimer != null && timeCurrentView != null) {
            progressTimer.start();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Treats the device as a phone unless the TelephonyManager reports PHONE_TYPE_NONE; a missing
     * TelephonyManager also counts as a phone.
     */
    private boolean isPhoneAvailable() {
        boolean phoneAvailable;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            phoneAvailable = true;
        }
        else {
            phoneAvailable = false;
        }
        return phoneAvailable;
    }

    /**
     * Share text comes first from the service's now-playing text, skipping the no_track
     * placeholder, with a remote item's address added; without a service track it comes from the
     * playlist's current track label. If both give nothing, it says the user is listening to the
     * app title.
     */
    private Intent createShareIntent() {
        String shareMessage = "";
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                shareMessage = getString(R.string.listening_to, trackTitle);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isRemote()) {
                if (shareMessage.length() > 0) {
                    shareMessage += " ";
                }
                shareMessage += audioItem.getAddress();
            }
        }
        else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
            shareMessage = getItemLabel(playlist.getCurrentTrack());
        }

        if (shareMessage.length() == 0) {
            shareMessage = getString(R.string.listening_to, ThemeUtils.getAppTitle(this, themeStyle));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        return shareIntent;
    }

    /**
     * If the refresh item exists, the spinner is shown now; otherwise the request is remembered
     * for onCreateOptionsMenu.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else {
            // Show the indicator once the action item is available.
            startProgressWhenReady = true;
        }
    }

    /**
     * Zeroes the seek bar and shows 0:00 as the current time, looking the seek bar up if needed.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Enables and fills the seek bar only when the service is playing this playlist; otherwise it
     * is disabled. It also sets the title if none is shown, the position and total time texts, the
     * change listener and the play/pause buttons.
     */
    final void updateSeekBar() {
        // Looked up again on every call because onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setStatusText(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // -1 means no position is known, so the bar and the text fall back to 0 and
                    // 0:00; duration is handled the same way.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // progressUpdater is scheduled one second ahead only while playing, so a
                        // paused track shows a fixed position.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                // A new listener is installed on every refresh, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBarListenerV3(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Passes the current playlist through the manager's static setter, then asks it to write
     * PLAYLIST_FILENAME_AUDIO.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.dorterix.apps.Audio69945.PlaylistManager.action.SAVE", null, this, com.dorterix.apps.Audio69945_PlaylistManager.class);
        intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME_AUDIO);
        Audio69945_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.stop();
        }
    }

    /**
     * Redraws both indicators from getShuffleMode and getRepeatMode, so they follow the stored
     * preference values.
     */
    void updateModeIndicators() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The lifecycle helper is notified before the default back handling runs.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches on the clicked view's id; a null view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    // The play intent names the playlist's current track, or 0 without a playlist,
                    // and player type 0, as the bind intent in onStart does.
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                    // Pass the index of the item to be played.
                    intent.putExtra("com.dorterix.apps.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrackIndex() : 0);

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
                // When the service plays this playlist, it handles previous; otherwise only the
                // local cursor moves and the adapter redraws, and nothing starts playing. Next
                // works the same way with a manual advance.
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else {
                    if (playlist != null) {
                        playlist.movePrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else {
                    if (playlist != null) {
                        playlist.moveNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new state.
                PlaylistMode shuffleMode = getShuffleMode();
                if (shuffleMode == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // Each tap moves OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS back to
                // OFF, with a toast naming the new mode.
                switch(repeatMode) {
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
        boolean processed = false;
        // Context items carry the raw list position as their id (see onCreateContextMenu); an id
        // of -1 goes to the superclass instead.
        int index = item.getItemId();
        if (index != -1) {
            processed = true;
            Intent intent = null;
            index += listOffset;
            int groupId = item.getGroupId();
            // The group id selects the action: 1 to 3 ringtone, notification and alarm sound, 4
            // share, 6 track info, 11 and 12 download with and without autoplay, 13 cancel
            // download, 14 and 15 play, 16 pause, 17 stop, 18 reset to the start, 19 delete the
            // cached copy.
            switch(groupId) {
                case 1:
                    if (ringtoneEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Only the share branch sets intent, and the activity is started after the switch;
                // an empty label falls back to the app title.
                case 4:
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getTrack(index);
                            if (audioItem != null) {
                                String shareMessage = getItemLabel(audioItem);
                                if (shareMessage.length() == 0) {
                                    shareMessage = getString(R.string.listening_to, ThemeUtils.getAppTitle(this, themeStyle));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                // Both live streams and local tracks only record the item and open the loading
                // dialog; onPrepareDialog chooses the fetcher by track type.
                case 6:
                    // Track Info dialog
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getTrack(index);
                        if (audioItem != null) {
                            TrackType trackType = audioItem.getTrackType();
                            if (trackType.isLiveStream()) { // Internet stream
                                pendingTrackInfoItem = audioItem;
                                showDialog(TRACK_INFO_LOAD_DIALOG_ID);
                            }
                            else { // Local track
                                pendingTrackInfoItem = audioItem;
                                showDialog(TRACK_INFO_LOAD_DIALOG_ID);
                            }
                        }
                    }
                    break;
                // Only cacheable tracks that are not live streams are downloaded; the held cache
                // service is called directly, otherwise a DOWNLOAD intent starts the service with
                // the autoplay flag. Group 12 is the same with autoplay off.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getTrack(index);
                        if (audioItem != null && audioItem.isCacheable()) {
                            TrackType trackType = audioItem.getTrackType();
                            if (!trackType.isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getAddress(), false, true);
                                }
                                else {
                                    Intent downloadIntent = new Intent("com.dorterix.apps.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.dorterix.apps.extra.FROM_URI", audioItem.getAddress());
                                    downloadIntent.putExtra("com.dorterix.apps.extra.AUTOPLAY", true);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getTrack(index);
                        if (audioItem != null && audioItem.isCacheable()) {
                            TrackType trackType = audioItem.getTrackType();
                            if (!trackType.isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getAddress(), false, false);
                                }
                                else {
                                    Intent downloadIntent = new Intent("com.dorterix.apps.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.dorterix.apps.extra.FROM_URI", audioItem.getAddress());
                                    downloadIntent.putExtra("com.dorterix.apps.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the held cache service; there is no intent fallback here.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getTrack(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getAddress());
                        }
                    }
                    break;
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                // Pause applies only when the service plays this playlist and the chosen row is
                // its current track; otherwise nothing happens. Group 17 does the same with stop.
                case 16:
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        if (playlist.isSameAs(servicePlaylist)) {
                            if (playlist.isCurrentTrack(index)) {
                                audioService.syncPlaylist();
                                audioService.setAutoResume(false);
                                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                            }
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        if (playlist.isSameAs(servicePlaylist)) {
                            if (playlist.isCurrentTrack(index)) {
                                audioService.syncPlaylist();
                                audioService.setAutoResume(false);
                                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                            }
                        }
                    }
                    break;
                // Puts the chosen track back at 0. A current track that the service is playing is
                // also seeked to 0; any other track only has its stored resume position cleared in
                // the cache service. Without the cache service, a track that is not current
                // changes nothing and the list is not redrawn.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean doRefresh = false;
                        Playlist servicePlaylist = audioService.getPlaylist();
                        if (playlist.isSameAs(servicePlaylist)) {
                            if (playlist.isCurrentTrack(index)) {
                                audioService.syncPlaylist();
                                audioService.setAutoResume(false);
                                audioService.seekTo(0);
                                doRefresh = true;
                                if (audioCacheService != null) {
                                    audioCacheService.setResumePosition(playlist.getTrackKey(index), 0);
                                }
                            }
                            else if (audioCacheService != null) {
                                audioCacheService.setResumePosition(playlist.getTrackKey(index), 0);
                                doRefresh = true;
                            }
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setResumePosition(playlist.getTrackKey(index), 0);
                            doRefresh = true;
                        }
                        // The adapter redraws so rows reflect the cleared resume position.
                        if (doRefresh) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached copy of the item's address, through the held service or
                // through a DELETE intent.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getTrack(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.delete(audioItem.getAddress());
                            }
                            else {
                                Intent deleteIntent = new Intent("com.dorterix.apps.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.dorterix.apps.extra.FROM_URI", audioItem.getAddress());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass result directly, skipping the
                    // startActivity step below.
                    return super.onContextItemSelected(item);
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
        else {
            processed = super.onContextItemSelected(item);
        }
        // True for any handled group, even when the action itself did nothing because a check
        // failed.
        return processed;
    }

    /**
     * Builds the screen, wires the controls, restores saved dialog and menu state, then either
     * starts a playlist load or builds the playlist directly. The order matters: the saved bundle
     * is read before the load decision, which depends on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The control bar is inflated from a stub; if inflation yields no view, the stub is
        // hidden. A failed colour parse is ignored, which keeps the layout's own title colour.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            View musicControls = musicControlsStub.inflate();
            if (musicControls == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
            else {
                TextView trackStatusView = (TextView) musicControls.findViewById(R.id.track_title);
                if (trackStatusView != null) {
                    try {
                        int color = ColorParser.parseColor("#bebebe");
                        trackStatusView.setTextColor(color);
                    }
                    catch(IllegalArgumentException iae) {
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
        ImageButton btn = (ImageButton) findViewById(R.id.prev);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        btn = (ImageButton) findViewById(R.id.next);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        if (themeStyle == -1) {
            themeStyle = ThemeUtils.getThemeIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeUtils.applyActionBarStyle(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            ThemeUtils.applyTheme(this, actionBar, themeStyle);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio69945_background_image);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            // ARGB colour with alpha 0x7f, a roughly half-transparent dark grey laid over the
            // background image.
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        // True when track info was showing or loading before recreation; it forces a fresh
        // playlist load below.
        boolean startInfo = 
                (savedInstanceState != null && (savedInstanceState.getBoolean("ShowingTrackInfo", false) || savedInstanceState.getParcelable("GettingTrackInfo") != null))
                ? true : false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                startInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Only a fresh launch counts as the first load, which lets updateListView autoplay once
        // and not after a rotation.
        firstLoad = savedInstanceState == null;

        // When the manager is not already busy, expandable playlists are loaded through it and
        // others are built here; when it is busy, for instance from before a rotation, no new
        // request is sent.
        if (!Audio69945_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio69945_track_types, R.array.Audio69945_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // maxAge is 0 when track info must be restored, otherwise 86400000 ms, which is 24
                // x 60 x 60 x 1000, one day.
                loadPlaylist(startInfo || showingTrackInfo ? 0 : 86400000L);
            }
            else {
                // Non-expandable playlists are built synchronously from the four resource arrays
                // and shown at once.
                playlist = new PlaylistBuilder(this)
                .setPath("Audio69945/playlist_492118_408968_69945")
                .setTracks(this,
                   R.array.Audio69945_track_files, 
                   R.array.Audio69945_track_titles, 
                   R.array.Audio69945_track_descriptions,
                   R.array.Audio69945_track_types)
                .setBuildMode(PlaylistBuildMode.AUTOMATIC)
                .setPlaylistMode(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerName(this.getClass().getName())
                .build();
                updateListView(listView);
            }
        }
        else {
            // The flags are recomputed only on a fresh start; after recreation they keep the
            // values read from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio69945_track_types, R.array.Audio69945_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio69945_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onActivityCreated(this);
        ActivityHelper.init(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Adds entries for the long-pressed row: track info when the item exists, then the ringtone,
     * notification, alarm and share entries allowed by their switches.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Each item id stores the raw list position; onContextItemSelected adds listOffset again.
        int index = info.position + listOffset;
        if (playlist != null) {
            if (playlist.hasTrack(index)) {
                AudioItem audioItem = playlist.getTrack(index);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.getTitle());
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                }
                else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // The ringtone entry is hidden on devices without telephony, matching the check in
                // setRingtone.
                if (ringtoneEnabled && isPhoneAvailable()) {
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
    }

    /**
     * Builds the dialog for an id once; ids it does not know go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            case ABOUT_DIALOG_ID:
                dialog = AboutDialogFactory.create(this);
                break;
            case TRACK_INFO_DIALOG_ID:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it each
                // time the dialog is shown.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                dialog = builder.setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new TrackInfoOkListener2(this))
                    .setOnCancelListener(new TrackInfoCancelListener2(this))
                    .create();
                break;
            case TRACK_INFO_LOAD_DIALOG_ID:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TrackInfoLoadCancelListener(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the list menu and the default menu, sets up or removes share and refresh, and
     * applies any spinner request made before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareProviderEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // The share intent is built once here from the current track, and the provider
                // records chosen targets in the named history file.
                ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // Refresh is kept only when needRefreshAction is set; a spinner requested earlier is
        // applied now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showProgressIndicator();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Notifies the lifecycle helper, then drops references that outlive the view.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onActivityDestroyed(this);
        super.onDestroy();

        AudioService audioService = this.audioService;
        // A running info fetch is cancelled with interrupt, and the pending item is cleared with
        // it.
        if (infoTask != null) {
            infoTask.cancel(true); // Cancel running task.
            infoTask = null;
        }
        pendingTrackInfoItem = null;
        this.audioService = null;
        // Both drawables are detached from the background view before the reference is dropped.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Plays the tapped row after adding listOffset; a negative result is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int tmpPosition = position;
        tmpPosition += listOffset;
        if (tmpPosition >= 0) {
            playTrack(tmpPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles stop, refresh, share, mode choices and go-to-current; anything not marked handled is
     * offered to ThemeUtils and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch(item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expansion so the refreshed list can come
                // back to it.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            // Shuffle choices leave handled false, so after the mode is set ThemeUtils and the
            // superclass are still consulted.
            case R.id.shuffle_mode_on:
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // Repeat choices take effect only when a playlist is loaded.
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
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        // Short-circuit order: this switch, then ThemeUtils, then the superclass.
        return handled || ThemeUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onActivityPaused(this);
        super.onPause();

        // The scroll position is saved on every pause so updateListView can restore it.
        saveListPosition();

        retainingConfiguration = false;
    }

    /**
     * For the detail dialog, fills each field from the trackInfo strings; for the loading dialog,
     * starts the fetch for pendingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG_ID) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleView.setText(trackInfoTitle);
                        }
                        else {
                            titleView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    // Each optional field has a heading, a divider line and a text view; the three
                    // are shown with the value, or hidden together when it is null or empty.
                    // Album, year, shoutcast and description follow the same pattern.
                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.VISIBLE);
                        }
                        if (artistView != null) {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.GONE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.GONE);
                        }
                        if (artistView != null) {
                            artistView.setVisibility(View.GONE);
                        }
                    }
                    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.VISIBLE);
                        }
                        if (albumView != null) {
                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.GONE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.GONE);
                        }
                        if (albumView != null) {
                            albumView.setVisibility(View.GONE);
                        }
                    }
                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.VISIBLE);
                        }
                        if (yearView != null) {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.GONE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.GONE);
                        }
                        if (yearView != null) {
                            yearView.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setText(trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.GONE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.GONE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setText(trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so it runs after the new description has been laid out.
                                scrollView.post(new ScrollToBottomRunnable3(this, scrollView));
                            }
                        }
                    }
                    else {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.GONE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.GONE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        else if (id == TRACK_INFO_LOAD_DIALOG_ID) {
            if (pendingTrackInfoItem != null) {
                AudioItem item = pendingTrackInfoItem;
                // Live streams go to ExternalInfoLoader with their address; other tracks go to
                // AssetFetchTask or FileFetchTask. The task is kept in infoTask so onDestroy can
                // cancel it.
                if (item.getTrackType().isLiveStream()) { // Online stream
                    pendingTrackInfoItem = item;
                    ExternalInfoCallback externalInfoCallback = new ExternalInfoCallback(this, item);
                    ExternalInfoLoader externalInfoLoader = new ExternalInfoLoader(externalInfoCallback);
                    infoTask = externalInfoLoader;
                    externalInfoLoader.execute(item.getAddress());
                }
                else {
                    pendingTrackInfoItem = item;
                    InfoCallback infoCallback = new InfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetFetchTask assetFetchTask = new AssetFetchTask(infoCallback);
                        infoTask = assetFetchTask;
                        try {
                            String fromUri = item.getAddress();
                            // Asset paths are relative to the playlist's audio folder: folder
                            // "music" and address "a.mp3" open "music/a.mp3"; a missing or empty
                            // folder leaves the address unchanged.
                            String playlistFolder = playlist != null ? playlist.getAudioFolder() : null;
                            if (playlistFolder != null && !"".equals(playlistFolder)) {
                                fromUri = playlistFolder + "/" + fromUri;
                            }
                            AssetFileDescriptor descriptor = getAssets().openFd(fromUri);
                            assetFetchTask.execute(descriptor);
                        }
                        catch(IOException ioe) {
                            ioe.printStackTrace();
                            infoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ShowInfoErrorRunnable(this, item));
                            }
                        }
                    }
                    else {
                        FileFetchTask fileFetchTask = new FileFetchTask(infoCallback);
                        infoTask = fileFetchTask;
                        fileFetchTask.execute(item.getAddress());
                    }
                }
            }
            else {
                // With no pending item, a posted runnable reports that there is nothing to load.
                if (handler != null) {
                    handler.post(new ShowNoItemRunnable(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored modes each time the menu is prepared; any
     * repeat mode other than the three named checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                PlaylistMode shuffleMode = getShuffleMode();
                int selectedId;
                if (shuffleMode == PlaylistMode.SEQUENTIAL) {
                    selectedId = R.id.shuffle_mode_off;
                }
                else {
                    selectedId = R.id.shuffle_mode_on;
                }
                MenuItem selectedItem = subMenu.findItem(selectedId);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int selectedId;
                switch(repeatMode) {
                    case OFF:
                        selectedId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        selectedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        selectedId = R.id.repeat_mode_all;
                        break;
                    default:
                        selectedId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem selectedItem = subMenu.findItem(selectedId);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable playlists, a manager status of EXPANDED triggers a fresh expansion and
        // SAVED a load that accepts a copy up to a day old; any other status does nothing.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onActivityRestarted();
            PlaylistStatus status = Audio69945_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED){
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, where it is applied once and cleared.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a retained-instance request; onPause sets the flag back to false.
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state, any pending track-info item, the info strings and the menu flags that
     * onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // A pending item means the loading dialog was up; onCreate uses its presence to force a
        // fresh playlist load.
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    // The scroll offset is captured only while the detail dialog is showing.
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onActivityStarted(this);
        ThemeUtils.updateActionBar(getSupportActionBar(), themeStyle);

        // Get Player Mode
        playerMode = PodcastPreferences.getPlayerType(this);

        // Both services are bound together and only once, guarded by bound and bindRequested;
        // onStop clears both flags after unbinding.
        if (!bound && !bindRequested) {
            bindRequested = true;
            // Not bound so need to bind to the player service.
            Intent intent = new Intent("com.dorterix.apps.audio.action.START", null, this, AudioService.class);
            // Player type 0 matches the play intents sent from onClick.
            intent.putExtra("com.dorterix.apps.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // The player receiver listens for state, now-playing text, position, track and error
            // broadcasts.
            IntentFilter intentFilter = new IntentFilter("com.dorterix.apps.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.dorterix.apps.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.dorterix.apps.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.dorterix.apps.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.dorterix.apps.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio69945$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.dorterix.apps.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.dorterix.apps.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio69945$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.dorterix.apps.Audio69945.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.dorterix.apps.Audio69945.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.dorterix.apps.Audio69945.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.dorterix.apps.Audio69945.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.dorterix.apps.Audio69945.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio69945$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        if (audioCacheServiceReceiver == null) {
            // This receiver gets the activity through a field rather than a constructor, and
            // listens only for cache changes.
            audioCacheServiceReceiver = new Audio69945$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            registerReceiver(audioCacheServiceReceiver, new IntentFilter("com.dorterix.apps.AudioCache.broadcast.CACHE_CHANGED"));
        }
        // Brings the seek bar, time texts and buttons in line with whatever the service reports
        // now.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Expandable playlists are saved on every stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable) {
           if (!Audio69945_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinding also covers a bind still pending, since bindService was called in both cases.
        if (bound || bindRequested) {
            unbindService(playerConnection);
            unbindService(cacheConnection);
            bound = false;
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

        // View references are dropped so they are looked up again after a restart, and the spinner
        // is removed.
        trackTitleView = null;
        seekBar = null;
        hideProgressIndicator();
        ActivityLifecycleHelper.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    /**
     * Fixed switches that return constants: track state and now-playing text logging are on,
     * position logging and resume-on-connect are off.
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
}
