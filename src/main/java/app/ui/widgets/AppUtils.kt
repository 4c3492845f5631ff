/*
 * Holds shared helpers for the app's Compose UI and some general utilities. `navigationHost` reads
 * the auth, connection and room state from `MatrixManager` and the back stack and sheet flags from
 * `TabViewModel`. From these it picks a restore screen, a signed-out screen, or the main
 * `Scaffold` with its optional sheets. `contentScaffold` and `observeState` draw screen content
 * under an overlay taken from the holder's `UiState`. The other functions are standalone: duration
 * conversion, locating a system emoji font provider, character checks, helpers that throw, and
 * turning `PathNode` lists into an Android `Path`.
 */
package app.ui.widgets

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.invalidateMeasurement
import androidx.compose.ui.node.requireView
import androidx.compose.ui.text.style.TextOverflow
import androidx.core.provider.FontRequest
import androidx.core.util.Preconditions
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.FontRequestEmojiCompatConfig
import app.assistant.HomeserverScreen
import app.assistant.MainBottomBar
import app.assistant.RegistrationScreen
import app.assistant.RestoringScreen
import app.assistant.SignInScreen
import app.assistant.submitSignIn
import app.matrix.AuthState
import app.matrix.MatrixManager
import app.navigation.AssistantPanel
import app.navigation.HomeserverDestination
import app.navigation.MainContent
import app.navigation.ParticipantsPanel
import app.navigation.RegistrationDestination
import app.navigation.ScheduleMeetingPanel
import app.navigation.TabItem
import app.navigation.TabViewModel
import app.matrix.MnSession as Session
import app.state.UiState
import app.state.UiStateContent
import app.state.UiStateHolder
import app.state.UiStateScreen
import app.state.successContent
import app.ui.theme.ScreenBackground
import app.ui.theme.TabIconSize
import app.ui.theme.TabLabelSpacing
import app.ui.theme.TabLabelStyle
import app.ui.theme.TabRowBackground
import app.ui.theme.TabRowHeight
import app.ui.theme.TabSelectedColor
import app.ui.theme.TabUnselectedColor
import app.ui.state.ConnectionState as ContentState
import kotlin.enums.EnumEntries
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

/**
 * Draws a state screen only while the holder's state is `UiState.Loaded`; every other state draws
 * nothing here.
 */
@Composable
fun UiStateHolder.observeState(
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    session: Session?,
) {
    when (val currentState = state.value) {
        is UiState.Loaded<*> -> {
            // Keyed on the state object, so the wrapped content is rebuilt only when a new
            // `Loaded` instance arrives, not on every recomposition.
            val loaded = remember(currentState) {
                UiStateContent(successContent(currentState.data))
            }
            UiStateScreen(loaded, onRetry, session)
        }
        else -> Unit
    }
}

/**
 * Wraps `content` in a centred `Box` and draws the state screen from `observeState` on top of it.
 * `propagateMinConstraints` makes both children at least as large as the `Box`'s minimum size.
 */
@Composable
fun UiStateHolder.contentScaffold(
    onRetry: () -> Unit,
    session: Session?,
    modifier: Modifier = Modifier,
    blockInput: Boolean = false,
    content: @Composable () -> Unit,
) {
    Box(
        modifier = if (blockInput) modifier.pointerInput(Unit) {
            awaitPointerEventScope {
                while (true) {
                    awaitPointerEvent().changes.forEach { it.consume() }
                }
            }
        } else modifier,
        contentAlignment = Alignment.Center,
        propagateMinConstraints = true,
    ) {
        content()
        // Placed after `content`, so the state screen is drawn above it.
        observeState(
            onRetry = onRetry,
            session = session,
        )
    }
}

/**
 * Lays out one equal-width cell per tab, each with an icon over a one-line label. Selection is
 * owned by the caller: a click only reports the tab through `onSelect`.
 */
@Composable
fun tabRow(
    tabs: EnumEntries<TabItem>,
    selected: TabItem,
    onSelect: (TabItem) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(TabRowHeight)
            .background(TabRowBackground, RectangleShape),
        verticalAlignment = Alignment.CenterVertically
    ) {
        for (tabItem in tabs) {
            // The selected tab's colour is shared by its icon and its label, so both change
            // together.
            val tint = if (tabItem == selected) TabSelectedColor else TabUnselectedColor
            // A weight of 1f on every cell splits the row evenly, for example four tabs each take
            // a quarter of the width.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clickable { onSelect(tabItem) },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icon(
                    tabItem.icon,
                    tabItem.label,
                    Modifier.size(TabIconSize),
                    tint,
                )
                Spacer(Modifier.height(TabLabelSpacing))
                Text(
                    tabItem.label,
                    color = tint,
                    overflow = TextOverflow.Clip,
                    maxLines = 1,
                    style = TabLabelStyle,
                )
            }
        }
    }
}

/**
 * Picks the top-level screen. Restoring shows a retry screen, and signed-out shows the sign-in
 * flow chosen by the top of the back stack. Otherwise it shows the main `Scaffold` plus whichever
 * sheets are open.
 */
@Composable
fun navigationHost(nav: TabViewModel) {
    // The picked content `Uri` is kept in remembered state and handed to `MainContent` together
    // with the launcher that fills it in.
    val pickedUri = remember { mutableStateOf<Uri?>(null) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) {
        pickedUri.value = it
    }
    val backStack = nav.backStack
    // Back is intercepted only while a sheet is open or the back stack has entries; otherwise the
    // back press goes to the system.
    val canGoBack = nav.showAssistant.value || nav.showParticipants.value ||
        nav.showSchedule.value || backStack.isNotEmpty()
    BackHandler(canGoBack) { nav.goBack() }

    // Checked in order, so the first match wins. An error with no rooms gives `OFFLINE` before the
    // empty check is reached. A signed-in user who is connected but has no rooms gets `EMPTY`.
    val computedState = when {
        MatrixManager.authState == AuthState.RESTORING -> ContentState.LOADING
        MatrixManager.error.value != null && MatrixManager.conversations.isEmpty() -> ContentState.OFFLINE
        !MatrixManager.syncing.value && MatrixManager.authState == AuthState.SIGNED_IN -> ContentState.OFFLINE
        MatrixManager.conversations.isEmpty() && MatrixManager.authState == AuthState.SIGNED_IN -> ContentState.EMPTY
        else -> ContentState.CONTENT
    }
    // Remembered until the computed state changes, so Retry's override lasts until the sync moves on.
    // It counts only while offline: other buttons share onRetry and must not hide listed rooms.
    val stateOverride = remember(computedState) { mutableStateOf<ContentState?>(null) }
    val uiState = stateOverride.value?.takeIf { computedState == ContentState.OFFLINE } ?: computedState
    // Retry forces `LOADING` through the override instead of changing `MatrixManager` state.
    val onRetry: () -> Unit = { stateOverride.value = ContentState.LOADING }

    // Returns before the `Scaffold` is built, so no bottom bar or sheet is shown while restoring.
    if (MatrixManager.authState == AuthState.RESTORING) {
        RestoringScreen(MatrixManager.homeserverUrl, MatrixManager::retry)
        return
    }
    if (MatrixManager.authState == AuthState.SIGNED_OUT) {
        // The top back-stack entry selects the signed-out screen. An empty stack or any other
        // destination falls back to sign-in.
        when (backStack.lastOrNull()) {
            is HomeserverDestination -> HomeserverScreen(
                uiState,
                MatrixManager.homeserverUrl,
                { nav.goBack() },
                { nav.confirmHomeserver() },
                onRetry,
            )

            is RegistrationDestination -> RegistrationScreen(
                uiState,
                { nav.goBack() },
                onRetry,
            )

            else -> SignInScreen(
                uiState,
                MatrixManager.authState,
                MatrixManager.homeserverUrl,
                MatrixManager.syncing.value,
                MatrixManager.error.value,
                ::submitSignIn,
                { nav.openHomeserver() },
                { nav.openRegistration() },
            )
        }
        return
    }

    // The top of the back stack is passed to both the bottom bar and the content, so they always
    // agree on the current destination.
    val destination = backStack.lastOrNull()
    Scaffold(
        bottomBar = { MainBottomBar(destination, nav) },
        containerColor = ScreenBackground,
    ) { padding ->
        MainContent(padding, destination, uiState, stateOverride, nav, onRetry, launcher, pickedUri)
    }
    // The sheets are emitted after the `Scaffold` and are checked independently, so more than one
    // can be shown at once. Each one closes through its own `TabViewModel` call.
    if (nav.showAssistant.value) {
        TitledSheet("Assistant", { nav.closeAssistant() }) {
            AssistantPanel(uiState, nav, onRetry)
        }
    }
    if (nav.showParticipants.value) {
        TitledSheet("In-call participants", { nav.closeParticipants() }) {
            ParticipantsPanel(uiState, nav, onRetry)
        }
    }
    if (nav.showSchedule.value) {
        TitledSheet("Schedule meeting", { nav.closeSchedule() }) {
            ScheduleMeetingPanel(uiState, nav, onRetry)
        }
    }
}

/**
 * Accepts radixes from 2 to 36 inclusive; any other value throws `IllegalArgumentException`.
 */
fun checkRadix(radix: Int) {
    if (radix !in 2..36) {
        throw IllegalArgumentException("radix $radix was not in valid range ${2..36}")
    }
}

fun convertDuration(duration: Double, sourceUnit: DurationUnit, targetUnit: DurationUnit): Double {
    // `scale` counts how many whole target units fit in one source unit. Seconds to milliseconds
    // gives 1000, so 2.5 becomes 2500.0. Milliseconds to seconds truncates to 0, so the code
    // divides by the reverse count instead: 1500.0 / 1000 = 1.5.
    val scale = targetUnit.toTimeUnit().convert(1, sourceUnit.toTimeUnit())
    return if (scale > 0) duration * scale else duration / sourceUnit.toTimeUnit().convert(1, targetUnit.toTimeUnit())
}

/**
 * Uses `TimeUnit.convert`, which truncates and saturates at `Long.MIN_VALUE` or `Long.MAX_VALUE`
 * on overflow. For example, 1500 milliseconds converts to 1 second.
 */
fun convertLongDuration(duration: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
    targetUnit.toTimeUnit().convert(duration, sourceUnit.toTimeUnit())

// Converts to milliseconds, capping the result at Long.MAX_VALUE / 2.
fun toMillis(duration: Long, unit: DurationUnit): Long {
    // Only day, hour, minute, second and millisecond units are accepted; microseconds and
    // nanoseconds throw `IllegalStateException`.
    val millisMultiplier: Long = when (unit) {
        DurationUnit.DAYS -> 86_400_000L
        DurationUnit.HOURS -> 3_600_000L
        DurationUnit.MINUTES -> 60_000L
        DurationUnit.SECONDS -> 1_000L
        DurationUnit.MILLISECONDS -> 1L
        else -> throw IllegalStateException("Wrong unit for millisMultiplier: $unit")
    }
    val max = Long.MAX_VALUE / 2
    return when {
        // Zero, one and a multiplier of one need no multiplication, so they are compared with the
        // cap directly.
        duration == 0L -> 0L
        duration == 1L -> millisMultiplier.takeIf { it <= max } ?: max
        millisMultiplier == 1L -> duration.takeIf { it <= max } ?: max
        else -> {
            // The sum of the two bit lengths bounds the bit length of the product. For 5 hours, 5
            // has 3 bits and 3,600,000 has 22 bits, so `scaledMax` is 25.
            val scaledMax = 128 - duration.countLeadingZeroBits() -
                millisMultiplier.countLeadingZeroBits()
            when {
                // Below 63 bits the product is under 2^62, so it is at most the cap and needs no
                // check. The 5-hour case gives 18,000,000.
                scaledMax < 63 -> duration * millisMultiplier
                // Above 63 bits the product is at least 2^62, which is beyond the cap, so the cap
                // is returned without multiplying.
                scaledMax > 63 -> max
                else -> (duration * millisMultiplier).takeIf { it <= max } ?: max
            }
        }
    }
}

/**
 * Returns an emoji config backed by the first system-installed provider that answers the
 * emoji-font intent. It returns null when there is no such provider or its package cannot be
 * resolved.
 */
fun Context.findEmojiFontProvider(): FontRequestEmojiCompatConfig? {
    val helper: DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper =
        if (Build.VERSION.SDK_INT >= 28) {
            DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API28()
        } else {
            DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper()
        }
    val pm = packageManager
    Preconditions.checkNotNull(pm, "Package manager required to locate emoji font provider")

    // The first provider that belongs to a system app.
    val fontProviderInfo =
        pm
            .queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
            .mapNotNull { info -> info.providerInfo }
            .firstOrNull { providerInfo ->
                val applicationInfo = providerInfo.applicationInfo
                // Only providers whose application carries `FLAG_SYSTEM` are accepted; a provider
                // with no `applicationInfo` is skipped.
                applicationInfo != null &&
                    (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
            }

    val config =
        if (fontProviderInfo != null) {
            try {
                // The provider's signatures are passed as a single certificate set, wrapped in a
                // one-element list, for the font request to verify against.
                val signatures =
                    helper.getSigningSignatures(pm, fontProviderInfo.packageName)
                FontRequest(
                    fontProviderInfo.authority,
                    fontProviderInfo.packageName,
                    "emojicompat-emoji-font",
                    listOf(signatures.map { it.toByteArray() })
                )
            } catch (e: PackageManager.NameNotFoundException) {
                // A provider package that disappears between the query and this lookup is logged
                // and treated as no provider.
                Log.wtf("emoji2.text.DefaultEmojiConfig", e)
                null
            }
        } else {
            null
        }

    return if (config != null) FontRequestEmojiCompatConfig(this, config) else null
}

/** Compares two characters, ignoring case when [ignoreCase] is set. */
fun Char.charsEqualIgnoreCase(other: Char, ignoreCase: Boolean): Boolean {
    // Identical characters match whether or not case is ignored.
    if (this == other) return true
    if (!ignoreCase) return false

    val thisUpper = this.uppercaseChar()
    val otherUpper = other.uppercaseChar()

    // The characters match if their uppercase forms are equal, or failing that, if the lowercase
    // forms of those uppercase forms are equal.
    return thisUpper == otherUpper || thisUpper.lowercaseChar() == otherUpper.lowercaseChar()
}

// Smaller of the spans between indices 0 and 2 and between indices 1 and 3.
fun minDimension(bounds: IntArray): Int =
    minOf(bounds[2] - bounds[0], bounds[3] - bounds[1])

/** Requests a new measurement of the layout node that holds this modifier node. */
fun LayoutModifierNode.invalidateNode() {
    invalidateMeasurement()
}

/** True for Java whitespace and for Unicode space characters. */
fun Char.isWhitespace(): Boolean = Character.isWhitespace(this) || Character.isSpaceChar(this)

/**
 * Checks attachment first so that a detached node fails with a specific `IllegalStateException`
 * message before `requireView` is reached.
 */
fun requireView(node: DelegatableNode): View {
    if (!node.node.isAttached) {
        throwIllegalState(
            "Cannot get View because the Modifier node is not currently attached."
        )
    }
    return node.requireView()
}

/**
 * Throws an [IllegalArgumentException] with the given [message].
 */
fun throwIllegalArgument(message: String): Nothing {
    throw IllegalArgumentException(message)
}

/**
 * Throws an [IllegalStateException] with the given [message].
 */
fun throwIllegalState(message: String): Nothing {
    throw IllegalStateException(message)
}

/** Replaces the contents of [target] with the given path nodes, keeping its fill type. */
fun drawPath(segments: List<PathNode>, target: Path) {
    // `target` must be an `AndroidPath`; any other `Path` implementation makes this cast throw.
    val path = (target as AndroidPath).internalPath
    // The fill type is read before the rewind and then set again, so the rebuilt path keeps
    // even-odd or winding filling.
    val isEvenOdd = path.fillType == android.graphics.Path.FillType.EVEN_ODD

    path.rewind()
    path.fillType = if (isEvenOdd) {
        android.graphics.Path.FillType.EVEN_ODD
    } else {
        android.graphics.Path.FillType.WINDING
    }

    // Set at the end of each pass, so on the first pass this holds the first segment itself. An
    // empty list skips the loop.
    var previousSegment: PathNode = segments.getOrElse(0) { PathNode.Close }

    // `segmentX`/`segmentY` hold the start of the current subpath from the last `MoveTo`.
    // `lastX`/`lastY` hold the absolute pen position, so relative and single-axis nodes can be
    // resolved. `lastReflectiveX`/`lastReflectiveY` hold the previous curve's second control point
    // for reflection.
    var segmentX = 0f
    var segmentY = 0f
    var lastX = 0f
    var lastY = 0f
    var lastReflectiveX = 0f
    var lastReflectiveY = 0f

    for (segment in segments) {
        when (segment) {
            is PathNode.Close -> {
                // Closing returns the pen to the subpath start, and it also becomes the reflection
                // point.
                path.close()
                lastReflectiveX = segmentX
                lastReflectiveY = segmentY
                lastX = segmentX
                lastY = segmentY
            }

            is PathNode.MoveTo -> {
                segmentX = segment.x
                segmentY = segment.y
                path.moveTo(segment.x, segment.y)
                lastX = segment.x
                lastY = segment.y
            }

            is PathNode.RelativeLineTo -> {
                path.rLineTo(segment.dx, segment.dy)
                lastX += segment.dx
                lastY += segment.dy
            }

            is PathNode.LineTo -> {
                path.lineTo(segment.x, segment.y)
                lastX = segment.x
                lastY = segment.y
            }

            is PathNode.RelativeHorizontalTo -> {
                path.rLineTo(segment.dx, 0f)
                lastX += segment.dx
            }

            is PathNode.HorizontalTo -> {
                // A horizontal line keeps the tracked y, which is why `lastY` must stay up to date
                // for every node.
                path.lineTo(segment.x, lastY)
                lastX = segment.x
            }

            is PathNode.RelativeVerticalTo -> {
                path.rLineTo(0f, segment.dy)
                lastY += segment.dy
            }

            is PathNode.VerticalTo -> {
                path.lineTo(lastX, segment.y)
                lastY = segment.y
            }

            is PathNode.RelativeCurveTo -> {
                path.rCubicTo(
                    segment.dx1,
                    segment.dy1,
                    segment.dx2,
                    segment.dy2,
                    segment.dx3,
                    segment.dy3,
                )
                // The second control point is stored in absolute coordinates, so a later
                // reflective curve can mirror it around the end point.
                lastReflectiveX = lastX + segment.dx2
                lastReflectiveY = lastY + segment.dy2

                lastX += segment.dx3
                lastY += segment.dy3
            }

            is PathNode.CurveTo -> {
                path.cubicTo(
                    segment.x1,
                    segment.y1,
                    segment.x2,
                    segment.y2,
                    segment.x3,
                    segment.y3,
                )
                lastReflectiveX = segment.x2
                lastReflectiveY = segment.y2
                lastX = segment.x3
                lastY = segment.y3
            }

            is PathNode.RelativeReflectiveCurveTo -> {
                // In relative form, the mirrored first control point is the offset from the pen to
                // the point opposite the previous control. With `lastX` 10 and `lastReflectiveX` 6
                // this gives 4. After a non-curve node the offset is 0, so the control point sits
                // on the pen.
                val cx1 = if (previousSegment.isCurve) {
                    lastX - lastReflectiveX
                } else {
                    0f
                }
                val cy1 = if (previousSegment.isCurve) {
                    lastY - lastReflectiveY
                } else {
                    0f
                }
                path.rCubicTo(
                    cx1,
                    cy1,
                    segment.dx1,
                    segment.dy1,
                    segment.dx2,
                    segment.dy2,
                )

                lastReflectiveX = lastX + segment.dx1
                lastReflectiveY = lastY + segment.dy1

                lastX += segment.dx2
                lastY += segment.dy2
            }

            is PathNode.ReflectiveCurveTo -> {
                // The first control point is the previous control point mirrored through the pen.
                // With `lastX` 10 and `lastReflectiveX` 6 this gives 14. After a non-curve node it
                // is the pen position itself.
                val x1 = if (previousSegment.isCurve) {
                    lastX * 2 - lastReflectiveX
                } else {
                    lastX
                }
                val y1 = if (previousSegment.isCurve) {
                    lastY * 2 - lastReflectiveY
                } else {
                    lastY
                }
                path.cubicTo(
                    x1,
                    y1,
                    segment.x1,
                    segment.y1,
                    segment.x2,
                    segment.y2,
                )

                lastReflectiveX = segment.x1
                lastReflectiveY = segment.y1
                lastX = segment.x2
                lastY = segment.y2
            }

            is PathNode.RelativeMoveTo -> {
                path.rMoveTo(segment.dx, segment.dy)
                lastX += segment.dx
                lastY += segment.dy
                segmentX = lastX
                segmentY = lastY
            }

            is PathNode.RelativeQuadTo -> {
                path.rQuadTo(segment.dx1, segment.dy1, segment.dx2, segment.dy2)
                lastReflectiveX = lastX + segment.dx1
                lastReflectiveY = lastY + segment.dy1
                lastX += segment.dx2
                lastY += segment.dy2
            }

            is PathNode.QuadTo -> {
                path.quadTo(segment.x1, segment.y1, segment.x2, segment.y2)
                lastReflectiveX = segment.x1
                lastReflectiveY = segment.y1
                lastX = segment.x2
                lastY = segment.y2
            }

            is PathNode.RelativeReflectiveQuadTo -> {
                // As with cubic curves, the control point mirrors the previous quadratic one
                // through the pen, or sits on the pen after any other node.
                val x1 = if (previousSegment.isQuad) lastX * 2 - lastReflectiveX else lastX
                val y1 = if (previousSegment.isQuad) lastY * 2 - lastReflectiveY else lastY
                path.quadTo(x1, y1, lastX + segment.dx, lastY + segment.dy)
                lastReflectiveX = x1
                lastReflectiveY = y1
                lastX += segment.dx
                lastY += segment.dy
            }

            is PathNode.ReflectiveQuadTo -> {
                val x1 = if (previousSegment.isQuad) lastX * 2 - lastReflectiveX else lastX
                val y1 = if (previousSegment.isQuad) lastY * 2 - lastReflectiveY else lastY
                path.quadTo(x1, y1, segment.x, segment.y)
                lastReflectiveX = x1
                lastReflectiveY = y1
                lastX = segment.x
                lastY = segment.y
            }

            is PathNode.RelativeArcTo -> {
                arcTo(
                    path, lastX, lastY, lastX + segment.arcStartDx, lastY + segment.arcStartDy,
                    segment.horizontalEllipseRadius, segment.verticalEllipseRadius, segment.theta,
                    segment.isMoreThanHalf, segment.isPositiveArc,
                )
                lastX += segment.arcStartDx
                lastY += segment.arcStartDy
                lastReflectiveX = lastX
                lastReflectiveY = lastY
            }

            is PathNode.ArcTo -> {
                arcTo(
                    path, lastX, lastY, segment.arcStartX, segment.arcStartY,
                    segment.horizontalEllipseRadius, segment.verticalEllipseRadius, segment.theta,
                    segment.isMoreThanHalf, segment.isPositiveArc,
                )
                lastX = segment.arcStartX
                lastY = segment.arcStartY
                lastReflectiveX = lastX
                lastReflectiveY = lastY
            }

            else -> {}
        }
        // The next reflective node decides whether to mirror from this segment's `isCurve` or
        // `isQuad`.
        previousSegment = segment
    }
}

/**
 * Appends the SVG elliptical arc from ([x0], [y0]) to ([x1], [y1]) as cubic curves of at most a
 * quarter turn each. Radii too small to reach the end point grow until they do; a zero radius
 * draws a straight line.
 */
private fun arcTo(
    path: android.graphics.Path, x0: Float, y0: Float, x1: Float, y1: Float,
    radiusX: Float, radiusY: Float, thetaDegrees: Float, largeArc: Boolean, sweep: Boolean,
) {
    if (x0 == x1 && y0 == y1) return
    if (radiusX == 0f || radiusY == 0f) {
        path.lineTo(x1, y1)
        return
    }
    val cosPhi = cos(Math.toRadians(thetaDegrees.toDouble()))
    val sinPhi = sin(Math.toRadians(thetaDegrees.toDouble()))
    // The start point in the ellipse's own axes, relative to the middle of the chord.
    val px = cosPhi * (x0 - x1) / 2 + sinPhi * (y0 - y1) / 2
    val py = -sinPhi * (x0 - x1) / 2 + cosPhi * (y0 - y1) / 2
    val grow = sqrt(max(1.0, px * px / (radiusX * radiusX) + py * py / (radiusY * radiusY)))
    val rx = abs(radiusX) * grow
    val ry = abs(radiusY) * grow
    val root = sqrt(max(0.0, (rx * rx * ry * ry - rx * rx * py * py - ry * ry * px * px) / (rx * rx * py * py + ry * ry * px * px)))
    val sign = if (largeArc == sweep) -1 else 1
    val cxp = sign * root * rx * py / ry
    val cyp = -sign * root * ry * px / rx
    val cx = cosPhi * cxp - sinPhi * cyp + (x0 + x1) / 2
    val cy = sinPhi * cxp + cosPhi * cyp + (y0 + y1) / 2
    val start = atan2((py - cyp) / ry, (px - cxp) / rx)
    var turn = atan2((-py - cyp) / ry, (-px - cxp) / rx) - start
    if (sweep && turn < 0) turn += 2 * PI
    if (!sweep && turn > 0) turn -= 2 * PI
    val pieces = ceil(abs(turn) / (PI / 2)).toInt()
    val step = turn / pieces
    val k = 4.0 / 3.0 * tan(step / 4)
    // A point of the ellipse at angle t, and its derivative.
    fun x(t: Double) = cx + rx * cos(t) * cosPhi - ry * sin(t) * sinPhi
    fun y(t: Double) = cy + rx * cos(t) * sinPhi + ry * sin(t) * cosPhi
    fun dx(t: Double) = -rx * sin(t) * cosPhi - ry * cos(t) * sinPhi
    fun dy(t: Double) = -rx * sin(t) * sinPhi + ry * cos(t) * cosPhi
    repeat(pieces) { i ->
        val a = start + i * step
        val b = a + step
        path.cubicTo(
            (x(a) + k * dx(a)).toFloat(), (y(a) + k * dy(a)).toFloat(),
            (x(b) - k * dx(b)).toFloat(), (y(b) - k * dy(b)).toFloat(),
            x(b).toFloat(), y(b).toFloat(),
        )
    }
}
