/*
 * Draws one piece of a meeting's insights tab, and the integer variant picks which piece. Variants
 * 0, 3, 5, 7 and the else branch draw a titled card with an icon. Each card's body is another
 * instance of this class, built from the same insights, whose content variant (1, 2, 4, 6 or 10)
 * renders the matching text or bullet list. Each icon is built once on first use and stored in a
 * static holder, so every instance and recomposition reuses the same vector. Invoke must receive
 * the composer first and the change flags second, or the casts fail.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.text.ParagraphKt
import androidx.compose.ui.text.TextStyle
import androidx.core.app.NavUtils
import androidx.work.WorkManager

import com.syvilin.core.model.MeetingInsights

import kotlin.math.MathKt

import okio.Okio

// One class backs every section of the summary tab; the variant picks the card or its content.
class SummaryTabPartsLambda(
    private val insights: MeetingInsights,
    private val variant: Int,
) : Function2<Any?, Any?, Unit> {
    /**
     * Casts p1 to the composer and p2 to a number, so calling it with other argument types throws
     * a ClassCastException before anything is drawn.
     */
    override fun invoke(p1: Any?, p2: Any?) {
        val insights = insights
        val composer = p1 as ComposerImpl
        // Only the low two bits of the flags are tested. For example, p2 = 6 gives 6 and 3 = 2, so
        // a skipping composer jumps to the group end and keeps the last output. p2 = 1 gives 1, so
        // the branch below always draws.
        if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Any value outside 0..10, including negatives, falls through to the else branch and draws
        // the Decisions card.
        when (variant) {
            0 -> {
                // The cached icon is null only before the first build, so the path work below runs
                // once per process and later calls just read the stored vector.
                var vector = WorkManager._subject
                if (vector == null) {
                    val builder = ImageVector.Builder("Filled.Subject", false)
                    val color = SolidColor(Color.Black)
                    val pathBuilder = PathBuilder()
                    // Builds four black bars in one path: 10 wide at y 17–19, and 16 wide at y
                    // 9–11, 13–15 and 5–7. Every bar starts at x = 4.
                    pathBuilder.moveTo(14f, 17f)
                    pathBuilder.lineTo(4f, 17f)
                    pathBuilder.verticalLineToRelative(2f)
                    pathBuilder.horizontalLineToRelative(10f)
                    pathBuilder.verticalLineToRelative(-2f)
                    pathBuilder.close()
                    pathBuilder.moveTo(20f, 9f)
                    pathBuilder.lineTo(4f, 9f)
                    pathBuilder.verticalLineToRelative(2f)
                    pathBuilder.horizontalLineToRelative(16f)
                    pathBuilder.lineTo(20f, 9f)
                    pathBuilder.close()
                    pathBuilder.moveTo(4f, 15f)
                    pathBuilder.horizontalLineToRelative(16f)
                    pathBuilder.verticalLineToRelative(-2f)
                    pathBuilder.lineTo(4f, 13f)
                    pathBuilder.verticalLineToRelative(2f)
                    pathBuilder.close()
                    pathBuilder.moveTo(4f, 5f)
                    pathBuilder.verticalLineToRelative(2f)
                    pathBuilder.horizontalLineToRelative(16f)
                    pathBuilder.lineTo(20f, 5f)
                    pathBuilder.lineTo(4f, 5f)
                    pathBuilder.close()
                    builder.addPath(pathBuilder.nodes, fill = color)
                    vector = builder.build()
                    WorkManager._subject = vector
                }
                // Wraps a variant-1 instance in rememberComposableLambda and passes it as the card
                // body, so the Summary card shows the markdown summary. The remembered lambda
                // keeps the same insights that this instance holds.
                Okio.SectionCard(
                    "Summary",
                    vector,
                    null,
                    ThreadMap_jvmKt.rememberComposableLambda(
                        -1312704837,
                        SummaryTabPartsLambda(insights, 1),
                        composer
                    ),
                    composer,
                    3078,
                    4
                )
            }
            // Renders insights.summary as markdown, and serves as the body of the Summary card.
            1 -> Okio.MarkdownText_FNF3uiM(insights.summary, null, 0L, composer, 0)
            // Bullet list of key points, and the body of the Key points card.
            2 -> Okio.BulletList(insights.keyPoints, composer, 0)
            3 -> {
                // The lightbulb is one closed path: a rounded base spanning y 20–22, plus a bulb
                // outline that starts at (12, 2) and curves down to a stem ending at y 17–18.
                var vector = WorkManager._lightbulb
                if (vector == null) {
                    val builder = ImageVector.Builder("Filled.Lightbulb", false)
                    val color = SolidColor(Color.Black)
                    val pathBuilder = PathBuilder()
                    pathBuilder.moveTo(9f, 21f)
                    pathBuilder.curveToRelative(0f, 0.5f, 0.4f, 1f, 1f, 1f)
                    pathBuilder.horizontalLineToRelative(4f)
                    pathBuilder.curveToRelative(0.6f, 0f, 1f, -0.5f, 1f, -1f)
                    pathBuilder.verticalLineToRelative(-1f)
                    pathBuilder.lineTo(9f, 20f)
                    pathBuilder.verticalLineToRelative(1f)
                    pathBuilder.close()
                    pathBuilder.moveTo(12f, 2f)
                    pathBuilder.curveTo(8.1f, 2f, 5f, 5.1f, 5f, 9f)
                    pathBuilder.curveToRelative(0f, 2.4f, 1.2f, 4.5f, 3f, 5.7f)
                    pathBuilder.lineTo(8f, 17f)
                    pathBuilder.curveToRelative(0f, 0.5f, 0.4f, 1f, 1f, 1f)
                    pathBuilder.horizontalLineToRelative(6f)
                    pathBuilder.curveToRelative(0.6f, 0f, 1f, -0.5f, 1f, -1f)
                    pathBuilder.verticalLineToRelative(-2.3f)
                    pathBuilder.curveToRelative(1.8f, -1.3f, 3f, -3.4f, 3f, -5.7f)
                    pathBuilder.curveToRelative(0f, -3.9f, -3.1f, -7f, -7f, -7f)
                    pathBuilder.close()
                    builder.addPath(pathBuilder.nodes, fill = color)
                    vector = builder.build()
                    WorkManager._lightbulb = vector
                }
                // The card body is a variant-2 instance, so the Key points card lists
                // insights.keyPoints.
                Okio.SectionCard(
                    "Key points",
                    vector,
                    null,
                    ThreadMap_jvmKt.rememberComposableLambda(
                        2089556000,
                        SummaryTabPartsLambda(insights, 2),
                        composer
                    ),
                    composer,
                    3078,
                    4
                )
            }
            // Bullet list of next steps, and the body of the Next steps card.
            4 -> Okio.BulletList(insights.nextSteps, composer, 0)
            5 -> {
                // This icon is stored in its own static slot on a different holder than the other
                // icons. Each variant reads and writes only its own slot, so the builds never
                // overwrite one another.
                var vector = MathKt._trendingUp
                if (vector == null) {
                    val builder = ImageVector.Builder("Filled.TrendingUp", false)
                    val color = SolidColor(Color.Black)
                    val pathBuilder = PathBuilder()
                    // Traces a single zig-zag arrow. It starts at (16, 6), rises to the head at
                    // (22, 6)–(22, 12), and drops to the tail near (2, 16.59)–(3.41, 18).
                    pathBuilder.moveTo(16f, 6f)
                    pathBuilder.lineToRelative(2.29f, 2.29f)
                    pathBuilder.lineToRelative(-4.88f, 4.88f)
                    pathBuilder.lineToRelative(-4f, -4f)
                    pathBuilder.lineTo(2f, 16.59f)
                    pathBuilder.lineTo(3.41f, 18f)
                    pathBuilder.lineToRelative(6f, -6f)
                    pathBuilder.lineToRelative(4f, 4f)
                    pathBuilder.lineToRelative(6.3f, -6.29f)
                    pathBuilder.lineTo(22f, 12f)
                    pathBuilder.verticalLineTo(6f)
                    pathBuilder.close()
                    builder.addPath(pathBuilder.nodes, fill = color)
                    vector = builder.build()
                    MathKt._trendingUp = vector
                }
                // The card body is a variant-4 instance, so the Next steps card lists
                // insights.nextSteps.
                Okio.SectionCard(
                    "Next steps",
                    vector,
                    null,
                    ThreadMap_jvmKt.rememberComposableLambda(
                        15535198,
                        SummaryTabPartsLambda(insights, 4),
                        composer
                    ),
                    composer,
                    3078,
                    4
                )
            }
            // Bullet list of risks, and the body of the Risks & concerns card.
            6 -> Okio.BulletList(insights.risks, composer, 0)
            7 -> {
                var vector = NavUtils._warning
                if (vector == null) {
                    val builder = ImageVector.Builder("Filled.Warning", false)
                    val color = SolidColor(Color.Black)
                    val pathBuilder = PathBuilder()
                    // One path holds three closed shapes: the triangle (1,21)–(23,21)–(12,2), a
                    // 2×2 square at x 11–13, y 16–18, and a 2×4 bar at x 11–13, y 10–14.
                    pathBuilder.moveTo(1f, 21f)
                    pathBuilder.horizontalLineToRelative(22f)
                    pathBuilder.lineTo(12f, 2f)
                    pathBuilder.lineTo(1f, 21f)
                    pathBuilder.close()
                    pathBuilder.moveTo(13f, 18f)
                    pathBuilder.horizontalLineToRelative(-2f)
                    pathBuilder.verticalLineToRelative(-2f)
                    pathBuilder.horizontalLineToRelative(2f)
                    pathBuilder.verticalLineToRelative(2f)
                    pathBuilder.close()
                    pathBuilder.moveTo(13f, 14f)
                    pathBuilder.horizontalLineToRelative(-2f)
                    pathBuilder.verticalLineToRelative(-4f)
                    pathBuilder.horizontalLineToRelative(2f)
                    pathBuilder.verticalLineToRelative(4f)
                    pathBuilder.close()
                    builder.addPath(pathBuilder.nodes, fill = color)
                    vector = builder.build()
                    NavUtils._warning = vector
                }
                // The card body is a variant-6 instance, so this card lists insights.risks.
                Okio.SectionCard(
                    "Risks & concerns",
                    vector,
                    null,
                    ThreadMap_jvmKt.rememberComposableLambda(
                        -1021475203,
                        SummaryTabPartsLambda(insights, 6),
                        composer
                    ),
                    composer,
                    3078,
                    4
                )
            }
            8 -> {
                // Each topic draws its name, then its summary when it has one. An empty topics
                // list draws nothing.
                for (topic in insights.topics) {
                    // The typography is read through the composer on every pass, so a change to
                    // the local typography is picked up on recomposition.
                    val local = TypographyKt.LocalTypography
                    TextKt.Text__4IGK_g(
                        topic.name, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                        null, (composer.consume(local) as Typography).titleSmall, composer, 0, 0, 65534
                    )
                    // Wraps the optional summary in a replace group, so a topic whose summary
                    // appears or disappears does not shift the slots of the topics after it. The
                    // group must be ended on both paths, which the endReplaceGroup below always
                    // does.
                    composer.startReplaceGroup(924302366)
                    // A summary that is empty or holds only whitespace is skipped. Its group is
                    // still opened and closed.
                    if (!topic.summary.isBlank()) {
                        val bodyMedium: TextStyle = (composer.consume(local) as Typography).bodyMedium
                        TextKt.Text__4IGK_g(
                            topic.summary, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                            null, bodyMedium, composer, 0, 0, 65534
                        )
                    }
                    composer.endReplaceGroup()
                }
            }
            // Shows the sentiment string as a single body-medium text.
            9 -> TextKt.Text__4IGK_g(
                insights.sentiment, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                null, (composer.consume(TypographyKt.LocalTypography) as Typography).bodyMedium, composer,
                0, 0, 65534
            )
            // Bullet list of decisions, and the body of the Decisions card.
            10 -> Okio.BulletList(insights.decisions, composer, 0)
            else -> {
                var vector = ParagraphKt._gavel
                if (vector == null) {
                    // Unlike the other icons, the gavel is built from raw PathNode lists and added
                    // as four separate black-filled paths. The single Close node object is reused
                    // in every list.
                    val builder = ImageVector.Builder("Filled.Gavel", false)
                    val close = PathNode.Close
                    val nodes = ArrayList<PathNode>(32)
                    // A slanted bar whose relative steps move from (5.25, 8.069) out to about
                    // (22.214, 19.392) and back, then close.
                    nodes.add(PathNode.MoveTo(5.25f, 8.069f))
                    nodes.add(PathNode.RelativeLineTo(2.83f, -2.827f))
                    nodes.add(PathNode.RelativeLineTo(14.134f, 14.15f))
                    nodes.add(PathNode.RelativeLineTo(-2.83f, 2.827f))
                    nodes.add(close)
                    builder.addPath(nodes, fill = SolidColor(Color.Black))
                    val nodes1 = ArrayList<PathNode>(32)
                    // The hammer head's upper block, a 2.8-unit-wide strip tilted at 45 degrees,
                    // starting at (9.486, 3.827).
                    nodes1.add(PathNode.MoveTo(9.486f, 3.827f))
                    nodes1.add(PathNode.RelativeLineTo(2.828f, -2.829f))
                    nodes1.add(PathNode.RelativeLineTo(5.658f, 5.656f))
                    nodes1.add(PathNode.RelativeLineTo(-2.828f, 2.829f))
                    nodes1.add(close)
                    builder.addPath(nodes1, fill = SolidColor(Color.Black))
                    val nodes2 = ArrayList<PathNode>(32)
                    // The hammer head's lower block, mirroring the upper one, starting at (0.999,
                    // 12.315).
                    nodes2.add(PathNode.MoveTo(0.999f, 12.315f))
                    nodes2.add(PathNode.RelativeLineTo(2.828f, -2.828f))
                    nodes2.add(PathNode.RelativeLineTo(5.657f, 5.657f))
                    nodes2.add(PathNode.RelativeLineTo(-2.828f, 2.828f))
                    nodes2.add(close)
                    builder.addPath(nodes2, fill = SolidColor(Color.Black))
                    val nodes3 = ArrayList<PathNode>(32)
                    // The base, a 12×2 rectangle spanning x 1–13 and y 21–23.
                    nodes3.add(PathNode.MoveTo(1f, 21f))
                    nodes3.add(PathNode.RelativeHorizontalTo(12f))
                    nodes3.add(PathNode.RelativeVerticalTo(2f))
                    nodes3.add(PathNode.RelativeHorizontalTo(-12f))
                    nodes3.add(close)
                    builder.addPath(nodes3, fill = SolidColor(Color.Black))
                    vector = builder.build()
                    ParagraphKt._gavel = vector
                }
                // The card body is a variant-10 instance, so the Decisions card lists
                // insights.decisions.
                Okio.SectionCard(
                    "Decisions",
                    vector,
                    null,
                    ThreadMap_jvmKt.rememberComposableLambda(
                        -131390494,
                        SummaryTabPartsLambda(insights, 10),
                        composer
                    ),
                    composer,
                    3078,
                    4
                )
            }
        }
    }
}
