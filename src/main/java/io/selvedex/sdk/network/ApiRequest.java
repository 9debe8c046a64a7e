/*
 * Builds one HTTP request from RequestData and sends it synchronously with HttpURLConnection. The
 * reply body and status code are kept in public fields that the status checks read afterwards.
 * delete or post fills body, url and method and returns this for chaining. send then validates
 * those fields and opens the connection, applies custom headers and, for POST and DELETE, adds the
 * default and signing headers and writes the body before reading the reply. The signature key
 * comes from the hour of the request time and a secret read from preferences, and the signature is
 * an HMAC over a digest of the encoded body. One URL test picks both the Content-Type and whether
 * the body goes out as plain JSON or CodecUtils-encoded.
 */
package io.selvedex.sdk.network;

import android.content.Context;
import android.net.TrafficStats;

import io.selvedex.sdk.event.NullableValue;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.DeleteRequestData;
import io.selvedex.sdk.keys.PrefKey;
import io.selvedex.sdk.storage.Preferences;
import io.selvedex.sdk.request.RequestData;
import io.selvedex.sdk.support.CodecUtils;
import io.selvedex.sdk.support.DateFormatUtils;
import io.selvedex.sdk.utils.CommonUtils;
import io.selvedex.sdk.utils.HttpConnectionUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {
    /**
     * Supplies the device strings for User-Agent and the secret for the auth token, and is also
     * passed to the connection factory.
     */
    public Preferences preferences;

    /**
     * Never null after delete or post, which fall back to an empty JSONObject; prepareHeaders and
     * writeBody read it without a null check.
     */
    public JSONObject body;
    public String url;
    public HttpConnectionUtils.RequestMethod method;
    /**
     * readResponse replaces it for each reply, and send sets it to null after an IOException.
     */
    public StringBuilder response;
    /**
     * Status of the last reply, or 0 if none was read or the connection failed. isSuccess and the
     * other status checks read only this field.
     */
    public int responseCode;
    /**
     * Applied before the default headers, so a default header with the same name replaces a custom
     * one.
     */
    public Map<String, String> headers = new HashMap<>();
    /**
     * Derived in prepareHeaders and kept on the request; it is the key for the HMAC signature.
     */
    public String authToken;

    /**
     * 생성자
     *
     * @param prefs   preferences
     * @param context android context
     */
    public ApiRequest(Preferences prefs, Context context) {
        // The context is not kept.
        this.preferences = prefs;
    }

    /**
     * API Request HTTP DELETE 생성
     *
     * @param requestData DELETE Request 데이터
     * @return ApiRequest
     */
    public ApiRequest delete(final RequestData requestData) {
        body = NullableValue.of(requestData::getJson)
                .getOrElse(JSONObject::new);
        // This cast requires requestData to be a DeleteRequestData; any other type throws
        // ClassCastException.
        url = ((DeleteRequestData) requestData).getUrl();
        method = HttpConnectionUtils.RequestMethod.DELETE;
        return this;
    }

    /**
     * API Request HTTP POST 생성
     *
     * @param requestData POST Request 데이터
     * @return ApiRequest
     */
    public ApiRequest post(final RequestData requestData) {
        body = NullableValue.of(requestData::getJson)
                .getOrElse(JSONObject::new);
        url = requestData.getUrl();
        method = HttpConnectionUtils.RequestMethod.POST;
        return this;
    }

    /**
     * API 통신을 하려면 반드시 입력해야 하는 헤더들
     * For Backend Request, Caller must call this function.
     *
     * @param aConnection the connection
     */
    public final void prepareHeaders(HttpURLConnection aConnection) {
        // The device values come from preferences and are printed as "null" when missing.
        String userAgent = String.format("IGAWorks/%s (Android %s; U; %s Build/%s)",
                "2.3.1.5",
                preferences.getString(PrefKey.STRING_OS, null),
                preferences.getString(PrefKey.STRING_MODEL, null),
                preferences.getString(PrefKey.STRING_BUILD_ID, null));
        aConnection.setRequestProperty("User-Agent", userAgent);
        // This must match the test in writeBody. The first two substrings are matched
        // case-sensitively; actionhistory is matched ignoring case.
        if (url.contains("opengdpr_requests") || url.contains("inappmessage") || url.toLowerCase(Locale.ENGLISH).contains("actionhistory")) {
            aConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        } else {
            aConnection.setRequestProperty("Content-Type", "application/octet-stream; charset=utf-8");
        }

        // The request time comes from common.request_datetime in the body when it is a string in
        // this pattern, otherwise it is the current time. The finally block also covers a JSON or
        // parse failure, so serverNowDate is never null below.
        SimpleDateFormat dateFormat = DateFormatUtils.getFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Date serverNowDate = null;
        try {
            if (body.has("common")) {
                JSONObject commonJsonObject = body.getJSONObject("common");
                if (commonJsonObject.has("request_datetime")) {
                    Object requestDatetimeObj = commonJsonObject.get("request_datetime");
                    if (requestDatetimeObj instanceof String) {
                        serverNowDate = dateFormat.parse((String) requestDatetimeObj);
                    }
                }
            }
            if (serverNowDate == null) {
                serverNowDate = new Date();
            }
        } catch (JSONException | ParseException e) {
            AbxLog.w(Arrays.toString(e.getStackTrace()), true);
        } finally {
            if (serverNowDate == null) {
                serverNowDate = new Date();
            }
        }

        SimpleDateFormat mFormatter = DateFormatUtils.getFormat("HH");
        String mApiKey = preferences.getString(PrefKey.STRING_SECRETKEY, "");

        // Make auth token
        int calcRand = ((Integer.parseInt(mFormatter.format(serverNowDate)) * 49) + 41454) % 32;
        // decodeBase64 turns the fixed character array into a suffix that is appended to the
        // stored secret.
        String tokenSource = mApiKey + decodeBase64(String.valueOf(new char[]{'c', '2', 'd', 'l', 'a', '3', 'J', 'z', 'b', 'X', 'R', 'i', 'Y', 'Q', '=',
                '='}));
        // The token is tokenSource rotated left by calcRand characters. calcRand ranges from 0 to
        // 31 and depends only on the hour: hour 10 gives (10*49+41454)%32 = 41944%32 = 24, and
        // hour 0 gives 41454%32 = 14. tokenSource must be at least calcRand characters long, or
        // substring throws.
        authToken = tokenSource.substring(calcRand) + tokenSource.substring(0, calcRand);

        // Sends the time in the same pattern that was parsed, the same instant whose hour chose
        // the rotation.
        aConnection.setRequestProperty("abx-auth-time", dateFormat.format(serverNowDate));

        // Making auth signature
        // Making body signature (part of making auth signature)
        String bodyContents = body.toString();
        // The digest always covers the CodecUtils-encoded body, whatever the URL.
        bodyContents = CodecUtils.encode(bodyContents);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bodyContents.getBytes());
            byte[] byteData = md.digest();
            StringBuffer sb = new StringBuffer();
            for (byte aByteData : byteData) {
                // Produces uppercase hex, two characters per byte, so the 16-byte digest becomes
                // 32 characters. If MD5 is unavailable, the encoded body itself is what gets
                // signed.
                sb.append(String.format("%02X", aByteData & 0xff));
            }
            bodyContents = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            AbxLog.w(Arrays.toString(e.getStackTrace()), true);
        }

        // Make auth signature
        String authSignature = "";
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            // The key is the token's bytes in the platform default charset; the signed message is
            // the hex digest built above.
            SecretKeySpec secret_key = new SecretKeySpec(authToken.getBytes(), "HmacSHA256");
            sha256_HMAC.init(secret_key);
            byte[] authSign = sha256_HMAC.doFinal(bodyContents.getBytes());
            StringBuffer sb = new StringBuffer();
            for (byte aAuthSign : authSign) {
                // Produces lowercase hex: a negative byte is shifted into 0–255 and single digits
                // get a leading zero, so -1 becomes ff and 10 becomes 0a.
                int v = aAuthSign;
                if (v < 0) {
                    v += 256;
                }
                if (v < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toString(v, 16));
            }
            authSignature = sb.toString();
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            AbxLog.e(e, true);
        }
        // Sent as an empty string if HMAC setup failed, since authSignature starts empty.
        aConnection.setRequestProperty("abx-auth-cs", authSignature);

        aConnection.setDoInput(true);
        aConnection.setDoOutput(true);
        aConnection.setRequestProperty("Accept-Charset", "UTF-8");
    }

    /**
     * Base64 문자열을 디코딩
     *
     * @param encoded Base64 encoded string
     * @return decoded string, or an empty string for null or empty input
     */
    private static String decodeBase64(String encoded) {
        if (CommonUtils.isNullOrEmpty(encoded)) {
            return "";
        }
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        if (length % 4 != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        }
        while (length > 0 && chars[length - 1] == '=') {
            length--;
        }
        // Example: 8 characters ending in "==" leave length 6, so outLength is 6*3/4 = 4 bytes.
        // The last group is padded with 'A' and only its first byte is written.
        int outLength = length * 3 / 4;
        byte[] out = new byte[outLength];
        int index = 0;
        int outIndex = 0;
        while (index < length) {
            char c0 = chars[index++];
            char c1 = chars[index++];
            char c2 = index < length ? chars[index++] : 'A';
            char c3 = index < length ? chars[index++] : 'A';
            // Characters above 0x7F are rejected before being used as decode-table indexes; a
            // negative table entry marks any other invalid character.
            if (c0 > '\u007f' || c1 > '\u007f' || c2 > '\u007f' || c3 > '\u007f') {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            byte b0 = CodecUtils.base64DecodeMap[c0];
            byte b1 = CodecUtils.base64DecodeMap[c1];
            byte b2 = CodecUtils.base64DecodeMap[c2];
            byte b3 = CodecUtils.base64DecodeMap[c3];
            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            int o1 = (b1 & 0xf) << 4 | b2 >>> 2;
            int o2 = (b2 & 3) << 6 | b3;
            out[outIndex++] = (byte) (b0 << 2 | b1 >>> 4);
            if (outIndex < outLength) {
                out[outIndex++] = (byte) o1;
            }
            if (outIndex < outLength) {
                out[outIndex++] = (byte) o2;
            }
        }
        // The bytes become a String in the platform default charset.
        return new String(out);
    }

    /**
     * Send an Api Request
     *
     * @return A server response
     * @throws Exception if url, method or body is missing
     */
    public String send() throws Exception {
        // All missing-field problems are collected into one message before throwing, so the caller
        // sees every one at once.
        StringBuilder errorMessage = new StringBuilder();
        if (url == null) {
            errorMessage.append("urlString must not be null.\n");
        }
        if (method == null) {
            errorMessage.append("requestMethod must not be null.\n");
        }
        if (method == HttpConnectionUtils.RequestMethod.POST && body == null) {
            errorMessage.append("body must not be null with POST method.\n");
        }
        // A null map is replaced so applyCustomHeaders can iterate over it.
        if (headers == null) {
            headers = new HashMap<>();
        }

        // Throw an exception if any required value is missing
        if (errorMessage.length() > 0) {
            throw new Exception(errorMessage.toString());
        }

        // 트래픽 통계를 활성화
        TrafficStats.setThreadStatsTag(Math.abs((int) Thread.currentThread().getId()));
        // Traffic on this thread is tagged with the thread id for network statistics, and the tag
        // is cleared after the connection closes.
        HttpURLConnection connection = null;
        try {
            // Setup connection
            connection = HttpConnectionUtils.createConnection(url, method, preferences);

            applyCustomHeaders(connection);
            // Only POST and DELETE get the signing headers and a body; other methods send just the
            // custom headers.
            if (method == HttpConnectionUtils.RequestMethod.POST || method == HttpConnectionUtils.RequestMethod.DELETE) {
                // Default headers. Do not remove it.
                prepareHeaders(connection);
                writeBody(connection);
            }

            readResponse(connection);
        } catch (IOException e) {
            // After an IOException nothing an earlier send left is kept: the returned value is null
            // and responseCode 0, so callers see a failure.
            AbxLog.w(Arrays.toString(e.getStackTrace()), true);
            response = null;
            responseCode = 0;
        } finally {
            // Disconnect a connection
            if (connection != null) {
                connection.disconnect();
            }
        }

        // 트래픽 통계를 비활성화
        TrafficStats.clearThreadStatsTag();

        // Returns "" when the reply had no body, and null after an IOException.
        return response != null ? response.toString() : null;
    }

    public final void readResponse(HttpURLConnection connection) throws IOException {
        // Read a response.
        response = new StringBuilder();

        InputStream inputStream;
        // getResponseCode sends the request if it has not already been sent.
        responseCode = connection.getResponseCode();
        // On 2xx the input stream is read, otherwise the error stream, which is null when the
        // reply has no body. Lines are joined without separators.
        if (200 <= responseCode && responseCode <= 299) {
            inputStream = connection.getInputStream();
        } else {
            inputStream = connection.getErrorStream();
        }
        if (inputStream == null) {
            return;
        }

        // Decoded with the platform default charset.
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = br.readLine()) != null) {
            response.append(line);
        }
        br.close();
    }

    public final void applyCustomHeaders(HttpURLConnection connection) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    public boolean isBadRequest() {
        return responseCode == 400;
    }

    public boolean isSuccess() {
        return 200 <= responseCode && responseCode < 300;
    }

    public final void writeBody(HttpURLConnection connection) throws IOException {
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
        // Uses the same URL test as prepareHeaders, so the body form matches the Content-Type.
        if (url.contains("opengdpr_requests") || url.contains("inappmessage") || url.toLowerCase(Locale.ENGLISH).contains("actionhistory")) {
            writer.write(body.toString());
        } else {
            writer.write(CodecUtils.encode(body.toString()));
        }
        writer.flush();
        // Closing the writer also closes the connection's output stream, which completes the body
        // before readResponse asks for the status.
        writer.close();
    }

    public boolean isNotFoundOrServerError() {
        // Matches 404 and 500–599.
        return responseCode == 404 || responseCode >= 500 && responseCode < 600;
    }
}
