/*
 * Holds the app's fixed reference content as one Kotlin object: command entries, an ordered
 * progression guide, outbound links, numbered rules and a short warp list. All are built with
 * listOf when the object is first accessed and are read-only after that. The lists are linked only
 * through plain strings. Progression steps and warps name commands by the exact text used in
 * commands, and portal links take their url from the constants declared at the top. Nothing checks
 * these links between lists, so a renamed command or an edited URL must be copied by hand wherever
 * that text reappears.
 */
package com.example.data

object SnowKnowledgeData {

    /**
     * These are compile-time constants, so code that reads them has the literal inlined when it is
     * built. In this object they are used only by portalLinks, through its url field. The
     * subtitles of those links repeat parts of each address as separate literal text and do not
     * follow a change made here.
     */
    const val URL_WEBCLIENT = "https://frostportal.example/webclient"
    /**
     * URL_HOME is not used to build the other addresses; each one is its own full literal.
     * Changing the host therefore means editing every constant in this group, plus the subtitles
     * and rule text that quote it.
     */
    const val URL_HOME = "https://frostportal.example"
    const val URL_VOTE = "https://frostportal.example/vote"
    const val URL_DONATE = "https://frostportal.example/donate"
    const val URL_HISCORES = "https://frostportal.example/hiscores"
    const val URL_RULES = "https://frostportal.example/rules"

    /**
     * ESTABLISHED_YEAR is a bare Int with no reference elsewhere in this object. Any age or
     * anniversary figure must be computed where it is read.
     */
    const val ESTABLISHED_YEAR = 2012
    /**
     * The badge is a preformatted display string. The number inside it, including its thousands
     * separator, is only text and cannot be compared or summed without parsing.
     */
    const val CUSTOM_ITEMS_BADGE = "30,000+ Items"

    /**
     * Command text is stored verbatim, including the trailing space on "::ref " and "::yell ".
     * Code that compares or concatenates these strings sees that space. acceptsArgument is set on
     * ::drops, ::ref and ::yell only. Every other entry falls back to the default.
     */
    val commands: List<SnowCommand> = listOf(
        SnowCommand(
            command = "::home",
            title = "SnowScape Home",
            description = "Teleport straight to the central SnowRSPS hub for banks, altars, and portals.",
            category = CommandCategory.TELEPORT
        ),
        SnowCommand(
            command = "::daily",
            title = "Daily Free Key",
            description = "Claim your free daily Best Key and Snow Pass login bonus.",
            category = CommandCategory.UTILITY
        ),
        SnowCommand(
            command = "::train",
            title = "Starter Training",
            description = "Warp directly to the beginner training zone to earn your first 1b Tickets.",
            category = CommandCategory.TELEPORT
        ),
        SnowCommand(
            command = "::shops",
            title = "Starter & Santa Shops",
            description = "Open gear vendors, starter armor, skilling supplies, and token shops.",
            category = CommandCategory.ECONOMY
        ),
        SnowCommand(
            command = "::upgrade",
            title = "Upgrade Bench",
            description = "Open the SnowRSPS custom weapon and armor tier upgrade interface.",
            category = CommandCategory.ECONOMY
        ),
        SnowCommand(
            command = "::vote",
            title = "Vote Portal",
            description = "Open vote links and check your daily vote points and streak bonus.",
            category = CommandCategory.ECONOMY
        ),
        SnowCommand(
            command = "::claimvote",
            title = "Claim Vote Rewards",
            description = "Redeem completed votes for 1b Ticket Bags, Best Keys, and XP Lamps.",
            category = CommandCategory.ECONOMY
        ),
        SnowCommand(
            command = "::store",
            title = "Donation Store",
            description = "Open the automated SnowRSPS store interface inside the game client.",
            category = CommandCategory.ECONOMY
        ),
        SnowCommand(
            command = "::claim",
            title = "Claim Purchases",
            description = "Instantly receive store packs, donor ranks, and Snow Pass items.",
            category = CommandCategory.ECONOMY
        ),
        SnowCommand(
            command = "::myshop",
            title = "Donator Armory",
            description = "Open exclusive donator rank shops and custom armories.",
            category = CommandCategory.ECONOMY
        ),
        SnowCommand(
            command = "::nubraid",
            title = "NubRaids",
            description = "Enter multi-round beginner raids (Combat 10+, no pets) for 1b Ticket payouts.",
            category = CommandCategory.COMBAT
        ),
        SnowCommand(
            command = "::bigraids",
            title = "BigRaids",
            description = "High-tier end-game raid challenge yielding massive 1b Ticket loot pools.",
            category = CommandCategory.COMBAT
        ),
        SnowCommand(
            command = "::worldboss",
            title = "World Boss",
            description = "Join community-wide World Boss fights for shared high-value rewards.",
            category = CommandCategory.COMBAT
        ),
        SnowCommand(
            command = "::voteboss",
            title = "Vote Boss",
            description = "Teleport to the vote-triggered boss encounter for bonus points and drops.",
            category = CommandCategory.COMBAT
        ),
        SnowCommand(
            command = "::ragnarok",
            title = "Ragnarok Boss",
            description = "Challenge the custom Ragnarok boss encounter for rare SnowRSPS drops.",
            category = CommandCategory.COMBAT
        ),
        SnowCommand(
            command = "::arena",
            title = "Arena Raids",
            description = "Warp to SnowRSPS Random Arena fights featuring modifiers and golden spawns.",
            category = CommandCategory.COMBAT
        ),
        SnowCommand(
            command = "::teleports",
            title = "Teleport Nexus",
            description = "Open the full zone directory covering training areas, slayer, and bosses.",
            category = CommandCategory.TELEPORT
        ),
        SnowCommand(
            command = "::drops",
            title = "Drop Table Lookup",
            description = "Search NPC drop rates and custom loot tables directly inside the client.",
            category = CommandCategory.COMBAT,
            acceptsArgument = true
        ),
        SnowCommand(
            command = "::bank",
            title = "Remote Bank",
            description = "Quickly access your bank storage interface from eligible safe zones.",
            category = CommandCategory.UTILITY
        ),
        SnowCommand(
            command = "::snow",
            title = "Toggle Snowfall FX",
            description = "Toggle the classic falling snowflakes visual effect inside the game world.",
            category = CommandCategory.UTILITY
        ),
        SnowCommand(
            command = "::ref ",
            title = "Referral Bonus",
            description = "Enter or share a player referral code to claim starter bonus kits.",
            category = CommandCategory.UTILITY,
            acceptsArgument = true
        ),
        SnowCommand(
            command = "::hiscores",
            title = "Server Hiscores",
            description = "View auto-synced skill rankings, PvM standings, and leaderboard rewards.",
            category = CommandCategory.UTILITY
        ),
        SnowCommand(
            command = "::leaderboard",
            title = "Daily Leaderboards",
            description = "Inspect daily leaderboard standings and top-ranker automatic payouts.",
            category = CommandCategory.UTILITY
        ),
        SnowCommand(
            command = "::staff",
            title = "Online Staff",
            description = "Check which SnowRSPS moderators and administrators are currently online.",
            category = CommandCategory.UTILITY
        ),
        SnowCommand(
            command = "::rules",
            title = "Server Rules",
            description = "View the official SnowRSPS server rules and community guidelines.",
            category = CommandCategory.UTILITY
        ),
        SnowCommand(
            command = "::yell ",
            title = "Server Yell",
            description = "Broadcast a global message to active players across SnowScape.",
            category = CommandCategory.UTILITY,
            acceptsArgument = true
        ),
        SnowCommand(
            command = "::empty",
            title = "Clear Inventory",
            description = "Empty your current inventory during skilling or loot-heavy sessions.",
            category = CommandCategory.UTILITY
        )
    )

    /**
     * Steps are numbered 1 to 5 in list order, but step is a stored field and is not derived from
     * the index. Reordering or inserting an entry means renumbering the entries by hand. Each
     * command field holds exact text from commands. ::daily, ::train, ::claimvote, ::upgrade and
     * ::nubraid all have matching entries without trailing spaces, so plain string equality finds
     * them. Summaries name further commands, such as ::ref in step 1, only inside free text. Those
     * mentions are not tied to any field and are not updated if a command changes.
     */
    val progressionSteps: List<SnowProgressionStep> = listOf(
        SnowProgressionStep(
            step = 1,
            title = "Claim Daily Freebies & Referral",
            summary = "Start in SnowScape by running ::daily for a free Best Key, check Snow Pass rewards, and use ::ref for a starter boost.",
            command = "::daily"
        ),
        SnowProgressionStep(
            step = 2,
            title = "Train & Collect 1b Tickets",
            summary = "Warp to ::train to defeat starter monsters, gather early 1b Tickets, and visit Santa's ::shops for starter gear.",
            command = "::train"
        ),
        SnowProgressionStep(
            step = 3,
            title = "Daily Vote Streak (Up to 10 Days)",
            summary = "Vote on frostportal.example/vote and run ::claimvote to stack Vote Points, Best Keys, 1b Ticket Bags, and XP Lamps.",
            command = "::claimvote"
        ),
        SnowProgressionStep(
            step = 4,
            title = "Upgrade Custom Gear Tiers",
            summary = "Use Monster Frags and tickets at ::upgrade to advance weapons, custom armor sets, and keys toward Crystal & Best Keys.",
            command = "::upgrade"
        ),
        SnowProgressionStep(
            step = 5,
            title = "Master Raids & World Bosses",
            summary = "Progress from ::nubraid (Combat 10+) into ::bigraids, ::ragnarok, ::voteboss, and global ::worldboss fights.",
            command = "::nubraid"
        )
    )

    /**
     * There are six links with distinct id values. The id is a separate key and need not echo the
     * address: id store points at URL_DONATE, and id website points at URL_HOME. opensInClient is
     * true on the first entry only, so the webclient link is the single one flagged that way while
     * the other five carry false. Most subtitles quote part of their address by hand, so changing
     * URL_VOTE alters the url field but leaves the vote subtitle showing the old text.
     */
    val portalLinks: List<SnowPortalLink> = listOf(
        SnowPortalLink(
            id = "webclient",
            title = "WebClient Live",
            subtitle = "Launch frostportal.example/webclient in-app",
            url = URL_WEBCLIENT,
            opensInClient = true
        ),
        SnowPortalLink(
            id = "website",
            title = "SnowRSPS Portal",
            subtitle = "Official site, updates & news",
            url = URL_HOME,
            opensInClient = false
        ),
        SnowPortalLink(
            id = "vote",
            title = "Vote & Rewards",
            subtitle = "frostportal.example/vote • Up to 10-day streak",
            url = URL_VOTE,
            opensInClient = false
        ),
        SnowPortalLink(
            id = "store",
            title = "Donation Store",
            subtitle = "frostportal.example/donate • Claim with ::claim",
            url = URL_DONATE,
            opensInClient = false
        ),
        SnowPortalLink(
            id = "hiscores",
            title = "Hiscores",
            subtitle = "frostportal.example/hiscores • Auto-synced ranks",
            url = URL_HISCORES,
            opensInClient = false
        ),
        SnowPortalLink(
            id = "rules",
            title = "Server Rules",
            subtitle = "frostportal.example/rules • Official guidelines",
            url = URL_RULES,
            opensInClient = false
        )
    )

    /**
     * Rules carry an explicit number from 1 to 4 that matches list order. As in progressionSteps,
     * the number is data rather than the index, so it must be kept in step manually. Rule 3 quotes
     * the donation address and rule 4 quotes ::yell as plain text. Neither follows a change to
     * URL_DONATE or to the ::yell command entry, whose stored text includes a trailing space.
     */
    val serverRules: List<SnowRule> = listOf(
        SnowRule(
            number = 1,
            title = "No Account Sharing or Trading",
            summary = "Accounts are licensed to individual players. Sharing, selling, or trading accounts is strictly prohibited."
        ),
        SnowRule(
            number = 2,
            title = "No Ban Evasion or Exploiting",
            summary = "Attempting to bypass active bans, abuse bugs, or use unauthorized automation tools will result in permanent removal."
        ),
        SnowRule(
            number = 3,
            title = "Store Purchases & No Chargebacks",
            summary = "All donations via frostportal.example/donate are final. Filing payment disputes or chargebacks results in an automatic ban."
        ),
        SnowRule(
            number = 4,
            title = "Respectful Community Conduct",
            summary = "Keep global ::yell and public chat respectful. Harassment, scamming, and impersonation of staff are not tolerated."
        )
    )

    /**
     * Each warp is built from three positional strings, so the argument order must follow the
     * SnowBossWarp constructor. The third argument of every entry matches a command string in
     * commands exactly, with no trailing space. The list keeps the relative order those commands
     * have in commands but mixes categories. For example, ::daily and ::upgrade sit alongside the
     * raid and boss entries.
     */
    val bossWarps: List<SnowBossWarp> = listOf(
        SnowBossWarp("Daily Key", "Free daily Best Key", "::daily"),
        SnowBossWarp("Starter", "Train for 1b Tickets", "::train"),
        SnowBossWarp("Upgrade", "Custom tier bench", "::upgrade"),
        SnowBossWarp("NubRaids", "Combat 10+ multi-round", "::nubraid"),
        SnowBossWarp("BigRaids", "End-game ticket loot", "::bigraids"),
        SnowBossWarp("World Boss", "Server-wide boss drop", "::worldboss"),
        SnowBossWarp("Vote Boss", "Community vote spawn", "::voteboss"),
        SnowBossWarp("Ragnarok", "Custom boss encounter", "::ragnarok")
    )
}
