/*
 * Builds the root Compose screen. It collects the view model's flows as lifecycle-aware state and
 * lays out four tabs, as a bottom bar below 600dp of width or as a rail at 600dp and above, around
 * a NavHost. Each screen passes user actions to the view model and to one shared
 * WebClientController. A web client overlay sits on top of the NavHost from the first visit to the
 * play tab and stays composed afterwards, told through isOnPlay whether the tab is current. Keyed
 * side effects do these jobs: run a one-shot startup auto-launch, set orientation and the
 * keep-screen-on flag, hide or show system bars, reload on reconnect events and turn banners into
 * snackbars. Every navigate call here goes through navigateToTab, which marks the play tab as
 * visited before navigating.
 */
package com.example.ui.navigation

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.view.WindowManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.SportsEsports
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.example.R
import com.example.data.OrientationMode
import com.example.ui.screens.CodexScreen
import com.example.ui.screens.HubScreen
import com.example.ui.screens.SettingsScreen
import com.example.ui.theme.FrostSurface
import com.example.ui.theme.GlacialVoid
import com.example.ui.theme.NeonIceGlow
import com.example.ui.webclient.WebClientController
import com.example.ui.webclient.WebClientHost
import com.example.viewmodel.SnowViewModel

/**
 * Root Compose shell of the app.
 *
 * Responsibilities:
 *  - 4-tab adaptive navigation (bottom bar on compact widths, rail on wide layouts).
 *  - Hosts the persistent [WebClientHost] so the WebView stays composed
 *    when the user switches between tabs.
 *  - Drives the **Quick Launch** flow on cold start once preferences have loaded.
 *  - Manages live system bar visibility & orientation lock tied to preferences +
 *    immersive game mode.
 *  - Surfaces a global Snackbar that the ViewModel publishes via
 *    `statusBannerMessage`.
 */

const val ROUTE_HUB = "hub"
/**
 * These route strings are the NavHost destination keys. currentRoute is compared against them to
 * pick the highlighted tab and to derive isOnPlay, so a route renamed here must still match its
 * composable entry and its snowDestinations item.
 */
const val ROUTE_PLAY = "play"
const val ROUTE_CODEX = "codex"
const val ROUTE_SETTINGS = "settings"

/**
 * Holds one entry per tab, in display order, for both the bottom bar and the rail. Each route must
 * match a composable in the NavHost, or tapping that item navigates to an unknown destination. The
 * testTag values give UI tests a fixed handle on each tab.
 */
private val snowDestinations = listOf(
    NavDestinationItem(
        route = ROUTE_HUB,
        labelRes = R.string.nav_hub,
        cdRes = R.string.cd_hub_tab,
        selectedIcon = Icons.Filled.Explore,
        unselectedIcon = Icons.Outlined.Explore,
        testTag = "nav_tab_hub",
    ),
    NavDestinationItem(
        route = ROUTE_PLAY,
        labelRes = R.string.nav_play,
        cdRes = R.string.cd_play_tab,
        selectedIcon = Icons.Filled.SportsEsports,
        unselectedIcon = Icons.Outlined.SportsEsports,
        testTag = "nav_tab_play",
    ),
    NavDestinationItem(
        route = ROUTE_CODEX,
        labelRes = R.string.nav_codex,
        cdRes = R.string.cd_codex_tab,
        selectedIcon = Icons.AutoMirrored.Filled.MenuBook,
        unselectedIcon = Icons.AutoMirrored.Outlined.MenuBook,
        testTag = "nav_tab_codex",
    ),
    NavDestinationItem(
        route = ROUTE_SETTINGS,
        labelRes = R.string.nav_settings,
        cdRes = R.string.cd_settings_tab,
        selectedIcon = Icons.Filled.Tune,
        unselectedIcon = Icons.Outlined.Tune,
        testTag = "nav_tab_settings",
    ),
)

/**
 * Entry point for Compose navigation and web-client orchestration.
 *
 * [startRoute] selects the initial tab; [enableAutoLaunchOnStart] controls whether
 * the Quick Launch preference may switch to the play tab on startup.
 */
@Composable
fun SnowApp(
    viewModel: SnowViewModel = viewModel(),
    startRoute: String = ROUTE_HUB,
    enableAutoLaunchOnStart: Boolean = true,
) {
    // navBackStack is null until the NavHost has composed and produced its first entry. The
    // startup effect and the landscape-collapse effect both wait for it to become non-null.
    val navController = rememberNavController()
    val navBackStack by navController.currentBackStackEntryAsState()
    // The route falls back to startRoute before the first back stack entry exists. For example, a
    // launch with startRoute = "play" already counts as being on play during the first frame.
    val currentRoute = navBackStack?.destination?.route ?: startRoute

    // Every flow is collected with lifecycle awareness, so collection pauses while the host
    // lifecycle is below STARTED. Each new value recomposes only the readers of that value.
    val preferences by viewModel.preferences.collectAsStateWithLifecycle()
    val preferencesLoaded by viewModel.preferencesLoaded.collectAsStateWithLifecycle()
    val serverStatus by viewModel.serverStatus.collectAsStateWithLifecycle()
    val webState by viewModel.webState.collectAsStateWithLifecycle()
    val codexFilter by viewModel.codexFilter.collectAsStateWithLifecycle()
    val filteredCodex by viewModel.filteredCommands.collectAsStateWithLifecycle()
    val quickHudCommands by viewModel.quickHudCommands.collectAsStateWithLifecycle()
    val atmosphereMode by viewModel.effectiveAtmosphere.collectAsStateWithLifecycle()
    val milestones by viewModel.milestones.collectAsStateWithLifecycle()
    val banner by viewModel.statusBannerMessage.collectAsStateWithLifecycle()

    // This one controller is shared by the overlay, the hub and codex callbacks, the settings
    // clear-session action and the reconnect handler. A load or inject issued from any screen
    // reaches the instance handed to WebClientHost.
    val webController = remember { WebClientController() }
    val snackbarHostState = remember { SnackbarHostState() }
    // The flag is saveable, so it survives activity recreation, and a rotation does not repeat the
    // startup auto-launch or reset immersive mode.
    val didRunStartupAutoLaunch = rememberSaveable { mutableStateOf(false) }
    // The overlay is composed only once this becomes true. Starting directly on the play tab makes
    // it true from the first frame.
    val hasEnteredPlay = rememberSaveable { mutableStateOf(startRoute == ROUTE_PLAY) }
    // These two are plain remembered values, not saveable ones. After recreation they are null, so
    // the first effect run always treats the target as changed and applies it.
    val appliedOrientation = remember { mutableStateOf<Int?>(null) }
    val appliedImmersive = remember { mutableStateOf<Boolean?>(null) }

    val context = LocalContext.current
    // The activity lookup reruns only when the context changes. A null result makes the
    // orientation and system bar effects do nothing.
    val activity = remember(context) { context.findActivity() }
    val view = LocalView.current
    val isOnPlay = currentRoute == ROUTE_PLAY

    // This catches arrival on the play tab by any path, not only through navigateToTab, such as
    // back navigation or a restored back stack. Once true, the flag is never set back to false.
    LaunchedEffect(isOnPlay) {
        if (isOnPlay) hasEnteredPlay.value = true
    }

    // When the key changes, the old onDispose runs before the new effect. Leaving play therefore
    // reports false, and entering play reports true. Leaving composition entirely also reports
    // false.
    DisposableEffect(isOnPlay) {
        viewModel.setPlayActive(isOnPlay)
        onDispose { viewModel.setPlayActive(false) }
    }

    // The startup logic waits until the nav graph has produced its first back stack entry.
    val isNavGraphReady = navBackStack != null
    // The keys let the effect re-check once preferences finish loading. didRunStartupAutoLaunch
    // limits the body to a single run. Later changes to autoLaunchClient or immersiveByDefault
    // relaunch the effect but do nothing after that first run.
    LaunchedEffect(isNavGraphReady, preferencesLoaded, preferences.autoLaunchClient, preferences.immersiveByDefault, enableAutoLaunchOnStart) {
        if (isNavGraphReady && preferencesLoaded && !didRunStartupAutoLaunch.value) {
            didRunStartupAutoLaunch.value = true
            if (enableAutoLaunchOnStart && preferences.autoLaunchClient) {
                // Auto-launch needs both the caller's permission and the stored preference. For
                // example, a test passing enableAutoLaunchOnStart = false stays on startRoute even
                // when autoLaunchClient is true.
                navController.navigateToTab(ROUTE_PLAY, hasEnteredPlay)
            }
            // The immersive default is applied on the first ready run whether or not auto-launch
            // happened. System bars still stay visible until the play tab is current.
            viewModel.setImmersive(preferences.immersiveByDefault)
        }
    }

    // This collector lives as long as the composable. On each reconnect event it clears the web
    // error and then reloads. The delegated preferences value is read when each event arrives, so
    // the URL is the one current at that moment.
    LaunchedEffect(Unit) {
        viewModel.reconnectEvents.collect {
            viewModel.setWebError(null)
            webController.loadUrl(preferences.clientUrl)
        }
    }

    // showSnackbar suspends until the snackbar is dismissed or times out, and dismissBanner runs
    // only after that. If a new banner arrives first, the effect restarts and shows the new
    // message.
    LaunchedEffect(banner) {
        val message = banner
        if (message != null) {
            snackbarHostState.showSnackbar(message)
            viewModel.dismissBanner()
        }
    }

    // Apply orientation lock + FLAG_KEEP_SCREEN_ON whenever the relevant values change;
    // the requested orientation is only written when it differs.
    DisposableEffect(activity, preferences.orientationMode, preferences.keepScreenAwake, isOnPlay) {
        // Off the play tab the orientation is always unlocked. On play, the preference picks the
        // lock: LANDSCAPE maps to SENSOR_LANDSCAPE, which still lets the sensor flip between the
        // two landscape sides.
        if (activity != null) {
            val targetOrientation = if (!isOnPlay) {
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            } else {
                when (preferences.orientationMode) {
                    OrientationMode.AUTO -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    OrientationMode.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    OrientationMode.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                }
            }
            val previous = appliedOrientation.value
            // The request is written only when the target differs from the value last applied and
            // from the activity's current request. This avoids repeated writes of
            // requestedOrientation, which can trigger a configuration change.
            if (previous != targetOrientation) {
                if (activity.requestedOrientation != targetOrientation) {
                    activity.requestedOrientation = targetOrientation
                }
                appliedOrientation.value = targetOrientation
            }
            // The screen stays on only while the play tab is current and the preference is set.
            // Any other state clears the flag, so switching tabs lets the screen sleep again.
            if (preferences.keepScreenAwake && isOnPlay) {
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
        onDispose { }
    }

    // Toggle system bars only when the immersive state actually changes.
    val shouldHideSystemBars = isOnPlay && webState.isImmersive
    DisposableEffect(activity, view, shouldHideSystemBars) {
        if (activity != null) {
            val previous = appliedImmersive.value
            if (previous != shouldHideSystemBars) {
                appliedImmersive.value = shouldHideSystemBars
                // The insets controller is fetched only when the state actually changes, using the
                // current window and the composed view.
                val windowInsetsController = WindowCompat.getInsetsController(activity.window, view)
                // With this behavior, hidden bars can be revealed briefly by a swipe and then hide
                // again by themselves.
                windowInsetsController.systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                if (shouldHideSystemBars) {
                    windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
                } else {
                    windowInsetsController.show(WindowInsetsCompat.Type.systemBars())
                }
            }
        }
        onDispose { }
    }

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // 600dp is the switch point between the bottom bar and the rail. For example, a 411dp-wide
        // portrait phone gets the bottom bar, and the same phone rotated to about 800dp wide gets
        // the rail.
        val isExpandedLayout = maxWidth >= 600.dp
        val isLandscape = maxWidth > maxHeight
        // Saveable, so if the activity is recreated on rotation, the orientation recorded before
        // rotating is still available for comparison.
        val collapseInput = rememberSaveable { mutableStateOf<Boolean?>(null) }

        // The first ready run only records a baseline, because previous is null. After that, the
        // controls panel collapses only on a change from portrait to landscape while on play with
        // AUTO orientation. Rotating back to portrait expands nothing.
        LaunchedEffect(isLandscape, preferences.orientationMode, isOnPlay, isNavGraphReady) {
            // Until the nav graph is ready, isOnPlay only reflects the start route stand-in.
            if (!isNavGraphReady) return@LaunchedEffect
            val previous = collapseInput.value
            collapseInput.value = isLandscape
            if (previous == null) return@LaunchedEffect
            if (isLandscape && previous != isLandscape &&
                isOnPlay &&
                preferences.orientationMode == OrientationMode.AUTO
            ) {
                viewModel.setControlsPanelCollapsed(true)
            }
        }

        // When this lambda emits nothing, because the layout is wide or immersive, the Scaffold
        // reserves no bottom space.
        val bottomBar: @Composable () -> Unit = {
            if (!isExpandedLayout && !shouldHideSystemBars) {
                // The bar takes the navigation bar insets itself, so its items sit above the
                // gesture or button area.
                NavigationBar(
                    containerColor = FrostSurface,
                    windowInsets = WindowInsets.navigationBars,
                ) {
                    snowDestinations.forEach { destination ->
                        val selected = currentRoute == destination.route
                        // Tapping the tab that is already selected causes no duplicate entry,
                        // because navigateToTab uses launchSingleTop.
                        NavigationBarItem(
                            selected = selected,
                            onClick = { navController.navigateToTab(destination.route, hasEnteredPlay) },
                            icon = {
                                Icon(
                                    imageVector = if (selected) destination.selectedIcon else destination.unselectedIcon,
                                    contentDescription = stringResource(destination.cdRes),
                                )
                            },
                            modifier = Modifier.testTag(destination.testTag),
                            label = { Text(stringResource(destination.labelRes)) },
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = GlacialVoid,
                                selectedTextColor = NeonIceGlow,
                                indicatorColor = NeonIceGlow,
                            ),
                        )
                    }
                }
            }
        }

        // Null rather than an empty lambda, so the Row adds no rail slot at all on compact or
        // immersive layouts.
        val railContent: (@Composable () -> Unit)? = if (isExpandedLayout && !shouldHideSystemBars) {
            @Composable {
                NavigationRail(
                    modifier = Modifier.fillMaxHeight(),
                    containerColor = FrostSurface,
                ) {
                    snowDestinations.forEach { destination ->
                        val selected = currentRoute == destination.route
                        // The items use the same destination data and click handling as the bottom
                        // bar, so the two layouts stay consistent.
                        NavigationRailItem(
                            selected = selected,
                            onClick = { navController.navigateToTab(destination.route, hasEnteredPlay) },
                            icon = {
                                Icon(
                                    imageVector = if (selected) destination.selectedIcon else destination.unselectedIcon,
                                    contentDescription = stringResource(destination.cdRes),
                                )
                            },
                            modifier = Modifier.testTag(destination.testTag),
                            label = { Text(stringResource(destination.labelRes)) },
                            colors = NavigationRailItemDefaults.colors(
                                selectedIconColor = GlacialVoid,
                                selectedTextColor = NeonIceGlow,
                                indicatorColor = NeonIceGlow,
                            ),
                        )
                    }
                }
            }
        } else null

        // Both snackbar hosts share one SnackbarHostState. Off play it shows in the Scaffold's
        // usual slot, and on play the top-anchored host below shows it instead.
        Scaffold(
            bottomBar = bottomBar,
            snackbarHost = {
                if (!isOnPlay) SnackbarHost(snackbarHostState)
            },
            containerColor = MaterialTheme.colorScheme.background,
            contentWindowInsets = if (shouldHideSystemBars) {
                // Zero insets in immersive mode give no padding, so the content covers the full
                // screen while the bars are hidden.
                WindowInsets(0)
            } else {
                WindowInsets.safeDrawing
            },
        ) { innerPadding ->
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The rail, when present, leads the Row. The weighted Box then takes all the
                // remaining width.
                railContent?.invoke()
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The start destination is fixed by the caller. Tab switches pop back to this
                    // destination, as configured in navigateToTab.
                    NavHost(
                        navController = navController,
                        startDestination = startRoute,
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        // Quick launch loads a URL only when one is given and it differs from the
                        // page already shown, so relaunching the same address does not reload it.
                        // It always switches to play.
                        composable(ROUTE_HUB) {
                            HubScreen(
                                preferences = preferences,
                                serverStatus = serverStatus,
                                atmosphereMode = atmosphereMode,
                                milestones = milestones,
                                onQuickLaunch = { url ->
                                    if (url != null && url != webState.currentUrl) {
                                        // This runs before navigation, so the overlay starts
                                        // loading while the tab changes.
                                        webController.loadUrl(url)
                                    }
                                    navController.navigateToTab(ROUTE_PLAY, hasEnteredPlay)
                                },
                                onRefreshStatus = { viewModel.refreshServerStatus() },
                                onVoteOpened = { viewModel.recordVotePortalOpened() },
                                onDailyClaimedToday = { viewModel.markDailyClaimedToday() },
                                onRunCommand = { raw ->
                                    viewModel.copyToClipboard("SnowRSPS Command", raw.trim())
                                    webController.injectCommand(command = raw, submitEnter = true)
                                    navController.navigateToTab(ROUTE_PLAY, hasEnteredPlay)
                                },
                                onShareFlex = { viewModel.copyPlayerFlex() },
                            )
                        }
                        // This destination is an empty placeholder that only reserves the route;
                        // the overlay composed after NavHost draws over it.
                        composable(ROUTE_PLAY) {
                            // The web client itself is drawn by the overlay below.
                            Box(modifier = Modifier.fillMaxSize())
                        }
                        composable(ROUTE_CODEX) {
                            // When a command accepts an argument, it is injected without Enter so
                            // the user can type the argument in the client. Commands without an
                            // argument are submitted at once. In both cases the trimmed command
                            // goes to the clipboard.
                            CodexScreen(
                                filter = codexFilter,
                                commands = filteredCodex,
                                pinnedCommands = preferences.pinnedCommands,
                                customCommands = preferences.customCommands,
                                atmosphereMode = atmosphereMode,
                                onQueryChange = viewModel::setCodexQuery,
                                onCategoryChange = viewModel::setCodexCategory,
                                onCopyCommand = { raw -> viewModel.copyToClipboard("SnowRSPS Command", raw) },
                                onRunCommand = { command ->
                                    val composition = command.command.trim()
                                    viewModel.copyToClipboard("SnowRSPS Command", composition)
                                    webController.injectCommand(command = command.command, submitEnter = !command.acceptsArgument)
                                    navController.navigateToTab(ROUTE_PLAY, hasEnteredPlay)
                                },
                                onTogglePin = viewModel::togglePinnedCommand,
                                onSaveCustom = viewModel::addCustomCommand,
                                onRemoveCustom = viewModel::removeCustomCommand,
                            )
                        }
                        composable(ROUTE_SETTINGS) {
                            // Most settings go straight to view model setters. Saving a URL and
                            // clearing the web session also post a banner, which appears through
                            // the snackbar effect above.
                            SettingsScreen(
                                preferences = preferences,
                                consoleLogs = webState.consoleLogs,
                                mode = atmosphereMode,
                                onSelectAtmosphere = viewModel::setAtmosphereMode,
                                onSaveClientUrl = { url ->
                                    viewModel.setClientUrl(url)
                                    viewModel.showBanner("Client endpoint updated")
                                },
                                onToggleDesktopUa = viewModel::setDesktopUserAgent,
                                onToggleKeepAwake = viewModel::setKeepScreenAwake,
                                onSelectOrientation = viewModel::setOrientationMode,
                                onToggleVirtualControls = viewModel::setShowVirtualControls,
                                onChangeOverlayOpacity = viewModel::setVirtualControlsOpacity,
                                onToggleAutoLaunch = viewModel::setAutoLaunchClient,
                                onToggleImmersiveDefault = viewModel::setImmersiveByDefault,
                                onToggleAutoReconnect = viewModel::setAutoReconnectOnDrop,
                                onToggleHaptics = viewModel::setHapticsEnabled,
                                onClearWebSession = {
                                    webController.clearSession()
                                    viewModel.showBanner("Login cookies & cache cleared")
                                },
                                onClearConsoleLogs = viewModel::clearConsoleLogs,
                                onResetRecommended = viewModel::resetToRecommendedSettings,
                            )
                        }
                    }
                    // WebClientHost is drawn as a sibling overlay of NavHost and stays
                    // composed once the play tab has been visited.
                    if (hasEnteredPlay.value) {
                        // Composed after NavHost in the same Box, so it is drawn on top of every
                        // tab. It stays composed after the first play visit, and isOnPlay tells it
                        // whether the tab is current. The shift and ctrl toggles invert the lock
                        // values from the latest webState.
                        WebClientHost(
                            isOnPlay = isOnPlay,
                            controller = webController,
                            preferences = preferences,
                            webState = webState,
                            serverStatus = serverStatus,
                            quickHudCommands = quickHudCommands,
                            atmosphereMode = atmosphereMode,
                            onProgress = viewModel::updateWebLoadProgress,
                            onNavigationAvailable = viewModel::updateNavigationAvailability,
                            onError = viewModel::setWebError,
                            onPageFinished = viewModel::onWebPageReady,
                            onConsoleEntry = viewModel::appendConsoleLog,
                            onMessage = viewModel::showBanner,
                            onToggleImmersive = viewModel::toggleImmersive,
                            onCycleOrientation = viewModel::cycleOrientationMode,
                            onToggleControlsPanel = viewModel::toggleControlsPanel,
                            onToggleCommandDrawer = viewModel::toggleCommandDrawer,
                            onToggleShiftLock = { viewModel.setShiftLocked(!webState.isShiftLocked) },
                            onToggleCtrlLock = { viewModel.setCtrlLocked(!webState.isCtrlLocked) },
                            onToggleNextTapRightClick = viewModel::toggleNextTapRightClick,
                            onConsumeNextTapRightClick = viewModel::consumeNextTapRightClick,
                            onToggleCameraPad = viewModel::toggleCameraPad,
                            onToggleMute = viewModel::toggleMuted,
                            onCopyFeedback = { label -> viewModel.copyToClipboard("SnowRSPS Command", label) },
                        )
                    }
                }
            }
        }

        // On the play tab the snackbar is anchored to the top of the screen.
        if (isOnPlay) {
            // Aligned within BoxWithConstraints, outside the Scaffold, and inset by safeDrawing.
            // The extra top padding is 6dp when the bars are hidden and 62dp otherwise.
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .windowInsetsPadding(WindowInsets.safeDrawing)
                    .padding(top = if (shouldHideSystemBars) 6.dp else 62.dp),
            )
        }
    }
}

/**
 * Walks the ContextWrapper chain through baseContext until it finds an Activity. It returns null
 * when it reaches a context that is neither an Activity nor a wrapper.
 */
private fun Context.findActivity(): Activity? {
    var ctx: Context? = this
    while (ctx != null) {
        when (ctx) {
            is Activity -> return ctx
            is ContextWrapper -> ctx = ctx.baseContext
            else -> return null
        }
    }
    return null
}

/**
 * Sets the visited flag before navigating, so the overlay is already composed when the play route
 * becomes current.
 */
private fun NavHostController.navigateToTab(route: String, hasEnteredPlay: MutableState<Boolean>) {
    if (route == ROUTE_PLAY) hasEnteredPlay.value = true
    navigate(route) {
        // Popping to the start destination keeps the stack at most two deep. For example, Hub to
        // Codex to Settings leaves only hub and settings, so Back returns to Hub. saveState and
        // restoreState keep each tab's screen state across switches, and launchSingleTop stops
        // repeated taps from stacking copies.
        popUpTo(graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}
