/*
 * Packs many two-argument callbacks into one Function2 class, with $id$ choosing which private
 * method invoke() runs. Ids 0 to 9 push a value onto an ExpoCameraView: the setter runs only when
 * the value differs from the current one, and a null value resets the property to a default. Ids
 * 10 to 16 and every other id get an argument array plus a second argument. Some of these methods
 * read the array's first slot, and others cast the second argument to the type they need, such as
 * a NativeResponse, a String, a Long position or ReloadScreenOptions.
 */
package unnamed;

import android.content.Intent;

import expo.modules.camera.ExpoCameraView;
import expo.modules.camera.records.CameraMode;
import expo.modules.camera.records.CameraRatio;
import expo.modules.camera.records.CameraType;
import expo.modules.camera.records.FlashMode;
import expo.modules.camera.records.VideoQuality;
import expo.modules.camera.records.VideoStabilizationMode;
import expo.modules.fetch.NativeRequest;
import expo.modules.fetch.NativeResponse;
import expo.modules.kotlin.exception.CodedException;
import expo.modules.updates.reloadscreen.ReloadScreenOptions;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class DispatchingLambda implements Function2 {
   public final int $id$;

   public DispatchingLambda(int id) {
      this.$id$ = id;
   }

   /**
    * Each case casts both arguments for its method, so arguments whose types do not match the id
    * fail with ClassCastException. Any id outside 0 to 16 falls through to seekTo.
    */
   private Object finalInvoke(Object first, Object second) {
      switch(this.$id$) {
      case 0:
         return this.applyRatio((ExpoCameraView)first, (CameraRatio)second);
      case 1:
         return this.applyMirror((ExpoCameraView)first, (Boolean)second);
      case 2:
         return this.applyVideoEncodingBitrate((ExpoCameraView)first, (Integer)second);
      case 3:
         return this.applyLensFacing((ExpoCameraView)first, (CameraType)second);
      case 4:
         return this.applyFlashMode((ExpoCameraView)first, (FlashMode)second);
      case 5:
         return this.applyEnableTorch((ExpoCameraView)first, (Boolean)second);
      case 6:
         return this.applyZoom((ExpoCameraView)first, (Float)second);
      case 7:
         return this.applyCameraMode((ExpoCameraView)first, (CameraMode)second);
      case 8:
         return this.applyVideoQuality((ExpoCameraView)first, (VideoQuality)second);
      case 9:
         return this.applyVideoStabilizationMode((ExpoCameraView)first, (VideoStabilizationMode)second);
      case 10:
         return this.setPlaybackRate((Object[])first, (BridgePromise)second);
      case 11:
         return this.invokeResponse((Object[])first, (BridgePromise)second);
      case 12:
         return this.awaitBodyCompleted((Object[])first, (BridgePromise)second);
      case 13:
         return this.awaitBodyCompletedAlternate((Object[])first, (BridgePromise)second);
      case 14:
         return this.invokeRequest((Object[])first, (BridgePromise)second);
      case 15:
         return this.clearPendingIntent((Object[])first, (BridgePromise)second);
      case 16:
         return this.acceptReloadOptions((Object[])first, (BridgePromise)second);
      default:
         return this.seekTo((Object[])first, (BridgePromise)second);
      }
   }

   public DispatchingLambda(ArgHolder holder, int id) {
      this.$id$ = id;
   }

   /**
    * Always fails. The second argument is cast to a rate, then a CodedException is thrown with the
    * code and message taken from a DetailedException, so the caller gets an error instead of a
    * result.
    */
   private Unit setPlaybackRate(Object[] args, BridgePromise promise) {
      Double rate = (Double)(Object)promise;
      DetailedException error = new DetailedException(12, "DLNA_ACTION_UNSUPPORTED", "DLNA playback rate control is not supported", false);
      throw sneakyThrow(new CodedException(error.code, error.message, error));
   }

   private Unit invokeResponse(Object[] args, BridgePromise promise) {
      ((NativeResponse)(Object)promise).K();
      return Unit.INSTANCE;
   }

   private Unit awaitBodyCompleted(Object[] args, BridgePromise promise) {
      // Takes the response from the first array slot and registers it with L, keyed on
      // BODY_COMPLETED passed through kt1.k. The callback is a ResponseCallback holding the
      // response, the promise and tag 0.
      NativeResponse response = (NativeResponse)args[0];
      response.L(kt1.k(wu9.BODY_COMPLETED), new ResponseCallback(response, promise, 0));
      return Unit.INSTANCE;
   }

   private Unit clearPendingIntent(Object[] args, BridgePromise promise) {
      String sessionId = (String)(Object)promise;
      // The launch flag is reset on every call, even when no intent is stored.
      PendingIntentHolder.requireLaunch = false;
      Intent intent = PendingIntentHolder.pendingIntent;
      // Only intents carrying a MIME type are handed on before being cleared
      if ((intent != null ? intent.getType() : null) != null) {
         // The stored intent is handed to IntentHandler first and only then cleared. An intent
         // without a type stays stored for a later call.
         Intent pending = PendingIntentHolder.pendingIntent;
         IntentHandler.handle(pending);
         PendingIntentHolder.pendingIntent = null;
      }
      return Unit.INSTANCE;
   }

   private Unit acceptReloadOptions(Object[] args, BridgePromise promise) {
      ReloadScreenOptions options = (ReloadScreenOptions)(Object)promise;
      return Unit.INSTANCE;
   }

   private Unit seekTo(Object[] args, BridgePromise promise) {
      // Unboxing throws NullPointerException when the second argument is null, before the playback
      // is looked up.
      long positionMs = ((Long)(Object)promise).longValue();
      PlaybackHolder.getPlayback().seekToPosition(positionMs);
      return Unit.INSTANCE;
   }

   private Unit awaitBodyCompletedAlternate(Object[] args, BridgePromise promise) {
      // Same registration as awaitBodyCompleted, except that the ResponseCallback gets tag 1.
      NativeResponse response = (NativeResponse)args[0];
      response.L(kt1.k(wu9.BODY_COMPLETED), new ResponseCallback(response, promise, 1));
      return Unit.INSTANCE;
   }

   private Unit invokeRequest(Object[] args, BridgePromise promise) {
      ((NativeRequest)(Object)promise).D();
      return Unit.INSTANCE;
   }

   /**
    * All ten apply methods follow this pattern: a non-null value is written only if it differs
    * from the view's current one, and null resets the property to a default, which here is no
    * ratio at all. For example, if the value equals the current ratio, no setter runs.
    */
   private Unit applyRatio(ExpoCameraView $this$apply, CameraRatio value) {
      if (value != null) {
         if ($this$apply.getRatio() != value) {
            $this$apply.setRatio(value);
         }
      } else if ($this$apply.getRatio() != null) {
         $this$apply.setRatio((CameraRatio)null);
      }

      return Unit.INSTANCE;
   }

   /**
    * A null value means mirror off, and the setter runs only if mirroring is currently on.
    */
   private Unit applyMirror(ExpoCameraView $this$apply, Boolean value) {
      if (value != null) {
         boolean mirror = value;
         if ($this$apply.getMirror() != mirror) {
            $this$apply.setMirror(mirror);
         }
      } else if ($this$apply.getMirror()) {
         $this$apply.setMirror(false);
      }

      return Unit.INSTANCE;
   }

   /**
    * Compares the boxed current bitrate by value and treats a null current bitrate as different.
    * So 4000000 over null or over 2000000 calls the setter, 4000000 over 4000000 does not, and
    * null clears any set bitrate.
    */
   private Unit applyVideoEncodingBitrate(ExpoCameraView $this$apply, Integer value) {
      int bitrate;
      if (value != null) {
         bitrate = value.intValue();
         Integer it = $this$apply.getVideoEncodingBitrate();
         if (it == null || it.intValue() != bitrate) {
            $this$apply.setVideoEncodingBitrate(bitrate);
         }
      } else if ($this$apply.getVideoEncodingBitrate() != null) {
         $this$apply.setVideoEncodingBitrate((Integer)null);
      }

      return Unit.INSTANCE;
   }

   /**
    * A null value falls back to the BACK lens.
    */
   private Unit applyLensFacing(ExpoCameraView $this$apply, CameraType value) {
      if (value != null) {
         if ($this$apply.getLensFacing() != value) {
            $this$apply.setLensFacing(value);
         }
      } else if ($this$apply.getLensFacing() != CameraType.BACK) {
         $this$apply.setLensFacing(CameraType.BACK);
      }

      return Unit.INSTANCE;
   }

   /**
    * A null value falls back to FlashMode.OFF.
    */
   private Unit applyFlashMode(ExpoCameraView $this$apply, FlashMode value) {
      if (value != null) {
         if ($this$apply.getFlashMode() != value) {
            $this$apply.setFlashMode(value);
         }
      } else if ($this$apply.getFlashMode() != FlashMode.OFF) {
         $this$apply.setFlashMode(FlashMode.OFF);
      }

      return Unit.INSTANCE;
   }

   /**
    * A null value turns the torch off.
    */
   private Unit applyEnableTorch(ExpoCameraView $this$apply, Boolean value) {
      if (value != null) {
         boolean enableTorch = value;
         if ($this$apply.getEnableTorch() != enableTorch) {
            $this$apply.setEnableTorch(enableTorch);
         }
      } else if ($this$apply.getEnableTorch()) {
         $this$apply.setEnableTorch(false);
      }

      return Unit.INSTANCE;
   }

   /**
    * Compares floats exactly, and a null value resets zoom to 0.
    */
   private Unit applyZoom(ExpoCameraView $this$apply, Float value) {
      if (value != null) {
         float zoom = value.floatValue();
         if ($this$apply.getZoom() != zoom) {
            $this$apply.setZoom(zoom);
         }
      } else if ($this$apply.getZoom() != 0.0F) {
         $this$apply.setZoom(0.0F);
      }

      return Unit.INSTANCE;
   }

   /**
    * A null value falls back to PICTURE mode.
    */
   private Unit applyCameraMode(ExpoCameraView $this$apply, CameraMode value) {
      if (value != null) {
         if ($this$apply.getCameraMode() != value) {
            $this$apply.setCameraMode(value);
         }
      } else if ($this$apply.getCameraMode() != CameraMode.PICTURE) {
         $this$apply.setCameraMode(CameraMode.PICTURE);
      }

      return Unit.INSTANCE;
   }

   /**
    * A null value falls back to VIDEO1080P.
    */
   private Unit applyVideoQuality(ExpoCameraView $this$apply, VideoQuality value) {
      if (value != null) {
         if ($this$apply.getVideoQuality() != value) {
            $this$apply.setVideoQuality(value);
         }
      } else if ($this$apply.getVideoQuality() != VideoQuality.VIDEO1080P) {
         $this$apply.setVideoQuality(VideoQuality.VIDEO1080P);
      }

      return Unit.INSTANCE;
   }

   /**
    * A null value falls back to AUTO stabilization.
    */
   private Unit applyVideoStabilizationMode(ExpoCameraView $this$apply, VideoStabilizationMode value) {
      if (value != null) {
         if ($this$apply.getVideoStabilizationMode() != value) {
            $this$apply.setVideoStabilizationMode(value);
         }
      } else if ($this$apply.getVideoStabilizationMode() != VideoStabilizationMode.AUTO) {
         $this$apply.setVideoStabilizationMode(VideoStabilizationMode.AUTO);
      }

      return Unit.INSTANCE;
   }

   @Override
   public final Object invoke(Object first, Object second) {
      return this.finalInvoke(first, second);
   }

   // Lets the checked CodedException escape through Function2.invoke
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
