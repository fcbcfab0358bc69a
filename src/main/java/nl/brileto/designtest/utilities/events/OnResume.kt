/*
 * Event type built with an Activity, which it does not keep as a property.
 */
package nl.brileto.designtest.utilities.events

import android.app.Activity

class OnResume(activity: Activity)
