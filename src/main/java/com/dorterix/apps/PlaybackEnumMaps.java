/*
 * Built once, when the class is first loaded, these tables map the ordinal of four enums
 * (PlaylistMode, PlaylistStatus, PlayerState, RepeatMode) to small case numbers counting from 1,
 * which switch code can use in place of raw ordinals. Each table is sized to its enum's values()
 * length at run time, and any slot not listed keeps the value 0. The case numbers are fixed here,
 * so code that switches on them depends on this file and not on the order in which the constants
 * are declared.
 */
package com.dorterix.apps;

final class PlaybackEnumMaps
{
    /**
     * Indexed by PlaylistMode ordinal: SEQUENTIAL holds 1, SHUFFLE holds 2, any other constant 0.
     */
    static final int $SwitchMap$com$dorterix$apps$PlaylistMode[];
    /**
     * ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING hold 1, 2 and 3; all other statuses hold 0.
     */
    static final int $SwitchMap$com$dorterix$apps$PlaylistStatus[];
    /**
     * Example: the slot at PlayerState.Playing.ordinal() holds 3 wherever Playing sits in the
     * enum.
     */
    static final int $SwitchMap$com$dorterix$apps$PlayerState[];
    static final int $SwitchMap$com$dorterix$apps$RepeatMode[];

    static 
    {
        $SwitchMap$com$dorterix$apps$PlaylistMode = new int[PlaylistMode.values().length];
        try
        {
            // A NoSuchFieldError, raised if the constant no longer exists in the enum at run time,
            // is swallowed, so that slot stays 0 and the remaining entries are still filled.
            $SwitchMap$com$dorterix$apps$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$dorterix$apps$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        $SwitchMap$com$dorterix$apps$PlaylistStatus = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$dorterix$apps$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$dorterix$apps$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$dorterix$apps$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
        $SwitchMap$com$dorterix$apps$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$dorterix$apps$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$dorterix$apps$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$dorterix$apps$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$dorterix$apps$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError ignored) { }
        $SwitchMap$com$dorterix$apps$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$dorterix$apps$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$dorterix$apps$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$dorterix$apps$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
    }
}
