// Stand-in for the YouTube Android Player API: YouTubeInitializationResult.
package com.google.android.youtube.player;

/** Why a player could not be made; the stand-in view always makes one. */
public enum YouTubeInitializationResult {
}
