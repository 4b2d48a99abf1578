package br.com.mivolin.messenger.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Paleta complementar do sistema MIVOLIN que não existe no material 3 básico:
 * tons de tinta, papel, estados (ok/warn/online/danger), status de mensagem e
 * cores por canal.
 */
data class IqExtraColors(
    val brand900: Color = Brand900,
    val brand700: Color = Brand700,
    val brand600: Color = Brand600,
    val brand500: Color = Brand500,
    val brand200: Color = Brand200,
    val brand100: Color = Brand100,
    val brand50: Color = Brand50,

    val ink900: Color = Ink900,
    val ink800: Color = Ink800,
    val ink700: Color = Ink700,
    val ink500: Color = Ink500,
    val ink400: Color = Ink400,
    val ink300: Color = Ink300,
    val ink200: Color = Ink200,

    val paper0: Color = Paper0,
    val paper50: Color = Paper50,
    val paper100: Color = Paper100,
    val paper200: Color = Paper200,

    val line: Color = Line,
    val lineSoft: Color = LineSoft,
    val chatBg: Color = ChatBg,
    val appBg: Color = AppBg,

    val ok: Color = Ok,
    val okBg: Color = OkBg,
    val online: Color = Online,
    val danger: Color = Danger,
    val dangerBg: Color = DangerBg,
    val dangerLine: Color = DangerLine,
    val warn: Color = Warn,
    val warnBg: Color = WarnBg,

    val stSent: Color = StSent,
    val stDelivered: Color = StDelivered,
    val stRead: Color = StRead,
    val stError: Color = StError,
    val stUnread: Color = StUnread,

    // Canais.
    val chWpp: Color = ChWpp,
    val chWppBg: Color = ChWppBg,
    val chSite: Color = ChSite,
    val chSiteBg: Color = ChSiteBg,
    val chIg: Color = ChIg,
    val chIgBg: Color = ChIgBg,
    val chInd: Color = ChInd,
    val chIndBg: Color = ChIndBg,
)
