/*
 * Serializes a ClientMetrics object into a DataEncoderContext, one field at a time. The static
 * initializer builds four field descriptors once, and each carries an IntegerSerializer holding
 * the field's tag, 1 to 4, under the MessageClass key. encode casts its two arguments and adds
 * window, logSourceMetrics, globalMetrics and appNamespace to the context in tag order. The class
 * has no instance fields, so the single INSTANCE can be shared.
 */
package unnamed;

import java.io.IOException;
import java.util.HashMap;

public final class ClientMetricsEncoder implements BiConsumerAdapter {
    public static final ClientMetricsEncoder INSTANCE = new ClientMetricsEncoder();
    public static final FieldDescriptor2 windowDescriptor;
    public static final FieldDescriptor2 logSourceMetricsDescriptor;
    public static final FieldDescriptor2 globalMetricsDescriptor;
    public static final FieldDescriptor2 appNamespaceDescriptor;

    static {
        // The number given to IntegerSerializer is the field's tag. Each descriptor gets its own
        // map, which is passed through ExceptionFactory.immutableCopy before it is stored.
        IntegerSerializer serializer = new IntegerSerializer(1);
        HashMap hashMap = new HashMap();
        hashMap.put(MessageClass.class, serializer);
        windowDescriptor = new FieldDescriptor2("window", ExceptionFactory.immutableCopy(hashMap));

        IntegerSerializer serializer2 = new IntegerSerializer(2);
        HashMap hashMap2 = new HashMap();
        hashMap2.put(MessageClass.class, serializer2);
        logSourceMetricsDescriptor = new FieldDescriptor2("logSourceMetrics", ExceptionFactory.immutableCopy(hashMap2));

        IntegerSerializer serializer3 = new IntegerSerializer(3);
        HashMap hashMap3 = new HashMap();
        hashMap3.put(MessageClass.class, serializer3);
        globalMetricsDescriptor = new FieldDescriptor2("globalMetrics", ExceptionFactory.immutableCopy(hashMap3));

        IntegerSerializer serializer4 = new IntegerSerializer(4);
        HashMap hashMap4 = new HashMap();
        hashMap4.put(MessageClass.class, serializer4);
        appNamespaceDescriptor = new FieldDescriptor2("appNamespace", ExceptionFactory.immutableCopy(hashMap4));
    }

    @Override
    public final void encode(Object metrics, Object encoderContext) throws IOException {
        // Either cast throws ClassCastException if the caller passes anything other than a
        // ClientMetrics and a DataEncoderContext.
        ClientMetrics clientMetrics = (ClientMetrics) metrics;
        DataEncoderContext dataEncoderContext = (DataEncoderContext) encoderContext;
        dataEncoderContext.add(windowDescriptor, clientMetrics.window);
        dataEncoderContext.add(logSourceMetricsDescriptor, clientMetrics.logSourceMetrics);
        dataEncoderContext.add(globalMetricsDescriptor, clientMetrics.globalMetrics);
        dataEncoderContext.add(appNamespaceDescriptor, clientMetrics.appNamespace);
    }
}
