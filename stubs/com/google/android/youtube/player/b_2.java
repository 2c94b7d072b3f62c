// Stand-in for the YouTube Android Player API: YouTubeInitializationResult under its obfuscated name b_2.
package com.google.android.youtube.player;

/** Why a player could not be made; the stand-in view always makes one. */
public enum b_2 {
}
