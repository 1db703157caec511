/*
 * Draws the Codex screen from state the caller supplies and sends every user action back through
 * callbacks. CodexScreen stacks a fixed header and tab row over one LazyColumn whose items change
 * with the selected tab. One tab shows the search field, category chips, command cards and server
 * rules; the other shows the raids banner, progression steps and boss warps. Command, rule and
 * step rows come from per-list item objects, plus index-to-key and index-to-content-type adapters
 * that read the same list the item count comes from. The card composables below each render one
 * entry and hold no state of their own.
 */
package com.example.ui.screens

import android.content.Intent
import android.net.Uri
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
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.AtmosphereMode
import com.example.data.CommandCategory
import com.example.data.SnowBossWarp
import com.example.data.SnowCommand
import com.example.data.SnowKnowledgeData
import com.example.data.SnowProgressionStep
import com.example.data.SnowRule
import com.example.ui.components.CryoGlassCard
import com.example.ui.theme.ArcticCyan
import com.example.ui.theme.EmberCoral
import com.example.ui.theme.GlacialVoid
import com.example.ui.theme.MistSlate
import com.example.ui.theme.NeonIceGlow
import com.example.ui.theme.RelicGold
import com.example.viewmodel.CodexFilterState

/**
 * Codex screen: commands and rules on one tab, progression and raids on the other. Only the tab,
 * the add dialog and its draft are held here; everything else goes out through the callbacks.
 */
@Composable
fun CodexScreen(
    filter: CodexFilterState,
    commands: List<SnowCommand>,
    pinnedCommands: Set<String>,
    customCommands: List<String>,
    atmosphereMode: AtmosphereMode,
    onQueryChange: (String) -> Unit,
    onCategoryChange: (CommandCategory) -> Unit,
    onCopyCommand: (String) -> Unit,
    onRunCommand: (SnowCommand) -> Unit,
    onTogglePin: (String) -> Unit,
    onSaveCustom: (String) -> Unit,
    onRemoveCustom: (String) -> Unit,
) {
    // Used only to launch the full-rules link.
    val context = LocalContext.current
    // rememberSaveable keeps the chosen tab across rotation and process recreation. Its ordinal
    // drives the TabRow indicator, so GuideTab's declaration order must match the order of the two
    // Tab calls: ordinal 0 highlights Commands & Rules and ordinal 1 highlights Progression &
    // Raids.
    var selectedTab by rememberSaveable { mutableStateOf(GuideTab.COMMANDS_AND_RULES) }
    // These use plain remember, so the open dialog and its draft are lost on a configuration
    // change, unlike the tab.
    var showAddDialog by remember { mutableStateOf(false) }
    var customInput by remember { mutableStateOf("") }
    // Rules, steps and warps come straight from SnowKnowledgeData, and the query and category are
    // never applied to them; only commands arrives from the caller.
    val rules = SnowKnowledgeData.serverRules
    val steps = SnowKnowledgeData.progressionSteps
    val warps = SnowKnowledgeData.bossWarps

    // The frame's Column stacks the header Column and then the LazyColumn. Both are capped at
    // 680.dp and centred by the frame, so on a wide screen the content becomes a 680.dp strip in
    // the middle. The list's fillMaxSize takes whatever height the header leaves.
    CryoScreenFrame(atmosphereMode) {
    // Header and tabs stay fixed above the list.
    Column(
        modifier = Modifier
            .widthIn(max = 680.dp)
            .fillMaxWidth()
            .padding(start = 16.dp, top = 14.dp, end = 16.dp),
    ) {
        CryoScreenHeader(
            title = "Codex",
            subtitle = "Search, pin and run ::commands, read the rules and plan your path to the raids.",
        )
        Spacer(modifier = Modifier.height(10.dp))
        // The transparent container lets the backdrop show through the tab strip, and the tabs'
        // text and icons take NeonIceGlow as their content color.
        TabRow(
            selectedTabIndex = selectedTab.ordinal,
            containerColor = Color.Transparent,
            contentColor = NeonIceGlow,
        ) {
            Tab(
                selected = selectedTab == GuideTab.COMMANDS_AND_RULES,
                onClick = { selectedTab = GuideTab.COMMANDS_AND_RULES },
                modifier = Modifier.testTag("codex_tab_commands"),
                text = CodexSlots.commandsTabText,
                icon = CodexSlots.commandsTabIcon,
            )
            Tab(
                selected = selectedTab == GuideTab.PROGRESSION_AND_RAIDS,
                onClick = { selectedTab = GuideTab.PROGRESSION_AND_RAIDS },
                modifier = Modifier.testTag("codex_tab_progression"),
                text = CodexSlots.progressionTabText,
                icon = CodexSlots.progressionTabIcon,
            )
        }
    }
    // Content padding and spacedBy together give 14.dp at both ends of the list and 14.dp between
    // items.
    LazyColumn(
        modifier = Modifier
            .widthIn(max = 680.dp)
            .fillMaxSize()
            .testTag("codex_lazy_column"),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Each tab emits a different set of items into the same LazyColumn, so switching tabs
        // replaces the rows rather than keeping both lists composed.
        when (selectedTab) {
            GuideTab.COMMANDS_AND_RULES -> {
                item {
                    // The field shows filter.query and forwards each edit unchanged. Typed text
                    // therefore only appears once the caller stores it back into filter, and a
                    // caller that ignores onQueryChange leaves the field unchanged.
                    OutlinedTextField(
                        value = filter.query,
                        onValueChange = onQueryChange,
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("codex_search_field"),
                        placeholder = CodexSlots.searchPlaceholder,
                        leadingIcon = CodexSlots.searchIcon,
                        trailingIcon = if (filter.query.isNotEmpty()) {
                            {
                                // Clearing goes through the same onQueryChange callback with an
                                // empty string. On the next recomposition this icon disappears,
                                // because the trailing slot exists only for a non-empty query.
                                IconButton(
                                    onClick = { onQueryChange("") },
                                    modifier = Modifier.testTag("codex_clear_search"),
                                    content = CodexSlots.clearSearchIcon,
                                )
                            }
                        } else {
                            // A null trailing icon removes the slot entirely, so no space is kept
                            // for it while the query is empty.
                            null
                        },
                        singleLine = true,
                        shape = RoundedCornerShape(14.dp),
                    )
                }

                item {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) gives the chip strip only the width left after the Custom
                        // button is measured. horizontalScroll lets the chips overflow sideways,
                        // so the button stays visible at the right however many categories there
                        // are.
                        Row(
                            modifier = Modifier
                                .weight(1f)
                                .horizontalScroll(rememberScrollState()),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // One chip is made per CommandCategory constant, in declaration order,
                            // and its tag lowercases the constant name: ALL becomes
                            // codex_category_all. Tapping the chip that is already selected sends
                            // the same category again; nothing here toggles it off.
                            CommandCategory.entries.forEach { category ->
                                FilterChip(
                                    selected = filter.selectedCategory == category,
                                    onClick = { onCategoryChange(category) },
                                    label = { Text(category.label) },
                                    modifier = Modifier.testTag("codex_category_${category.name.lowercase()}"),
                                    colors = FilterChipDefaults.filterChipColors(
                                        selectedContainerColor = NeonIceGlow.copy(alpha = 0.2f),
                                        selectedLabelColor = NeonIceGlow,
                                    ),
                                )
                            }
                        }
                        Spacer(modifier = Modifier.width(8.dp))
                        // The draft is reset before the dialog is shown, so the dialog's first
                        // frame already has an empty field.
                        OutlinedButton(
                            onClick = {
                                customInput = ""
                                showAddDialog = true
                            },
                            modifier = Modifier.testTag("codex_add_custom_button"),
                            shape = RoundedCornerShape(12.dp),
                            content = CodexSlots.customButtonContent,
                        )
                    }
                }

                // This appears only when the list passed in is empty. The command items below then
                // add zero rows, and the rules section still follows.
                if (commands.isEmpty()) {
                    item {
                        CryoGlassCard(modifier = Modifier.fillMaxWidth()) {
                            Text(
                                text = "No commands match your search.",
                                color = MistSlate,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            // Reset makes two separate callbacks: it clears the query first, then
                            // sets the category to ALL, so the caller receives two updates.
                            TextButton(
                                onClick = {
                                    onQueryChange("")
                                    onCategoryChange(CommandCategory.ALL)
                                },
                                modifier = Modifier.testTag("codex_reset_filters"),
                                content = CodexSlots.resetFiltersButtonText,
                            )
                        }
                    }
                }

                // Bundles the command list and callbacks into one object, rebuilt on each pass
                // through this block. The items lambda calls it with the item scope and index.
                val commandItem = CodexCommandItem(
                    items = commands,
                    customCommands = customCommands,
                    pinnedCommands = pinnedCommands,
                    onTogglePinCommand = onTogglePin,
                    onRemoveCustomCommand = onRemoveCustom,
                    onCopyCommand = onCopyCommand,
                    onInjectAndPlay = onRunCommand,
                )
                // count, key and contentType all index into commands, so they stay aligned only
                // while the same list feeds all three. The key is the command string, which lets a
                // row's state follow its command when filtering reorders the list. LazyColumn
                // rejects duplicate keys, so two commands with the same text would throw.
                items(
                    count = commands.size,
                    key = CommandItemKey({ (it as SnowCommand).command }, commands),
                    contentType = CommandContentType({ NoContentTypeForCommands(it as SnowCommand?) }, commands),
                ) { index -> commandItem(this, index) }

                // SpaceBetween pushes the Server Rules title to the start of the row and the Full
                // Rules link to the end.
                item {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "Server Rules",
                            color = RelicGold,
                            style = MaterialTheme.typography.titleLarge,
                        )
                        // Sends an ACTION_VIEW intent for URL_RULES from the composable's Context,
                        // so the system picks the app that handles the link.
                        TextButton(
                            onClick = {
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(SnowKnowledgeData.URL_RULES)))
                            },
                            modifier = Modifier.testTag("codex_full_rules"),
                            content = CodexSlots.fullRulesButtonContent,
                        )
                    }
                }

                // Rules take no callbacks; the item object only needs the list to render the card
                // at each index.
                val ruleItem = CodexRuleItem(rules)
                // Rules are keyed by their number, so every rule number in the list must be
                // distinct.
                items(
                    count = rules.size,
                    key = RuleItemKey({ (it as SnowRule).number }, rules),
                    contentType = RuleContentType({ NoContentTypeForRules(it as SnowRule?) }, rules),
                ) { index -> ruleItem(this, index) }
            }

            GuideTab.PROGRESSION_AND_RAIDS -> {
                // The banner and the section header are single unkeyed items, drawn from shared
                // lambdas in CodexSlots.
                item(content = CodexSlots.raidsBannerItem)
                item(content = CodexSlots.progressionHeaderItem)

                // Step rows get onRunCommand, the same callback that the command cards' Run
                // buttons receive through CodexCommandItem.
                val stepItem = ProgressionStepItem(steps, onRunCommand)
                // Steps are keyed by step number, so each step number must be distinct across the
                // list.
                items(
                    count = steps.size,
                    key = StepItemKey({ (it as SnowProgressionStep).step }, steps),
                    contentType = StepContentType(NoContentTypeForSteps, steps),
                ) { index -> stepItem(this, index) }

                item(content = CodexSlots.bossWarpsHeaderItem)

                // Warps keep position keys: WarpItemKey may return null, which a lazy key cannot be.
                val warpItem = BossWarpItem(warps, onRunCommand)
                items(
                    count = warps.size,
                    contentType = WarpContentType(NoContentTypeForWarps, warps)::invoke,
                ) { index -> warpItem(this, index) }

                // Gap at the end of the list: 14.dp item spacing, then this 12.dp spacer, then
                // 14.dp bottom content padding. The last warp card therefore sits 40.dp above the
                // end of the scrollable content.
                item(content = CodexSlots.bottomSpacerItem)
            }
        }
    }
    }

    // The draft is cleared each time the dialog opens; blank input is passed on as typed.
    if (showAddDialog) {
        // Tapping outside the dialog or pressing back runs onDismissRequest, which closes it
        // without saving. Save closes the dialog first and then passes the draft to onSaveCustom.
        AlertDialog(
            onDismissRequest = { showAddDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showAddDialog = false
                        onSaveCustom(customInput)
                    },
                    modifier = Modifier.testTag("codex_custom_save"),
                    content = CodexSlots.saveButtonText,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showAddDialog = false },
                    modifier = Modifier.testTag("codex_custom_cancel"),
                    content = CodexSlots.cancelButtonText,
                )
            },
            title = CodexSlots.addCustomDialogTitle,
            text = {
                OutlinedTextField(
                    value = customInput,
                    onValueChange = { customInput = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("codex_custom_input"),
                    placeholder = CodexSlots.customCommandPlaceholder,
                    singleLine = true,
                    shape = RoundedCornerShape(14.dp),
                )
            },
        )
    }
}

/** One command: text, title, description and category, with pin, copy, run and (custom only) remove. */
@Composable
fun CommandCard(
    command: SnowCommand,
    isPinned: Boolean,
    isCustom: Boolean,
    onTogglePin: () -> Unit,
    onRemoveCustom: () -> Unit,
    onCopy: () -> Unit,
    onInject: () -> Unit,
) {
    // The trimmed text builds every test tag and accessibility label on this card, while the
    // visible line shows command.command untrimmed. For example, a command stored as "::dz " is
    // tagged codex_command_::dz.
    val tag = command.command.trim()
    CryoGlassCard(modifier = Modifier.fillMaxWidth().testTag("codex_command_$tag")) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = command.command,
                    color = NeonIceGlow,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    text = command.title,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleSmall,
                )
            }
            // The pin state only chooses the icon, its tint and its spoken label; the actual
            // toggle happens in the caller through onTogglePin.
            IconButton(
                onClick = onTogglePin,
                modifier = Modifier.testTag("codex_pin_$tag"),
            ) {
                Icon(
                    imageVector = if (isPinned) Icons.Filled.PushPin else Icons.Outlined.PushPin,
                    contentDescription = if (isPinned) "Unpin $tag from Quick HUD" else "Pin $tag to Quick HUD",
                    tint = if (isPinned) RelicGold else MistSlate,
                )
            }
        }
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = command.description,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = command.category.label,
            color = RelicGold,
            style = MaterialTheme.typography.labelSmall,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The Copy and Run icons have null descriptions because the button text beside them is
            // what a screen reader announces.
            OutlinedButton(
                onClick = onCopy,
                modifier = Modifier.testTag("codex_copy_$tag"),
                shape = RoundedCornerShape(12.dp),
            ) {
                Icon(Icons.Filled.ContentCopy, contentDescription = null)
                Spacer(modifier = Modifier.width(6.dp))
                Text("Copy")
            }
            Button(
                onClick = onInject,
                modifier = Modifier.testTag("codex_run_$tag"),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = ArcticCyan,
                    contentColor = GlacialVoid,
                ),
            ) {
                Icon(Icons.Filled.PlayArrow, contentDescription = null)
                Spacer(modifier = Modifier.width(6.dp))
                Text("Run")
            }
            // Only custom commands get a remove control; all other commands show just Copy and
            // Run.
            if (isCustom) {
                IconButton(
                    onClick = onRemoveCustom,
                    modifier = Modifier.testTag("codex_remove_$tag"),
                ) {
                    Icon(Icons.Filled.Delete, contentDescription = "Remove $tag", tint = EmberCoral)
                }
            }
        }
    }
}

/** One server rule: its number beside the title and summary. */
@Composable
fun RuleCard(rule: SnowRule) {
    CryoGlassCard(modifier = Modifier.fillMaxWidth()) {
        Row {
            // The rule number is drawn on its own in a larger style, with the title and summary in
            // a column to its right.
            Text(
                text = "${rule.number}",
                color = RelicGold,
                style = MaterialTheme.typography.titleLarge,
            )
            Spacer(modifier = Modifier.width(12.dp))
            Column {
                Text(
                    text = rule.title,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    text = rule.summary,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/** One progression step with a control that runs the step's command. */
@Composable
fun ProgressionStepCard(
    step: SnowProgressionStep,
    onInjectStepCommand: (String) -> Unit,
) {
    CryoGlassCard(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = "Step ${step.step}",
            color = RelicGold,
            style = MaterialTheme.typography.labelMedium,
        )
        Text(
            text = step.title,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = step.summary,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The button's label is the step's command text, and onInjectStepCommand receives that
        // same string.
        OutlinedButton(
            onClick = { onInjectStepCommand(step.command) },
            modifier = Modifier.testTag("codex_step_${step.step}"),
            shape = RoundedCornerShape(12.dp),
        ) {
            Icon(Icons.Filled.PlayArrow, contentDescription = null)
            Spacer(modifier = Modifier.width(6.dp))
            Text(step.command)
        }
    }
}

/** One boss warp; tapping the card runs its command. */
@Composable
fun BossWarpCard(
    warp: SnowBossWarp,
    onLaunch: () -> Unit,
) {
    // The whole card is the click target. Its tag uses warp.command untrimmed, unlike the trimmed
    // tag in CommandCard.
    CryoGlassCard(
        modifier = Modifier.fillMaxWidth().testTag("codex_warp_${warp.command}"),
        onClick = onLaunch,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = warp.name,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    text = warp.subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The name column's weight takes the remaining width, which keeps this command text at
            // the end of the row.
            Text(
                text = warp.command,
                color = NeonIceGlow,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

/** The arena art banner at the top of the progression tab. */
@Composable
fun RaidsBannerCard() {
    // Zero content padding lets the banner art reach the card's edges.
    CryoGlassCard(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = 0.dp,
        content = CodexSlots.raidsBannerContent,
    )
}
