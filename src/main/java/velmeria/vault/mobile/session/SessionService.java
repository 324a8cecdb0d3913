/*
 * Declares session operations as Kotlin suspend functions seen from Java. Each one takes a
 * Continuation and returns Object, carrying either a suspension marker or the result.
 */
package velmeria.vault.mobile.session;

import vaultsession.VaultSession;

import errors.ErrorResult;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import container.NavGraphScope;

import userinfo.UserInfo;

import velmeria.vault.mobile.common.Response;

public interface SessionService {
    Object save(UserInfo userData, VaultSession authResult, Continuation<? super Unit> continuation);

    Object anyMatch(Function1<? super NavGraphScope, Boolean> onUniqueUser, Continuation<? super Boolean> continuation);



    /**
     * The result is a Response holding either an ErrorResult or an Integer status for the vault
     * id.
     */
    Object fetchSessionStatus(int vaultId, Continuation<? super Response<? extends ErrorResult, Integer>> continuation);
}
