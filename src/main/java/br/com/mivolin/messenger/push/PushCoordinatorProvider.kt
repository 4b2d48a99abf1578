/*
 * Lets the application context expose a PushCoordinator, which the messaging service reaches by
 * casting to this interface.
 */
package br.com.mivolin.messenger.push

interface PushCoordinatorProvider {
    val pushCoordinator: PushCoordinator
}
