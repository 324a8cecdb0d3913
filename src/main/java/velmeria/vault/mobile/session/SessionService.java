package velmeria.vault.mobile.session;

import auth.AuthResult;

import errors.ErrorResult;

import functions.LambdaFunction;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import navgraph.NavGraphScope;

import user.UserData;

import velmeria.vault.mobile.common.Response;

/**
 * Kotlin suspend functions seen from Java: each takes a Continuation and returns either the result
 * or a suspension marker.
 */
public interface SessionService {
    Object saveSession(UserData userData, AuthResult authResult, Continuation<? super Unit> continuation);

    Object anyMatch(LambdaFunction<? super NavGraphScope, Boolean> onUniqueUser, Continuation<? super Boolean> continuation);



    /**
     * Completes with a Response holding either an ErrorResult or an Integer status.
     */
    Object fetchSessionStatus(int vaultId, Continuation<? super Response<? extends ErrorResult, Integer>> continuation);
}
