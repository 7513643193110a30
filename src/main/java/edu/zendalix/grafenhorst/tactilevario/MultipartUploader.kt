/*
 * Builds a multipart/form-data body by hand and streams it over HttpURLConnection. Callers queue
 * files with addFile, may set a listener, then call send. send writes each queued part between
 * boundary lines and closes the body with the terminating boundary. A 2xx answer's body text goes
 * to onSuccess and any other status code goes to onFailure. The part list and boundary last as
 * long as the uploader, so every send writes all parts queued so far.
 */
package edu.zendalix.grafenhorst.tactilevario

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Sends files as a multipart/form-data POST to url and tells the listener how the server answered.
 */
class MultipartUploader(private val url : URL) {

    interface UploadListener {
        fun onSuccess(response : String)
        fun onFailure(code : Int)
    }

    private class Part(val fieldName : String, val file : File, val fileName : String)

    /**
     * The millisecond clock makes the boundary differ between uploaders. It is fixed per instance,
     * so the Content-Type header and the body always name the same one.
     */
    private val boundary = "----TactileVario" + System.currentTimeMillis()

    private val parts = mutableListOf<Part>()

    private var listener : UploadListener? = null

    fun addFile(fieldName : String, file : File, fileName : String, type : String) {
        // The sent file name is fileName and type joined by a dot, so "log" and "csv" give
        // "log.csv".
        parts.add(Part(fieldName, file, "$fileName.$type"))
    }

    fun setUploadListener(listener : UploadListener) {
        this.listener = listener
    }

    /**
     * Posts the request on the calling thread. A server that can't be reached throws, as
     * HttpURLConnection does (ConnectException, NoRouteToHostException).
     */
    fun send() {
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
        // use closes the body stream before responseCode is read, so the whole body, terminator
        // included, has been written by then.
        connection.outputStream.use { out ->
            for (part in parts) {
                out.write(("--$boundary\r\nContent-Disposition: form-data; name=\"${part.fieldName}\"; " +
                        "filename=\"${part.fileName}\"\r\nContent-Type: application/octet-stream\r\n\r\n").toByteArray())
                part.file.inputStream().use { it.copyTo(out) }
                out.write("\r\n".toByteArray())
            }
            out.write("--$boundary--\r\n".toByteArray())
        }
        val code = connection.responseCode
        // Only codes 200 to 299 count as success. With no listener set, the safe calls skip their
        // arguments, so neither the body nor the code is read out.
        if (code in 200..299) {
            listener?.onSuccess(connection.inputStream.bufferedReader().use { it.readText() })
        }
        else {
            listener?.onFailure(code)
        }
        connection.disconnect()
    }
}
