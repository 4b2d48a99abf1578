/*
 * Returns the activity's ViewModelStore on each call, so ViewModels are kept in that activity's
 * store.
 */
package br.com.mivolin.messenger

import androidx.activity.ComponentActivity

class ViewModelStoreProducer2(
    private val activity: ComponentActivity,
) : Function0<androidx.lifecycle.ViewModelStore> {
    override fun invoke(): androidx.lifecycle.ViewModelStore {
        return activity.viewModelStore
    }
}
