/*
 * Returns the activity's default ViewModelProvider.Factory on each call, for code that asks for a
 * factory producer.
 */
package br.com.mivolin.messenger

import androidx.activity.ComponentActivity

class ViewModelFactoryProducer(
    private val activity: ComponentActivity,
) : Function0<androidx.lifecycle.ViewModelProvider.Factory> {
    override fun invoke(): androidx.lifecycle.ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
