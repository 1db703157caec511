/*
 * Draws the hub as one scrolling column of cards: a banner and header, then server status, launch
 * and portal links, daily claim and vote state, progress stats with milestones, and boss warps.
 * Everything shown is read from the parameters and from static data in SnowKnowledgeData. The
 * screen holds no state of its own, so a change appears only when the caller passes new
 * preferences, status or milestones. Each button reports through its callback. Only portal links
 * marked as outside the client start a browser activity here. HubSection wraps each card, and
 * StatTile draws the four progress numbers.
 */
package com.example.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.data.AtmosphereMode
import com.example.data.ClientPreferences
import com.example.data.ServerStatusUiState
import com.example.data.SnowKnowledgeData
import com.example.ui.components.CryoGlassCard
import com.example.ui.components.PulsingStatusDot
import com.example.ui.components.SeasonalAtmosphereResolver
import com.example.ui.theme.ArcticCyan
import com.example.ui.theme.EmberCoral
import com.example.ui.theme.EmeraldOnline
import com.example.ui.theme.GlacialVoid
import com.example.ui.theme.MistSlate
import com.example.ui.theme.NeonIceGlow
import com.example.ui.theme.RelicGold
import com.example.viewmodel.MilestoneBadge

/**
 * Hub screen driven by preferences, server status and milestones. Every action goes out through
 * a callback, except outside portal links, which open in the browser.
 */
@Composable
fun HubScreen(
    preferences: ClientPreferences,
    serverStatus: ServerStatusUiState,
    atmosphereMode: AtmosphereMode,
    milestones: List<MilestoneBadge>,
    onQuickLaunch: (String?) -> Unit,
    onRefreshStatus: () -> Unit,
    onVoteOpened: () -> Unit,
    onDailyClaimedToday: () -> Unit,
    onRunCommand: (String) -> Unit,
    onShareFlex: () -> Unit,
) {
    // The Android context is needed only to start the browser activity for outside portal links.
    val context = LocalContext.current
    // The daily claim counts as done only when the stored key equals today's key exactly. A key
    // saved on any earlier day makes this false, and the daily button goes back to its gold
    // "Claim" look.
    val claimedToday = preferences.lastDailyDateKey == SeasonalAtmosphereResolver.todayDateKey()
    // This is read from the wall clock once per composition, so the cooldown text changes only
    // when the screen recomposes. A stored timestamp of 0 makes the elapsed time the whole current
    // epoch time, so the vote reads as ready. If the clock is earlier than the stored timestamp,
    // the difference is negative and the vote stays not ready.
    val voteReady = System.currentTimeMillis() - preferences.lastVoteTimestampMs >= ClientPreferences.VOTE_COOLDOWN_MS
    // The when covers the three status states and yields color, label and an optional URL
    // together. For example, Online with latency 42 and code 200 gives the label "Online • 42 ms •
    // HTTP 200". Checking has no URL, so the URL line below is hidden in that state.
    val (statusColor, statusText, targetUrl) = when (serverStatus) {
        ServerStatusUiState.Checking -> Triple(MistSlate, "Checking…", null)
        is ServerStatusUiState.Online -> Triple(
            EmeraldOnline,
            "Online • ${serverStatus.latencyMs} ms • HTTP ${serverStatus.httpCode}",
            serverStatus.targetUrl,
        )
        is ServerStatusUiState.Offline -> Triple(EmberCoral, "Offline • ${serverStatus.reason}", serverStatus.targetUrl)
    }

    CryoScreenFrame(atmosphereMode) {
    // widthIn comes before fillMaxSize, so the column fills the screen but never grows past 680 dp
    // on wide displays.
    LazyColumn(
        modifier = Modifier
            .widthIn(max = 680.dp)
            .fillMaxSize()
            .testTag("hub_lazy_column"),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The banner, the header and the optional anniversary line sit in one lazy item, so they
        // scroll as a single block.
        item {
            Image(
                painter = painterResource(R.drawable.img_snow_hero_banner_1796703396342),
                contentDescription = stringResource(R.string.cd_hero_banner),
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(150.dp)
                    .clip(RoundedCornerShape(18.dp)),
            )
            Spacer(modifier = Modifier.height(12.dp))
            CryoScreenHeader(
                title = "Hub",
                subtitle = "Server status, quick launch, daily rewards and your progress.",
            )
            // The anniversary line is composed only while the resolver reports the anniversary
            // window, and then the years count is read from it.
            if (SeasonalAtmosphereResolver.isAnniversaryWindow()) {
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = "Anniversary week • ${SeasonalAtmosphereResolver.yearsOnline()} years online",
                    color = RelicGold,
                    style = MaterialTheme.typography.titleSmall,
                )
            }
        }

        item {
            HubSection(title = "Server Status") {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The dot and the label share the status color chosen above, so both change
                    // together with the state.
                    PulsingStatusDot(color = statusColor)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = statusText,
                        color = statusColor,
                        style = MaterialTheme.typography.titleSmall,
                        modifier = Modifier
                            .weight(1f)
                            .testTag("hub_status_text"),
                    )
                    // Refresh only calls back. The label changes when the caller supplies a new
                    // serverStatus, for example Checking.
                    TextButton(
                        onClick = onRefreshStatus,
                        modifier = Modifier.testTag("hub_refresh_status_button"),
                    ) {
                        Icon(Icons.Filled.Refresh, contentDescription = null)
                        Spacer(modifier = Modifier.width(4.dp))
                        Text("Refresh")
                    }
                }
                // The target URL shows for Online and Offline and stays hidden while Checking.
                if (targetUrl != null) {
                    Text(
                        text = targetUrl,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }

        item {
            HubSection(title = "Launch") {
                // Play passes null to onQuickLaunch. This sets it apart from the in-client portal
                // links, which pass their own URL to the same callback.
                Button(
                    onClick = { onQuickLaunch(null) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp)
                        .testTag("hub_play_button"),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ArcticCyan,
                        contentColor = GlacialVoid,
                    ),
                ) {
                    Icon(Icons.Filled.PlayArrow, contentDescription = null)
                    Spacer(modifier = Modifier.width(6.dp))
                    Text("Play Now")
                }
                Spacer(modifier = Modifier.height(6.dp))
                // Only in-client links stay in the app; the vote link records the vote
                // before the browser opens.
                SnowKnowledgeData.portalLinks.forEach { link ->
                    TextButton(
                        onClick = {
                            if (link.opensInClient) {
                                onQuickLaunch(link.url)
                            } else {
                                if (link.id == "vote") onVoteOpened()
                                // An outside link opens as an ACTION_VIEW intent on the parsed
                                // URL, started from the composition's context.
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link.url)))
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("portal_link_${link.id}"),
                        shape = RoundedCornerShape(12.dp),
                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 6.dp),
                    ) {
                        // The weighted column takes all the free width in the button row, which
                        // pushes the trailing icon to the end edge.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = link.title,
                                color = MaterialTheme.colorScheme.onSurface,
                                style = MaterialTheme.typography.titleSmall,
                            )
                            Text(
                                text = link.subtitle,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        // The trailing icon shows where the link goes. The play icon means it
                        // opens in the client, and the open-in-new icon means the browser.
                        Icon(
                            imageVector = if (link.opensInClient) Icons.Filled.PlayArrow else Icons.AutoMirrored.Filled.OpenInNew,
                            contentDescription = null,
                            tint = NeonIceGlow,
                        )
                    }
                }
            }
        }

        item {
            HubSection(title = "Daily & Vote") {
                // The claim is recorded before the "::daily" command is sent. The button stays
                // enabled after a claim that day, and only its color and label change.
                Button(
                    onClick = {
                        onDailyClaimedToday()
                        onRunCommand("::daily")
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .testTag("hub_daily_claim_button"),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (claimedToday) EmeraldOnline else RelicGold,
                        contentColor = GlacialVoid,
                    ),
                ) {
                    Text(if (claimedToday) "Daily Key Claimed Today" else "Claim Daily Key")
                }
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "Vote streak: ${preferences.voteStreakDays} days",
                    style = MaterialTheme.typography.titleSmall,
                )
                // The cooldown label follows voteReady, which is read when the screen composes.
                Text(
                    text = if (voteReady) "Vote ready now" else "Vote cooldown running (12 h)",
                    color = if (voteReady) EmeraldOnline else MistSlate,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        item {
            HubSection(title = "Progress") {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    // The four tiles are spread across the row with SpaceBetween, so they take up
                    // the full card width.
                    StatTile("Sessions", preferences.totalSessions.toString())
                    // Seconds are converted with integer division, so the remainder is dropped.
                    // For example, 119 seconds shows as 1 minute, and 59 seconds shows as 0.
                    StatTile("Minutes", (preferences.totalPlaySeconds / 60).toString())
                    StatTile("Vote Streak", preferences.voteStreakDays.toString())
                    StatTile("Daily Claims", preferences.dailyClaimCount.toString())
                }
                Spacer(modifier = Modifier.height(10.dp))
                // Milestones are drawn in the order given, one row each, and each row is tagged by
                // its badge id.
                milestones.forEach { badge ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 5.dp)
                            .testTag("milestone_${badge.id}"),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The unlocked flag sets the icon, its spoken description and its tint
                        // together. A locked badge also greys its title.
                        Icon(
                            imageVector = if (badge.unlocked) Icons.Filled.EmojiEvents else Icons.Filled.Lock,
                            contentDescription = if (badge.unlocked) "Unlocked" else "Locked",
                            tint = if (badge.unlocked) RelicGold else MistSlate,
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                        Column {
                            Text(
                                text = badge.title,
                                color = if (badge.unlocked) MaterialTheme.colorScheme.onSurface else MistSlate,
                                style = MaterialTheme.typography.titleSmall,
                            )
                            Text(
                                text = badge.subtitle,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
                // Sharing is left entirely to the onShareFlex callback.
                OutlinedButton(
                    onClick = onShareFlex,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .testTag("hub_share_button"),
                    shape = RoundedCornerShape(12.dp),
                ) {
                    Icon(Icons.Filled.Share, contentDescription = null)
                    Spacer(modifier = Modifier.width(6.dp))
                    Text("Share Stats")
                }
            }
        }

        item {
            HubSection(title = "Boss Warps") {
                // The boss warp cards have a fixed width, so the row can be wider than the card.
                // The horizontal scroll lets every warp be reached.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The test tag drops a leading "::" from the command. For example, "::foo"
                    // becomes "boss_warp_foo", and a command without the prefix is used whole.
                    SnowKnowledgeData.bossWarps.forEach { warp ->
                        CryoGlassCard(
                            modifier = Modifier
                                .width(140.dp)
                                .testTag("boss_warp_${warp.command.removePrefix("::")}"),
                            contentPadding = 12.dp,
                            onClick = { onRunCommand(warp.command) },
                        ) {
                            Text(
                                text = warp.name,
                                color = NeonIceGlow,
                                style = MaterialTheme.typography.titleSmall,
                            )
                            Text(
                                text = warp.subtitle,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
        }
    }
    }
}

/** Section card with a neon heading above its content. */
@Composable
private fun HubSection(
    title: String,
    content: @Composable () -> Unit,
) {
    // The card always fills the width of its parent, so every section lines up at the same width
    // in the column.
    CryoGlassCard(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = title,
            color = NeonIceGlow,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(modifier = Modifier.height(10.dp))
        // The section content comes after the title and a 10 dp gap.
        content()
    }
}

/**
 * Draws one progress figure: the value in large neon text, with its label centred underneath.
 */
@Composable
private fun StatTile(label: String, value: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = value,
            color = NeonIceGlow,
            style = MaterialTheme.typography.titleLarge,
        )
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
