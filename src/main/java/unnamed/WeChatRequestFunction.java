/*
 * Implements the module's promise-based WeChat calls as one two-argument function whose kind
 * selects the operation. Each call casts its first argument to an Object[] of positional
 * parameters and its second to a ResultPromise. It then builds an SDK request and passes it, with
 * a callback object that receives the promise, to the IWXAPI held in the shared WeChatModuleState.
 * Every request kind rejects with ModuleErrors.notRegistered when wxApi is null, while kind 0 only
 * adjusts logging and never touches the promise. All branches return Unit, and any throwable is
 * rethrown unchanged through sneakyThrow.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.util.Base64;
import android.util.Patterns;

import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import expo.modules.kotlin.exception.CodedException;
import expo.modules.wechat.LaunchMiniProgramOptions;
import expo.modules.wechat.PayOptions;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class WeChatRequestFunction implements Function2 {
    /**
     * Kind values: 0 log level, 1 file share, 2 mini program launch, 3 customer service chat, 4
     * subscribe message, 5 payment, 6 web view, 7 authorisation, and any other value a text share.
     */
    public final int kind;
    /**
     * Shared module state. wxApi is read again just before each sendReq and checked for null a
     * second time.
     */
    public final WeChatModuleState module;

    public WeChatRequestFunction(WeChatModuleState weChatModuleState, int i) {
        this.kind = i;
        this.module = weChatModuleState;
    }

    @Override
    public final Object invoke(Object objArr, Object value2) {
        try {
            // Casts throw ClassCastException if the caller passes other types; the positional
            // layout for each kind is fixed by the reads below.
            Object[] args = (Object[]) objArr;
            ResultPromise promise = (ResultPromise) value2;
            // getClass() on each argument acts as a null check, so a null array or promise throws
            // NullPointerException before any branch runs.
            args.getClass();
            promise.getClass();
            WeChatModuleState weChatModuleState = this.module;
            switch (this.kind) {
                case 0: {
                    String level = (String) args[0];
                    LogLevelConverter.instance.getClass();
                    WeChatLogging.setLogLevel(level);
                    // The SDK logger is attached only when an API is registered; otherwise only
                    // setLogLevel has taken effect.
                    IWXAPI api = weChatModuleState.wxApi;
                    if (api != null) {
                        // Here ApiLogAdapter wraps the module state, while the text share builds
                        // the same class around the promise.
                        api.setLogImpl(new ApiLogAdapter(21, weChatModuleState));
                    }
                    return Unit.INSTANCE;
                }

                case 1: {
                    Object uri = args[0];
                    Object title = args[1];
                    String sceneName = (String) args[2];
                    String titleText = (String) title;
                    // args: 0 is the file URI or Base64 data, 1 the title, 2 the scene name.
                    String fileUri = (String) uri;
                    // The casts above run before this check, so wrong argument types throw even
                    // when nothing is registered.
                    if (weChatModuleState.wxApi != null) {
                        WXFileObject wxFileObject = new WXFileObject();
                        if (StringExtensions.startsWith(fileUri, "file://", false)) {
                            String filePath = wxFileObject.filePath = fileUri.substring(7);
                            Context context = weChatModuleState.getAppContext().contextHolder.getCurrentContext();
                            // With no current context, the permission grant is skipped but the
                            // request is still sent.
                            if (context != null) {
                                File file = new File(filePath);
                                // Let WeChat read the shared file through this app's FileProvider
                                context.grantUriPermission("com.tencent.mm",
                                        FileProviderUtils.getUriForFile(context, context.getPackageName() + ".fileprovider", file), 1);
                            }
                        } else {
                            // Uses the default Base64 flags (0); malformed input throws
                            // IllegalArgumentException out of invoke.
                            wxFileObject.fileData = Base64.decode(fileUri, 0);
                        }
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = wxFileObject;
                        msg.title = titleText;
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The transaction id is the current epoch time in milliseconds, as decimal
                        // text.
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        sceneName.getClass();
                        // Scene codes: "timeline" 1, "favorite" 2, "contact" 3, "status" 4.
                        // "session", any other name, or a matching hash with different text leaves
                        // 0.
                        int sceneCode = 0;
                        switch (sceneName.hashCode()) {
                            case -2076650431:
                                if (!sceneName.equals("timeline")) {
                                    break;
                                }
                                sceneCode = 1;
                                break;
                            case -892481550:
                                if (!sceneName.equals("status")) {
                                    break;
                                }
                                sceneCode = 4;
                                break;
                            case 951526432:
                                if (!sceneName.equals("contact")) {
                                    break;
                                }
                                sceneCode = 3;
                                break;
                            case 1050790300:
                                if (!sceneName.equals("favorite")) {
                                    break;
                                }
                                sceneCode = 2;
                                break;
                            case 1984987798:
                                // The comparison result is unused, so "session" keeps the default
                                // 0.
                                sceneName.equals("session");
                                break;
                            default:
                                break;
                        }
                        req.scene = sceneCode;
                        req.message = msg;
                        IWXAPI api = weChatModuleState.wxApi;
                        if (api != null) {
                            // FileExporter receives the promise as the callback for this request.
                            api.sendReq(req, new FileExporter(promise));
                        }
                        return Unit.INSTANCE;
                    }
                    // Reached only when no IWXAPI is registered.
                    promise.reject(ModuleErrors.notRegistered);
                    return Unit.INSTANCE;
                }

                case 2: {
                    LaunchMiniProgramOptions options = (LaunchMiniProgramOptions) args[0];
                    if (weChatModuleState.wxApi != null) {
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        // The options' id becomes the SDK userName, and the path is copied
                        // unchanged.
                        req.userName = options.getId();
                        req.path = options.getPath();
                        String type = options.getType();
                        type.getClass();
                        // Type codes: "test" 1, "preview" 2; "release" and unrecognised types give
                        // 0. A null type throws NullPointerException at getClass.
                        int miniProgramType = 0;
                        switch (type.hashCode()) {
                            case -318184504:
                                if (!type.equals("preview")) {
                                    break;
                                }
                                miniProgramType = 2;
                                break;
                            case 3556498:
                                if (!type.equals("test")) {
                                    break;
                                }
                                miniProgramType = 1;
                                break;
                            case 1090594823:
                                type.equals("release");
                                break;
                            default:
                                break;
                        }
                        req.miniprogramType = miniProgramType;
                        req.extData = options.getExtraData();
                        IWXAPI api = weChatModuleState.wxApi;
                        if (api != null) {
                            api.sendReq(req, new LaunchMiniProgramCallback(16, promise));
                        }
                        return Unit.INSTANCE;
                    }
                    promise.reject(ModuleErrors.notRegistered);
                    return Unit.INSTANCE;
                }

                case 3: {
                    Object corpIdValue = args[0];
                    String url = (String) args[1];
                    // args: 0 is the corp id, 1 the URL; both go into the request as given.
                    String corpId = (String) corpIdValue;
                    if (weChatModuleState.wxApi != null) {
                        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                        req.corpId = corpId;
                        req.url = url;
                        IWXAPI api = weChatModuleState.wxApi;
                        if (api != null) {
                            api.sendReq(req, new CustomerServiceChatCallback(21, promise));
                        }
                        return Unit.INSTANCE;
                    }
                    promise.reject(ModuleErrors.notRegistered);
                    return Unit.INSTANCE;
                }

                case 4: {
                    Object sceneValue = args[0];
                    Object templateId = args[1];
                    String reserved = (String) args[2];
                    String templateIdText = (String) templateId;
                    // args: 0 is the scene number, 1 the template id, 2 the reserved string. The
                    // Number cast and intValue run before the registration check, so a non-numeric
                    // scene throws even when nothing is registered; a double such as 1.0 becomes
                    // 1.
                    int scene = ((Number) sceneValue).intValue();
                    if (weChatModuleState.wxApi != null) {
                        SubscribeMessage.Req req = new SubscribeMessage.Req();
                        req.scene = scene;
                        req.templateID = templateIdText;
                        req.reserved = reserved;
                        IWXAPI api = weChatModuleState.wxApi;
                        if (api != null) {
                            api.sendReq(req, new SubscribeMessageCallback(promise));
                        }
                        return Unit.INSTANCE;
                    }
                    promise.reject(ModuleErrors.notRegistered);
                    return Unit.INSTANCE;
                }

                case 5: {
                    PayOptions payOptions = (PayOptions) args[0];
                    if (weChatModuleState.wxApi != null) {
                        // Payment stays allowed unless the host app's manifest meta-data sets
                        // EXPO_WECHAT_ENABLE_PAY to false. A missing context, package manager,
                        // application info or bundle also leaves it enabled.
                        Context context = weChatModuleState.getAppContext().contextHolder.getCurrentContext();
                        // With no context this yields the text "null", but the lookup below is
                        // then skipped.
                        String packageName = String.valueOf(context != null ? context.getPackageName() : null);
                        PackageManager manager;
                        ApplicationInfo info;
                        if (context != null && (manager = context.getPackageManager()) != null) {
                            // 128 is PackageManager.GET_META_DATA, which is needed for metaData to
                            // be filled. An unknown package throws NameNotFoundException, which
                            // reaches the caller through sneakyThrow.
                            info = manager.getApplicationInfo(packageName, 128);
                        } else {
                            info = null;
                        }
                        boolean payEnabled = true;
                        if (info != null) {
                            BaseBundle metaData = info.metaData;
                            if (metaData != null) {
                                payEnabled = metaData.getBoolean("EXPO_WECHAT_ENABLE_PAY", true);
                            }
                        }
                        if (payEnabled) {
                            PayReq payReq = new PayReq();
                            // appId comes from the module state, not the options; the other fields
                            // are copied from PayOptions.
                            payReq.appId = weChatModuleState.appId;
                            payReq.partnerId = payOptions.getPartnerId();
                            payReq.prepayId = payOptions.getPrepayId();
                            payReq.nonceStr = payOptions.getNonceStr();
                            // The timestamp is sent as its String.valueOf text.
                            payReq.timeStamp = String.valueOf(payOptions.getTimeStamp());
                            payReq.sign = payOptions.getSign();
                            payReq.packageValue = payOptions.getPackage();
                            payReq.extData = payOptions.getExtraData();
                            IWXAPI api = weChatModuleState.wxApi;
                            if (api != null) {
                                api.sendReq(payReq, new PayCallback(promise));
                            }
                            return Unit.INSTANCE;
                        }
                        // When the manifest flag disables payment, the promise is rejected with
                        // ERR_NO_PAYMENT_FEATURE and nothing is sent.
                        promise.reject(new CodedException("ERR_NO_PAYMENT_FEATURE",
                                "You must set `enablePay = true` in `app.json` first. Otherwise, you cannot use payment features.",
                                null));
                        return Unit.INSTANCE;
                    }
                    promise.reject(ModuleErrors.notRegistered);
                    return Unit.INSTANCE;
                }

                case 6: {
                    String url = (String) args[0];
                    if (weChatModuleState.wxApi != null) {
                        if (Patterns.WEB_URL.matcher(url).matches()) {
                            OpenWebview.Req req = new OpenWebview.Req();
                            req.url = url;
                            IWXAPI api = weChatModuleState.wxApi;
                            if (api != null) {
                                api.sendReq(req, new RequestCallback(promise, 2));
                            }
                            return Unit.INSTANCE;
                        }
                        promise.reject(new CodedException("ERR_INVALID_URL", "Please provide a valid url string", null));
                        return Unit.INSTANCE;
                    }
                    promise.reject(ModuleErrors.notRegistered);
                    return Unit.INSTANCE;
                }

                case 7: {
                    Object scopeValue = args[0];
                    String state = (String) args[1];
                    // args: 0 is the scope, 1 the state; both are passed to SendAuth.Req as given.
                    String scope = (String) scopeValue;
                    if (weChatModuleState.wxApi != null) {
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = scope;
                        req.state = state;
                        IWXAPI api = weChatModuleState.wxApi;
                        if (api != null) {
                            api.sendReq(req, new RequestCallback(promise, 1));
                        }
                        return Unit.INSTANCE;
                    }
                    promise.reject(ModuleErrors.notRegistered);
                    return Unit.INSTANCE;
                }

                default: {
                    // args: 0 is the text, 1 the scene name; the scene codes follow the same table
                    // as the file share.
                    Object textValue = args[0];
                    String sceneName = (String) args[1];
                    String text = (String) textValue;
                    if (weChatModuleState.wxApi != null) {
                        WXTextObject wxTextObject = new WXTextObject();
                        wxTextObject.text = text;
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = wxTextObject;
                        // The text serves as both the object's text and the message description.
                        msg.description = text;
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // Unlike the file share, this transaction id is always the constant
                        // "text".
                        req.transaction = "text";
                        req.message = msg;
                        sceneName.getClass();
                        int sceneCode = 0;
                        switch (sceneName.hashCode()) {
                            case -2076650431:
                                if (!sceneName.equals("timeline")) {
                                    break;
                                }
                                sceneCode = 1;
                                break;
                            case -892481550:
                                if (!sceneName.equals("status")) {
                                    break;
                                }
                                sceneCode = 4;
                                break;
                            case 951526432:
                                if (!sceneName.equals("contact")) {
                                    break;
                                }
                                sceneCode = 3;
                                break;
                            case 1050790300:
                                if (!sceneName.equals("favorite")) {
                                    break;
                                }
                                sceneCode = 2;
                                break;
                            case 1984987798:
                                sceneName.equals("session");
                                break;
                            default:
                                break;
                        }
                        req.scene = sceneCode;
                        IWXAPI api = weChatModuleState.wxApi;
                        if (api != null) {
                            // ApiLogAdapter receives the promise as the callback for this request.
                            api.sendReq(req, new ApiLogAdapter(20, promise));
                        }
                        return Unit.INSTANCE;
                    }
                    promise.reject(ModuleErrors.notRegistered);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // Every throwable leaves as it was thrown, neither wrapped nor logged. The throw
            // keyword only completes the path, since sneakyThrow never returns.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as NameNotFoundException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast performs no check and the original throwable is thrown as is.
        throw (T) thrown;
    }
}
