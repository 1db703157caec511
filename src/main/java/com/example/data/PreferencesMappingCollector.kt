/*
 * Converts each raw preferences snapshot into a ClientPreferences object and passes it to the
 * wrapped collector, one output per input. Missing keys take fixed defaults, so an empty store
 * still yields a fully populated object.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import com.example.data.ClientPreferencesRepository.Keys
import kotlinx.coroutines.flow.FlowCollector

/**
 * PreferencesMappingFlow creates a fresh instance around the downstream collector for each
 * collection.
 */
internal class PreferencesMappingCollector(
    private val collector: FlowCollector<ClientPreferences>,
) : FlowCollector<Preferences> {
    /**
     * A blank or absent URL falls back to the default, and an absent or unrecognised enum name
     * falls back to AUTO. Opacity is clamped, so a stored 0.2 reads as 0.35 and 1.5 reads as 1.0.
     * Custom commands are sorted alphabetically into a list, while pinned commands keep the stored
     * set as is.
     */
    override suspend fun emit(prefs: Preferences) {
        collector.emit(
            ClientPreferences(
                clientUrl = prefs[Keys.CLIENT_URL].let { stored ->
                    if (stored.isNullOrBlank()) ClientPreferences.DEFAULT_WEBCLIENT_URL else stored
                },
                desktopUserAgent = prefs[Keys.DESKTOP_USER_AGENT] ?: false,
                keepScreenAwake = prefs[Keys.KEEP_SCREEN_AWAKE] ?: true,
                orientationMode = prefs[Keys.ORIENTATION_MODE].let { raw ->
                    OrientationMode.entries.firstOrNull { it.name == raw } ?: OrientationMode.AUTO
                },
                showVirtualControls = prefs[Keys.SHOW_VIRTUAL_CONTROLS] ?: true,
                virtualControlsOpacity = (prefs[Keys.VIRTUAL_CONTROLS_OPACITY] ?: 0.88f).coerceIn(0.35f, 1f),
                autoLaunchClient = prefs[Keys.AUTO_LAUNCH_CLIENT] ?: false,
                immersiveByDefault = prefs[Keys.IMMERSIVE_BY_DEFAULT] ?: false,
                autoReconnectOnDrop = prefs[Keys.AUTO_RECONNECT_ON_DROP] ?: true,
                hapticsEnabled = prefs[Keys.HAPTICS_ENABLED] ?: true,
                atmosphereMode = prefs[Keys.ATMOSPHERE_MODE].let { raw ->
                    AtmosphereMode.entries.firstOrNull { it.name == raw } ?: AtmosphereMode.AUTO
                },
                totalPlaySeconds = prefs[Keys.TOTAL_PLAY_SECONDS] ?: 0L,
                totalSessions = prefs[Keys.TOTAL_SESSIONS] ?: 0,
                lastVoteTimestampMs = prefs[Keys.LAST_VOTE_TIMESTAMP_MS] ?: 0L,
                voteStreakDays = prefs[Keys.VOTE_STREAK_DAYS] ?: 0,
                lastVoteDateKey = prefs[Keys.LAST_VOTE_DATE_KEY] ?: "",
                lastDailyDateKey = prefs[Keys.LAST_DAILY_DATE_KEY] ?: "",
                dailyClaimCount = prefs[Keys.DAILY_CLAIM_COUNT] ?: 0,
                pinnedCommands = prefs[Keys.PINNED_COMMANDS] ?: ClientPreferences.DEFAULT_PINNED_COMMANDS,
                customCommands = (prefs[Keys.CUSTOM_COMMANDS] ?: emptySet()).sorted(),
            ),
        )
    }
}
