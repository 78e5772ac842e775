package com.dallania.sdkbridge;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity, started by BasePrivacyActivity once consent is settled.
 */
public class BasePlayerActivity extends UnityPlayerActivity {
}
