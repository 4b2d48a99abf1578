/*
 * Defines corner-radius tokens, maps them into Material 3 Shapes, and builds chat bubble shapes
 * whose one small corner marks the tail.
 */
package br.com.mivolin.messenger.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

// === Raios ===
val RadiusXs = 6.dp
val RadiusSm = 8.dp
val RadiusMd = 12.dp
val RadiusLg = 16.dp
val RadiusXl = 20.dp
val Radius2xl = 24.dp
/**
 * At 999 dp, RadiusFull gets clamped by RoundedCornerShape to half the shorter side, which gives a
 * pill shape.
 */
val RadiusFull = 999.dp
val RadiusBubble = 18.dp
val RadiusBubbleTail = 5.dp

val IqShapes = Shapes(
    extraSmall = RoundedCornerShape(RadiusXs),
    small      = RoundedCornerShape(RadiusSm),
    medium     = RoundedCornerShape(RadiusMd),
    large      = RoundedCornerShape(RadiusLg),
    extraLarge = RoundedCornerShape(Radius2xl),
)

/**
 * Arguments run topStart, topEnd, bottomEnd, bottomStart. An incoming grouped bubble puts its 5 dp
 * tail at topStart, otherwise at bottomStart.
 */
fun bubbleShapeIn(grouped: Boolean) = if (grouped)
    RoundedCornerShape(RadiusBubbleTail, RadiusBubble, RadiusBubble, RadiusBubble)
else
    RoundedCornerShape(RadiusBubble, RadiusBubble, RadiusBubble, RadiusBubbleTail)

/**
 * Outgoing bubbles mirror this, with the tail at topEnd when grouped and at bottomEnd otherwise.
 */
fun bubbleShapeOut(grouped: Boolean) = if (grouped)
    RoundedCornerShape(RadiusBubble, RadiusBubbleTail, RadiusBubble, RadiusBubble)
else
    RoundedCornerShape(RadiusBubble, RadiusBubble, RadiusBubbleTail, RadiusBubble)
