/*
 * Relays multipart upload progress, the bytes transferred and the progress value, to the stored
 * progress function.
 */
package nl.brileto.designtest

import nl.brileto.designtest.support.VolleyFileSend

class RestClientUploadProgress(val progress: (Long, Int) -> Unit) : VolleyFileSend.MultipartProgressListener
{
    override fun transferred(transfered: Long, progress: Int)
    {
        this.progress(transfered, progress)
    }
}
