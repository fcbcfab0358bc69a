/*
 * Builds a Volley multipart POST that uploads one file plus optional text fields and reports
 * upload progress. The init block assembles and builds the multipart entity once. Volley then
 * reads its content type and calls getBody, which writes the entity through CountingOutputStream
 * so the listener receives a running byte count and a percentage. The reply is decoded as UTF-8
 * text and passed to mListener.
 */
package nl.brileto.designtest.support

import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyLog

import cz.msebera.android.httpclient.HttpEntity
import cz.msebera.android.httpclient.entity.ContentType
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder
import cz.msebera.android.httpclient.entity.mime.content.FileBody
import cz.msebera.android.httpclient.util.CharsetUtils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FilterOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.UnsupportedEncodingException

import kotlin.text.Charsets

class VolleyFileSend(
    url: String,
    errorListener: Response.ErrorListener,
    private val mListener: Response.Listener<String>,
    private val mFilePart: File,
    private val fileLength: Long,
    private val mStringPart: MutableMap<String, String>?,
    private val headerParams: Map<String, String>,
    partName: String,
    private val multipartProgressListener: MultipartProgressListener,
) : Request<String>(Request.Method.POST, url, errorListener) {
    internal var entity =
        MultipartEntityBuilder.create();
    private val FILE_PART_NAME: String = partName
    /**
     * Set once at the end of init after every part has been added; getBodyContentType and getBody
     * both read this built entity.
     */
    internal var httpentity: HttpEntity;

    interface MultipartProgressListener {
        fun transferred(transfered: Long, progress: Int)
    }

    /**
     * Counts every byte written through it, including boundaries, part headers and text fields,
     * not only the file's bytes. fileLength must be nonzero, or the percentage division throws
     * ArithmeticException.
     */
    class CountingOutputStream(
        out: OutputStream,
        private val fileLength: Long,
        private val progListener: MultipartProgressListener?,
    ) :
        FilterOutputStream(out) {
        private var transferred: Long = 0

        @Throws(IOException::class)
        override fun write(b: ByteArray, off: Int, len: Int) {
            // Passes the whole chunk straight to out instead of using FilterOutputStream's
            // byte-by-byte default, so the single-byte override is not reached and no byte is
            // counted twice.
            out.write(b, off, len);
            if (progListener != null) {
                transferred += len.toLong()
                // Example: with fileLength 200 and 50 bytes written, 100*50/200 = 25; the
                // arithmetic is done in Long before truncating to Int.
                progListener.transferred(transferred, (100 * transferred / fileLength).toInt())
            }
        }

        @Throws(IOException::class)
        override fun write(b: Int) {
            out.write(b)
            if (progListener != null) {
                transferred++;
                progListener.transferred(transferred, (100 * transferred / fileLength).toInt())
            }
        }
    }

    init {
        entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            entity.setCharset(CharsetUtils.get("UTF-8"));
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace();
        }

// Building the Multipart body
        buildMultipartEntity();

// Initializing the Http Entity object with the multipart body.
        httpentity = entity.build();
    }

    // Function to Build the multipart entity body.
    private fun buildMultipartEntity() {
        // The file part is declared as image/gif and uses the file's own name as its filename.
        entity.addPart(FILE_PART_NAME, FileBody(mFilePart, ContentType.create("image/gif"), mFilePart.name));

// All other parameters are to be sent as String parameter only.

        if (mStringPart != null) {
            // A null map sends only the file part; each entry becomes one plain text part.
            for ((key, value) in mStringPart) {
                entity.addTextBody(key, value)
            }
        }
    }
    override fun getBodyContentType(): String {
        return httpentity.contentType.value;
    }
    @Throws(AuthFailureError::class)
    override fun getBody(): ByteArray {
        val bos = ByteArrayOutputStream()
        try {
            // The whole body is written into memory here, so progress callbacks fire as bytes are
            // copied into bos, before Volley transmits them.
            httpentity.writeTo(CountingOutputStream(bos, fileLength, multipartProgressListener));
        } catch (e: IOException) {
            // Only a log line is written, and any bytes that already reached bos are still
            // returned.
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }
    /**
     * Parsing the network response received from the server.
     */
    override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
        try {
            return Response.success(
                String(response.data, Charsets.UTF_8),
                cacheEntry
            );
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace();
        }
        return Response.success(
            String(response.data, Charsets.UTF_8),
            cacheEntry
        );
    }

    override fun deliverResponse(response: String) {
        mListener.onResponse(response);
    }
}
