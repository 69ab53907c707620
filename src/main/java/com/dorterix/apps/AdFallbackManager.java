/*
 * Keeps one static slot per fallback ad network and forwards the host activity's create, start and
 * resume events to whichever slots are filled. On request it picks the next fallback network and
 * shows it inside a container view. All state is static, so every instance shares the same
 * networks and the same position in the fallback order. resetFallback rewinds that position to 0,
 * and each showNextFallback call moves it forward by one before searching, so a reset must come
 * first for the search to begin at the first index.
 */
package com.dorterix.apps;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements FallbackListener {

  /**
   * Slots start null. In this class only showNextFallback assigns one (leadBoltNetwork), and the
   * dispatch methods skip any slot that is still null.
   */
  private static FirstFallbackNetwork firstNetwork;
  private static SecondFallbackNetwork secondNetwork;
  private static ThirdFallbackNetwork thirdNetwork;
  private static FourthFallbackNetwork fourthNetwork;
  private static NullAdNetwork1 nullNetwork1;
  private static FifthFallbackNetwork fifthNetwork;
  private static LeadBoltAdNetwork leadBoltNetwork;
  private static SixthFallbackNetwork sixthNetwork;
  private static NullAdNetwork4 nullNetwork4;
  private static SeventhFallbackNetwork seventhNetwork;
  private static EmptyAdNetwork emptyNetwork;
  private static EighthFallbackNetwork eighthNetwork;
  private static NullAdNetwork3 nullNetwork3;
  private static NullAdNetwork2 nullNetwork2;
  private static NinthFallbackNetwork ninthNetwork;

  /** Index of the fallback network that was tried last. */
  private static int currentFallbackIndex;

  private static final boolean debugEnabled;
  private static final boolean testMode;

  private static int networkIndex1;
  private static int networkIndex2;
  private static int networkIndex3;
  private static int networkIndex4;
  private static int networkIndex5;
  private static int networkIndex6;
  private static int networkIndex7;
  private static int networkIndex8;
  private static int networkIndex9;
  private static int networkIndex10;
  private static int networkIndex11;
  private static int networkIndex12;
  private static int networkIndex13;
  private static int networkIndex14;
  private static int networkIndex15;
  private static int networkIndex16;
  private static int networkIndex17;
  private static int networkIndex18;
  private static int networkIndex19;
  private static int networkIndex20;
  private static int networkIndex21;
  private static int networkIndex22;
  private static int networkIndex23;
  private static int networkIndex24;
  private static int networkIndex25;
  private static int networkIndex26;
  private static int networkIndex27;
  private static int networkIndex28;
  private static int networkIndex29;
  private static int networkIndex30;

  private static boolean fallbackStarted;

  /**
   * Inclusive upper bound of the search in showNextFallback. Math.max(debugEnabled ? 1 : 0, 9) is
   * 9 whether debugEnabled is true or false, so indices 1 to 9 are scanned after a reset.
   */
  private static final int maxFallbackIndex;

  static {
    // The final flags and the bound are fixed once, when the class loads. debugEnabled is assigned
    // before the bound because the bound's expression reads it.
    debugEnabled = false;
    testMode = false;

    networkIndex1 = -1;
    networkIndex2 = -1;
    networkIndex3 = -1;
    networkIndex4 = -1;
    networkIndex5 = -1;
    networkIndex6 = -1;
    networkIndex7 = 0;
    networkIndex8 = -1;
    networkIndex9 = -1;
    networkIndex10 = -1;
    networkIndex11 = -1;
    networkIndex12 = -1;
    networkIndex13 = -1;
    networkIndex14 = -1;
    networkIndex15 = -1;
    networkIndex16 = -1;
    networkIndex17 = -1;
    networkIndex18 = -1;
    networkIndex19 = -1;
    networkIndex20 = -1;
    networkIndex21 = -1;
    networkIndex22 = -1;
    networkIndex23 = -1;
    networkIndex24 = -1;
    networkIndex25 = -1;
    networkIndex26 = -1;
    networkIndex27 = -1;
    networkIndex28 = -1;
    networkIndex29 = -1;
    networkIndex30 = -1;

    fallbackStarted = false;

    maxFallbackIndex = Math.max(debugEnabled ? 1 : 0, 9);
  }

  /**
   * Passes the activity's creation through to the fallback networks that have been initialized.
   */
  static void dispatchCreate(final Activity host) {
    // Networks are called in the fixed declaration order: first through ninth, with the null,
    // LeadBolt and empty networks in between. A slot that was never filled is skipped, so calling
    // this before any network exists does nothing.
    if (firstNetwork != null) {
      firstNetwork.onCreate(host);
    }

    if (secondNetwork != null) {
      secondNetwork.onCreate(host);
    }

    if (thirdNetwork != null) {
      thirdNetwork.onCreate(host);
    }

    if (fourthNetwork != null) {
      fourthNetwork.onCreate(host);
    }

    if (nullNetwork1 != null) {
      nullNetwork1.onCreate(host);
    }

    if (fifthNetwork != null) {
      fifthNetwork.onCreate(host);
    }

    if (leadBoltNetwork != null) {
      leadBoltNetwork.onCreate(host);
    }

    if (sixthNetwork != null) {
      sixthNetwork.onCreate(host);
    }

    if (nullNetwork4 != null) {
      nullNetwork4.onCreate(host);
    }

    if (seventhNetwork != null) {
      seventhNetwork.onCreate(host);
    }

    if (emptyNetwork != null) {
      emptyNetwork.onCreate(host);
    }

    if (eighthNetwork != null) {
      eighthNetwork.onCreate(host);
    }

    if (nullNetwork3 != null) {
      nullNetwork3.onCreate(host);
    }

    if (nullNetwork2 != null) {
      nullNetwork2.onCreate(host);
    }

    if (ninthNetwork != null) {
      ninthNetwork.onCreate(host);
    }
  }

  static void checkLoaded() {
    if (firstNetwork != null) {
      final FirstFallbackNetwork tmp = firstNetwork;
    }

    if (secondNetwork != null) {
      final SecondFallbackNetwork tmp = secondNetwork;
    }

    if (thirdNetwork != null) {
      final ThirdFallbackNetwork tmp = thirdNetwork;
    }

    if (fourthNetwork != null) {
      final FourthFallbackNetwork tmp = fourthNetwork;
    }

    if (nullNetwork1 != null) {
      final NullAdNetwork1 tmp = nullNetwork1;
    }

    if (fifthNetwork != null) {
      final FifthFallbackNetwork tmp = fifthNetwork;
    }

    if (leadBoltNetwork != null) {
      final LeadBoltAdNetwork tmp = leadBoltNetwork;
    }

    if (sixthNetwork != null) {
      final SixthFallbackNetwork tmp = sixthNetwork;
    }

    if (nullNetwork4 != null) {
      final NullAdNetwork4 tmp = nullNetwork4;
    }

    if (seventhNetwork != null) {
      final SeventhFallbackNetwork tmp = seventhNetwork;
    }

    if (emptyNetwork != null) {
      final EmptyAdNetwork tmp = emptyNetwork;
    }

    if (eighthNetwork != null) {
      final EighthFallbackNetwork tmp = eighthNetwork;
    }

    if (nullNetwork3 != null) {
      final NullAdNetwork3 tmp = nullNetwork3;
    }

    if (nullNetwork2 != null) {
      final NullAdNetwork2 tmp = nullNetwork2;
    }

    if (ninthNetwork != null) {
      final NinthFallbackNetwork tmp = ninthNetwork;
    }
  }

  /**
   * Passes onStart() through to the fallback networks that have been initialized.
   */
  static void dispatchStart(final Activity host) {
    // Uses the same order and null checks as dispatchCreate. A network whose slot was filled after
    // dispatchCreate ran gets this start event but never got the earlier create event from this
    // class.
    if (firstNetwork != null) {
      firstNetwork.onStart(host);
    }

    if (secondNetwork != null) {
      secondNetwork.onStart(host);
    }

    if (thirdNetwork != null) {
      thirdNetwork.onStart(host);
    }

    if (fourthNetwork != null) {
      fourthNetwork.onStart(host);
    }

    if (nullNetwork1 != null) {
      nullNetwork1.onStart(host);
    }

    if (fifthNetwork != null) {
      fifthNetwork.onStart(host);
    }

    if (leadBoltNetwork != null) {
      leadBoltNetwork.onStart(host);
    }

    if (sixthNetwork != null) {
      sixthNetwork.onStart(host);
    }

    if (nullNetwork4 != null) {
      nullNetwork4.onStart(host);
    }

    if (seventhNetwork != null) {
      seventhNetwork.onStart(host);
    }

    if (emptyNetwork != null) {
      emptyNetwork.onStart(host);
    }

    if (eighthNetwork != null) {
      eighthNetwork.onStart(host);
    }

    if (nullNetwork3 != null) {
      nullNetwork3.onStart(host);
    }

    if (nullNetwork2 != null) {
      nullNetwork2.onStart(host);
    }

    if (ninthNetwork != null) {
      ninthNetwork.onStart(host);
    }
  }

  static void checkAvailable() {
    if (firstNetwork != null) {
      final FirstFallbackNetwork tmp = firstNetwork;
    }

    if (secondNetwork != null) {
      final SecondFallbackNetwork tmp = secondNetwork;
    }

    if (thirdNetwork != null) {
      final ThirdFallbackNetwork tmp = thirdNetwork;
    }

    if (fourthNetwork != null) {
      final FourthFallbackNetwork tmp = fourthNetwork;
    }

    if (nullNetwork1 != null) {
      final NullAdNetwork1 tmp = nullNetwork1;
    }

    if (fifthNetwork != null) {
      final FifthFallbackNetwork tmp = fifthNetwork;
    }

    if (leadBoltNetwork != null) {
      final LeadBoltAdNetwork tmp = leadBoltNetwork;
    }

    if (sixthNetwork != null) {
      final SixthFallbackNetwork tmp = sixthNetwork;
    }

    if (nullNetwork4 != null) {
      final NullAdNetwork4 tmp = nullNetwork4;
    }

    if (seventhNetwork != null) {
      final SeventhFallbackNetwork tmp = seventhNetwork;
    }

    if (emptyNetwork != null) {
      final EmptyAdNetwork tmp = emptyNetwork;
    }

    if (eighthNetwork != null) {
      final EighthFallbackNetwork tmp = eighthNetwork;
    }

    if (nullNetwork3 != null) {
      final NullAdNetwork3 tmp = nullNetwork3;
    }

    if (nullNetwork2 != null) {
      final NullAdNetwork2 tmp = nullNetwork2;
    }

    if (ninthNetwork != null) {
      final NinthFallbackNetwork tmp = ninthNetwork;
    }
  }

  /**
   * Forwards the resume event in the same fixed order, skipping slots that are still null.
   */
  static void dispatchResume(final Activity host) {
    if (firstNetwork != null) {
      firstNetwork.onResume(host);
    }

    if (secondNetwork != null) {
      secondNetwork.onResume(host);
    }

    if (thirdNetwork != null) {
      thirdNetwork.onResume(host);
    }

    if (fourthNetwork != null) {
      fourthNetwork.onResume(host);
    }

    if (nullNetwork1 != null) {
      nullNetwork1.onResume(host);
    }

    if (fifthNetwork != null) {
      fifthNetwork.onResume(host);
    }

    if (leadBoltNetwork != null) {
      leadBoltNetwork.onResume(host);
    }

    if (sixthNetwork != null) {
      sixthNetwork.onResume(host);
    }

    if (nullNetwork4 != null) {
      nullNetwork4.onResume(host);
    }

    if (seventhNetwork != null) {
      seventhNetwork.onResume(host);
    }

    if (emptyNetwork != null) {
      emptyNetwork.onResume(host);
    }

    if (eighthNetwork != null) {
      eighthNetwork.onResume(host);
    }

    if (nullNetwork3 != null) {
      nullNetwork3.onResume(host);
    }

    if (nullNetwork2 != null) {
      nullNetwork2.onResume(host);
    }

    if (ninthNetwork != null) {
      ninthNetwork.onResume(host);
    }
  }

  static void onHostDestroyed() {
  }

  /**
   * Rewinds the shared position so that the next showNextFallback searches from index 1 again.
   */
  @Override
  public final void resetFallback() {
    final String message = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to 0"; //$NON-NLS-1$

    currentFallbackIndex = 0;
  }

  /**
   * Advances the shared position and searches from there up to maxFallbackIndex for a network.
   * When a network is chosen, its view is looked up under container by id and the ad is shown in
   * it. When nothing is chosen, nothing is shown, but the position still stays advanced.
   */
  @Override
  public final void showNextFallback(final Activity host, final View container) {

    // Without a container there is nowhere to add the ad.
    if (container == null) {
      return;
    }

    final String indexMessage = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex; //$NON-NLS-1$
    final String startMessage = "getNextFallbackNetwork starting from: " + (currentFallbackIndex + 1); //$NON-NLS-1$

    AdNetwork nextAdNetwork = null;

    // Pre-increment: right after a reset the index becomes 1 and the loop tries 1 through 9. On
    // the tenth call after a reset the start is 10, above the bound, so the loop body does not run
    // at all.
    int nextFallbackIndex = ++currentFallbackIndex;

    // Only the LeadBolt network can be picked, and only in debug mode.
    for (; nextFallbackIndex <= maxFallbackIndex; nextFallbackIndex++) {
      if (debugEnabled && nextFallbackIndex == -1) {
        // The LeadBolt network is created the first time it is chosen and then reused from its
        // static slot. From then on the dispatch methods also forward lifecycle events to it.
        if (leadBoltNetwork == null) {
          leadBoltNetwork = new LeadBoltAdNetwork();
        }

        nextAdNetwork = leadBoltNetwork;

        final String choiceMessage = "chose LeadBolt, index: " + nextFallbackIndex; //$NON-NLS-1$
        // The break keeps the first match. If the loop ends without a break, nextAdNetwork stays
        // null and both blocks below are skipped.
        break;
      }
    }

    // Registers this manager as the network's listener and marks the network as a fallback before
    // showIn runs, so both are in place for that call.
    if (nextAdNetwork != null) {
      nextAdNetwork.listener = this;
      nextAdNetwork.isFallback = true;
    }

    if (nextAdNetwork != null) {
      // The network supplies its own view id. If container holds no view with that id, the ad is
      // not shown and the advanced position is kept.
      final View adView = ViewUtils.findView(container, nextAdNetwork.getViewId());
      if (adView != null) {
        nextAdNetwork.showIn(host, adView);
      }
    }
  }

}
