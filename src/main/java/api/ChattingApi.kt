/*
 * Stores login tokens in the "AtLast" shared preferences and sends authenticated HTTPS requests to
 * the server. Each request path reads "AccessToken" from that same preferences file for a Bearer
 * header, so requests carry credentials only after saveLoginInfo has stored a token; with none
 * stored the header is left off. createRequest hands plain requests to ApiRequest wrapped in an
 * Observable, while the two photo methods build a multipart body by hand and push ResultData into
 * an emitter the caller supplies. sendChattingPhoto emits progress percentages before the response
 * item, sendPhoto emits only the response item, and both call onComplete in their finally block.
 */
package api

import android.content.ContentValues
import android.content.Context
import android.system.ErrnoException
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLConnection
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLException
import org.json.JSONException
import org.json.JSONObject
import sa.ApiRequest

class ChattingApi {

    companion object {
        /**
         * getString throws JSONException when "access_token" or "refresh_token" is missing, so
         * such a response leaves the stored values untouched. "userseqid" is optional, and a
         * UserSeqId stored earlier is kept when it is absent. apply() writes to disk in the
         * background, but later reads of these preferences in the same process already see the new
         * values.
         */
        @Throws(JSONException::class)
        fun saveLoginInfo(context: Context, json: JSONObject, loginType:String) {
            val accessToken = json.getString("access_token")
            val refreshToken = json.getString("refresh_token")
            if (accessToken != null && refreshToken != null) {
                val editor = context.getSharedPreferences("AtLast", Context.MODE_PRIVATE).edit()
                editor.putString("AccessToken", accessToken) // 값 초기화
                editor.putString("RefreshToken", refreshToken) // 값 초기화
                if (json.has("userseqid")) editor.putInt("UserSeqId", json.getInt("userseqid"))
                editor.putString("LoginType", loginType)
                editor.apply()
            }
        }

        /**
         * Nothing is sent until subscription: Observable.create calls ApiRequest.subscribe once
         * for each subscriber, so subscribing twice sends the request twice. The body format is
         * fixed to UrlEncoded here, and endpoint.path is appended to a fixed host and port rather
         * than to an ApiEndpoint base as the photo methods do.
         */
        fun createRequest(context: Context?, endpoint: ApiEndpoint, method: HttpMethod, parameters: Any?): Observable<ResultData> {
            val url = "https://www.server.example:11512" + endpoint.path
            val bodyFormat = BodyFormat.UrlEncoded
            val request = ApiRequest(context, parameters, method, url, bodyFormat)
            return Observable.create(request)
        }

        /**
         * Runs the whole upload on the calling thread and blocks until the response is read,
         * reporting through the given emitter instead of returning a value. The request URL is the
         * ChattingApiURL path followed by the ChattingSendPhoto path.
         */
        fun sendChattingPhoto(context: Context, imageData: File, parameters: ContentValues, emitter: ObservableEmitter<ResultData>) {
            var readSize: Int

            val url = ApiEndpoint.ChattingApiURL.path + ApiEndpoint.ChattingSendPhoto.path
            val urlData = URL(url)
            val httpConn = urlData.openConnection() as HttpsURLConnection
            httpConn.setConnectTimeout(100000)
            httpConn.setReadTimeout(100000)
            httpConn.setRequestProperty("Accept", "application/json")
            // The boundary in this header must stay identical to the boundary value below that
            // separates the body parts; changing only one leaves the server unable to split the
            // parts.
            httpConn.setRequestProperty("Content-Type", "multipart/form-data;charset=UTF-8;boundary=^-----^")
            httpConn.setRequestMethod("POST")

            // Cache 정책을 사용하지 않고 매번 새 응답을 받도록 한다.
            httpConn.setUseCaches(false)
            httpConn.setDefaultUseCaches(false)
            // setDoOutput(true) must come before outputStream is requested, or the connection
            // refuses to give a body stream.
            httpConn.setDoOutput(true)

            // OAuth2 Header를 동적으로 전달
            context.getSharedPreferences("AtLast", Context.MODE_PRIVATE).getString("AccessToken", null)?.let { accessToken ->
                httpConn.setRequestProperty("Authorization", "Bearer $accessToken")
            }

            val boundary = "^-----^"
            val LINE_FEED = "\r\n"
            val filename = imageData.name

            try {
                // 데이터를 전송하는 부분입니다. (원형)
                val outputStream = httpConn.outputStream

                // 일반 파라메터를 UTF-8로 전송
                val writer = PrintWriter(OutputStreamWriter(outputStream, "UTF-8"), true)
                // Each ContentValues entry becomes its own text part; a null value is written as
                // the text "null", because Writer.append writes that word for a null sequence.
                for (p in parameters.keySet()) {
                    writer.append("--" + boundary).append(LINE_FEED)
                    writer.append("Content-Disposition: form-data; name=\"" + p + "\"").append(LINE_FEED)
                    writer.append("Content-Type: text/plain; charset=UTF-8").append(LINE_FEED)
                    writer.append(LINE_FEED)
                    writer.append(parameters.getAsString(p)).append(LINE_FEED)
                    writer.flush()
                }

                // 파일을 전송
                writer.append("--" + boundary).append(LINE_FEED)
                // The file part is named "image" and carries the file's own name. The file bytes
                // go straight to outputStream, bypassing the writer, so the writer is flushed
                // first to make its header text come before the raw bytes.
                writer.append("Content-Disposition: form-data; name=\"image\"; filename=\"" + filename + "\"").append(LINE_FEED)
                writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(filename)).append(LINE_FEED)
                writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED)
                writer.append(LINE_FEED)
                writer.flush()
                val inputStream = FileInputStream(imageData)
                // available() is used as the file size. For an empty file it is 0, the first read
                // returns -1 and the loop never runs, so the division by fileSize below is never
                // reached.
                val fileSize = inputStream.available()
                // A 500,000-byte file gives a 5,000-byte buffer and about 100 progress events,
                // while a size under 100 uses 2048.
                val increaseSize = if (fileSize >= 100) fileSize / 100 else 2048 // 파일 크기에 따른 진행율을 표시하기 위한 전송 건수 처리
                val buffer = ByteArray(increaseSize) // 2KB 씩 업로드 또는 업로드할 파일 크기에 따라
                readSize = inputStream.read(buffer)
                var totalSize = 0
                // Progress is reported after each chunk is written, with a 10 ms pause per chunk.
                // Sizes that are not a multiple of 100 leave a remainder and give more events than
                // 100: 199 bytes gives a 1-byte buffer and 199 events, and 250 bytes gives a
                // 2-byte buffer and 125 events.
                while (readSize > 0) {
                    outputStream.write(buffer, 0, readSize) //작성된 버퍼 출력.
                    totalSize += readSize
                    readSize = inputStream.read(buffer)
                    // The 100L makes the product a Long; as an Int, totalSize * 100 would overflow
                    // once more than 21,474,836 bytes had been sent. Example: 250,000 of 500,000
                    // bytes gives 25,000,000 / 500,000 = 50.
                    val totalPercent = (totalSize * 100L / fileSize).toInt() // 전체 파일 크기에 대한 전송된 총 크기의 비율
                    val progressResult = ResultData(totalPercent) // ResultData 클래스 이용, 진행율만 화면에 표시하기 위해
                    emitter.onNext(progressResult)
                    Thread.sleep(10) // 속도 조절
                }
                outputStream.flush()
                inputStream.close()

                // A CRLF after the raw file bytes and then the boundary with a trailing "--" close
                // the multipart body, so the server knows no further part follows.
                writer.append(LINE_FEED).flush()
                writer.append("--" + boundary + "--").append(LINE_FEED).flush()// End of multipart/form-data.
                writer.flush()
                writer.close()

                val resultStream: InputStream
                // 정상적인 서버 응답을 받음
                if (httpConn.responseCode == HttpsURLConnection.HTTP_OK) {
                    val streamReader = InputStreamReader(httpConn.inputStream, "UTF-8")
                    val reader = BufferedReader(streamReader)

                    val builder = StringBuilder()
                    // readLine drops line terminators and the lines are joined with no separator,
                    // so a body "a\nb" becomes "ab"; the joined text is then trimmed before it is
                    // emitted.
                    do {
                        val line = reader.readLine() ?: break
                        builder.append(line)
                    } while (true)
                    if (builder.isNotEmpty()) {
                        val requestResult = builder.toString()
                        val stringResult = requestResult.trim()
                        val resultData = ResultData(httpConn.responseCode, stringResult)
                        emitter.onNext(resultData)
                    } else {
                        // An empty body is emitted with a null string rather than an empty one.
                        val resultData = ResultData(httpConn.responseCode, null)
                        emitter.onNext(resultData)
                    }

                    reader.close()
                    streamReader.close()
                    resultStream = httpConn.inputStream
                } else {
                    // An error answered without a body has no error stream, and reads as empty.
                    val errorStream = httpConn.errorStream ?: ByteArrayInputStream(ByteArray(0))
                    val streamReader = InputStreamReader(errorStream, "UTF-8")
                    val reader = BufferedReader(streamReader)
                    val builder = StringBuilder()
                    do {
                        val line = reader.readLine() ?: break
                        builder.append(line)
                    } while (true)
                    if (builder.isNotEmpty()) {
                        val requestResult = builder.toString()
                        val stringResult = requestResult.trim()
                        val resultData = ResultData(httpConn.responseCode, stringResult)
                        emitter.onNext(resultData)
                    } else {
                        val resultData = ResultData(httpConn.responseCode, null)
                        emitter.onNext(resultData)
                    }

                    reader.close()
                    streamReader.close()
                    resultStream = errorStream
                }
                resultStream.close()
                outputStream.close()
            } catch (e: Exception) {
                // 네트워크 관련 예외만 emitter로 전달하고 나머지는 그대로 던진다.
                if (e is ErrnoException || e is SocketException || e is SocketTimeoutException || e is SSLException) {
                    emitter.onError(e)
                } else {
                    throw e
                }
            } finally {
                // The finally block runs after success, after a reported error and on a rethrow
                // alike, so each path disconnects and calls onComplete.
                httpConn.disconnect()
                emitter.onComplete()
            }

        }


        /**
         * Same multipart upload as sendChattingPhoto, but with no progress events: url is appended
         * to ApiEndpoint.BaseURL.path and methodType.name becomes the request method, so the enum
         * constant names must be valid HTTP method names such as POST.
         */
        fun sendPhoto(url:String, context: Context, photoType: PhotoType, parameters: ContentValues, imageData: File, emitter: ObservableEmitter<ResultData>, methodType:HttpMethod) {
            var readSize: Int

            val requestUrl = ApiEndpoint.BaseURL.path + url
            val urlData = URL(requestUrl)
            val httpConn = urlData.openConnection() as HttpsURLConnection
            httpConn.setConnectTimeout(100000)
            httpConn.setReadTimeout(100000)
            httpConn.setRequestProperty("Accept", "application/json")
            httpConn.setRequestProperty("Content-Type", "multipart/form-data;charset=UTF-8;boundary=^-----^")
            httpConn.setRequestMethod(methodType.name)

            // Cache 정책을 사용하지 않고 매번 새 응답을 받도록 한다.
            httpConn.setUseCaches(false)
            httpConn.setDefaultUseCaches(false)
            httpConn.setDoOutput(true)

            // OAuth2 Header를 동적으로 전달
            context.getSharedPreferences("AtLast", Context.MODE_PRIVATE).getString("AccessToken", null)?.let { accessToken ->
                httpConn.setRequestProperty("Authorization", "Bearer $accessToken")
            }

            val boundary = "^-----^"
            val LINE_FEED = "\r\n"
            val partName = "img"
            var fileName = ""

            // photoType picks the filename sent to the server, and its .jpg extension is what
            // guessContentTypeFromName reads for the part's Content-Type; any other type sends an
            // empty filename.
            when (photoType) {
                PhotoType.Profile -> fileName = "profile.jpg"
                PhotoType.DraviTia -> fileName = "DraviTia.jpg"
                else -> fileName = ""
            }

            try {
                // 데이터를 전송하는 부분입니다. (원형)
                val outputStream = httpConn.outputStream

                // 일반 파라메터를 UTF-8로 전송
                val writer = PrintWriter(OutputStreamWriter(outputStream, "UTF-8"), true)
                for (p in parameters.keySet()) {
                    writer.append("--$boundary").append(LINE_FEED)
                    writer.append("Content-Disposition: form-data; name=\"$p\"").append(LINE_FEED)
                    writer.append("Content-Type: text/plain; charset=UTF-8").append(LINE_FEED)
                    writer.append(LINE_FEED)
                    writer.append(parameters.getAsString(p)).append(LINE_FEED)
                    writer.flush()
                }

                // 파일을 전송
                writer.append("--$boundary").append(LINE_FEED)

                writer.append("Content-Disposition: form-data; name=\"$partName\"; filename=\"$fileName\"").append(LINE_FEED)
                writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(fileName)).append(LINE_FEED)
                writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED)
                writer.append(LINE_FEED)
                writer.flush()
                val inputStream = FileInputStream(imageData)
                // The buffer is sized to the whole available length, so a file is normally written
                // in one chunk. For an empty file the buffer has length 0, read returns 0 rather
                // than -1, the loop is skipped and the file part is sent with no bytes.
                val buffer = ByteArray(inputStream.available())
                readSize = inputStream.read(buffer)
                while (readSize > 0) {
                    outputStream.write(buffer, 0, readSize) //작성된 버퍼 출력.
                    readSize = inputStream.read(buffer)
                }
                outputStream.flush()
                inputStream.close()

                writer.append(LINE_FEED).flush()
                writer.append("--$boundary--").append(LINE_FEED).flush()// End of multipart/form-data.
                writer.flush()
                writer.close()

                val resultStream: InputStream
                // 정상적인 서버 응답을 받음
                if (httpConn.responseCode == HttpsURLConnection.HTTP_OK) {
                    val streamReader = InputStreamReader(httpConn.inputStream, "UTF-8")
                    val reader = BufferedReader(streamReader)

                    val builder = StringBuilder()
                    do {
                        val line = reader.readLine() ?: break
                        builder.append(line)
                    } while (true)
                    if (builder.isNotEmpty()) {
                        val requestResult = builder.toString()
                        val stringResult = requestResult.trim()
                        val resultData = ResultData(httpConn.responseCode, stringResult)
                        emitter.onNext(resultData)
                    } else {
                        val resultData = ResultData(httpConn.responseCode, null)
                        emitter.onNext(resultData)
                    }

                    reader.close()
                    streamReader.close()
                    resultStream = httpConn.inputStream
                } else {
                    // An error answered without a body has no error stream, and reads as empty.
                    val errorStream = httpConn.errorStream ?: ByteArrayInputStream(ByteArray(0))
                    val streamReader = InputStreamReader(errorStream, "UTF-8")
                    val reader = BufferedReader(streamReader)
                    val builder = StringBuilder()
                    do {
                        val line = reader.readLine() ?: break
                        builder.append(line)
                    } while (true)
                    if (builder.isNotEmpty()) {
                        val requestResult = builder.toString()
                        val stringResult = requestResult.trim()
                        val resultData = ResultData(httpConn.responseCode, stringResult)
                        emitter.onNext(resultData)
                    } else {
                        val resultData = ResultData(httpConn.responseCode, null)
                        emitter.onNext(resultData)
                    }

                    reader.close()
                    streamReader.close()
                    resultStream = errorStream
                }
                resultStream.close()
                outputStream.close()
            } catch (e: Exception) {
                // 네트워크 관련 예외만 emitter로 전달하고 나머지는 그대로 던진다.
                if (e is ErrnoException || e is SocketException || e is SocketTimeoutException || e is SSLException) {
                    emitter.onError(e)
                } else {
                    throw e
                }
            } finally {
                httpConn.disconnect()
                emitter.onComplete()
            }
        }

    }

}
