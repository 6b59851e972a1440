/*
 * Either carries out one HTTPS request per subscription and reports it as a single ResultData, or
 * fills in a ChatMessage inside a Realm transaction, depending on which constructor built the
 * object. For a request, subscribe turns ContentValues into a query string for GET or a form body
 * for other methods, writes a JSONObject body as its text, sets headers including the stored
 * Bearer token, reads the status and emits the trimmed body or null before completing. The fields
 * are read back through casts, so calling the method that belongs to the other constructor makes
 * one of those casts throw.
 */
package sa

import android.content.ContentValues
import android.content.Context
import android.util.Log
import app.chatting.ChatMessage
import app.chatting.ContentType
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.realm.Realm
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.URL
import java.net.URLEncoder
import java.util.Date
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject
import api.BodyFormat
import api.HttpMethod
import api.ReadStatus
import api.ResultData

// API 요청(subscribe)과 채팅 메시지 저장(execute)에 함께 쓰이며, 생성자에 따라 필드의 의미가 달라진다.
class ApiRequest : Realm.Transaction, ObservableOnSubscribe<ResultData> {
    /**
     * target holds the Context for a request or the ChatMessage for a transaction; likewise params
     * is the request parameters or the message JSON, method the HttpMethod or the nullable
     * ReadStatus, key the URL or the message id, and extra the BodyFormat or the creation Date.
     */
    @JvmField val target: Any?
    @JvmField val params: Any?
    @JvmField val method: Enum<*>?
    @JvmField val key: String
    @JvmField val extra: Any

    /**
     * contentType defaults to UrlEncoded; context may be null here, and subscribe then reports a
     * NullPointerException instead of sending anything.
     */
    constructor(context: Context?, params: Any?, method: HttpMethod, url: String, contentType: BodyFormat = BodyFormat.UrlEncoded) {
        this.target = context
        this.params = params
        this.method = method
        this.key = url
        this.extra = contentType
    }

    constructor(chatMessage: ChatMessage, messageId: String, json: JSONObject, readStatus: ReadStatus?, createdDate: Date) {
        this.target = chatMessage
        this.key = messageId
        this.params = json
        this.method = readStatus
        this.extra = createdDate
    }

    /**
     * Runs inside a Realm write transaction, where the ChatMessage fields may be changed; the
     * message id and created date are set every time, the content type and read flag only
     * conditionally.
     */
    override fun execute(realm: Realm) {
        val chatMessage = target as ChatMessage
        val messageId = key
        val params = params as JSONObject
        val readStatus = method as ReadStatus?
        val createdDate = extra as Date

        chatMessage.messageId = messageId
        if (params.has("contentType")) {
            val contentTypeValue = params.getString("contentType")
            // The matched ContentType is passed as ordinal + 1: the first constant gives 1 and the
            // third gives 3, and a code that matches no constant falls back to the first one,
            // giving 1.
            chatMessage.setContentTypeFromValue(
                (ContentType.values().find { it.code == contentTypeValue }
                    ?: ContentType.values()[0]).ordinal + 1
            )
        }
        // Only READ changes the flag; any other or a null status leaves the message's read state
        // as it was.
        if (readStatus == ReadStatus.READ) {
            chatMessage.setRead(true)
        }
        chatMessage.createdDate = createdDate
    }

    /**
     * An IOException from connecting, writing or reading propagates out of subscribe, and
     * Observable.create delivers it to the subscriber's onError.
     */
    @Throws(IOException::class)
    override fun subscribe(emitter: ObservableEmitter<ResultData>) {

        val context: Context? = target as Context?
        val params: Any? = this.params
        val method: HttpMethod = this.method as HttpMethod
        val url: String = key
        val contentType: BodyFormat = extra as BodyFormat

        val jsonContentType = "application/json"
        var writer: OutputStreamWriter? = null
        // A null context is reported through onError before any URL or connection is built, and no
        // onComplete follows it.
        if (context == null) {
            emitter.onError(NullPointerException())
            return
        }

        // GET 메소드의 경우 파라미터를 쿼리스트링으로 변환해 둔다.
        var paramStr = ""
        // Only ContentValues parameters become a query string; a JSONObject on GET is neither
        // added to the URL nor sent as a body.
        if (params != null && method === HttpMethod.GET) {
            val stringBuffer = StringBuffer()

            when (params) {
                is ContentValues -> {
                    val values = params.valueSet()
                    var addSplit = false
                    for (value in values) {
                        if (value.key.isEmpty()) continue // 파라미터명이 없으면 pass
                        if (value.value == null) continue // null value라면 파라미터에서 제외한다.
                        val param_name = value.key
                        val param_value = value.value.toString()
                        if (addSplit) {
                            stringBuffer.append("&")
                        }
                        stringBuffer.append(param_name)
                        stringBuffer.append("=")
                        stringBuffer.append(URLEncoder.encode(param_value, "UTF-8"))
                        // addSplit turns on after the first written pair only when the
                        // ContentValues holds two or more entries, skipped ones included. Keys are
                        // written as they are and only values are URL-encoded: {a=1, b=x y} gives
                        // "?a=1&b=x+y", and {a=1, b=null} gives "?a=1".
                        if (!addSplit && params.size() >= 2) {
                            addSplit = true
                        }
                    }
                    // If the ContentValues is empty or every entry is skipped, paramStr is just
                    // "?" and the URL ends with it.
                    paramStr = "?$stringBuffer"
                }
            }
        }

        // url 로그 표시
        Log.d("ATLAST", url)
        // 쿼리스트링이 없으면 파라미터 전체를, 파라미터도 없으면 "Empty params"를 로그로 표시한다.
        val paramsDisplay = if (params != null) params.toString() else "Empty params"
        Log.d("ATLAST", if (paramStr.isEmpty()) paramsDisplay else paramStr)

        // 접속 URL 및 method 에 따라 GET(파라미터를 통해) POST(파라미터 따로 입력)
        val requestUrl = URL(
            url + if (paramStr.isEmpty())
                ""
            else
                paramStr
        )
        val httpConn = requestUrl.openConnection() as HttpsURLConnection
        httpConn.setConnectTimeout(100000)
        httpConn.setReadTimeout(100000)
        httpConn.setRequestProperty("Accept", jsonContentType)
        // The === test works because each enum constant is a single instance; a format other than
        // these two sets no Content-Type header.
        if (contentType === BodyFormat.UrlEncoded) {
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        } else if (contentType === BodyFormat.JSON) {
            httpConn.setRequestProperty("Content-Type", jsonContentType)
        }
        httpConn.setRequestMethod(method.name)

        // Cache 정책을 사용하지 않고 매번 새 응답을 받도록 한다.
        httpConn.setUseCaches(false)
        httpConn.setDefaultUseCaches(false)

        context.getSharedPreferences("AtLast", Context.MODE_PRIVATE).getString("AccessToken", null)?.let { accessToken ->
            httpConn.setRequestProperty("Authorization", "Bearer $accessToken")
        }

        // GET 이외의 메소드는 파라미터를 컨텐츠 본문에 넣는다.
        if (params != null && method !== HttpMethod.GET) {
            // setDoOutput is set only when a body will be written, so a non-GET call with null
            // params sends no body. A ContentValues is form-encoded the same way as the query
            // string above, without the leading "?".
            httpConn.setDoOutput(true)
            val buffer = StringBuffer()

            when (params) {
                is ContentValues -> {
                    val values = params.valueSet()
                    var addSplit = false
                    for (value in values) {
                        if (value.key.isEmpty()) continue // 파라미터명이 없으면 pass
                        if (value.value == null) continue // null value라면 파라미터에서 제외한다.
                        val param_name = value.key
                        val param_value = value.value.toString()
                        if (addSplit) {
                            buffer.append("&")
                        }
                        buffer.append(param_name)
                        buffer.append("=")
                        buffer.append(URLEncoder.encode(param_value, "UTF-8"))
                        if (!addSplit && params.size() >= 2) {
                            addSplit = true
                        }
                    }
                }
                is JSONObject -> {
                    buffer.append(params.toString())
                }
            }
            // With no charset given, OutputStreamWriter uses the platform default; the writer
            // stays open until after the response has been read.
            writer = OutputStreamWriter(httpConn.getOutputStream())
            writer.write(buffer.toString())
            writer.flush()
        }

        // 정상적인 서버 응답을 받음
        if (httpConn.getResponseCode() < HttpsURLConnection.HTTP_BAD_REQUEST) {
            val streamReader = InputStreamReader(httpConn.getInputStream(), "UTF-8")
            val reader = BufferedReader(streamReader)

            val builder = StringBuilder()
            do {
                val line = reader.readLine() ?: break
                builder.append(line)
            } while (true)
            val result: ResultData
            if (builder.length > 0) {
                val requestResult = builder.toString()
                val resultStr = requestResult.trim()
                // 수신한 값을 로그로 표시한다.
                Log.d("ATLAST", resultStr)
                result = ResultData(httpConn.getResponseCode(), resultStr)
            } else {
                result = ResultData(httpConn.getResponseCode(), null)
            }
            emitter.onNext(result)
            reader.close()
            streamReader.close()
        } else {
            // An error answered without a body has no error stream, and reads as empty.
            val streamReader = InputStreamReader(httpConn.getErrorStream() ?: ByteArrayInputStream(ByteArray(0)), "UTF-8")
            val reader = BufferedReader(streamReader)

            val builder = StringBuilder()
            do {
                val line = reader.readLine() ?: break
                builder.append(line)
            } while (true)
            val result: ResultData
            if (builder.length > 0) {
                val requestResult = builder.toString()
                val resultStr = requestResult.trim()
                result = ResultData(httpConn.getResponseCode(), resultStr)
            } else {
                result = ResultData(httpConn.getResponseCode(), null)
            }
            emitter.onNext(result)
            reader.close()
            streamReader.close()
        }
        // The same status test picks out the stream the branch above read, so that it can be
        // closed; the error stream can be null, hence the ?. call.
        if (httpConn.getResponseCode() < HttpsURLConnection.HTTP_BAD_REQUEST) {
            val resultStream = httpConn.getInputStream()
            resultStream.close()
        } else {
            val resultStream = httpConn.getErrorStream()
            resultStream?.close()
        }

        writer?.close()

        httpConn.disconnect()

        emitter.onComplete()
    }
}
