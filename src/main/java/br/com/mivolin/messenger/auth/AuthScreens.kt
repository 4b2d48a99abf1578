/*
 * Renders the sign-in UI from an AuthUiState. AuthApp picks a spinner, the login form or the
 * agency picker, and shows state.error in a snackbar. The login form keeps email, password and
 * password visibility in its own remembered state and passes them up through onLogin only when the
 * primary button is tapped; signingIn comes back in as loading to lock the button and show its
 * spinner. The picker reads the agency list and effective agency id from the nullable AuthState,
 * and reports a chosen id through onSelectAgency or a dismissal through onCloseAgencyPicker.
 * Sign-in and agency switching happen in the callers' callbacks, not here.
 */
package br.com.mivolin.messenger.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.mivolin.messenger.R
import br.com.mivolin.messenger.ui.theme.brand100
import br.com.mivolin.messenger.ui.theme.brand600
import br.com.mivolin.messenger.ui.theme.ink300
import br.com.mivolin.messenger.ui.theme.ink400
import br.com.mivolin.messenger.ui.theme.ink500
import br.com.mivolin.messenger.ui.theme.ink900
import br.com.mivolin.messenger.ui.theme.iqSansFontFamily
import br.com.mivolin.messenger.ui.theme.line
import br.com.mivolin.messenger.ui.theme.paper0
import br.com.mivolin.messenger.ui.theme.soft100
import br.com.mivolin.messenger.ui.theme.IqTextStyles
import compose.icons.TablerIcons
import compose.icons.tablericons.Check
import compose.icons.tablericons.ChevronRight
import compose.icons.tablericons.Eye
import compose.icons.tablericons.Lock
import compose.icons.tablericons.Mail
import compose.icons.tablericons.X

/**
 * Renders only what state says and forwards every user action through the three callbacks, so all
 * state changes happen in the caller.
 */
@Composable
fun AuthApp(
    state: AuthUiState,
    onLogin: (String, String) -> Unit,
    onSelectAgency: (Int) -> Unit,
    onCloseAgencyPicker: () -> Unit,
) {
    // Remembered so the snackbar queue and any snackbar on screen survive recomposition.
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on the error value, so the same string twice in a row shows only once unless error
    // returns to null in between. A new error cancels the previous effect and with it the
    // suspended showSnackbar call, which dismisses the old snackbar.
    LaunchedEffect(state.error) {
        // A null error shows nothing, so clearing the error never opens a snackbar.
        state.error?.let { snackbarHostState.showSnackbar(it) }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = paper0,
    ) { paddingValues ->
        Box(Modifier.fillMaxSize().padding(paddingValues)) {
            // Branch order matters: loading (the session restore) replaces every other screen, a
            // sign-in (signingIn) keeps the login and its fields on screen, the picker is reachable
            // only once authenticated, and an authenticated state without the picker falls through
            // to the spinner.
            when {
                state.loading -> LoadingScreen()
                !state.authenticated -> LoginScreen(onLogin, state.signingIn)
                // authState is passed on as is, even when null; the picker then shows an empty
                // list.
                state.showAgencyPicker -> AgencyPickerScreen(
                    state.authState,
                    onSelectAgency,
                    onCloseAgencyPicker,
                )
                else -> LoadingScreen()
            }
        }
    }
}

/**
 * Shared by the session-restore state and the authenticated-without-picker fallback, so both look
 * the same.
 */
@Composable
private fun LoadingScreen() {
    Box(
        Modifier.fillMaxSize().background(paper0),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(color = brand600)
    }
}

/**
 * loading here is signingIn from AuthApp, not the session-restore flag.
 */
@Composable
private fun LoginScreen(
    onLogin: (String, String) -> Unit,
    loading: Boolean,
) {
    // Held with remember, not in AuthUiState, so the typed values are lost when LoginScreen leaves
    // composition (for example when AuthApp switches to the spinner) or when the activity is
    // recreated.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Starts false, so the password is masked until the eye icon is tapped.
    var passwordVisible by remember { mutableStateOf(false) }

    Column(
        Modifier
            .fillMaxSize()
            .background(paper0)
            .padding(horizontal = 26.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            Modifier.fillMaxWidth().padding(top = 44.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(R.drawable.iq_badge),
                contentDescription = "IQ Pipe",
                modifier = Modifier.size(60.dp),
            )
            Spacer(Modifier.height(18.dp))
            Text("Entrar no IQ Pipe", color = ink900, style = IqTextStyles.loginTitle)
            Spacer(Modifier.height(6.dp))
            Text(
                "Atenda seus clientes em um só lugar — rápido e organizado.",
                modifier = Modifier.width(260.dp),
                color = ink500,
                textAlign = TextAlign.Center,
                style = IqTextStyles.bodySmall,
            )
        }

        // weight(1f) makes this column take all height left over, which pushes the version text to
        // the bottom of the screen.
        Column(
            Modifier.weight(1f).padding(top = 30.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            IqTextField(
                label = "E-mail",
                value = email,
                onValueChange = { email = it },
                placeholder = "seuemail@empresa.com.br",
                leadingIcon = TablerIcons.Mail,
            )
            IqTextField(
                label = "Senha",
                value = password,
                onValueChange = { password = it },
                placeholder = "Sua senha",
                leadingIcon = TablerIcons.Lock,
                isPassword = true,
                passwordVisible = passwordVisible,
                onTogglePasswordVisibility = { passwordVisible = !passwordVisible },
            )
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                TextButton(onClick = { }) {
                    Text("Esqueci minha senha", color = brand600, style = IqTextStyles.label)
                }
            }
            // Values go to onLogin exactly as typed, without trimming. The button is enabled only
            // when both fields hold a non-space character and no sign-in is running: email "a@b"
            // with password "  " gives isNotBlank false, so it stays disabled.
            IqPrimaryButton(
                text = "Entrar",
                onClick = { onLogin(email, password) },
                enabled = email.isNotBlank() && password.isNotBlank() && !loading,
                loading = loading,
            )
        }

        Text(
            "IQ Pipe · v1.0.0",
            modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
            color = ink400,
            textAlign = TextAlign.Center,
            style = IqTextStyles.metaSmall,
        )
    }
}

/**
 * Stateless field: the caller owns value and passwordVisible and updates them through the
 * callbacks. The eye toggle appears only when isPassword is true and a toggle callback is given.
 */
@Composable
private fun IqTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    leadingIcon: ImageVector,
    isPassword: Boolean = false,
    passwordVisible: Boolean = false,
    onTogglePasswordVisibility: (() -> Unit)? = null,
) {
    // Passed to BasicTextField below, so focused follows the focus of the inner text input and
    // drives the border width and colour.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    // Attached to the BasicTextField; the Row's click handler calls requestFocus on it.
    val focusRequester = remember { FocusRequester() }

    Column(verticalArrangement = Arrangement.spacedBy(7.dp), horizontalAlignment = Alignment.Start) {
        Text(label, color = ink500, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, fontFamily = iqSansFontFamily)
        // Tapping anywhere on the field box moves focus into the text input.
        Row(
            Modifier
                .fillMaxWidth()
                .height(50.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(paper0)
                .border(
                    width = if (focused) 1.5.dp else 1.dp,
                    color = if (focused) brand600 else line,
                    shape = RoundedCornerShape(12.dp),
                )
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) { focusRequester.requestFocus() }
                .padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Decorative, so it has no content description.
            Icon(leadingIcon, contentDescription = null, modifier = Modifier.size(19.dp), tint = ink400)
            // weight(1f) gives the input all width between the leading icon and the optional eye
            // icon.
            Box(Modifier.weight(1f)) {
                BasicTextField(
                    value = value,
                    onValueChange = onValueChange,
                    modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
                    singleLine = true,
                    textStyle = TextStyle(color = ink900, fontSize = 15.sp, fontFamily = iqSansFontFamily),
                    visualTransformation = when {
                        // Changes only how the text is drawn; value and onValueChange still carry
                        // the plain password.
                        isPassword && !passwordVisible -> PasswordVisualTransformation()
                        else -> VisualTransformation.None
                    },
                    interactionSource = interactionSource,
                    cursorBrush = SolidColor(brand600),
                    decorationBox = { innerTextField ->
                        if (value.isEmpty()) {
                            // Shown only while value is empty, so the first typed character, even
                            // a space, hides it.
                            Text(placeholder, color = ink300, fontSize = 15.sp, fontFamily = iqSansFontFamily)
                        }
                        innerTextField()
                    },
                )
            }
            // Both are needed: a password field without a toggle callback gets no eye icon and
            // stays masked.
            if (isPassword && onTogglePasswordVisibility != null) {
                // A separate source with indication null, so eye taps show no ripple and are not
                // reported to the text field's interaction source.
                val eyeInteractionSource = remember { MutableInteractionSource() }
                Icon(
                    TablerIcons.Eye,
                    contentDescription = if (passwordVisible) "Ocultar senha" else "Mostrar senha",
                    modifier = Modifier
                        .size(19.dp)
                        .clickable(interactionSource = eyeInteractionSource, indication = null) {
                            // Only calls the caller, which must flip passwordVisible; this
                            // composable keeps no visibility state of its own.
                            onTogglePasswordVisibility()
                        },
                    tint = ink400,
                )
            }
        }
    }
}

@Composable
private fun IqPrimaryButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean,
    loading: Boolean,
) {
    // The background depends only on enabled. LoginScreen already folds !loading into enabled, so
    // during sign-in the button turns grey and shows the spinner, and clicks stay off.
    Box(
        Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (enabled) brand600 else Color(0xFFE2E7F0))
            .clickable(enabled = enabled && !loading, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Loading replaces the label with a small spinner in paper0, sized to fit inside the 48 dp
        // height.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                color = paper0,
                strokeWidth = 2.5.dp,
            )
        } else {
            // Grey text on the grey background when disabled, paper0 on brand600 when enabled.
            Text(
                text,
                color = if (enabled) paper0 else Color(0xFF9AA7BC),
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = iqSansFontFamily,
            )
        }
    }
}

/**
 * Lists the agencies from AuthState and marks the effective one as current. Any other row sends
 * its agencyId to onSelectAgency.
 */
@Composable
private fun AgencyPickerScreen(
    state: AuthState?,
    onSelectAgency: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // A null state gives an empty list, so only the top bar and the section label are shown.
    val agencies: List<AgencySummary> = state?.agencies ?: emptyList()
    // When null, no row counts as current, so every row is clickable and none shows the check
    // mark.
    val currentAgencyId: Int? = state?.effectiveAgencyId

    Column(
        Modifier.fillMaxSize().background(paper0),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            Modifier.fillMaxWidth().padding(start = 4.dp, top = 6.dp, end = 6.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Closing goes only through onDismiss; nothing here changes the selection.
            IconButton(onClick = onDismiss) {
                Icon(TablerIcons.X, contentDescription = "Voltar", tint = ink900)
            }
            Text("Trocar empresa", color = ink900, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = iqSansFontFamily)
        }
        LazyColumn(
            Modifier.fillMaxSize().padding(horizontal = 18.dp),
            contentPadding = PaddingValues(bottom = 18.dp),
        ) {
            // Placed inside the LazyColumn as its first item, so the label scrolls with the list.
            item {
                Text(
                    "SUAS EMPRESAS",
                    modifier = Modifier.padding(horizontal = 4.dp, vertical = 8.dp),
                    color = ink400,
                    style = IqTextStyles.tag,
                )
            }
            // agencyId is used as the lazy key, so ids must be unique; LazyColumn throws on
            // duplicate keys.
            items(agencies, key = { it.agencyId }) { agency ->
                val isCurrent = agency.agencyId == currentAgencyId
                // clip comes before clickable, so the touch area follows the rounded shape. Clicks
                // depend only on isCurrent, so inactive agencies also call onSelectAgency, while
                // tapping the current one does nothing.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 4.dp, vertical = 4.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (isCurrent) soft100 else paper0)
                        .clickable(enabled = !isCurrent) { onSelectAgency(agency.agencyId) }
                        .border(
                            width = if (isCurrent) 1.dp else 0.dp,
                            color = if (isCurrent) brand100 else paper0,
                            shape = RoundedCornerShape(12.dp),
                        )
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(11.dp),
                ) {
                    // mod, unlike %, never returns a negative number: a hash of -3 with 8 colours
                    // gives 5, not -3. The same name always gets the same colour.
                    val colorIndex = agency.name.hashCode().mod(AvatarPalette.size)
                    Box(
                        Modifier
                            .size(38.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(AvatarPalette[colorIndex]),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Leading spaces are trimmed before taking the first character, so "
                        // acme" shows "A". An empty or blank name shows "?".
                        Text(
                            agency.name.trim().firstOrNull()?.uppercaseChar()?.toString() ?: "?",
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = iqSansFontFamily,
                        )
                    }
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(1.dp)) {
                        Text(agency.name, color = ink900, maxLines = 1, style = IqTextStyles.nameMedium)
                        // Null parts are dropped and a blank tradeName counts as missing:
                        // tradeName "Acme Ltda" with slug "acme" gives "Acme Ltda · acme", and a
                        // blank tradeName gives just "acme".
                        val tenantText = listOfNotNull(agency.tradeName?.takeIf { it.isNotBlank() }, agency.slug).joinToString(" · ")
                        Text(tenantText, color = ink500, maxLines = 1, style = IqTextStyles.meta)
                    }
                    when {
                        // The current check is tested first, so the current agency shows the check
                        // mark whether or not it is active. Other rows show a chevron if active,
                        // or the "inativa" pill if not.
                        isCurrent -> Icon(TablerIcons.Check, contentDescription = null, tint = brand600, modifier = Modifier.size(19.dp))
                        agency.isActive -> Icon(TablerIcons.ChevronRight, contentDescription = null, tint = ink400, modifier = Modifier.size(19.dp))
                        else -> Box(
                            Modifier.clip(RoundedCornerShape(20.dp)).background(line).padding(horizontal = 8.dp, vertical = 3.dp),
                        ) {
                            Text("inativa", color = ink500, fontSize = 9.sp, fontWeight = FontWeight.Bold, fontFamily = iqSansFontFamily)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Indexed by the hash of the agency name modulo its size, so adding, removing or reordering
 * colours changes the avatar colour of existing agencies.
 */
internal val AvatarPalette = listOf(
    Color(0xFF2563EB), Color(0xFF0891B2), Color(0xFF7C3AED), Color(0xFFD97706),
    Color(0xFFDB2777), Color(0xFF059669), Color(0xFF4F46E5), Color(0xFF0EA5E9),
)
