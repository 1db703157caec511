package com.example.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ClientPreferencesRepository(
    private val context: Context
) {
    val preferencesFlow: Flow<ClientPreferences> = SnowDataStoreRegistry.get(context).data.map { prefs ->
        ClientPreferences(
            clientUrl = prefs[Keys.CLIENT_URL] ?: "https://client.example/webclient",
            desktopUserAgent = prefs[Keys.DESKTOP_USER_AGENT] ?: true,
            keepScreenAwake = prefs[Keys.KEEP_SCREEN_AWAKE] ?: true,
            orientationMode = prefs[Keys.ORIENTATION_MODE]
                ?.let { name -> OrientationMode.values().firstOrNull { it.name == name } }
                ?: OrientationMode.LANDSCAPE,
            showVirtualControls = prefs[Keys.SHOW_VIRTUAL_CONTROLS] ?: true,
            virtualControlsOpacity = prefs[Keys.VIRTUAL_CONTROLS_OPACITY] ?: 0.4f,
            autoLaunchClient = prefs[Keys.AUTO_LAUNCH_CLIENT] ?: false,
            immersiveByDefault = prefs[Keys.IMMERSIVE_BY_DEFAULT] ?: false,
            autoReconnectOnDrop = prefs[Keys.AUTO_RECONNECT_ON_DROP] ?: false,
            hapticsEnabled = prefs[Keys.HAPTICS_ENABLED] ?: false,
            atmosphereMode = prefs[Keys.ATMOSPHERE_MODE]
                ?.let { name -> AtmosphereMode.values().firstOrNull { it.name == name } }
                ?: AtmosphereMode.values().first(),
            totalPlaySeconds = prefs[Keys.TOTAL_PLAY_SECONDS] ?: 0L,
            totalSessions = prefs[Keys.TOTAL_SESSIONS] ?: 0,
            lastVoteTimestampMs = prefs[Keys.LAST_VOTE_TIMESTAMP_MS] ?: 0L,
            voteStreakDays = prefs[Keys.VOTE_STREAK_DAYS] ?: 0,
            lastVoteDateKey = prefs[Keys.LAST_VOTE_DATE_KEY],
            lastDailyDateKey = prefs[Keys.LAST_DAILY_DATE_KEY],
            dailyClaimCount = prefs[Keys.DAILY_CLAIM_COUNT] ?: 0,
            pinnedCommands = prefs[Keys.PINNED_COMMANDS] ?: emptySet(),
            customCommands = prefs[Keys.CUSTOM_COMMANDS] ?: emptySet()
        )
    }

    suspend fun setClientUrl(url: String) {
        val normalized = normalizeUrl(url)
        SnowDataStoreRegistry.get(context).edit { prefs ->
            prefs[Keys.CLIENT_URL] = normalized
        }
    }

    suspend fun setDesktopUserAgent(enabled: Boolean) {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            prefs[Keys.DESKTOP_USER_AGENT] = enabled
        }
    }

    suspend fun setKeepScreenAwake(enabled: Boolean) {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            prefs[Keys.KEEP_SCREEN_AWAKE] = enabled
        }
    }

    suspend fun setOrientationMode(mode: OrientationMode) {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            prefs[Keys.ORIENTATION_MODE] = mode.name
        }
    }

    suspend fun setShowVirtualControls(show: Boolean) {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            prefs[Keys.SHOW_VIRTUAL_CONTROLS] = show
        }
    }

    suspend fun setVirtualControlsOpacity(opacity: Float) {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            prefs[Keys.VIRTUAL_CONTROLS_OPACITY] = opacity
        }
    }

    suspend fun setAutoLaunchClient(enabled: Boolean) {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            prefs[Keys.AUTO_LAUNCH_CLIENT] = enabled
        }
    }

    suspend fun setImmersiveByDefault(enabled: Boolean) {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            prefs[Keys.IMMERSIVE_BY_DEFAULT] = enabled
        }
    }

    suspend fun setAutoReconnectOnDrop(enabled: Boolean) {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            prefs[Keys.AUTO_RECONNECT_ON_DROP] = enabled
        }
    }

    suspend fun setHapticsEnabled(enabled: Boolean) {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            prefs[Keys.HAPTICS_ENABLED] = enabled
        }
    }

    suspend fun setAtmosphereMode(mode: AtmosphereMode) {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            prefs[Keys.ATMOSPHERE_MODE] = mode.name
        }
    }

    /**
     * The read and the write share one edit, so concurrent increments are not lost.
     */
    suspend fun incrementSessionCount() {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            prefs[Keys.TOTAL_SESSIONS] = (prefs[Keys.TOTAL_SESSIONS] ?: 0) + 1
        }
    }

    suspend fun addPlaySeconds(deltaSeconds: Long) {
        // Zero and negative deltas are ignored, so the total never drops through this method.
        if (deltaSeconds <= 0L) return
        SnowDataStoreRegistry.get(context).edit { prefs ->
            prefs[Keys.TOTAL_PLAY_SECONDS] = (prefs[Keys.TOTAL_PLAY_SECONDS] ?: 0L) + deltaSeconds
        }
    }

    /**
     * Runs as one DataStore edit, so reading the old date key and streak and writing the new ones
     * cannot interleave with another vote. If todayKey equals yesterdayKey, the todayKey branch
     * wins and the streak is unchanged.
     */
    suspend fun recordVoteWithStreak(nowMs: Long, todayKey: String, yesterdayKey: String) {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            val lastKey = prefs[Keys.LAST_VOTE_DATE_KEY]
            val currentStreak = prefs[Keys.VOTE_STREAK_DAYS] ?: 0
            // Same day keeps the streak, consecutive day extends it, any gap restarts it
            val newStreak = when (lastKey) {
                // A repeat vote on the same day leaves the count alone but still updates the
                // timestamp below. For example, streak 3 with last key yesterday becomes 4; with a
                // null or older key it restarts at 1.
                todayKey -> currentStreak
                yesterdayKey -> currentStreak + 1
                else -> 1
            }
            prefs[Keys.LAST_VOTE_TIMESTAMP_MS] = nowMs
            prefs[Keys.LAST_VOTE_DATE_KEY] = todayKey
            prefs[Keys.VOTE_STREAK_DAYS] = newStreak
        }
    }

    suspend fun markDailyClaimed(todayKey: String) {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            prefs[Keys.LAST_DAILY_DATE_KEY] = todayKey
            // The count goes up on every call, even a repeat with the same todayKey.
            prefs[Keys.DAILY_CLAIM_COUNT] = (prefs[Keys.DAILY_CLAIM_COUNT] ?: 0) + 1
        }
    }

    suspend fun togglePinnedCommand(command: String) {
        val trimmed = command.trim()
        if (trimmed.isEmpty()) return
        SnowDataStoreRegistry.get(context).edit { prefs ->
            val current = (prefs[Keys.PINNED_COMMANDS] ?: emptySet()).toMutableSet()
            // remove() returns false when the command was absent, so a single call adds or
            // removes. Matching uses the trimmed text.
            if (!current.remove(trimmed)) current.add(trimmed)
            prefs[Keys.PINNED_COMMANDS] = current
        }
    }

    suspend fun addCustomCommand(rawCommand: String) {
        // Blank input is dropped. "help" and "::help" both store "::help", and the set keeps a
        // single copy.
        val normalized = normalizeCommand(rawCommand) ?: return
        SnowDataStoreRegistry.get(context).edit { prefs ->
            val current = (prefs[Keys.CUSTOM_COMMANDS] ?: emptySet()).toMutableSet()
            current.add(normalized)
            prefs[Keys.CUSTOM_COMMANDS] = current
        }
    }

    /**
     * This only trims, while stored entries always start with "::", so callers must pass the
     * stored form. A blank argument removes nothing but still rewrites the set.
     */
    suspend fun removeCustomCommand(command: String) {
        val trimmed = command.trim()
        SnowDataStoreRegistry.get(context).edit { prefs ->
            val current = (prefs[Keys.CUSTOM_COMMANDS] ?: emptySet()).toMutableSet()
            current.remove(trimmed)
            prefs[Keys.CUSTOM_COMMANDS] = current
        }
    }

    /**
     * Resets only the six display settings, and the values must match the defaults in
     * preferencesFlow. Toggles, counters, votes and command sets are left as they are.
     */
    suspend fun resetToRecommended() {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            prefs[Keys.CLIENT_URL] = "https://client.example/webclient"
            prefs[Keys.DESKTOP_USER_AGENT] = true
            prefs[Keys.KEEP_SCREEN_AWAKE] = true
            prefs[Keys.ORIENTATION_MODE] = OrientationMode.LANDSCAPE.name
            prefs[Keys.SHOW_VIRTUAL_CONTROLS] = true
            prefs[Keys.VIRTUAL_CONTROLS_OPACITY] = 0.4f
        }
    }

    private fun normalizeUrl(raw: String): String {
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return "https://client.example/webclient"
        return if (!trimmed.startsWith("https://") && !trimmed.startsWith("http://")) {
            "https://$trimmed"
        } else {
            trimmed
        }
    }

    private fun normalizeCommand(raw: String): String? {
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return null
        return if (trimmed.startsWith("::")) trimmed else "::$trimmed"
    }

    /**
     * These key strings are the names on disk. Renaming one orphans the saved value and brings
     * back the default.
     */
    private object Keys {
        val CLIENT_URL = stringPreferencesKey("client_url")
        val DESKTOP_USER_AGENT = booleanPreferencesKey("desktop_user_agent")
        val KEEP_SCREEN_AWAKE = booleanPreferencesKey("keep_screen_awake")
        val ORIENTATION_MODE = stringPreferencesKey("orientation_mode")
        val SHOW_VIRTUAL_CONTROLS = booleanPreferencesKey("show_virtual_controls")
        val VIRTUAL_CONTROLS_OPACITY = floatPreferencesKey("virtual_controls_opacity")
        val AUTO_LAUNCH_CLIENT = booleanPreferencesKey("auto_launch_client")
        val IMMERSIVE_BY_DEFAULT = booleanPreferencesKey("immersive_by_default")
        val AUTO_RECONNECT_ON_DROP = booleanPreferencesKey("auto_reconnect_on_drop")
        val HAPTICS_ENABLED = booleanPreferencesKey("haptics_enabled")
        val ATMOSPHERE_MODE = stringPreferencesKey("atmosphere_mode")
        val TOTAL_PLAY_SECONDS = longPreferencesKey("total_play_seconds")
        val TOTAL_SESSIONS = intPreferencesKey("total_sessions")
        val LAST_VOTE_TIMESTAMP_MS = longPreferencesKey("last_vote_timestamp_ms")
        val VOTE_STREAK_DAYS = intPreferencesKey("vote_streak_days")
        val LAST_VOTE_DATE_KEY = stringPreferencesKey("last_vote_date_key")
        val LAST_DAILY_DATE_KEY = stringPreferencesKey("last_daily_date_key")
        val DAILY_CLAIM_COUNT = intPreferencesKey("daily_claim_count")
        val PINNED_COMMANDS = stringSetPreferencesKey("pinned_commands")
        val CUSTOM_COMMANDS = stringSetPreferencesKey("custom_commands")
    }
}
