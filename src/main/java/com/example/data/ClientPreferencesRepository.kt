/*
 * Stores the client's settings, usage counters, vote and daily-claim state, and pinned and custom
 * command sets in the DataStore that SnowDataStoreRegistry returns for the given context. Reads go
 * through one Flow, built by wrapping that store's data in PreferencesMappingFlow. Each write
 * method first cleans its input outside the store, then opens one DataStore edit and hands the
 * mutable preferences to a helper that does the write. Because each call is its own edit, calling
 * several setters in a row makes several separate transactions.
 */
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

class ClientPreferencesRepository(
    private val context: Context
) {
    /**
     * Built once, when the repository is constructed, from the registry's data flow, so every
     * collector of this property shares the same source.
     */
    val preferencesFlow: Flow<ClientPreferences> = PreferencesMappingFlow(SnowDataStoreRegistry.get(context).data)

    suspend fun setClientUrl(url: String) {
        val normalized = normalizeUrl(url)
        SnowDataStoreRegistry.get(context).edit { prefs ->
            applyClientUrl(prefs, normalized)
        }
    }

    /**
     * As with the other setters here, the value passes to the helper unchanged, with no range or
     * enum check at this level.
     */
    suspend fun setDesktopUserAgent(enabled: Boolean) {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            applyDesktopUserAgent(prefs, enabled)
        }
    }

    suspend fun setKeepScreenAwake(enabled: Boolean) {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            applyKeepScreenAwake(prefs, enabled)
        }
    }

    suspend fun setOrientationMode(mode: OrientationMode) {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            applyOrientationMode(prefs, mode)
        }
    }

    suspend fun setShowVirtualControls(show: Boolean) {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            applyShowVirtualControls(prefs, show)
        }
    }

    suspend fun setVirtualControlsOpacity(opacity: Float) {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            applyVirtualControlsOpacity(prefs, opacity)
        }
    }

    suspend fun setAutoLaunchClient(enabled: Boolean) {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            prefs.setAutoLaunchClientPrefs(enabled)
        }
    }

    suspend fun setImmersiveByDefault(enabled: Boolean) {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            applyImmersiveByDefault(prefs, enabled)
        }
    }

    suspend fun setAutoReconnectOnDrop(enabled: Boolean) {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            applyAutoReconnectOnDrop(prefs, enabled)
        }
    }

    suspend fun setHapticsEnabled(enabled: Boolean) {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            applyHapticsEnabled(prefs, enabled)
        }
    }

    suspend fun setAtmosphereMode(mode: AtmosphereMode) {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            prefs.setAtmosphereModePrefs(mode)
        }
    }

    /**
     * Doing the increment inside the edit means the read and the write of the count happen in one
     * transaction, so concurrent calls each add to the latest value.
     */
    suspend fun incrementSessionCount() {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            prefs.incrementSessionCountPrefs()
        }
    }

    suspend fun addPlaySeconds(deltaSeconds: Long) {
        // Zero and negative deltas return before any edit is opened, so this path can never lower
        // the stored total or cause an empty write.
        if (deltaSeconds <= 0L) return
        SnowDataStoreRegistry.get(context).edit { prefs ->
            prefs.addPlaySecondsPrefs(deltaSeconds)
        }
    }

    /**
     * Runs as one DataStore edit, so reading the old date key and streak and writing the new ones
     * cannot interleave with another vote. If todayKey equals yesterdayKey, the todayKey branch
     * wins.
     */
    suspend fun recordVoteWithStreak(nowMs: Long, todayKey: String, yesterdayKey: String) {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            prefs.recordVoteWithStreakPrefs(todayKey, yesterdayKey, nowMs)
        }
    }

    /**
     * The claim is recorded under the caller's todayKey, so callers must build that key the same
     * way they build the one passed to recordVoteWithStreak.
     */
    suspend fun markDailyClaimed(todayKey: String) {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            prefs.markDailyClaimedPrefs(todayKey)
        }
    }

    suspend fun togglePinnedCommand(command: String) {
        val trimmed = command.trim()
        if (trimmed.isEmpty()) return
        // Blank input returns before the store is touched. The edit receives a PinnedCommandToggle
        // object as its transform instead of a lambda, and that object is given the already
        // trimmed text.
        SnowDataStoreRegistry.get(context).edit(PinnedCommandToggle(trimmed))
    }

    suspend fun addCustomCommand(rawCommand: String) {
        // A null result from normalizeCommand means the input was blank, and the elvis return
        // skips the edit.
        val normalized = normalizeCommand(rawCommand) ?: return
        SnowDataStoreRegistry.get(context).edit { prefs ->
            prefs.addCustomCommandPrefs(normalized)
        }
    }

    /**
     * This only trims, while stored entries always start with "::", so callers must pass the
     * stored form. A blank argument removes nothing but still rewrites both sets.
     */
    suspend fun removeCustomCommand(command: String) {
        val trimmed = command.trim()
        SnowDataStoreRegistry.get(context).edit { prefs ->
            prefs.removeCustomCommandPrefs(trimmed)
        }
    }

    /**
     * Resets every setting to the ClientPreferences defaults. Counters, votes and command sets
     * are left as they are.
     */
    suspend fun resetToRecommended() {
        SnowDataStoreRegistry.get(context).edit { prefs ->
            prefs.resetToRecommendedPrefs()
        }
    }

    private fun normalizeUrl(raw: String): String {
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return ClientPreferences.DEFAULT_WEBCLIENT_URL
        return if (!trimmed.startsWith("https://") && !trimmed.startsWith("http://")) {
            "https://$trimmed"
        } else {
            trimmed
        }
    }

    /**
     * Adding the same command with or without the prefix yields one stored form. For example, "
     * ::tp " and "tp" both become "::tp".
     */
    private fun normalizeCommand(raw: String): String? {
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return null
        return if (trimmed.startsWith("::")) trimmed else "::$trimmed"
    }

    /**
     * These strings are the names under which values are stored on disk. Renaming one leaves
     * values already saved under the old name unread. The orientation and atmosphere modes are
     * stored as strings, so their stored text must map back to the enum values.
     */
    internal object Keys {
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
