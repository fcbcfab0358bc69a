package nl.brileto.designtest

import nl.brileto.designtest.utilities.Try

/**
 * Default result handler for the container GCM request that ignores the result.
 */

internal object RestClientContainerGcmIgnore  : ((Try<org.json.JSONObject>) -> Unit)
{
    override fun invoke(result: Try<org.json.JSONObject>)
    {

    }
}
