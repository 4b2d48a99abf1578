/*
 * Declares the app's palette as top-level Compose Color constants, each written as 0xAARRGGBB with
 * full alpha. Some tokens alias others by reference, so editing a base token also changes its
 * aliases.
 */
package br.com.mivolin.messenger.ui.theme

import androidx.compose.ui.graphics.Color

// === Tokens do design ===
// Brand — azul
val Brand900 = Color(0xFF0B1F4D)
val Brand700 = Color(0xFF1E40AF)
val Brand600 = Color(0xFF2563EB)
val Brand500 = Color(0xFF3B82F6)
val Brand200 = Color(0xFFBFDBFE)
val Brand100 = Color(0xFFDBEAFE)
val Brand50  = Color(0xFFEFF6FF)

// Ink — neutros azulados
val Ink950 = Color(0xFF070B18)
val Ink900 = Color(0xFF0A0F1E)
val Ink800 = Color(0xFF0F172A)
val Ink700 = Color(0xFF1E293B)
val Ink500 = Color(0xFF475569)
val Ink400 = Color(0xFF64748B)
val Ink300 = Color(0xFF94A3B8)
val Ink200 = Color(0xFFCBD5E1)

// Paper — off-whites
val Paper0   = Color(0xFFFFFFFF)
val Paper50  = Color(0xFFFAFBFC)
val Paper100 = Color(0xFFF4F6FA)
val Paper200 = Color(0xFFEAEEF5)
val Line     = Color(0xFFE4E9F0)
val LineSoft = Color(0xFFEDF1F6)
val ChatBg   = Color(0xFFECEFF4)
val AppBg    = Color(0xFFF4F6FA)

// Status
val Ok       = Color(0xFF16A34A)
val OkBg     = Color(0xFFE7F6EC)
val Online   = Color(0xFF22C55E)
val Read     = Color(0xFF2563EB)
val Danger   = Color(0xFFDC2626)
val DangerBg = Color(0xFFFEF2F2)
val DangerLine = Color(0xFFF7CFCF)
val Warn     = Color(0xFFB45309)
val WarnBg   = Color(0xFFFEF3E2)

// Mensagem — estados do tick
val StSent      = Ink300
/**
 * StSent and StDelivered reuse Ink300 and Ink400, so tick colours follow those neutrals; StError
 * likewise tracks Danger.
 */
val StDelivered = Ink400
val StRead      = Color(0xFFA7D5FF)
val StError     = Danger
val StUnread    = Brand600

// Canais (chips)
val ChWpp     = Color(0xFF067647);  val ChWppBg  = Color(0xFFE7F6EC)
val ChSite    = Brand700;           val ChSiteBg = Color(0xFFEFF6FF)
val ChIg      = Color(0xFFBE185D);  val ChIgBg   = Color(0xFFFCE7F3)
val ChInd     = Warn;               val ChIndBg  = WarnBg
