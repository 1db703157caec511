/*
 * Bundles display, control, connection, mood, play-time, vote, daily-claim and command settings
 * into one immutable value whose constructor defaults describe a fresh install; the companion
 * object supplies the URL, cooldown and pinned-command values those defaults draw on.
 */
package com.example.data

/**
 * All user-tunable client settings.
 */
data class ClientPreferences(
    val clientUrl: String = DEFAULT_WEBCLIENT_URL,
    val desktopUserAgent: Boolean = false,
    val keepScreenAwake: Boolean = true,
    val orientationMode: OrientationMode = OrientationMode.AUTO,
    val showVirtualControls: Boolean = true,
    val virtualControlsOpacity: Float = 0.88f,
    val autoLaunchClient: Boolean = false,
    val immersiveByDefault: Boolean = false,
    val autoReconnectOnDrop: Boolean = true,
    val hapticsEnabled: Boolean = true,
    val atmosphereMode: AtmosphereMode = AtmosphereMode.AUTO,
    // ── Engagement economy & character progress ───────
    val totalPlaySeconds: Long = 0L,
    val totalSessions: Int = 0,
    val lastVoteTimestampMs: Long = 0L,
    val voteStreakDays: Int = 0,
    val lastVoteDateKey: String = "",
    val lastDailyDateKey: String = "",
    val dailyClaimCount: Int = 0,
    // ── Pinned & custom in-game commands ─
    val pinnedCommands: Set<String> = DEFAULT_PINNED_COMMANDS,
    val customCommands: List<String> = emptyList()
) {
    companion object {
        const val DEFAULT_WEBCLIENT_URL = "https://game.example/webclient"
        const val HOME_PORTAL_URL = "https://game.example"
        /**
         * Twelve hours in milliseconds: 12 × 60 × 60 × 1000 = 43,200,000, the unit matching
         * lastVoteTimestampMs.
         */
        const val VOTE_COOLDOWN_MS = 12L * 60L * 60L * 1000L
        /**
         * Default for pinnedCommands; as a Set, any repeated command would collapse to a single
         * entry.
         */
        val DEFAULT_PINNED_COMMANDS = setOf(
            "::home", "::daily", "::bank", "::vote",
            "::claim", "::nubraid", "::snow"
        )
    }
}
