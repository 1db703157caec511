/*
 * Holds the state behind the web client screen: stored preferences, server reachability, the
 * runtime state of the embedded page, the command codex filter and in-app play time. Preferences
 * flow from the repository into one eagerly shared StateFlow, and the atmosphere, milestone and
 * command lists are all derived from it through combine and stateIn. Network changes, page
 * callbacks and user actions all write into one shared web state, and they share a retry counter
 * that drives the Reconnecting, OfflineWaiting and Connected states. A reconnect raises an event
 * for the UI and starts a fresh server probe, and each new probe cancels the one before it.
 */
package com.example.viewmodel

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AtmosphereMode
import com.example.data.ClientPreferences
import com.example.data.ClientPreferencesRepository
import com.example.data.CommandCategory
import com.example.data.NetworkMonitor
import com.example.data.OrientationMode
import com.example.data.ReconnectState
import com.example.data.ServerStatusRepository
import com.example.data.ServerStatusUiState
import com.example.data.SnowCommand
import com.example.data.SnowKnowledgeData
import com.example.ui.components.SeasonalAtmosphereResolver
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SnowViewModel(application: Application) : AndroidViewModel(application) {
    private val prefsRepo = ClientPreferencesRepository(application)
    private val statusRepo = ServerStatusRepository()
    private val networkMonitor = NetworkMonitor(application)

    /**
     * Turns true on the first emission from the repository and is never set back to false, so the
     * UI can tell stored values apart from the default placeholder that preferences starts with.
     */
    private val _preferencesLoaded = MutableStateFlow(false)
    val preferencesLoaded: StateFlow<Boolean> = _preferencesLoaded.asStateFlow()

    /**
     * Eager sharing starts collection during construction, so preferences.value stays current for
     * the synchronous reads in the reconnect, orientation and copy methods even when no UI is
     * subscribed.
     */
    val preferences: StateFlow<ClientPreferences> =
        prefsRepo.preferencesFlow
            .onEach { _preferencesLoaded.value = true }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.Eagerly,
                initialValue = ClientPreferences()
            )

    /**
     * WhileSubscribed(5000) keeps the upstream alive for five seconds after the last subscriber
     * leaves, so a quick resubscribe, as on rotation, does not restart it.
     */
    val effectiveAtmosphere: StateFlow<AtmosphereMode> =
        SnowViewModelAtmosphereFlow(preferences)
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5000),
                initialValue = SeasonalAtmosphereResolver.resolveEffective(AtmosphereMode.AUTO)
            )

    /**
     * The initial value is the badge list for a default ClientPreferences, so it holds before any
     * stored counters arrive.
     */
    val milestones: StateFlow<List<MilestoneBadge>> =
        SnowViewModelMilestoneFlow(flow { preferences.collect(SnowViewModelMilestoneCollector(this)) })
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5000),
                initialValue = computeMilestones(ClientPreferences())
            )

    /**
     * Starts as Checking because init starts a probe at once.
     */
    private val _serverStatus = MutableStateFlow<ServerStatusUiState>(ServerStatusUiState.Checking)
    val serverStatus: StateFlow<ServerStatusUiState> = _serverStatus.asStateFlow()

    /**
     * Every write in this class goes through update, which applies each copy atomically against
     * other writers of the same state.
     */
    internal val _webState = MutableStateFlow(WebClientRuntimeState())
    val webState: StateFlow<WebClientRuntimeState> = _webState.asStateFlow()

    /**
     * The one-slot buffer lets tryEmit succeed without suspending while a collector is busy; with
     * no subscriber at all, the event is not kept.
     */
    private val _reconnectEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val reconnectEvents: SharedFlow<Unit> = _reconnectEvents.asSharedFlow()

    private val _codexFilter = MutableStateFlow(CodexFilterState())
    val codexFilter: StateFlow<CodexFilterState> = _codexFilter.asStateFlow()

    /**
     * Null means no banner; showBanner replaces any message still showing.
     */
    private val _statusBannerMessage = MutableStateFlow<String?>(null)
    val statusBannerMessage: StateFlow<String?> = _statusBannerMessage.asStateFlow()

    /**
     * Set when the network drops and cleared on the next connect, so a single return triggers at
     * most one reconnect.
     */
    private var wasNetworkDisconnected = false

    private var retryJob: kotlinx.coroutines.Job? = null
    private var probeJob: kotlinx.coroutines.Job? = null
    private var playTimerJob: kotlinx.coroutines.Job? = null
    /**
     * Counts reconnect attempts since the last reset; it labels Reconnecting(n) and caps the
     * backoff.
     */
    private var retryAttempt = 0
    /**
     * Lets incrementSessionCount run once for this view model, however often play is switched on
     * and off.
     */
    private var sessionCountedForVisit = false
    /**
     * Seconds counted by the play timer but not yet written to preferences.
     */
    private var unsavedPlaySeconds = 0L

    /**
     * The second source never changes, so the list is recomputed only when preferences emit.
     */
    val allGuideCommands: StateFlow<List<SnowCommand>> = combine(
        preferences,
        MutableStateFlow(SnowKnowledgeData.commands)
    ) { prefs, defaultCommands ->
        allGuideCommands(prefs, defaultCommands)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = SnowKnowledgeData.commands
    )

    /**
     * Built on allGuideCommands, so a preference change passes through both combines; before any
     * subscriber arrives the list is unfiltered.
     */
    val filteredCommands: StateFlow<List<SnowCommand>> = combine(
        _codexFilter,
        allGuideCommands
    ) { filter, commands ->
        filteredCommands(filter, commands)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = SnowKnowledgeData.commands
    )

    /**
     * Until the first computation, the HUD shows the first six default commands.
     */
    val quickHudCommands: StateFlow<List<SnowCommand>> = combine(
        preferences,
        allGuideCommands
    ) { prefs, allCommands ->
        quickHudCommands(prefs, allCommands)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = SnowKnowledgeData.commands.take(6)
    )

    /**
     * Runs after the property initializers above, so every flow exists before the first probe and
     * network collection start.
     */
    init {
        refreshServerStatus()
        observeNetworkConnectivity()
    }

    /**
     * The collection runs in viewModelScope and ends when the view model is cleared.
     */
    private fun observeNetworkConnectivity() {
        viewModelScope.launch {
            networkMonitor.isConnectedFlow
                .collect(SnowViewModelConnectivityCollector(this@SnowViewModel))
        }
    }

    // Reconnects after a drop (or a pending page error) once the network comes back.
    internal fun handleConnectivityChange(connected: Boolean) {
        if (!connected) {
            wasNetworkDisconnected = true
            // A pending backoff retry, and a running probe, are dropped while offline. Reconnection
            // then waits for the network to return.
            retryJob?.cancel()
            probeJob?.cancel()
            _webState.update {
                it.copy(
                    isNetworkConnected = false,
                    reconnectState = ReconnectState.OfflineWaiting
                )
            }
            // Offline is set directly instead of probing, since no probe can succeed without a
            // network.
            _serverStatus.value = ServerStatusUiState.Offline(
                reason = "No network",
                targetUrl = preferences.value.clientUrl
            )
        } else {
            // A drop followed by a return gives true, and so does a page error raised while the
            // network stayed up; a connected signal with neither gives false and just confirms
            // Connected with a fresh probe.
            val shouldReconnect = wasNetworkDisconnected || _webState.value.lastError != null
            wasNetworkDisconnected = false
            _webState.update { it.copy(isNetworkConnected = true) }
            // With auto reconnect off, the state still becomes Connected after a drop, and any
            // page error stays in lastError.
            if (shouldReconnect && preferences.value.autoReconnectOnDrop) {
                triggerReconnectAttempt(resetAttempt = true)
            } else {
                _webState.update { it.copy(reconnectState = ReconnectState.Connected) }
                refreshServerStatus()
            }
        }
    }

    fun setPlayActive(active: Boolean) {
        if (active) {
            if (!sessionCountedForVisit) {
                sessionCountedForVisit = true
                viewModelScope.launch { prefsRepo.incrementSessionCount() }
            }
            // Repeated calls with active true keep the single running timer instead of starting a
            // second one.
            if (playTimerJob?.isActive == true) return
            // The loop runs until cancelled, and delay is its cancellation point; each tick
            // advances the visible session clock and the unsaved count together.
            playTimerJob = viewModelScope.launch {
                while (true) {
                    delay(1000)
                    _webState.update { it.copy(sessionElapsedSeconds = it.sessionElapsedSeconds + 1) }
                    unsavedPlaySeconds += 1
                    // Persist accumulated play time in 15-second batches.
                    if (unsavedPlaySeconds >= 15) {
                        // The count is taken and zeroed before the suspending write, so a stop
                        // during that write cannot flush the same seconds again.
                        val flush = unsavedPlaySeconds
                        unsavedPlaySeconds = 0L
                        prefsRepo.addPlaySeconds(flush)
                    }
                }
            }
        } else {
            // Stopping flushes the remainder below 15: for example, 37 seconds of play are saved
            // as 15, 15 and then 7.
            playTimerJob?.cancel()
            playTimerJob = null
            val flush = unsavedPlaySeconds
            if (flush > 0) {
                unsavedPlaySeconds = 0L
                viewModelScope.launch { prefsRepo.addPlaySeconds(flush) }
            }
        }
    }

    /**
     * With resetAttempt true the counter restarts, so the first attempt after a network return
     * shows Reconnecting(1); clearing lastError here keeps a later connect from counting the old
     * error again.
     */
    fun triggerReconnectAttempt(resetAttempt: Boolean = false) {
        if (resetAttempt) retryAttempt = 0
        retryAttempt += 1
        _webState.update {
            it.copy(
                reconnectState = ReconnectState.Reconnecting(retryAttempt),
                lastError = null
            )
        }
        // tryEmit does not suspend, so this method can be called straight from the UI without a
        // coroutine.
        _reconnectEvents.tryEmit(Unit)
        refreshServerStatus()
    }

    /**
     * A loaded page ends any pending retry and resets the counter, so the next failure starts the
     * backoff again at two seconds.
     */
    fun onWebPageReady() {
        retryJob?.cancel()
        retryAttempt = 0
        _webState.update {
            it.copy(
                reconnectState = ReconnectState.Connected,
                lastError = null
            )
        }
    }

    /**
     * The error is always recorded; a backoff is scheduled only when auto reconnect is on and the
     * network is up, and while offline the stored error makes the next network return reconnect.
     */
    fun onWebMainFrameError(error: String) {
        _webState.update { it.copy(lastError = error) }
        if (preferences.value.autoReconnectOnDrop && _webState.value.isNetworkConnected) {
            scheduleBackoffReconnect()
        } else if (!_webState.value.isNetworkConnected) {
            _webState.update { it.copy(reconnectState = ReconnectState.OfflineWaiting) }
        }
    }

    // Exponential backoff: 2s, 4s, 8s, 16s (capped), at most 5 attempts.
    private fun scheduleBackoffReconnect() {
        // Cancelling first leaves at most one pending retry when errors arrive quickly.
        retryJob?.cancel()
        // retryAttempt is raised inside triggerReconnectAttempt, so the limit holds until
        // onWebPageReady or a reconnect with resetAttempt = true sets it back to 0. At the limit the
        // attempts end and the error stays for a manual retry.
        if (retryAttempt >= 5) {
            _webState.update { it.copy(reconnectState = ReconnectState.Connected) }
            return
        }
        // The shift is capped at 3: attempt 0 gives 2000 ms, 2 gives 8000 ms, and attempts 3 and 4
        // both give 2000 shl 3 = 16000 ms.
        val backoffMs = (2000L shl minOf(retryAttempt, 3)).coerceAtMost(16000L)
        retryJob = viewModelScope.launch { scheduleBackoffReconnect(backoffMs) }
    }

    /**
     * Without a URL, the stored client URL is read when the probe runs, so it follows the current
     * preference even before the preferences flow has emitted.
     */
    fun refreshServerStatus(targetUrl: String? = null) {
        // A newer probe cancels the one still running, so an older result can't overwrite it.
        probeJob?.cancel()
        probeJob = viewModelScope.launch {
            // Checking is shown on every refresh, so the UI never presents an old result as
            // current.
            _serverStatus.value = ServerStatusUiState.Checking
            // The elvis branch suspends on the repository flow only when no URL is passed.
            _serverStatus.value = statusRepo.probeServer(targetUrl ?: prefsRepo.preferencesFlow.first().clientUrl)
        }
    }

    /**
     * A null URL or a blank title keeps the previous value; isLoading is true only for progress 1
     * to 99, so both 0 and 100 count as not loading.
     */
    fun updateWebLoadProgress(url: String?, title: String?, progress: Int) {
        _webState.update { s ->
            s.copy(
                currentUrl = url ?: s.currentUrl,
                pageTitle = title?.takeIf { it.isNotBlank() } ?: s.pageTitle,
                loadProgress = progress,
                isLoading = progress in 1..<100
            )
        }
    }

    fun updateNavigationAvailability(canBack: Boolean, canForward: Boolean) {
        _webState.update { it.copy(canGoBack = canBack, canGoForward = canForward) }
    }

    /**
     * A non-null error goes through onWebMainFrameError and may schedule a backoff; null only
     * clears the error and leaves the reconnect state alone.
     */
    fun setWebError(error: String?) {
        if (error != null) onWebMainFrameError(error)
        else _webState.update { it.copy(lastError = null) }
    }

    fun appendConsoleLog(entry: String) {
        _webState.update { s ->
            val next = (s.consoleLogs + entry).takeLast(80)
            s.copy(consoleLogs = next)
        }
    }

    fun clearConsoleLogs() {
        _webState.update { it.copy(consoleLogs = emptyList()) }
    }

    fun toggleImmersive() {
        _webState.update { it.copy(isImmersive = !it.isImmersive) }
    }

    fun setImmersive(immersive: Boolean) {
        _webState.update { it.copy(isImmersive = immersive) }
    }

    fun toggleControlsPanel() {
        _webState.update { it.copy(isControlsPanelOpen = !it.isControlsPanelOpen) }
    }

    fun setControlsPanelCollapsed(collapsed: Boolean) {
        // The argument is inverted because the state stores open, not collapsed.
        _webState.update { it.copy(isControlsPanelOpen = !collapsed) }
    }

    fun toggleCommandDrawer() {
        _webState.update { it.copy(isCommandDrawerOpen = !it.isCommandDrawerOpen) }
    }

    fun setShiftLocked(locked: Boolean) {
        _webState.update { it.copy(isShiftLocked = locked) }
    }

    fun setCtrlLocked(locked: Boolean) {
        _webState.update { it.copy(isCtrlLocked = locked) }
    }

    fun toggleNextTapRightClick() {
        _webState.update { it.copy(isNextTapRightClick = !it.isNextTapRightClick) }
    }

    fun consumeNextTapRightClick() {
        // Clears the one-shot right-click mode once a tap has used it, whatever its state was
        // before.
        _webState.update { it.copy(isNextTapRightClick = false) }
    }

    fun toggleCameraPad() {
        _webState.update { it.copy(isCameraPadOpen = !it.isCameraPadOpen) }
    }
    fun toggleMuted() {
        _webState.update { s ->
            val nextMuted = !s.isMuted
            // The banner text follows the new muted value computed in this update.
            showBanner(if (nextMuted) "Client audio muted" else "Client audio unmuted")
            s.copy(isMuted = nextMuted)
        }
    }

    fun copyPlayerFlex() {
        val prefs = preferences.value
        val yearsOnline = SeasonalAtmosphereResolver.yearsOnline()
        // Reads the current milestone snapshot, which is only refreshed while the milestones flow
        // has a subscriber.
        val unlockedMilestones = milestones.value.count { it.unlocked }
        val totalMilestones = milestones.value.size
        // Play time is shown in whole minutes by integer division, so 3599 seconds shows as 59m.
        val flexText =
            "SnowRSPS Mobile • Est. 2012 ($yearsOnline+ Yrs Never Wiped) • " +
            "${prefs.totalSessions} Sessions (${prefs.totalPlaySeconds / 60}m) • " +
            "${prefs.voteStreakDays}d Vote Streak • $unlockedMilestones/$totalMilestones Milestones"
        copyToClipboard("SnowRSPS Stats", flexText)
    }

    fun copyToClipboard(label: String, text: String) {
        // Uses the application context, so the clipboard call does not depend on an activity still
        // being alive.
        val cm = getApplication<Application>().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText(label, text))
        showBanner("Copied $text to clipboard")
    }

    fun showBanner(message: String) {
        _statusBannerMessage.value = message
    }

    fun dismissBanner() {
        _statusBannerMessage.value = null
    }

    /**
     * nowMs is fixed at call time, while the date keys are computed when the coroutine runs.
     */
    fun recordVotePortalOpened(nowMs: Long = System.currentTimeMillis()) {
        viewModelScope.launch {
            prefsRepo.recordVoteWithStreak(
                nowMs = nowMs,
                todayKey = SeasonalAtmosphereResolver.todayDateKey(),
                yesterdayKey = SeasonalAtmosphereResolver.yesterdayDateKey()
            )
        }
    }

    fun markDailyClaimedToday() {
        viewModelScope.launch {
            prefsRepo.markDailyClaimed(
                todayKey = SeasonalAtmosphereResolver.todayDateKey()
            )
            // The banner appears only after the claim has been written.
            showBanner("Daily Best Key logged — running ::daily")
        }
    }

    fun togglePinnedCommand(command: String) {
        viewModelScope.launch {
            prefsRepo.togglePinnedCommand(command)
        }
    }

    fun addCustomCommand(rawCommand: String) {
        // Blank input is ignored and only the trimmed text is stored.
        val trimmed = rawCommand.trim()
        if (trimmed.isEmpty()) return
        viewModelScope.launch {
            prefsRepo.addCustomCommand(trimmed)
            // The banner adds the :: prefix when it is missing, so home is shown as ::home.
            val display = if (trimmed.startsWith("::")) trimmed else "::$trimmed"
            showBanner("Saved $display to Quick HUD")
        }
    }

    fun removeCustomCommand(command: String) {
        viewModelScope.launch {
            prefsRepo.removeCustomCommand(command)
            // The command goes to the repository as given, and only the banner text is trimmed.
            showBanner("Removed ${command.trim()}")
        }
    }


    fun setClientUrl(url: String) {
        viewModelScope.launch {
            // The write finishes before the probe starts, so the probe reads the new stored URL.
            prefsRepo.setClientUrl(url)
            // The probe reads the stored URL, as normalized by the repository.
            refreshServerStatus()
        }
    }

    fun setDesktopUserAgent(enabled: Boolean) {
        viewModelScope.launch { prefsRepo.setDesktopUserAgent(enabled) }
    }

    fun setKeepScreenAwake(enabled: Boolean) {
        viewModelScope.launch { prefsRepo.setKeepScreenAwake(enabled) }
    }

    fun setOrientationMode(mode: OrientationMode) {
        viewModelScope.launch { prefsRepo.setOrientationMode(mode) }
    }

    fun cycleOrientationMode() {
        // Cycles AUTO to LANDSCAPE to PORTRAIT and back to AUTO, starting from the current
        // snapshot.
        val next = when (preferences.value.orientationMode) {
            OrientationMode.AUTO -> OrientationMode.LANDSCAPE
            OrientationMode.LANDSCAPE -> OrientationMode.PORTRAIT
            OrientationMode.PORTRAIT -> OrientationMode.AUTO
        }
        setOrientationMode(next)
        // The banner shows at once, before the launched write has finished.
        showBanner("Orientation: ${next.label}")
    }

    fun setShowVirtualControls(show: Boolean) {
        viewModelScope.launch { prefsRepo.setShowVirtualControls(show) }
    }

    fun setVirtualControlsOpacity(opacity: Float) {
        viewModelScope.launch { prefsRepo.setVirtualControlsOpacity(opacity) }
    }

    fun setAutoLaunchClient(enabled: Boolean) {
        viewModelScope.launch { prefsRepo.setAutoLaunchClient(enabled) }
    }

    fun setImmersiveByDefault(enabled: Boolean) {
        viewModelScope.launch { prefsRepo.setImmersiveByDefault(enabled) }
    }

    fun setAutoReconnectOnDrop(enabled: Boolean) {
        viewModelScope.launch { prefsRepo.setAutoReconnectOnDrop(enabled) }
    }

    fun setHapticsEnabled(enabled: Boolean) {
        viewModelScope.launch { prefsRepo.setHapticsEnabled(enabled) }
    }

    fun setAtmosphereMode(mode: AtmosphereMode) {
        viewModelScope.launch {
            prefsRepo.setAtmosphereMode(mode)
            // The banner appears only after the new mode has been stored.
            showBanner("Atmosphere: ${mode.label}")
        }
    }

    fun resetToRecommendedSettings() {
        viewModelScope.launch {
            // The reset finishes before the probe, since it may change the stored client URL.
            prefsRepo.resetToRecommended()
            refreshServerStatus()
            showBanner("Restored automatic SnowRSPS setup")
        }
    }

    fun setCodexQuery(query: String) {
        // Each filter change recomputes filteredCommands through its combine.
        _codexFilter.update { it.copy(query = query) }
    }

    fun setCodexCategory(category: CommandCategory) {
        _codexFilter.update { it.copy(selectedCategory = category) }
    }

    override fun onCleared() {
        // The pending retry and the play timer are cancelled before the scope is torn down.
        retryJob?.cancel()
        playTimerJob?.cancel()
        super.onCleared()
    }

    companion object {
        /**
         * Depends only on prefs and always returns six badges in a fixed order; being in the
         * companion lets the milestones initial value call it during construction, and 1800
         * seconds is the 30-minute threshold.
         */
        fun computeMilestones(prefs: ClientPreferences): List<MilestoneBadge> {
            return listOf(
                MilestoneBadge(
                    id = "first_frost",
                    title = "First Frost",
                    subtitle = "Launch a SnowRSPS session",
                    unlocked = prefs.totalSessions >= 1
                ),
                MilestoneBadge(
                    id = "frozen_grinder",
                    title = "Frozen Grinder",
                    subtitle = "Play 30+ mins in-app",
                    unlocked = prefs.totalPlaySeconds >= 1800
                ),
                MilestoneBadge(
                    id = "citadel_veteran",
                    title = "Citadel Veteran",
                    subtitle = "Complete 10+ sessions",
                    unlocked = prefs.totalSessions >= 10
                ),
                MilestoneBadge(
                    id = "streak_keeper",
                    title = "Streak Keeper",
                    subtitle = "Build a 3-day vote streak",
                    unlocked = prefs.voteStreakDays >= 3
                ),
                MilestoneBadge(
                    id = "daily_grinder",
                    title = "Key Collector",
                    subtitle = "Claim 3+ daily Best Keys",
                    unlocked = prefs.dailyClaimCount >= 3
                ),
                MilestoneBadge(
                    id = "macro_architect",
                    title = "Macro Architect",
                    subtitle = "Save a custom ::command",
                    unlocked = prefs.customCommands.isNotEmpty()
                )
            )
        }
    }
}
