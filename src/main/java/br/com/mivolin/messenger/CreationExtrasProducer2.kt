/*
 * Supplies the CreationExtras used when creating a ViewModel for an activity, using a caller-given
 * producer first.
 */
package br.com.mivolin.messenger

import androidx.activity.ComponentActivity

class CreationExtrasProducer2(
    private val extrasProducer: (() -> androidx.lifecycle.viewmodel.CreationExtras)?,
    private val activity: ComponentActivity,
) : Function0<androidx.lifecycle.viewmodel.CreationExtras> {
    override fun invoke(): androidx.lifecycle.viewmodel.CreationExtras {
        // With no producer, the activity's default creation extras are returned instead.
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
