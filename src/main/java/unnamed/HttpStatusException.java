/*
 * An I/O exception that carries an optional HTTP code and API code, either of which may be null.
 * These codes drive two checks: whether the failure is an authorization error and whether retrying
 * it makes sense.
 */
package unnamed;

import java.io.IOException;

/**
 * I/O failure carrying an HTTP status code and an API error code.
 */
public final class HttpStatusException extends IOException {
    public final Integer apiCode;
    public final Integer httpCode;

    /**
     * Bit 1 of mask discards httpCode and bit 2 discards apiCode, so mask 3 leaves both null
     * whatever values were passed.
     */
    public HttpStatusException(Integer httpCode, Integer apiCode, String message, int mask) {
        super(message);
        httpCode = (mask & 1) != 0 ? null : httpCode;
        apiCode = (mask & 2) != 0 ? null : apiCode;
        this.httpCode = httpCode;
        this.apiCode = apiCode;
    }

    public final boolean isAuthError() {
        Integer httpCode = this.httpCode;
        // True when either code is 401 or 403, so httpCode 200 with apiCode 403 still counts as an
        // auth error.
        if ((httpCode == null || httpCode.intValue() != 401) && (httpCode == null || httpCode.intValue() != 403)) {
            Integer apiCode = this.apiCode;
            if ((apiCode == null || apiCode.intValue() != 401) && (apiCode == null || apiCode.intValue() != 403)) {
                return false;
            }
        }
        return true;
    }

    public final boolean isRetryable() {
        Integer code = this.httpCode;
        // httpCode wins whenever it is present: httpCode 404 with apiCode 503 is not retryable,
        // while a null httpCode with apiCode 503 is.
        if (code == null) {
            code = this.apiCode;
        }
        // With no code at all the failure is treated as retryable, as are 408, 429 and every code
        // from 500 up.
        return code == null || code.intValue() == 408 || code.intValue() == 429 || code.intValue() >= 500;
    }

    public HttpStatusException(Integer httpCode, Integer apiCode, String message) {
        super(message);
        this.httpCode = httpCode;
        this.apiCode = apiCode;
    }
}
