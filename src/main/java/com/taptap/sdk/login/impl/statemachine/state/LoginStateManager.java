/*
 * Holds the current login state in a coroutine state flow that starts at Idle and gives observers
 * a read-only view. Each transition replaces the whole state with a new value. Cancel and failure
 * copy the session id of the state being left, so the session id is kept through to the outcome.
 * checkNoRequestInProgress only reads the state and rejects a new request while one is running.
 */
package com.taptap.sdk.login.impl.statemachine.state;

import kotlinx.coroutines.flow.StateFlowKt;

import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.impl.data.model.LoginRequest;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.flow.MutableStateFlow;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.StateFlow;

public final class LoginStateManager {

    private final MutableStateFlow<LoginState> _stateFlow = StateFlowKt.MutableStateFlow(LoginState.Idle.INSTANCE);
    /**
     * Observers collect this view; writes go only through the private mutable flow inside this
     * class.
     */
    private final StateFlow<LoginState> stateFlow = FlowKt.asStateFlow(_stateFlow);

    public final LoginState getCurrentState() {
        return _stateFlow.getValue();
    }

    public final StateFlow<LoginState> getStateFlow() {
        return stateFlow;
    }

    public final void transitionToAuthInProgress(LoginState.AuthInProgress newState) {
        Intrinsics.checkNotNullParameter(newState, "newState");

        _stateFlow.setValue(newState);
    }

    public final void transitionToCancelled(LoginRequest request) {
        LoginState currentState = getCurrentState();
        // The session id comes from the state being replaced rather than from the request.
        _stateFlow.setValue(new LoginState.Cancelled(currentState.getSessionId(), request));
    }

    public final void transitionToFailed(LoginRequest request, TapTapException exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");

        LoginState currentState = getCurrentState();
        _stateFlow.setValue(new LoginState.Failed(currentState.getSessionId(), request, exception));
    }

    public final void transitionToHandlingResponse() {
        LoginState currentState = getCurrentState();
        // Passes the whole current state into HandlingResponse, not just its session id.
        _stateFlow.setValue(new LoginState.HandlingResponse(currentState));
    }

    public final void transitionToLoggedOut() {
        _stateFlow.setValue(LoginState.LoggedOut.INSTANCE);
    }

    public final void transitionToLoginInProgress(LoginState.LoginInProgress newState) {
        Intrinsics.checkNotNullParameter(newState, "newState");

        _stateFlow.setValue(newState);
    }

    public final void transitionToSuccess(LoginRequest request) {
        Intrinsics.checkNotNullParameter(request, "request");

        // Unlike cancel and failure, success takes its session id from the request instead of the
        // current state.
        _stateFlow.setValue(new LoginState.Success(request.getSessionId(), request));
    }

    public final void checkNoRequestInProgress() throws TapTapException {
        LoginState currentState = getCurrentState();
        // Only these three states throw; any other state, such as Idle, Failed or Success, lets a
        // new request proceed.
        if ((currentState instanceof LoginState.LoginInProgress) ||
            (currentState instanceof LoginState.AuthInProgress) ||
            (currentState instanceof LoginState.HandlingResponse)) {
            throw new TapTapException("Another login request is in progress");
        }
    }

}
