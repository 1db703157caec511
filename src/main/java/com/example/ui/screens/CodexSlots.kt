/*
 * Holds fixed composable lambdas as properties of a single object, for a codex screen to pass in
 * as slot content: button bodies, tab labels and icons, search field decorations, lazy-list items,
 * dialog texts and a banner body. Because they are vals of an object, every call site gets the
 * same lambda instance each time. The receiver type matches what each slot expects: RowScope for
 * button contents, LazyItemScope for list items, ColumnScope for the banner body, and no receiver
 * for plain slots. None takes parameters. Apart from raidsBannerItem, which calls RaidsBannerCard,
 * their output depends only on theme values, resources and fixed text.
 */
package com.example.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Route
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.example.R
import com.example.ui.theme.GlacialVoid
import com.example.ui.theme.NeonIceGlow
import com.example.ui.theme.RelicGold

// Shared composable lambdas used by the codex screen.
internal object CodexSlots {
  /**
   * The RowScope receiver lays the icon and label out side by side, with the 4dp spacer between
   * them. The icon has a null description, so the "Custom" text is the only accessible label.
   */
  internal val customButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Filled.Add,
      contentDescription = null,
      modifier = Modifier.size(18.dp)
    )
    Spacer(Modifier.width(4.dp))
    Text(
      text = "Custom",
      style = MaterialTheme.typography.labelLarge
    )
  }
  internal val commandsTabText: @Composable () -> Unit = {
    Text(text = "Commands & Rules")
  }
  /**
   * Both tab icons are sized 16dp, smaller than the 18dp button icon, and have null descriptions,
   * so they add nothing to accessibility output.
   */
  internal val commandsTabIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Terminal,
      contentDescription = null,
      modifier = Modifier.size(16.dp)
    )
  }
  internal val progressionTabText: @Composable () -> Unit = {
    Text(text = "Progression & Raids")
  }
  internal val progressionTabIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Route,
      contentDescription = null,
      modifier = Modifier.size(16.dp)
    )
  }
  internal val searchPlaceholder: @Composable () -> Unit = {
    Text(text = "Search ::commands...")
  }
  internal val searchIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Search,
      contentDescription = null
    )
  }
  /**
   * This is the only search decoration with a contentDescription, so screen readers announce it
   * while the leading search icon stays silent.
   */
  internal val clearSearchIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Clear,
      contentDescription = "Clear search"
    )
  }
  /**
   * The order is text first, then icon, which is the reverse of customButtonContent, so the
   * open-in-new icon trails the label.
   */
  internal val fullRulesButtonContent: @Composable RowScope.() -> Unit = {
    Text(
      text = "Full Rules",
      style = MaterialTheme.typography.labelMedium
    )
    Spacer(Modifier.width(4.dp))
    Icon(
      imageVector = Icons.AutoMirrored.Filled.OpenInNew,
      contentDescription = "Open gameserver.example/rules",
      modifier = Modifier.size(16.dp)
    )
  }
  /**
   * Wraps RaidsBannerCard so it can be handed to a lazy list as a single item.
   */
  internal val raidsBannerItem: @Composable LazyItemScope.() -> Unit = {
    RaidsBannerCard()
  }
  internal val progressionHeaderItem: @Composable LazyItemScope.() -> Unit = {
    Text(
      text = "Starter-to-Endgame Path",
      color = RelicGold,
      style = MaterialTheme.typography.titleLarge
    )
  }
  /**
   * The 4dp spacer belongs to the same item, so it adds a gap above this header only.
   */
  internal val bossWarpsHeaderItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(4.dp))
    Text(
      text = "Raids & Boss Warps",
      color = NeonIceGlow,
      style = MaterialTheme.typography.titleLarge
    )
  }
  internal val bottomSpacerItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(12.dp))
  }
  internal val addCustomDialogTitle: @Composable () -> Unit = {
    Text(text = "Add Custom ::Command")
  }
  internal val customCommandPlaceholder: @Composable () -> Unit = {
    Text(text = "Example: ::dz or ::preset 1")
  }
  /**
   * Save is tinted NeonIceGlow, while Cancel keeps the default text color, which sets the two
   * dialog actions apart.
   */
  internal val saveButtonText: @Composable RowScope.() -> Unit = {
    Text(
      text = "Save",
      color = NeonIceGlow
    )
  }
  internal val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel")
  }
  internal val resetFiltersButtonText: @Composable RowScope.() -> Unit = {
    Text(text = "Reset Filters")
  }
  /**
   * Box draws its children in declaration order: the image, then the gradient over it, then the
   * text column on top. All three are full width and 160dp tall, so each overlay covers exactly
   * the image area.
   */
  internal val raidsBannerContent: @Composable ColumnScope.() -> Unit = {
    Box(
      modifier = Modifier.fillMaxWidth()
    ) {
      // Crop scales the art until it fills the full-width, 160dp area and trims whatever
      // overflows, instead of leaving empty bands.
      Image(
        painter = painterResource(R.drawable.img_snow_arena_art_1796703396130),
        contentDescription = stringResource(R.string.cd_arena_art),
        modifier = Modifier.fillMaxWidth().height(160.dp),
        contentScale = ContentScale.Crop
      )
      // Darkening gradient over the artwork so the caption stays readable
      Box(
        modifier = Modifier
          .fillMaxWidth()
          .height(160.dp)
          .background(
            Brush.verticalGradient(
              listOf(
                GlacialVoid.copy(alpha = 0.25f),
                GlacialVoid.copy(alpha = 0.88f)
              )
            )
          )
      )
      // Arrangement.Bottom pushes the three texts to the lower edge, inset 14dp, where the
      // gradient is darkest at 0.88 alpha.
      Column(
        modifier = Modifier.fillMaxWidth().height(160.dp).padding(14.dp),
        verticalArrangement = Arrangement.Bottom
      ) {
        Text(
          text = "FrostHaven \u2022 Est. 2012 \u2022 Never Wiped",
          color = RelicGold,
          style = MaterialTheme.typography.labelMedium
        )
        Text(
          text = "30,000+ Custom Items & Upgrade Bench",
          color = Color.White,
          style = MaterialTheme.typography.titleMedium
        )
        // The 0.85 alpha dims this body line slightly relative to the full-white title above it.
        Text(
          text = "Grind 1b Tickets, Best Keys, Crystal Keys, NubRaids, BigRaids & World Bosses.",
          color = Color.White.copy(alpha = 0.85f),
          style = MaterialTheme.typography.bodySmall
        )
      }
    }
  }
}
