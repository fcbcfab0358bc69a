package nl.brileto.designtest

/**
 * Default result handler for the startup request that ignores the response.
 */

internal object RestClientStartupIgnore  : ((nl.brileto.designtest.RestClient.Companion.StartupResponse?) -> Unit)
{
    override fun invoke(response: nl.brileto.designtest.RestClient.Companion.StartupResponse?)
    {

    }
}
