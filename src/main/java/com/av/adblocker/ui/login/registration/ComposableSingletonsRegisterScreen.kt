package com.av.adblocker.ui.login.registration

import androidx.compose.runtime.Composable
import com.av.adblocker.ui.login.LoginFormState

object ComposableSingletonsRegisterScreen {

    /**
     * Renders RegisterScreen with a fresh LoginFormState and callbacks that ignore their
     * arguments, so nothing is submitted or dismissed; true is passed to isCreateMode.
     */
    internal val lambda1: @Composable () -> Unit = {

            val loginFormState = LoginFormState()
            val registerAction = { _: String, _: String, _: String, _: String -> }
            val skipRegister = { _: String, _: String, _: String -> }
            val dismissScreen = {  }
            val errorShown = {  }
            val skipRegisterButtonShown = true
            RegisterScreen(
                loadingViewState = false,
                isTablet = false,
                loginFormState = loginFormState,
                dataValidation = registerAction,
                register = skipRegister,
                onBackPressed = dismissScreen,
                isTabletLandScape = false,
                isCreateMode = skipRegisterButtonShown,
                navigateToLogin = errorShown
            )

        }

}
