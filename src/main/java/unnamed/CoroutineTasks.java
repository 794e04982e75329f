/*
 * Holds the bodies of many coroutine lambdas in one class, and caseId picks which body a given
 * instance runs. invoke() first calls create(), which builds a fresh instance carrying the same
 * captured arguments and the new continuation. It then calls invokeSuspend(Unit.INSTANCE) on that
 * instance, which switches on caseId. For some cases create() stores the lambda's receiver (the
 * scope, or a String for case 19) into firstArg, so those bodies read it from there. Case 13 hands
 * off to verifyWithProvider, which posts a purchase to the verification endpoint and turns the
 * reply into a result through parseVerificationResponse and buildVerificationResult. Errors raised
 * in any body, checked or not, leave through rethrowUnchecked.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.canhub.cropper.CropImageView;
import com.telrerio.uploaddownload.download.ApiResponse;
import com.telrerio.uploaddownload.download.DownloadApiConfig;
import com.telrerio.uploaddownload.download.FileListResponse;
import com.telrerio.uploaddownload.download.ListFilesApiConfig;
import com.telrerio.uploaddownload.upload.UploadStatusResponse;
import com.facebook.react.bridge.ReactApplicationContext;

import expo.modules.image.records.DecodeFormat;
import expo.modules.image.records.ImageLoadOptions;
import expo.modules.medialibrary.next.objects.wrappers.MediaType;
import expo.modules.ui.DatePickerResult;
import expo.modules.ui.state.ObservableState;
import expo.modules.video.player.VideoPlayer;
import expo.modules.video.records.VideoSource;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;

/**
 * Suspend lambda bodies of several modules; {@link #caseId} selects the body to run.
 */
public final class CoroutineTasks extends SuspendLambdaBase implements Function2 {
    /**
     * Chooses the body in create, invoke and invokeSuspend; 0 to 21 have their own cases, and any
     * other value runs the default video-player body, which create rebuilds with 22.
     */
    public final int caseId;
    /**
     * Not final because create, for cases 1, 2, 8, 11, 13, 17, 18 and 19, sets it after
     * construction to the receiver passed to invoke; the other cases fill it from a constructor.
     */
    public Object firstArg;
    /**
     * Second captured value; its type depends on caseId, for example the cursor String in case 0
     * or the VerifyRequest in case 13.
     */
    public final Object secondArg;
    /**
     * Third captured value; in case 13 it is the function that opens an HttpURLConnection for a
     * URL string.
     */
    public final Object thirdArg;

    /**
     * Leaves firstArg null for the caller to fill; arity 2 passed to the base matches the
     * two-argument invoke of Function2.
     */
    public CoroutineTasks(Object secondArg, Object thirdArg, TaskContinuation completion, int i) {
        super(2, completion);
        this.caseId = i;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    /**
     * Used by cases whose three values are all captured when the lambda is made, so create never
     * overwrites firstArg for them.
     */
    public CoroutineTasks(Object firstArg, Object secondArg, Object thirdArg, TaskContinuation completion, int i) {
        super(2, completion);
        this.caseId = i;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    /**
     * Body of case 13. Returns a VerificationResult, or null after IapErrors.report when the
     * request is unusable. Throws IllegalConfigException for a bad baseUrl, VerificationException
     * for an HTTP error or a bad reply, and ErrorConstants.NETWORK when an IOException occurs.
     */
    private final Object verifyWithProvider(Object obj) {
        try {
            LogLevel logLevel = LogLevel.Warn;
            TaskScope taskScope = (TaskScope) this.firstArg;
            ResultUtils.throwOnFailure(obj);
            VerifyRequest verifyRequest = (VerifyRequest) this.secondArg;
            ClientPayload clientPayload = verifyRequest.clientPayload;
            AmazonOptions amazonOptions = verifyRequest.amazonOptions;
            HorizonOptions horizonOptions = verifyRequest.horizonOptions;
            GoogleOptions googleOptions = verifyRequest.googleOptions;
            boolean hasClientPayload = clientPayload != null;
            boolean hasGoogle = googleOptions != null;
            boolean hasHorizon = horizonOptions != null;
            boolean hasAmazon = amazonOptions != null;
            // Counts how many of the four payload kinds are set. For example, only googleOptions
            // set gives 1; googleOptions plus clientPayload gives 2.
            Iterable iterable = (Iterable) CollectionUtils3.listOf(new Boolean[]{hasClientPayload, hasGoogle, hasHorizon, hasAmazon});
            int count = 0;
            if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
                for (Boolean flag : (Iterable<Boolean>) iterable) {
                    if (flag && ++count < 0) {
                        CollectionUtils3.throwCountOverflow();
                        throw null;
                    }
                }
            }
            // Exactly one store option must be given and clientPayload must be absent, so
            // clientPayload alone (count 1) is rejected here as well.
            if (count != 1 || hasClientPayload) {
                IapErrors.report("IAPKit verification on Android requires exactly one google, horizon, or amazon payload");
                return null;
            }
            // Because count is 1 and clientPayload is null, exactly one of the three options is
            // non-null, and this picks the store type that matches it.
            StoreType storeType = hasAmazon ? StoreType.Amazon : hasHorizon ? StoreType.Horizon : StoreType.Google;
            int ordinal = storeType.ordinal();
            Map storeBody;
            // Branches go by ordinal: 2 is handled as google, 3 as horizon and 4 as amazon; any
            // other ordinal reports "does not support" with the store's value.
            if (ordinal != 2) {
                if (ordinal == 3) {
                    if (horizonOptions == null) {
                        IapErrors.report("IAPKit Horizon verification requires horizon options");
                        return null;
                    }
                    // Trimming before the blank check means a sku made only of spaces is rejected
                    // rather than sent.
                    String sku = StringExt.trim(horizonOptions.sku).toString();
                    String rawUserId = horizonOptions.userId;
                    String userId;
                    if (rawUserId != null) {
                        userId = StringExt.trim(rawUserId).toString();
                    } else {
                        userId = null;
                    }
                    // A missing userId becomes "", so it fails the blank check below with the same
                    // message as an empty one.
                    if (userId == null) {
                        userId = "";
                    }
                    if (StringExt.isBlank(sku) || StringExt.isBlank(userId)) {
                        IapErrors.report("IAPKit Horizon verification requires sku and userId");
                        return null;
                    }
                    // The body for this store is store, sku and userId, with the trimmed values.
                    storeBody = MapBuilders.mapOfPairs(
                        new Pair<>("store", "horizon"),
                        new Pair<>("sku", sku),
                        new Pair<>("userId", userId));
                } else if (ordinal != 4) {
                    IapErrors.report("IAPKit verification on Android does not support ".concat(storeType.value));
                    return null;
                } else {
                    if (amazonOptions == null) {
                        IapErrors.report("IAPKit Amazon verification requires amazon options");
                        return null;
                    }
                    String rawUserId = amazonOptions.userId;
                    String userId;
                    if (rawUserId != null) {
                        userId = StringExt.trim(rawUserId).toString();
                    } else {
                        userId = null;
                    }
                    // Same null-to-empty handling as for horizon, so a missing userId is rejected
                    // by the isBlank check.
                    if (userId == null) {
                        userId = "";
                    }
                    // receiptId is trimmed and must not be blank, and userId must not be blank
                    // either; either failing ends the call with null.
                    String receiptId = StringExt.trim(amazonOptions.receiptId).toString();
                    if (StringExt.isBlank(userId) || StringExt.isBlank(receiptId)) {
                        IapErrors.report("IAPKit Amazon verification requires userId and receiptId");
                        return null;
                    }
                    storeBody = MapBuilders.mapOfPairs(
                        new Pair<>("store", "amazon"),
                        new Pair<>("userId", userId),
                        new Pair<>("receiptId", receiptId));
                    // sandbox and expectedProductId are added only when non-null, so a missing
                    // flag is left out of the JSON instead of being sent as null; storeBody must
                    // therefore accept put.
                    Boolean sandbox = amazonOptions.sandbox;
                    if (sandbox != null) {
                        storeBody.put("sandbox", sandbox);
                    }
                    String expectedProductId = amazonOptions.expectedProductId;
                    if (expectedProductId != null) {
                        storeBody.put("expectedProductId", expectedProductId);
                    }
                }
            } else if (googleOptions == null) {
                IapErrors.report("IAPKit Google verification requires google options");
                return null;
            } else {
                String purchaseToken = googleOptions.purchaseToken;
                // Unlike the other stores, the google purchaseToken is checked for blankness but
                // sent untrimmed.
                if (StringExt.isBlank(purchaseToken)) {
                    IapErrors.report("IAPKit Google verification requires purchaseToken");
                    return null;
                }
                storeBody = MapBuilders.mapOfPairs(
                    new Pair<>("store", "google"),
                    new Pair<>("purchaseToken", purchaseToken));
            }
            // Copying into a LinkedHashMap keeps the store fields first in the order they were
            // added, and gives a map that can take further entries.
            Map requestBody = new LinkedHashMap(storeBody);
            Boolean includeClientPayload = verifyRequest.includeClientPayload;
            Boolean yes = Boolean.TRUE;
            // Added only when the flag is exactly TRUE; null and FALSE both leave the key out.
            if (ObjectsUtil.equals(includeClientPayload, yes)) {
                requestBody.put("includeClientPayload", yes);
            }
            String baseUrl = verifyRequest.baseUrl;
            String trimmedBaseUrl;
            // A null baseUrl, or one that is empty after trimming, falls through to the default
            // endpoint below.
            if (baseUrl != null) {
                trimmedBaseUrl = StringExt.trim(baseUrl).toString();
            } else {
                trimmedBaseUrl = null;
            }
            String endpoint = null;
            if (trimmedBaseUrl != null && trimmedBaseUrl.length() != 0) {
                String origin = StringExt.trimEnd(trimmedBaseUrl, '/');
                URI uri;
                try {
                    uri = new URI(origin);
                } catch (URISyntaxException e) {
                    throw new IllegalConfigException("IAPKit baseUrl must be a valid HTTP(S) origin");
                }
                String scheme = uri.getScheme();
                String lowerScheme = scheme != null ? scheme.toLowerCase(Locale.ROOT) : null;
                boolean validPort;
                // getPort returns -1 when the URI has no port, and that counts as valid; an
                // explicit port must be from 1 to 65535.
                if (uri.getPort() != -1) {
                    int port = uri.getPort();
                    validPort = 1 <= port && port < 65536;
                } else {
                    validPort = true;
                }
                if (ObjectsUtil.equals(lowerScheme, "http") || ObjectsUtil.equals(lowerScheme, "https")) {
                    String host = uri.getHost();
                    if (host != null && !StringExt.isBlank(host) && uri.getRawUserInfo() == null
                            && uri.getRawQuery() == null && uri.getRawFragment() == null) {
                        String path = uri.getPath();
                        if ((path == null || path.length() == 0) && validPort) {
                            // The verify path is joined onto the origin with its trailing slashes
                            // already removed.
                            endpoint = KotlinStringUtils.joinPath(origin, "/v1/purchase/verify");
                        }
                    }
                }
                // Reached with a null endpoint whenever any of the origin checks failed, so every
                // rejected baseUrl gives the same message.
                if (endpoint == null) {
                    throw new IllegalConfigException("IAPKit baseUrl must be a valid HTTP(S) origin");
                }
            } else {
                // Used only when no usable baseUrl was given.
                endpoint = "https://kit.openiap.dev/v1/purchase/verify";
            }
            // The connection comes from the captured factory function, so how the connection is
            // opened is decided outside this method.
            HttpURLConnection httpURLConnection = (HttpURLConnection) ((Function1) this.thirdArg).invoke(endpoint);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            String apiKey = verifyRequest.apiKey;
            // A blank apiKey is treated as missing, so no Authorization header is sent for it.
            if (apiKey != null) {
                if (StringExt.isBlank(apiKey)) {
                    apiKey = null;
                }
                if (apiKey != null) {
                    httpURLConnection.setRequestProperty("Authorization", "Bearer ".concat(apiKey));
                }
            }
            try {
                JsonCodec jsonCodec = JsonCodecs.codec;
                String json = jsonCodec.toJson(requestBody);
                // The same map type is used to read both the success body and the error body.
                Type mapType = new MapTypeToken().type;
                OutputStream outputStream = httpURLConnection.getOutputStream();
                Charset charset;
                try {
                    // The charset is set before writing and used again for the reader, so the
                    // request and response text use the same encoding.
                    charset = TextCharsets.DEFAULT;
                    byte[] bytes = json.getBytes(charset);
                    outputStream.write(bytes);
                } catch (Throwable th) {
                    // close with the failure attached, then rethrow it
                    CloseUtil.closeFinally(outputStream, th);
                    throw th;
                }
                // The output stream is closed before getResponseCode, so the whole body has been
                // written when the status is read.
                outputStream.close();
                int responseCode = httpURLConnection.getResponseCode();
                // A 2xx status reads the normal stream; any other status reads the error stream,
                // which can be null and then yields an empty body.
                InputStream inputStream = 200 <= responseCode && responseCode < 300
                    ? httpURLConnection.getInputStream() : httpURLConnection.getErrorStream();
                String responseText;
                if (inputStream == null) {
                    responseText = null;
                } else {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
                    try {
                        responseText = ReaderUtil.readText(reader);
                    } catch (Throwable th) {
                        CloseUtil.closeFinally(reader, th);
                        throw th;
                    }
                    reader.close();
                }
                // From here on the body is never null; an empty body on the success path goes to
                // parseVerificationResponse as "".
                String body = responseText != null ? responseText : "";
                if (200 <= responseCode && responseCode < 300) {
                    // On success the parsed map must also pass every check in
                    // buildVerificationResult before a result comes back.
                    return buildVerificationResult(storeType, parseVerificationResponse(body, mapType));
                }
                // For non-2xx statuses the status code and store are logged before the error
                // message is worked out.
                OpenIapLog.log(logLevel, "verifyPurchaseWithProvider failed (HTTP " + responseCode + ") [" + storeType + "]", null, "OpenIapModule");
                String errorMessage;
                // The error text comes from the JSON body through extractErrorMessage. If there is
                // no usable message, or the body is not JSON, it falls back to "HTTP <code>"; for
                // example, a 503 with an HTML body gives "HTTP 503".
                try {
                    Map errorBody = (Map) jsonCodec.fromJson(body, mapType);
                    errorMessage = extractErrorMessage(errorBody);
                    if (errorMessage == null) {
                        errorMessage = "HTTP " + responseCode;
                    }
                } catch (Exception e) {
                    errorMessage = "HTTP " + responseCode;
                }
                throw new VerificationException(errorMessage);
            } catch (IOException e) {
                // I/O failures while writing, reading status or reading body are logged with their
                // message and replaced by the shared network error.
                OpenIapLog.log(logLevel, "Network error during IAPKit verification: " + e.getMessage(), null, "OpenIapModule");
                throw ErrorConstants.NETWORK;
            } finally {
                // disconnect runs on success, on HTTP error and on network error alike, because it
                // sits in finally.
                httpURLConnection.disconnect();
            }
        } catch (Throwable thrown) {
            // Rethrows whatever escaped, checked or not, without wrapping it.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Looks for a message in a fixed order: the first entry of an "errors" list (recursively, if
     * it is a map), then details.originalError, then "message", then "error". For example
     * {"errors":[{"message":"expired"}]} gives "expired". Returns null when none of them is
     * present.
     */
    public static final String extractErrorMessage(Map map) {
        // If "errors" is not a list, or its first element is not a map, the search goes on to the
        // other keys of this same map.
        Object errors = map.get("errors");
        if (errors instanceof List) {
            Object firstError = CollectionUtils2.firstOrNull((List) errors);
            if (firstError instanceof Map) {
                return extractErrorMessage((Map) firstError);
            }
        }
        // originalError, message and error are each passed through parseErrorMessage, so a string
        // that itself holds JSON is opened up.
        Object details = map.get("details");
        if (details instanceof Map) {
            Object originalError = ((Map) details).get("originalError");
            if (originalError instanceof String) {
                return parseErrorMessage((String) originalError);
            }
        }
        Object messageValue = map.get("message");
        String message = messageValue instanceof String ? (String) messageValue : null;
        if (message != null) {
            return parseErrorMessage(message);
        }
        Object errorValue = map.get("error");
        String error = errorValue instanceof String ? (String) errorValue : null;
        if (error != null) {
            return parseErrorMessage(error);
        }
        // null tells the caller to use its own fallback text.
        return null;
    }

    /**
     * If the string parses as a JSON object with an extractable message, returns that message;
     * otherwise returns the string unchanged. For example "{\"error\":\"denied\"}" gives "denied",
     * and "denied" stays "denied". Parse errors are swallowed.
     */
    public static final String parseErrorMessage(String str) {
        try {
            JsonCodec jsonCodec = JsonCodecs.codec;
            // Parsing to Map.class means a JSON array or a plain value is not a map and leads to
            // the unchanged-string return.
            Object parsed = jsonCodec.parse(str, new TypeRef<>(Map.class));
            Map map = parsed instanceof Map ? (Map) parsed : null;
            if (map != null) {
                String message = extractErrorMessage(map);
                if (message != null) {
                    return message;
                }
            }
        } catch (Exception e) {
        }
        // Reached after a failed parse, a non-map result, or a map with no message in it.
        return str;
    }

    /**
     * One shared message for every structural problem found in a successful reply.
     */
    public static final VerificationException malformedResponseError() {
        return new VerificationException("IAPKit returned malformed response");
    }

    /**
     * Turns the success body into a map. A null result becomes the malformed error, and a JSON
     * read failure is logged in full but thrown with only a short generic message.
     */
    public static final Map parseVerificationResponse(String str, Type type) throws VerificationException {
        try {
            Map map = (Map) JsonCodecs.codec.fromJson(str, type);
            if (map == null) {
                throw malformedResponseError();
            }
            return map;
        } catch (JsonReadException e) {
            // The detailed parser message goes to the log only; callers see "Failed to parse
            // response".
            String message = MapOfUtil.concat("Failed to parse IAPKit verification response: ", e.getMessage());
            OpenIapLog.log(LogLevel.Warn, message, null, "OpenIapModule");
            throw new VerificationException("Failed to parse response");
        }
    }

    /**
     * Checks the reply in order: any non-empty "errors" list fails first, then isValid must be a
     * Boolean, state a String, and store a String that parses to the same store that was
     * requested. clientPayload, productId and environment come after that. Any failed structural
     * check throws the malformed error.
     */
    public static final VerificationResult buildVerificationResult(StoreType storeType, Map map) throws VerificationException {
        // A 2xx reply can still carry errors; a non-empty list turns into a VerificationException
        // with the extracted message or a generic one.
        Object errors = map.get("errors");
        if (errors instanceof List && !((Collection) errors).isEmpty()) {
            String message = extractErrorMessage(map);
            throw new VerificationException(message == null ? "IAPKit verification failed" : message);
        }
        // A missing isValid, or one that is not a Boolean (for example the string "true"), counts
        // as malformed.
        Object isValidValue = map.get("isValid");
        Boolean isValid = isValidValue instanceof Boolean ? (Boolean) isValidValue : null;
        if (isValid == null) {
            throw malformedResponseError();
        }
        boolean valid = isValid;
        // state is required, but its value is mapped loosely below, so any string passes this
        // check.
        Object stateValue = map.get("state");
        String state = stateValue instanceof String ? (String) stateValue : null;
        if (state == null) {
            throw malformedResponseError();
        }
        // A missing or non-string store skips to the malformed throw at the end of the method.
        Object storeValue = map.get("store");
        String storeName = storeValue instanceof String ? (String) storeValue : null;
        // A store name that StoreTypes.parse rejects is caught and treated like a missing store,
        // which also leads to the malformed throw.
        if (storeName != null) {
            Object parsedStore;
            try {
                parsedStore = StoreTypes.parse(storeName);
            } catch (Throwable th) {
                parsedStore = new FailureResult(th);
            }
            StoreType responseStore = (StoreType) (parsedStore instanceof FailureResult ? null : parsedStore);
            if (responseStore != null) {
                // The reply must name the store the request was built for; a reply for a different
                // store is rejected.
                if (responseStore != storeType) {
                    throw malformedResponseError();
                }
                // State is lower-cased and its underscores become hyphens before parsing, so
                // "PENDING_ACK" becomes "pending-ack".
                String normalizedState = StringReplace.replace(state.toLowerCase(Locale.ROOT), "_", "-");
                Object parsedState;
                try {
                    parsedState = BoundedCache.parse(normalizedState);
                } catch (Throwable th) {
                    parsedState = new FailureResult(th);
                }
                // A state that cannot be parsed becomes ProductPlatform.Unknown rather than
                // failing the whole result.
                ProductPlatform productPlatform = (ProductPlatform) (parsedState instanceof FailureResult ? ProductPlatform.Unknown : parsedState);
                // clientPayload is optional and soft: any bad field only logs a warning and leaves
                // the record null, and the rest of the result still comes back.
                Object clientPayloadValue = map.get("clientPayload");
                ClientPayloadRecord clientPayloadRecord = null;
                // Each nested check below must pass to build the record: a map, a format string
                // matching one of PayloadFormat.formats, a body string, a numeric version and a
                // numeric updatedAt.
                if (clientPayloadValue != null) {
                    Map payloadMap = clientPayloadValue instanceof Map ? (Map) clientPayloadValue : null;
                    if (payloadMap == null) {
                        logIgnoredPayload();
                    } else {
                        Object formatValue = payloadMap.get("format");
                        String formatName = formatValue instanceof String ? (String) formatValue : null;
                        if (formatName == null) {
                            logIgnoredPayload();
                        } else {
                            PayloadFormat payloadFormat = null;
                            // The format is matched by exact, case-sensitive comparison with each
                            // known format's value; the first match wins.
                            Iterator iterator = PayloadFormat.formats.iterator();
                            while (iterator.hasNext()) {
                                PayloadFormat candidate = (PayloadFormat) iterator.next();
                                if (candidate.value.equals(formatName)) {
                                    payloadFormat = candidate;
                                    break;
                                }
                            }
                            if (payloadFormat == null) {
                                logIgnoredPayload();
                            } else {
                                Object bodyValue = payloadMap.get("body");
                                String body = bodyValue instanceof String ? (String) bodyValue : null;
                                if (body == null) {
                                    logIgnoredPayload();
                                } else {
                                    Object versionValue = payloadMap.get("version");
                                    Number version = versionValue instanceof Number ? (Number) versionValue : null;
                                    if (version == null) {
                                        logIgnoredPayload();
                                    } else {
                                        double versionNumber = version.doubleValue();
                                        Object updatedAtValue = payloadMap.get("updatedAt");
                                        Number updatedAt = updatedAtValue instanceof Number ? (Number) updatedAtValue : null;
                                        if (updatedAt == null) {
                                            logIgnoredPayload();
                                        } else {
                                            // Math.abs(x) <= Double.MAX_VALUE is false for
                                            // infinity and NaN, so both are rejected. For example
                                            // version 3.0 with updatedAt 0 is kept, while version
                                            // 2.5 or version 0 is ignored.
                                            double updatedAtNumber = updatedAt.doubleValue();
                                            // version must be a positive whole number, updatedAt a finite non-negative one
                                            if (Math.abs(versionNumber) <= Double.MAX_VALUE && !(versionNumber <= 0.0)
                                                    && versionNumber % 1.0 == 0.0
                                                    && Math.abs(updatedAtNumber) <= Double.MAX_VALUE
                                                    && !(updatedAtNumber < 0.0)) {
                                                // The record stores both numbers as doubles in the
                                                // order body, format, updatedAt, version.
                                                clientPayloadRecord = new ClientPayloadRecord(body, payloadFormat, updatedAtNumber, versionNumber);
                                            } else {
                                                logIgnoredPayload();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // productId is strict, unlike clientPayload: absent or JSON null gives null, but a
                // value present with a non-string type throws the malformed error.
                Object productIdValue = map.get("productId");
                String productId;
                if (productIdValue == null) {
                    productId = null;
                } else {
                    if (!(productIdValue instanceof String)) {
                        throw malformedResponseError();
                    }
                    productId = (String) productIdValue;
                }
                // An empty string or a non-string environment becomes null.
                Object environmentValue = map.get("environment");
                String environment = environmentValue instanceof String ? (String) environmentValue : null;
                if (environment == null || environment.length() <= 0) {
                    environment = null;
                }
                // The warning fires only when the key is there but was dropped, for example when
                // it is "" or a number, and not when it is simply missing.
                if (environment == null && map.get("environment") != null) {
                    OpenIapLog.log(LogLevel.Warn, "Ignoring an IAPKit environment this build cannot read", null, "OpenIapModule");
                }
                // The store in the result is the one parsed from the reply, which matches the
                // requested store here.
                return new VerificationResult(valid, productPlatform, responseStore, clientPayloadRecord, productId, environment);
            }
        }
        // Reached when store is missing, is not a string, or does not parse.
        throw malformedResponseError();
    }

    /**
     * Shared warning for every reason a clientPayload is dropped, so the log does not say which
     * check failed.
     */
    public static final void logIgnoredPayload() {
        OpenIapLog.log(LogLevel.Warn, "Ignoring an IAPKit client payload this build cannot read", null, "OpenIapModule");
    }

    /**
     * Makes the instance that will actually run. It copies the captured values into a new object
     * bound to the given continuation, keeping the template reusable. For cases whose body reads
     * the receiver, obj is stored into firstArg.
     */
    @Override
    public final TaskContinuation create(Object obj, TaskContinuation continuation) {
        // Each case must rebuild with the same caseId its body is selected by in invokeSuspend;
        // the default branch uses 22, which invokeSuspend also sends to its default body.
        switch (this.caseId) {
            case 0:
                return new CoroutineTasks((DownloadApiConfig) this.firstArg, (String) this.secondArg, (DownloadApiClient) this.thirdArg, continuation, 0);
            // In cases 1, 2, 8, 11, 13, 17, 18 and 19 the four-argument constructor is used and
            // obj becomes firstArg, because those bodies take their scope or text from the invoke
            // receiver.
            case 1: {
                CoroutineTasks coroutineTasks = new CoroutineTasks((CropViewRef) this.secondArg, (CropResult) this.thirdArg, continuation, 1);
                coroutineTasks.firstArg = obj;
                return coroutineTasks;
            }
            case 2: {
                CoroutineTasks coroutineTasks = new CoroutineTasks((BitmapLoadTask) this.secondArg, (CropFailure) this.thirdArg, continuation, 2);
                coroutineTasks.firstArg = obj;
                return coroutineTasks;
            }
            // Cases like this one capture all three values up front, so obj is not kept.
            case 3:
                return new CoroutineTasks((ReactApplicationContext) this.firstArg, (PdfExportRequest) this.secondArg, (ExportContext) this.thirdArg, continuation, 3);
            case 4:
                return new CoroutineTasks((Long) this.firstArg, (DatePickerParams) this.secondArg, (Function1) this.thirdArg, continuation, 4);
            case 5:
                return new CoroutineTasks((RangeHolder) this.firstArg, (Long) this.secondArg, (Long) this.thirdArg, continuation, 5);
            case 6:
                return new CoroutineTasks((ModuleBase) this.firstArg, (String) this.secondArg, (Map) this.thirdArg, continuation, 6);
            // Case 7's secondArg is passed on untyped, since the image body hands it straight to
            // the loader as the model to load.
            case 7: {
                ReactApplicationContext context = (ReactApplicationContext) this.firstArg;
                ImageLoadRequest imageLoadRequest = (ImageLoadRequest) this.thirdArg;
                return new CoroutineTasks(context, this.secondArg, imageLoadRequest, continuation, 7);
            }
            case 8: {
                CoroutineTasks coroutineTasks = new CoroutineTasks((TaskContext) this.secondArg, (TaskState) this.thirdArg, continuation, 8);
                coroutineTasks.firstArg = obj;
                return coroutineTasks;
            }
            case 9:
                return new CoroutineTasks((LibVLC) this.firstArg, (MediaPlayer) this.secondArg, (AssetFileDescriptor) this.thirdArg, continuation, 9);
            case 10:
                return new CoroutineTasks((LibVlcPlayerController) this.firstArg, (String) this.secondArg, (Function1) this.thirdArg, continuation, 10);
            case 11: {
                CoroutineTasks coroutineTasks = new CoroutineTasks((MediaCollection) this.secondArg, (MediaType) this.thirdArg, continuation, 11);
                coroutineTasks.firstArg = obj;
                return coroutineTasks;
            }
            case 12:
                return new CoroutineTasks((List) this.firstArg, (String) this.secondArg, (ReactApplicationContext) this.thirdArg, continuation, 12);
            case 13: {
                CoroutineTasks coroutineTasks = new CoroutineTasks((VerifyRequest) this.secondArg, (Function1) this.thirdArg, continuation, 13);
                coroutineTasks.firstArg = obj;
                return coroutineTasks;
            }
            case 14:
                return new CoroutineTasks((QueryParams) this.firstArg, (ContentResolver) this.secondArg, (String[]) this.thirdArg, continuation, 14);
            case 15:
                return new CoroutineTasks((QueryBundleParams) this.firstArg, (ContentResolver) this.secondArg, (String[]) this.thirdArg, continuation, 15);
            case 16:
                return new CoroutineTasks((Bitmap) this.firstArg, (ImageTarget) this.secondArg, (ImageView) this.thirdArg, continuation, 16);
            case 17: {
                CoroutineTasks coroutineTasks = new CoroutineTasks((UploadTaskSet) this.secondArg, (TaskContext) this.thirdArg, continuation, 17);
                coroutineTasks.firstArg = obj;
                return coroutineTasks;
            }
            case 18: {
                CoroutineTasks coroutineTasks = new CoroutineTasks((TaskCoordinator) this.secondArg, (TaskContext) this.thirdArg, continuation, 18);
                coroutineTasks.firstArg = obj;
                return coroutineTasks;
            }
            case 19: {
                CoroutineTasks coroutineTasks = new CoroutineTasks((ObservableState) this.secondArg, (ObservableState) this.thirdArg, continuation, 19);
                coroutineTasks.firstArg = obj;
                return coroutineTasks;
            }
            case 20:
                return new CoroutineTasks((ToggleHolder) this.firstArg, (TimeSelection) this.secondArg, (DatePickerParams) this.thirdArg, continuation, 20);
            case 21:
                return new CoroutineTasks((JobStore) this.firstArg, (String) this.secondArg, (String) this.thirdArg, continuation, 21);
            default:
                return new CoroutineTasks((VideoPlayer) this.firstArg, (VideoSource) this.secondArg, (Promise2) this.thirdArg, continuation, 22);
        }
    }

    /**
     * Every case does the same thing: create a fresh instance and start it with Unit. The cases
     * differ only in the type the receiver is cast to.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.caseId) {
            case 0:
                return ((CoroutineTasks) create((TaskScope) obj, (TaskContinuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((CoroutineTasks) create((TaskScope) obj, (TaskContinuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 2:
                return ((CoroutineTasks) create((TaskScope) obj, (TaskContinuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 3:
                return ((CoroutineTasks) create((TaskScope) obj, (TaskContinuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 4:
                return ((CoroutineTasks) create((TaskScope) obj, (TaskContinuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 5:
                return ((CoroutineTasks) create((TaskScope) obj, (TaskContinuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 6:
                return ((CoroutineTasks) create((TaskScope) obj, (TaskContinuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 7:
                return ((CoroutineTasks) create((TaskScope) obj, (TaskContinuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 8:
                return ((CoroutineTasks) create((TaskScope) obj, (TaskContinuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 9:
                return ((CoroutineTasks) create((TaskScope) obj, (TaskContinuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 10:
                return ((CoroutineTasks) create((TaskScope) obj, (TaskContinuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 11:
                return ((CoroutineTasks) create((TaskScope) obj, (TaskContinuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 12:
                return ((CoroutineTasks) create((TaskScope) obj, (TaskContinuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 13:
                return ((CoroutineTasks) create((TaskScope) obj, (TaskContinuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 14:
                return ((CoroutineTasks) create((TaskScope) obj, (TaskContinuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 15:
                return ((CoroutineTasks) create((TaskScope) obj, (TaskContinuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 16:
                return ((CoroutineTasks) create((TaskScope) obj, (TaskContinuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 17:
                return ((CoroutineTasks) create((TaskScope) obj, (TaskContinuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 18:
                return ((CoroutineTasks) create((TaskScope) obj, (TaskContinuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 19:
                // Case 19's receiver is the new text String rather than a scope; it becomes
                // firstArg and is written to the observable state.
                return ((CoroutineTasks) create((String) obj, (TaskContinuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 20:
                return ((CoroutineTasks) create((TaskScope) obj, (TaskContinuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 21:
                return ((CoroutineTasks) create((TaskScope) obj, (TaskContinuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((CoroutineTasks) create((TaskScope) obj, (TaskContinuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    /**
     * Runs the body picked by caseId. obj is the value the lambda resumes with, and each body
     * passes it to ResultUtils.throwOnFailure before doing its own work.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            // Sort column used by case 14 when LIMIT or OFFSET must be appended but no ordering
            // was requested.
            String defaultSortOrder = "_id";
            // Start mode used for every child launched by cases 8, 17 and 18.
            StartMode startMode = StartMode.UNDISPATCHED;
            switch (this.caseId) {
                // Fetches one page of the file list: it POSTs the configured body plus cursor and
                // limit as JSON, waits for the response, and returns it parsed as a
                // FileListResponse.
                case 0: {
                    String cursor = (String) this.secondArg;
                    DownloadApiClient apiClient = (DownloadApiClient) this.thirdArg;
                    ResultUtils.throwOnFailure(obj);
                    DownloadApiConfig downloadApiConfig = (DownloadApiConfig) this.firstArg;
                    // The list-files settings supply the URL, the extra headers, the base body and
                    // the page size used below.
                    ListFilesApiConfig listFilesApi = downloadApiConfig.getListFilesApi();
                    HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
                    requestBuilder.url(listFilesApi.getUrl());
                    // Common headers are applied before the endpoint's own headers.
                    Map commonHeaders = downloadApiConfig.getCommonHeaders();
                    if (commonHeaders != null) {
                        for (Map.Entry entry : (Set<Map.Entry>) commonHeaders.entrySet()) {
                            requestBuilder.header((String) entry.getKey(), (String) entry.getValue());
                        }
                    }
                    Map headers = listFilesApi.getHeaders();
                    if (headers != null) {
                        for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                            requestBuilder.header((String) entry.getKey(), (String) entry.getValue());
                        }
                    }
                    // The configured body is copied, so adding cursor and limit never changes the
                    // shared configuration map.
                    Map body = listFilesApi.getBody();
                    Map requestBody = body != null ? new LinkedHashMap(body) : new LinkedHashMap();
                    // A null cursor, as on the first page, leaves the key out; a given cursor
                    // replaces any "cursor" already in the configured body.
                    if (cursor != null) {
                        requestBody.put("cursor", cursor);
                    }
                    // limit is always set from the config and replaces any "limit" the configured
                    // body already had.
                    requestBody.put("limit", Integer.valueOf(listFilesApi.getLimit()));
                    JsonCodec jsonCodec = (JsonCodec) apiClient.codec;
                    ApiLogAdapter apiLogAdapter = (ApiLogAdapter) apiClient.logAdapter;
                    String json = jsonCodec.toJson(requestBody);
                    RequestBodyFactory bodyFactory = RequestBodies.Companion;
                    MediaTypeValue jsonType = MediaTypeParser.parse("application/json");
                    // The JSON text is sent with the application/json media type as a POST.
                    requestBuilder.method("POST", bodyFactory.create(json, jsonType));
                    TextPathContext request = requestBuilder.build();
                    // The request is logged to the download manager with its URL, method, cursor
                    // and limit before it is sent.
                    Pair[] requestPairs = new Pair[4];
                    requestPairs[0] = new Pair<>("url", listFilesApi.getUrl());
                    requestPairs[1] = new Pair<>("method", "POST");
                    requestPairs[2] = new Pair<>("cursor", cursor);
                    requestPairs[3] = new Pair<>("limit", Integer.valueOf(listFilesApi.getLimit()));
                    Map requestLog = MapBuilders.mapFromPairs(requestPairs);
                    ((DownloadManager2) apiLogAdapter.downloadManager).log("debug", "fetchFileList", "Sending API request", requestLog);
                    Log.d("ApiClient",
                            MapOfUtil.stringBuilderOf("fetchFileList request: url=", listFilesApi.getUrl(), ", cursor=", cursor, ", limit=")
                            .append(listFilesApi.getLimit()).toString());
                    HttpCallFactory httpClient = (HttpCallFactory) apiClient.httpClient;
                    // The call runs synchronously here; from this point the response must be
                    // closed on every path, which the try below ensures.
                    StateHolder response = new BackupJob(httpClient, request, false).execute();
                    String statusMessage = response.message;
                    int statusCode = response.code;
                    FileListResponse fileListResponse;
                    try {
                        boolean successful = response.isSuccessful();
                        StateListener responseBody = response.body;
                        // A non-2xx status logs the URL, status code, message and body length (-1
                        // when there is no body), then throws an HttpStatusException carrying the
                        // status code.
                        if (!successful) {
                            long contentLength = responseBody != null ? responseBody.contentLength() : -1L;
                            Pair[] failurePairs = new Pair[4];
                            failurePairs[0] = new Pair<>("url", listFilesApi.getUrl());
                            failurePairs[1] = new Pair<>("statusCode", Integer.valueOf(statusCode));
                            failurePairs[2] = new Pair<>("statusMessage", statusMessage);
                            failurePairs[3] = new Pair<>("responseBytes", Long.valueOf(contentLength));
                            Map failureLog = MapBuilders.mapFromPairs(failurePairs);
                            ((DownloadManager2) apiLogAdapter.downloadManager).log("error", "fetchFileList", "API request failed", failureLog);
                            Log.e("ApiClient", "fetchFileList failed: " + statusCode + " " + statusMessage + ", bytes=" + contentLength);
                            throw new HttpStatusException(null, Integer.valueOf(statusCode), "API request failed: " + statusCode + " " + statusMessage, 1);
                        }
                        // A successful response with no body is treated as an I/O error, not as an
                        // empty list.
                        if (responseBody == null) {
                            throw new IOException("Empty response body");
                        }
                        Pair[] responsePairs = new Pair[6];
                        // The body is read once into text, and that same text is both parsed and
                        // measured for the log.
                        String responseText = responseBody.readString();
                        fileListResponse = ((RecyclableHolder) apiClient.parser).parseFileList(responseText);
                        responsePairs[0] = new Pair<>("url", listFilesApi.getUrl());
                        responsePairs[1] = new Pair<>("statusCode", Integer.valueOf(statusCode));
                        responsePairs[2] = new Pair<>("resultCount", Integer.valueOf(fileListResponse.getResults().size()));
                        responsePairs[3] = new Pair<>("hasMore", fileListResponse.isHasMore());
                        responsePairs[4] = new Pair<>("nextCursor", fileListResponse.getNextCursor());
                        // responseBytes here is the character length of the decoded text, which
                        // can differ from the content length used in the failure log.
                        responsePairs[5] = new Pair<>("responseBytes", Integer.valueOf(responseText.length()));
                        Map responseLog = MapBuilders.mapFromPairs(responsePairs);
                        ((DownloadManager2) apiLogAdapter.downloadManager).log("debug", "fetchFileList", "API response received", responseLog);
                        Log.d("ApiClient",
                                "fetchFileList response: status=" + statusCode + ", results="
                                + fileListResponse.getResults().size() + ", hasMore=" + fileListResponse.isHasMore() + ", bytes="
                                + responseText.length());
                    } catch (Throwable th) {
                        // Closes the response with the failure attached before rethrowing, so
                        // errors from parsing or status checks do not leak it.
                        CloseUtil.closeFinally(response, th);
                        throw th;
                    }
                    // On success the response is closed only after the body text has been read and
                    // parsed.
                    response.close();
                    return fileListResponse;
                }
                // Delivers a finished crop to the view. If the scope is still active and the weak
                // view reference still holds a view, the listener gets a CropEvent. Otherwise the
                // result bitmap is recycled, because no view will show it.
                case 1: {
                    CropResult cropResult = (CropResult) this.thirdArg;
                    ResultUtils.throwOnFailure(obj);
                    CropImageView cropImageView;
                    // Both conditions are needed: a cancelled scope or a view that has been
                    // collected both lead to the recycle branch.
                    if (CoroutineChecks.isActive((TaskScope) this.firstArg)
                            && (cropImageView = (CropImageView) ((CropViewRef) this.secondArg).viewRef.get()) != null) {
                        cropImageView.y1 = null;
                        cropImageView.i();
                        CropCompleteListener listener = cropImageView.B;
                        if (listener != null) {
                            Uri originalUri = cropImageView.C;
                            Uri croppedUri = cropResult.uri;
                            Exception error = cropResult.error;
                            float[] cropPoints = cropImageView.getCropPoints();
                            Rect cropRect = cropImageView.getCropRect();
                            Rect wholeImageRect = cropImageView.getWholeImageRect();
                            int rotatedDegrees = cropImageView.getRotatedDegrees();
                            int sampleSize = cropResult.sampleSize;
                            listener.onComplete(cropImageView,
                                    new CropEvent(originalUri, croppedUri, error, cropPoints, cropRect, wholeImageRect, rotatedDegrees, sampleSize));
                        }
                    } else {
                        // The result bitmap is freed here, since neither a view nor a listener
                        // will receive it.
                        Bitmap bitmap = cropResult.bitmap;
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                    return Unit.INSTANCE;
                }
                // Delivers a loaded image to the view. On success, with no error, the rotation,
                // flip flags and bitmap are applied, then the listener is told the uri and the
                // error, if there was one. If the scope is inactive or the view is gone, the
                // bitmap is recycled.
                case 2: {
                    CropFailure cropFailure = (CropFailure) this.thirdArg;
                    Uri uri = cropFailure.uri;
                    ResultUtils.throwOnFailure(obj);
                    CropImageView cropImageView;
                    // Same liveness rule as case 1, read here through the load task's weak
                    // reference.
                    if (CoroutineChecks.isActive((TaskScope) this.firstArg)
                            && (cropImageView = (CropImageView) ((BitmapLoadTask) this.secondArg).viewRef.get()) != null) {
                        cropImageView.x1 = null;
                        cropImageView.i();
                        Exception error = cropFailure.error;
                        // Rotation, flips and the bitmap are applied only when loading succeeded;
                        // with an error the view keeps its previous image.
                        if (error == null) {
                            int degreesRotated = cropImageView.j = cropFailure.degreesRotated;
                            cropImageView.l = cropFailure.flipHorizontally;
                            cropImageView.m = cropFailure.flipVertically;
                            cropImageView.g(cropFailure.bitmap, 0, uri, cropFailure.loadSampleSize, degreesRotated);
                        }
                        // The listener is called for both success and failure, and gets the error,
                        // which is null on success.
                        ImageUriListener listener = cropImageView.A;
                        if (listener != null) {
                            listener.onComplete(cropImageView, uri, error);
                        }
                    } else {
                        // Frees the loaded bitmap, since no view will use it.
                        Bitmap bitmap = cropFailure.bitmap;
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                    return Unit.INSTANCE;
                }
                // Saves each scanned page as a .jpg in the export storage directory and the PDF,
                // if present, as a .pdf. Returns a Bundle holding the page paths and the PDF path.
                case 3: {
                    ResultUtils.throwOnFailure(obj);
                    ReactApplicationContext context = (ReactApplicationContext) this.firstArg;
                    ScanResult scanResult = ((PdfExportRequest) this.secondArg).scanResult;
                    File directory = ((ExportContext) this.thirdArg).getStorage().getDirectory();
                    List pages = scanResult.pages;
                    // A null page list is treated as empty, so "pages" is then an empty array
                    // rather than missing.
                    Iterable pageList = (Iterable) (pages == null ? EmptyLists.EMPTY : pages);
                    ArrayList pagePaths = new ArrayList<>(CollectionUtils3.collectionSizeOrDefault(pageList, 10));
                    // Paths are collected in page order, so index i of "pages" is the file for
                    // page i.
                    for (ScannedPage page : (Iterable<ScannedPage>) pageList) {
                        pagePaths.add(FileExporter.saveToFile(context, page.uri, directory, ".jpg"));
                    }
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("pages", (String[]) pagePaths.toArray(new String[0]));
                    ScannedPdf pdf = scanResult.pdf;
                    // "pdfUri" is set only when the scan has a PDF; callers must handle the key
                    // being absent.
                    if (pdf != null) {
                        bundle.putString("pdfUri", FileExporter.saveToFile(context, pdf.uri, directory, ".pdf"));
                    }
                    return bundle;
                }
                // Combines a date in millis with the picker's hour and minute, then passes the
                // resulting time in millis to the callback.
                case 4: {
                    DatePickerParams datePickerParams = (DatePickerParams) this.secondArg;
                    ResultUtils.throwOnFailure(obj);
                    // With no initial millis the calendar keeps the current time, so the result is
                    // today at the chosen hour and minute.
                    Calendar calendar = Calendar.getInstance();
                    // A non-lenient calendar throws when the time is computed if the hour or
                    // minute is out of range, instead of rolling over into the next day.
                    calendar.setLenient(false);
                    Long initialMillis = (Long) this.firstArg;
                    if (initialMillis != null) {
                        calendar.setTimeInMillis(initialMillis);
                    }
                    // Fields 11 and 12 are Calendar.HOUR_OF_DAY and Calendar.MINUTE. For example
                    // hour 14 and minute 5 give 14:05 on the initial day, with seconds and millis
                    // carried over from that initial time.
                    calendar.set(11, datePickerParams.getHour());
                    calendar.set(12, datePickerParams.getMinute());
                    Function1 onResult = (Function1) this.thirdArg;
                    // The callback gets the calendar's time in millis wrapped in a
                    // DatePickerResult.
                    onResult.invoke(new DatePickerResult(Long.valueOf(calendar.getTime().getTime())));
                    return Unit.INSTANCE;
                }
                // Pushes a new lower and upper bound into the holder, but only when at least one
                // of them differs from what is there already.
                case 5: {
                    Long upper = (Long) this.thirdArg;
                    ResultUtils.throwOnFailure(obj);
                    RangeHolder rangeHolder = (RangeHolder) this.firstArg;
                    Long currentLower = rangeHolder.getLower();
                    Long lower = (Long) this.secondArg;
                    // The equality check avoids calling setRange when nothing changed; null bounds
                    // are compared as values.
                    if (!ObjectsUtil.equals(currentLower, lower) || !ObjectsUtil.equals(rangeHolder.getUpper(), upper)) {
                        try {
                            // If setRange rejects the pair with IllegalArgumentException, the
                            // exception is swallowed and the holder keeps its previous range.
                            rangeHolder.setRange(lower, upper);
                        } catch (IllegalArgumentException e) {
                        }
                    }
                    return Unit.INSTANCE;
                }
                // Emits the named event with its map payload through the module.
                case 6:
                    ResultUtils.throwOnFailure(obj);
                    ((ModuleBase) this.firstArg).emit((String) this.secondArg, (Map) this.thirdArg);
                    return Unit.INSTANCE;
                // Loads secondArg as a Drawable through the image library using the React context.
                // The request is sized by maxWidth and maxHeight, the result of get() is returned,
                // and optional decode and tint steps are applied first.
                case 7: {
                    ResultUtils.throwOnFailure(obj);
                    lk0 request = com.bumptech.glide.a.c((ReactApplicationContext) this.firstArg).g(Drawable.class).y(this.secondArg);
                    lk0 transformed = request.o(new ej1());
                    transformed.o = true;
                    pr9 builder = (pr9) transformed;
                    ImageLoadOptions options = (ImageLoadOptions) ((ImageLoadRequest) this.thirdArg).options;
                    // The ARGB_8888 decode option is added only when neither maximum dimension is
                    // positive, meaning the image is not being scaled down.
                    if (options.getMaxWidth() <= 0 && options.getMaxHeight() <= 0) {
                        lk0 decoded = builder.e(new c5a(DecodeFormat.ARGB_8888));
                        builder = (pr9) decoded;
                    }
                    // A tint is applied only when tintColor is given; its int value is passed as
                    // an option to the request.
                    Number tintColor = options.getTintColor();
                    if (tintColor != null) {
                        int color = tintColor.intValue();
                        builder = builder.a(new js9().l(od2.a, Integer.valueOf(color)));
                    }
                    // The maximum sizes are passed as they are, even when zero or negative.
                    return builder.z(options.getMaxWidth(), options.getMaxHeight()).get();
                }
                // Starts two CoroutineTask children in the receiver scope, built with variants 1
                // and 2 over the same context and state. Both start undispatched and the second
                // one's job is returned.
                case 8: {
                    ResultUtils.throwOnFailure(obj);
                    TaskScope taskScope = (TaskScope) this.firstArg;
                    TaskContext taskContext = (TaskContext) this.secondArg;
                    TaskState taskState = (TaskState) this.thirdArg;
                    // The first child's job is not kept; only the second is returned to the
                    // caller.
                    CoroutineLauncher.launch(taskScope, null, startMode, new CoroutineTask(taskContext, taskState, null, 1), 1);
                    return CoroutineLauncher.launch(taskScope, null, startMode, new CoroutineTask(taskContext, taskState, null, 2), 1);
                }
                // Releases the VLC instance, then the media player, then closes the asset
                // descriptor, skipping any of them that is null.
                case 9: {
                    ResultUtils.throwOnFailure(obj);
                    LibVLC libVLC = (LibVLC) this.firstArg;
                    if (libVLC != null) {
                        libVLC.release();
                    }
                    MediaPlayer mediaPlayer = (MediaPlayer) this.secondArg;
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    AssetFileDescriptor assetFileDescriptor = (AssetFileDescriptor) this.thirdArg;
                    if (assetFileDescriptor != null) {
                        assetFileDescriptor.close();
                    }
                    return Unit.INSTANCE;
                }
                // Runs the given action on the controller's media player; if there is no player,
                // it emits an error event carrying the message instead.
                case 10: {
                    ResultUtils.throwOnFailure(obj);
                    LibVlcPlayerController libVlcPlayerController = (LibVlcPlayerController) this.firstArg;
                    String message = (String) this.secondArg;
                    Function1 action = (Function1) this.thirdArg;
                    // The player is read once, so the action and the null check see the same
                    // instance.
                    MediaPlayer mediaPlayer = libVlcPlayerController.mediaPlayer;
                    if (mediaPlayer != null) {
                        action.invoke(mediaPlayer);
                    } else {
                        // The error event payload is a map with a single "message" key holding the
                        // captured text.
                        ErrorEventCallback onEncounteredError = libVlcPlayerController.view.getOnEncounteredError();
                        Map payload = MapOfUtil.mapOf("message", message);
                        ((ErrorEventEmitter) onEncounteredError).emit(payload);
                    }
                    return Unit.INSTANCE;
                }
                // Counts the MediaStore file rows of one media type, returned as a Long, and
                // closes the cursor on every path.
                case 11: {
                    TaskScope taskScope = (TaskScope) this.firstArg;
                    ResultUtils.throwOnFailure(obj);
                    // Only the _id column is requested, since the rows are counted rather than
                    // read.
                    Closeable closeable = (Closeable) MediaQueries.queryWithDefaults(((MediaCollection) this.secondArg).resolver, MediaStoreUris.FILES,
                            new String[]{"_id"},
                            ConcatUtils.concat(((MediaType) this.thirdArg).toMediaStoreValue(), "media_type == "), null, 24);
                    Long total;
                    try {
                        Cursor cursor = (Cursor) closeable;
                        // Cancellation is checked once, after the query and before the rows are
                        // read. A null cursor gives a count of 0.
                        CoroutineChecks.ensureActive(taskScope);
                        // number of rows of the media type
                        long sum = 0L;
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                sum++;
                            }
                        }
                        // The count comes from stepping through every row with moveToNext, so its
                        // cost grows with the number of rows.
                        total = Long.valueOf(sum);
                    } catch (Throwable th) {
                        // Closes the cursor with the failure attached, covering a cancellation
                        // raised by ensureActive.
                        CloseUtil.closeFinally(closeable, th);
                        throw th;
                    }
                    // Normal close on success.
                    CloseUtil.closeFinally(closeable, null);
                    return total;
                }
                // Moves every file into one album folder by setting relative_path on each
                // MediaStore row. All files must map to the same top-level directory.
                case 12: {
                    ResultUtils.throwOnFailure(obj);
                    Iterable mediaFiles = (Iterable) (List) this.firstArg;
                    ArrayList directories = new ArrayList<>(CollectionUtils3.collectionSizeOrDefault(mediaFiles, 10));
                    // Image and video map to Pictures, audio to Music, and any other or null mime
                    // type also to Pictures; the checks are case-insensitive.
                    for (MediaFile mediaFile : (Iterable<MediaFile>) mediaFiles) {
                        String mimeType = mediaFile.mimeType;
                        String directory;
                        if (mimeType != null && StringExt.startsWith(mimeType, "image", false)
                                || mimeType != null && StringExt.startsWith(mimeType, "video", false)) {
                            directory = Environment.DIRECTORY_PICTURES;
                        } else if (mimeType != null && StringExt.startsWith(mimeType, "audio", false)) {
                            directory = Environment.DIRECTORY_MUSIC;
                        } else {
                            directory = Environment.DIRECTORY_PICTURES;
                        }
                        directories.add(directory);
                    }
                    // For example, an image plus a video gives {Pictures} and is accepted, while
                    // an image plus an audio file gives two directories and throws.
                    Set set = CollectionUtils2.toSet(directories);
                    if (set.size() > 1) {
                        throw new NullFileException("The album contains incompatible file types.", null);
                    }
                    // With exactly one distinct directory, it is combined with the album name,
                    // giving for example "Pictures/Holiday" for an album named "Holiday".
                    Object directory = set.iterator().next();
                    String albumName = (String) this.secondArg;
                    String relativePath = directory + File.separator + albumName;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("relative_path", relativePath);
                    Context context = (ReactApplicationContext) this.thirdArg;
                    // Each file is updated at its own content URI, so a failure partway leaves the
                    // earlier files already moved.
                    for (MediaFile mediaFile : (Iterable<MediaFile>) mediaFiles) {
                        ContentResolver contentResolver = context.getContentResolver();
                        String mimeType = mediaFile.mimeType;
                        Uri uri;
                        // The collection follows the mime type: null or image uses Images, video
                        // uses Video, audio uses Audio, and anything else uses
                        // UriDefaults.DEFAULT.
                        if (mimeType == null) {
                            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        } else if (StringExt.startsWith(mimeType, "image", false)) {
                            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        } else if (StringExt.startsWith(mimeType, "video", false)) {
                            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        } else if (StringExt.startsWith(mimeType, "audio", false)) {
                            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        } else {
                            uri = UriDefaults.DEFAULT;
                        }
                        // The id string is parsed as a long and appended to the collection URI; a
                        // non-numeric id makes parseLong throw.
                        MediaContentUpdater.update(contentResolver, ContentUris.withAppendedId(uri, Long.parseLong(mediaFile.id)), contentValues);
                    }
                    return Unit.INSTANCE;
                }
                case 13:
                    // Case 13's work is in verifyWithProvider, which does its own failure check on
                    // obj.
                    return verifyWithProvider(obj);
                // Queries MediaStore files with selections joined by AND and orders joined by ",
                // ", with limit and offset folded into the sort-order string. Returns the cursor
                // and throws MediaException(6) if the query returns null.
                case 14: {
                    ResultUtils.throwOnFailure(obj);
                    QueryParams queryParams = (QueryParams) this.firstArg;
                    // Selections are always joined, so an empty list gives an empty selection
                    // string rather than null, unlike case 15.
                    String selection = CollectionUtils2.joinToString((Iterable) (List) queryParams.selections, " AND ", null, null, null, 62);
                    Integer offset = (Integer) queryParams.offset;
                    List orders = (List) queryParams.orders;
                    String sortOrder;
                    if (!orders.isEmpty()) {
                        sortOrder = CollectionUtils2.joinToString((Iterable) orders, ", ", null, null, new OrderFormatter(1), 30);
                    } else {
                        sortOrder = null;
                    }
                    Integer limit = (Integer) queryParams.limit;
                    // LIMIT and OFFSET are appended to the sort order
                    if (limit != null) {
                        // For example, order "date DESC" with limit 10 gives "date DESC LIMIT 10",
                        // and no orders with limit 10 gives "_id LIMIT 10".
                        sortOrder = (sortOrder != null ? sortOrder : defaultSortOrder) + " LIMIT " + limit;
                    } else if (offset != null) {
                        // An offset with no limit needs a LIMIT clause, so -1 is used for no
                        // limit. For example offset 20 with no orders gives "_id LIMIT -1 OFFSET
                        // 20".
                        sortOrder = (sortOrder != null ? sortOrder : defaultSortOrder).concat(" LIMIT -1");
                    } else if (sortOrder == null) {
                        // With no orders, no limit and no offset the sort order is the empty
                        // string rather than null.
                        sortOrder = "";
                    }
                    // OFFSET comes after LIMIT, which the branches above always supply whenever
                    // offset is set.
                    String sortWithOffset = offset != null ? sortOrder + " OFFSET " + offset : sortOrder;
                    String[] selectionArgs = (String[]) ((Collection) (List) queryParams.selectionArgs).toArray(new String[0]);
                    // The caller supplies the projection array, and the combined sort string is
                    // passed as the sort order.
                    Cursor cursor = MediaQueries.queryRows((ContentResolver) this.secondArg, MediaStoreUris.FILES, (String[]) this.thirdArg,
                            selection, selectionArgs, sortWithOffset);
                    // A null cursor from the resolver is turned into MediaException(6) rather than
                    // returned.
                    if (cursor == null) {
                        throw new MediaException(6);
                    }
                    return cursor;
                }
                // Does the same query as case 14 but passes selection, sort, limit and offset as
                // ContentResolver query-argument Bundle keys, with no SQL text appended. Returns
                // the cursor or throws MediaException(6) if it is null.
                case 15: {
                    ResultUtils.throwOnFailure(obj);
                    QueryBundleParams queryBundleParams = (QueryBundleParams) this.firstArg;
                    Number limit = (Integer) queryBundleParams.limit;
                    List selections = (List) queryBundleParams.selections;
                    String selection;
                    // An empty selection list leaves the selection out completely.
                    if (selections.isEmpty()) {
                        selection = null;
                    } else {
                        selection = CollectionUtils2.joinToString((Iterable) selections, " AND ", null, null, null, 62);
                    }
                    String[] selectionArgs = (String[]) ((Collection) (List) queryBundleParams.selectionArgs).toArray(new String[0]);
                    List orders = (List) queryBundleParams.orders;
                    String sortOrder;
                    if (orders.isEmpty()) {
                        sortOrder = null;
                    } else {
                        sortOrder = CollectionUtils2.joinToString((Iterable) orders, ", ", null, null, new OrderFormatter(2), 30);
                    }
                    Bundle bundle = new Bundle();
                    // The limit is stored as an int under the limit argument key.
                    if (limit != null) {
                        bundle.putInt("android:query-arg-limit", limit.intValue());
                    }
                    Number offset = (Integer) queryBundleParams.offset;
                    // An offset with no limit also sets the limit to -1, so the offset still
                    // applies, the same way case 14 uses LIMIT -1.
                    if (offset != null) {
                        int offsetValue = offset.intValue();
                        if (limit == null) {
                            bundle.putInt("android:query-arg-limit", -1);
                        }
                        bundle.putInt("android:query-arg-offset", offsetValue);
                    }
                    // Selection args are sent only with a selection; without one they are dropped
                    // even if some were given.
                    if (selection != null) {
                        bundle.putString("android:query-arg-sql-selection", selection);
                        bundle.putStringArray("android:query-arg-sql-selection-args", selectionArgs);
                    }
                    if (sortOrder != null) {
                        bundle.putString("android:query-arg-sql-sort-order", sortOrder);
                    }
                    // Uses the Bundle form of ContentResolver.query, with no cancellation signal.
                    Cursor cursor = ((ContentResolver) this.secondArg).query(MediaStoreUris.FILES, (String[]) this.thirdArg, bundle, null);
                    if (cursor == null) {
                        throw new MediaException(6);
                    }
                    return cursor;
                }
                // Shows the bitmap in the ImageView when there is one; otherwise clears the image
                // target.
                case 16: {
                    ResultUtils.throwOnFailure(obj);
                    Bitmap bitmap = (Bitmap) this.firstArg;
                    if (bitmap != null) {
                        ((ImageView) this.thirdArg).setImageBitmap(bitmap);
                    } else {
                        ImageTarget.clearTarget((ImageTarget) this.secondArg);
                    }
                    return Unit.INSTANCE;
                }
                // Starts three undispatched children in the receiver scope, all over the same
                // coordinator and context. The second and third also share one TaskRef built from
                // the coordinator and task set.
                case 17: {
                    ResultUtils.throwOnFailure(obj);
                    TaskScope taskScope = (TaskScope) this.firstArg;
                    UploadTaskSet uploadTaskSet = (UploadTaskSet) this.secondArg;
                    TaskCoordinator taskCoordinator = uploadTaskSet.coordinator;
                    TaskContext taskContext = (TaskContext) this.thirdArg;
                    // One TaskRef instance is given to both of the later children, so they work
                    // with the same reference object.
                    TaskRef taskRef = new TaskRef(taskCoordinator, uploadTaskSet, 6);
                    CoroutineLauncher.launch(taskScope, null, startMode, new ExtraTaskLambda(taskCoordinator, taskContext, null, 0), 1);
                    CoroutineLauncher.launch(taskScope, null, startMode, new CoroutineWorker2(uploadTaskSet, taskCoordinator, taskContext, taskRef, null, 3), 1);
                    CoroutineLauncher.launch(taskScope, null, startMode, new SuspendTaskLambda(taskCoordinator, taskContext, taskRef, null, 9), 1);
                    return Unit.INSTANCE;
                }
                // Starts three undispatched children over the same coordinator and context, and
                // returns the last one's job.
                case 18: {
                    ResultUtils.throwOnFailure(obj);
                    TaskScope taskScope = (TaskScope) this.firstArg;
                    TaskCoordinator taskCoordinator = (TaskCoordinator) this.secondArg;
                    TaskContext taskContext = (TaskContext) this.thirdArg;
                    CoroutineLauncher.launch(taskScope, null, startMode, new ExtraTaskLambda(taskCoordinator, taskContext, null, 1), 1);
                    CoroutineLauncher.launch(taskScope, null, startMode, new ExtraTaskLambda(taskCoordinator, taskContext, null, 2), 1);
                    // This third child takes the context and coordinator in reversed order and has
                    // no variant number, unlike the first two.
                    return CoroutineLauncher.launch(taskScope, null, startMode, new ExtraTaskLambda(taskContext, taskCoordinator, null), 1);
                }
                // Writes the new text to the text state, then sets the selection state to a caret
                // at the end. For example "abc" gives start 3 and end 3.
                case 19: {
                    Pair[] pairs = new Pair[2];
                    String text = (String) this.firstArg;
                    ResultUtils.throwOnFailure(obj);
                    ((ObservableState) this.secondArg).D(text);
                    ObservableState selectionState = (ObservableState) this.thirdArg;
                    // Start and end are equal, so nothing is selected and the caret sits after the
                    // last character.
                    pairs[0] = new Pair<>("start", Integer.valueOf(text.length()));
                    pairs[1] = new Pair<>("end", Integer.valueOf(text.length()));
                    selectionState.D(MapBuilders.mapFromPairs(pairs));
                    return Unit.INSTANCE;
                }
                // Copies the picker's hour and minute into the time selection on every run after
                // the first; the first run only sets the initialized flag.
                case 20: {
                    DatePickerParams datePickerParams = (DatePickerParams) this.thirdArg;
                    TimeSelection timeSelection = (TimeSelection) this.secondArg;
                    ResultUtils.throwOnFailure(obj);
                    ToggleHolder toggleHolder = (ToggleHolder) this.firstArg;
                    Boolean initialized = toggleHolder.initialized;
                    Boolean yes = Boolean.TRUE;
                    // On the first run initialized is not TRUE, so the values already in the
                    // selection are left alone.
                    if (ObjectsUtil.equals(initialized, yes)) {
                        timeSelection.setHour(datePickerParams.getHour());
                        timeSelection.setMinute(datePickerParams.getMinute());
                    }
                    // Setting the flag after the check is what makes only the first run skip the
                    // copy.
                    toggleHolder.initialized = yes;
                    return Unit.INSTANCE;
                }
                // Asks the server how much of the upload with this hash it already has, via GET
                // baseUrl?hash=…, and returns that size as a Long. A missing or unreadable size
                // counts as 0.
                case 21: {
                    ResultUtils.throwOnFailure(obj);
                    JobStore jobStore = (JobStore) this.firstArg;
                    JsonCodec jsonCodec = (JsonCodec) jobStore.codec;
                    String baseUrl = (String) this.secondArg;
                    String hash = (String) this.thirdArg;
                    // appendQueryParameter encodes the hash, and any query already on baseUrl is
                    // kept.
                    String url = Uri.parse(baseUrl).buildUpon().appendQueryParameter("hash", hash).build().toString();
                    HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
                    requestBuilder.url(url);
                    requestBuilder.method("GET", null);
                    TextPathContext request = requestBuilder.build();
                    ScanResultAdapter scanResultAdapter = (ScanResultAdapter) jobStore.logAdapter;
                    Map requestLog = MapOfUtil.mapOf("url", url);
                    ((UploadManager) scanResultAdapter.delegate).dispatcher.invoke("debug", "fetchServerOffset", "Fetching server offset", requestLog);
                    Log.d("UploadApiClient", "fetchServerOffset request: ".concat(url));
                    HttpCallFactory httpClient = (HttpCallFactory) jobStore.httpClient;
                    // The request runs synchronously, and the body is read once, before the status
                    // is checked.
                    StateHolder response = new BackupJob(httpClient, request, false).execute();
                    int statusCode = response.code;
                    StateListener responseBody = response.body;
                    String bodyText;
                    if (responseBody != null) {
                        bodyText = responseBody.readString();
                    } else {
                        bodyText = null;
                    }
                    Long offset;
                    // A size is read only when the status is successful and the body is non-null;
                    // anything else goes to the failure branch.
                    if (response.isSuccessful() && bodyText != null) {
                        Pair[] pairs = new Pair[2];
                        pairs[0] = new Pair<>("statusCode", Integer.valueOf(statusCode));
                        pairs[1] = new Pair<>("body", bodyText);
                        Map responseLog = MapBuilders.mapFromPairs(pairs);
                        ((UploadManager) scanResultAdapter.delegate).dispatcher.invoke("debug", "fetchServerOffset", "Server offset response", responseLog);
                        Log.d("UploadApiClient", "fetchServerOffset response: ".concat(bodyText));
                        Long uploadedSize;
                        // the response may be wrapped in ApiResponse or be a bare UploadStatusResponse
                        try {
                            // For example {"data":{"uploadedSize":1024}} gives 1024. A body that
                            // fails to parse, or has no data, leaves the size null so the bare
                            // format is tried next.
                            ApiResponse apiResponse = (ApiResponse) jsonCodec.fromJson(bodyText, apiResponseOf(UploadStatusResponse.class));
                            if (apiResponse != null) {
                                UploadStatusResponse data = (UploadStatusResponse) apiResponse.getData();
                                if (data != null) {
                                    uploadedSize = Long.valueOf(data.getUploadedSize());
                                } else {
                                    uploadedSize = null;
                                }
                            } else {
                                uploadedSize = null;
                            }
                        } catch (Exception e) {
                            uploadedSize = null;
                        }
                        // The fallback reads the body as a bare status object, so
                        // {"uploadedSize":512} gives 512.
                        if (uploadedSize == null) {
                            try {
                                UploadStatusResponse uploadStatusResponse = (UploadStatusResponse) jsonCodec.parse(bodyText,
                                        new TypeRef<>(UploadStatusResponse.class));
                                if (uploadStatusResponse != null) {
                                    uploadedSize = Long.valueOf(uploadStatusResponse.getUploadedSize());
                                } else {
                                    uploadedSize = null;
                                }
                            } catch (Exception e) {
                                uploadedSize = null;
                            }
                        }
                        // When neither format yields a size, the offset is 0, meaning the upload
                        // restarts from the beginning.
                        offset = Long.valueOf(uploadedSize != null ? uploadedSize.longValue() : 0L);
                    } else {
                        // The failure message combines the status code and the response message,
                        // and the body is logged alongside it.
                        String failureMessage = MessageFormatter.format(statusCode, "fetchServerOffset failed: ", " ", response.message);
                        Map failureLog = MapOfUtil.mapOf("responseBody", bodyText);
                        ((UploadManager) scanResultAdapter.delegate).dispatcher.invoke("error", "fetchServerOffset", failureMessage, failureLog);
                        Log.e("UploadApiClient", failureMessage + " body=" + bodyText);
                        // throwIo raises an I/O error carrying the failure message.
                        ThrowHelper.throwIo(failureMessage);
                        offset = null;
                    }
                    return offset;
                }
                // Sets the player's source from secondArg and runs k0 on the player, then
                // completes the promise if one was given.
                default: {
                    ResultUtils.throwOnFailure(obj);
                    VideoPlayer videoPlayer = (VideoPlayer) this.firstArg;
                    videoPlayer.o = (VideoSource) this.secondArg;
                    videoPlayer.k0();
                    Promise2 promise2 = (Promise2) this.thirdArg;
                    // A null promise is allowed; the promise is completed only after the player
                    // call returns.
                    if (promise2 != null) {
                        promise2.complete();
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Builds the reflective type ApiResponse<dataType> with no owner type, so the codec can fill
     * the generic data field with the right class; case 21 uses it for UploadStatusResponse.
     */
    private static Type apiResponseOf(final Type dataType) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return new Type[]{dataType};
            }

            @Override
            public Type getRawType() {
                return ApiResponse.class;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write "throw rethrowUnchecked(e)" and
        // keep the compiler's flow checks; the method never returns normally.
        throw (T) thrown;
    }
}
