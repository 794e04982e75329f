/*
 * Holds the resume point of ApiService.performRequest: the public fields keep values between
 * suspensions, label tracks progress, and invokeSuspend re-enters performRequest with this object
 * so the call can continue.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServiceContinuation extends m62 {
    public TextPathContext textPathContext;
    public RequestConfig requestConfig;
    public StateListener stateListener;
    public StateHolder stateHolder;
    public ResponseHolder responseHolder;
    public ResponseHolder secondResponseHolder;
    public ConfigHolder2 configHolder;
    public JSONObject payload;
    public String url;
    public File tempFile;
    public boolean flag;
    public File file;
    public Function2 callback;
    public final ApiService service;
    public Object result;
    public int label;

    public ApiServiceContinuation(ApiService service, m62 continuation) {
        super(continuation);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object result) throws IOException, JSONException {
        this.result = result;
        // The top bit of label is set on every resume, and its lower bits are kept.
        label |= Integer.MIN_VALUE;
        // Every argument but the last is null or false; only this continuation, carrying result
        // and label, is passed with data.
        return service.performRequest(null, null, null, null, null, null, null, false, null, null, null, this);
    }
}
