/*
 * Builds the ordered renderer array: video, audio, subtitle, two metadata renderers, an auxiliary
 * renderer and a context-provided one. The video and audio renderers share `defaultsHolder` and
 * the current `enableDecoderFallback` value. The audio path first completes an `AudioSinkBuilder`,
 * giving it a default processor chain and a capabilities provider when none exist. The sink built
 * from it goes into the audio renderer. Text and metadata renderers take `eventHandler`'s looper,
 * so `eventHandler` must be non-null.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class RenderersFactory {
    /**
     * Created once in the constructor and passed to both the video and audio renderers on every
     * build.
     */
    public final ContextAction defaultsHolder;
    public final Context context;

    /**
     * Read at each `buildRenderers` call, so changing it affects only later builds.
     */
    public boolean enableDecoderFallback;

    public RenderersFactory(Context context) {
        this.context = context;
        ContextAction holder = new ContextAction(7, context);
        this.defaultsHolder = holder;
    }

    public final MediaRenderer[] buildRenderers(final Handler eventHandler, final RendererListener videoRendererEventListener, final RendererListener audioRendererEventListener, final RendererListener textRendererOutput, final RendererListener metadataRendererOutput) {
        final ArrayList<MediaRenderer> list = new ArrayList<MediaRenderer>();
        final long allowedVideoJoiningTimeMs = 5000L;
        final ContextAction defaultsHolder = this.defaultsHolder;
        final boolean enableDecoderFallback = this.enableDecoderFallback;
        final VideoRendererBuilder mediaCodecVideoRendererBuilder = new VideoRendererBuilder(this.context);
        mediaCodecVideoRendererBuilder.defaults = (ContextAction) defaultsHolder;
        mediaCodecVideoRendererBuilder.allowedJoiningTimeMs = allowedVideoJoiningTimeMs;
        mediaCodecVideoRendererBuilder.enableDecoderFallback = enableDecoderFallback;
        mediaCodecVideoRendererBuilder.eventHandler = eventHandler;
        mediaCodecVideoRendererBuilder.eventListener = videoRendererEventListener;
        mediaCodecVideoRendererBuilder.droppedFrameThreshold = 50;
        Assertions.checkState(!mediaCodecVideoRendererBuilder.built);
        // `true ^ (a ^ b)` holds only when handler and listener are both set or both null; for
        // example, a handler with a null listener gives `true ^ true`, which is false, and the
        // check fails.
        Assertions.checkState(true ^ ((mediaCodecVideoRendererBuilder.eventHandler != null) ^ (mediaCodecVideoRendererBuilder.eventListener != null)));
        // Marks the builder as consumed so a second use fails the check above.
        mediaCodecVideoRendererBuilder.built = true;
        list.add(new CodecVideoRenderer(mediaCodecVideoRendererBuilder));
        final AudioSinkBuilder simpleExoPlayerBuilder = new AudioSinkBuilder(this.context);
        Assertions.checkState(!simpleExoPlayerBuilder.built);
        simpleExoPlayerBuilder.built = true;
        if (simpleExoPlayerBuilder.processorChain == null) {
            // With no extra processors, the chain has 0 + 2 slots: silence skipping at index 0,
            // then sonic at index 1.
            final AudioStage[] array = new AudioStage[0];
            final SilenceSkipper silenceSkippingAudioProcessor = new SilenceSkipper();
            final SonicProcessor sonicAudioProcessor = new SonicProcessor();
            // Speed and pitch of 1.0 leave audio unchanged until changed later.
            sonicAudioProcessor.speed = 1.0f;
            sonicAudioProcessor.pitch = 1.0f;
            // All four formats start as `NOT_SET` until the processor is configured.
            final AudioFormatSpec notSet = AudioFormatSpec.NOT_SET;
            sonicAudioProcessor.pendingInputFormat = notSet;
            sonicAudioProcessor.pendingOutputFormat = notSet;
            sonicAudioProcessor.inputFormat = notSet;
            sonicAudioProcessor.outputFormat = notSet;
            sonicAudioProcessor.outputBuffer = sonicAudioProcessor.buffer = AudioStage.EMPTY;
            sonicAudioProcessor.pendingOutputSampleRate = -1;
            final AudioProcessorChain defaultAudioSink = new AudioProcessorChain();
            defaultAudioSink.processors = new AudioStage[array.length + 2];
            System.arraycopy(array, 0, defaultAudioSink.processors, 0, array.length);
            defaultAudioSink.silenceProcessor = silenceSkippingAudioProcessor;
            defaultAudioSink.sonicProcessor = sonicAudioProcessor;
            defaultAudioSink.processors[array.length] = silenceSkippingAudioProcessor;
            defaultAudioSink.processors[array.length + 1] = sonicAudioProcessor;
            simpleExoPlayerBuilder.processorChain = defaultAudioSink;
        }
        final CapabilitiesProvider capabilitiesProvider = (CapabilitiesProvider) simpleExoPlayerBuilder.capabilitiesProvider;
        final ContextCallback callback = (ContextCallback) simpleExoPlayerBuilder.callback;
        if (capabilitiesProvider == null) {
            if (callback == null) {
                simpleExoPlayerBuilder.callback = new ContextCallback(this.context, 13);
            }
            if (simpleExoPlayerBuilder.defaults == null) {
                simpleExoPlayerBuilder.defaults = SinkDefaults.DEFAULT;
            }
            final CapabilitiesConfig capabilitiesConfig = new CapabilitiesConfig();
            AudioCapabilitySet fallbackCapabilities = null;
            // Holds the application context, or null when this factory has no context.
            capabilitiesConfig.context = ((this.context != null) ? this.context.getApplicationContext() : null);
            capabilitiesConfig.defaults = SinkDefaults.DEFAULT;
            if (this.context == null) {
                capabilitiesConfig.capabilities = AudioCapabilitySet.DEFAULT;
            }
            if (this.context == null) {
                fallbackCapabilities = (AudioCapabilitySet) simpleExoPlayerBuilder.capabilities;
            }
            final Context applicationContext = (Context) (capabilitiesConfig.context);
            if (applicationContext == null) {
                capabilitiesConfig.capabilities = fallbackCapabilities;
            }
            capabilitiesConfig.callback = (ContextCallback) simpleExoPlayerBuilder.callback;
            capabilitiesConfig.defaults = (SinkDefaults) simpleExoPlayerBuilder.defaults;
            if (capabilitiesConfig.callback == null) {
                capabilitiesConfig.callback = new ContextCallback(applicationContext, 13);
            }
            simpleExoPlayerBuilder.capabilitiesProvider = new CapabilitiesProvider(capabilitiesConfig);
        }
        else {
            Assertions.checkState(callback == null);
            Assertions.checkState(simpleExoPlayerBuilder.defaults == null);
        }
        // Built only after the processor chain and capabilities provider are in place on the
        // builder.
        final ConfiguredAudioSink audioSink = new ConfiguredAudioSink(simpleExoPlayerBuilder);
        final boolean enableDecoderFallback2 = this.enableDecoderFallback;
        final Context context = this.context;
        final CodecAudioRenderer mediaCodecAudioRenderer = new CodecAudioRenderer(context, defaultsHolder, enableDecoderFallback2, eventHandler, audioRendererEventListener, audioSink);
        list.add(mediaCodecAudioRenderer);
        // `getLooper` on a null `eventHandler` throws here, after the video and audio renderers
        // are already created.
        list.add(new SubtitleRenderer(textRendererOutput, eventHandler.getLooper()));
        final Looper metadataLooper = eventHandler.getLooper();
        // The two metadata renderers share the same output and looper.
        list.add(new MetadataTrackRenderer(metadataRendererOutput, metadataLooper));
        list.add(new MetadataTrackRenderer(metadataRendererOutput, metadataLooper));
        list.add(new AuxiliaryRenderer());
        list.add(new ProvidedRenderer(new ContextProvider(context, 0)));
        // The array order matches the order the renderers were added.
        return list.toArray(new MediaRenderer[0]);
    }
}
