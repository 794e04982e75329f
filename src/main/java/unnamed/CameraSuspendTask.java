/*
 * Runs one of twenty coroutine bodies from a single Function2 class; taskId picks the body, and
 * each body works on the object held in pendingData. A caller builds an instance with a completion
 * continuation. invoke(receiver, continuation) calls create to make a fresh instance with the same
 * taskId and pendingData, then runs invokeSuspend on it with Unit. invokeSuspend first rethrows
 * any failure carried by its argument, then runs its body. The bodies update audio focus, close or
 * clear held resources, read buffered bytes, open a text classification session, fade a view,
 * process and save a captured photo, or start a camera graph and set up its surfaces. No body
 * returns a suspension marker: each returns its value directly, and any throwable leaves
 * unchecked.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Trace;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;

import com.facebook.react.bridge.ReactMarker;

import expo.modules.camera.PictureFormat;
import expo.modules.camera.PictureOptions;
import expo.modules.camera.PictureRef;
import expo.modules.kotlin.exception.CodedException;
import expo.modules.libvlcplayer.enums.AudioMixingMode;
import expo.modules.splashscreen.SplashScreenOptions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

// Suspend lambda shared by several callers; taskId selects which body runs.
public final class CameraSuspendTask extends SuspendLambdaBase implements Function2 {
   /**
    * Selects the body in create, invoke and invokeSuspend. Values 0 to 18 each have their own
    * case. Any other value falls to the default branch, and create maps it to 19, so that instance
    * also runs the default body.
    */
   public final int taskId;
   /**
    * The object the selected body works on. Its expected type depends on taskId. A mismatch shows
    * up as a ClassCastException when create casts it. For task 12 it may be null, and that body
    * checks for it.
    */
   public final Object pendingData;

   /**
    * Both constructors pass arity 2 to the base class and differ only in argument order. create
    * uses this form for tasks 2 and 18 and the other form for the rest.
    */
   public CameraSuspendTask(final Continuation completion, final Object pendingData, int taskId) {
      super(2, completion);
      this.taskId = taskId;
      this.pendingData = pendingData;
   }

   public CameraSuspendTask(final Object pendingData, final Continuation completion, int taskId) {
      super(2, completion);
      this.taskId = taskId;
      this.pendingData = pendingData;
   }

   @Override
   public final Continuation create(final Object value, final Continuation completion) {
      switch (this.taskId) {
         case 0:
            return new CameraSuspendTask((AudioFocusController)this.pendingData, completion, 0);
         case 1:
            return new CameraSuspendTask((ActiveSessionHolder)this.pendingData, completion, 1);
         case 2:
            return new CameraSuspendTask(completion, (SessionHolder)this.pendingData, 2);
         case 3:
            return new CameraSuspendTask((ScreenFlashHolder)this.pendingData, completion, 3);
         case 4:
            return new CameraSuspendTask((StateHolder)this.pendingData, completion, 4);
         case 5:
            return new CameraSuspendTask((ImageSource)this.pendingData, completion, 5);
         case 6:
            return new CameraSuspendTask((ProgressListener)this.pendingData, completion, 6);
         case 7:
            return new CameraSuspendTask((ConfigHolder)this.pendingData, completion, 7);
         case 8:
            return new CameraSuspendTask((ReaperHolder)this.pendingData, completion, 8);
         case 9:
            return new CameraSuspendTask((ViewFadeHolder)this.pendingData, completion, 9);
         case 10:
            return new CameraSuspendTask((FadingView)this.pendingData, completion, 10);
         case 11:
            return new CameraSuspendTask((PhotoSaveRequest)this.pendingData, completion, 11);
         case 12:
            return new CameraSuspendTask((CaptureSessionInfo)this.pendingData, completion, 12);
         case 13:
            return new CameraSuspendTask((PreDrawRegistration)this.pendingData, completion, 13);
         case 14:
            return new CameraSuspendTask((SplashScreenOptions)this.pendingData, completion, 14);
         case 15:
            return new CameraSuspendTask((SplashScreenHelper)this.pendingData, completion, 15);
         case 16:
            return new CameraSuspendTask((FlowHolder)this.pendingData, completion, 16);
         case 17:
            return new CameraSuspendTask((RunnableTask)this.pendingData, completion, 17);
         case 18:
            return new CameraSuspendTask(completion, (CameraController)this.pendingData, 18);
         default:
            return new CameraSuspendTask((SessionStarter)this.pendingData, completion, 19);
      }
   }

   @Override
   public final Object invoke(final Object p1, final Object p2) {
      switch (this.taskId) {
         case 0:
            return ((CameraSuspendTask)this.create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
         case 1:
            return ((CameraSuspendTask)this.create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
         case 2:
            return ((CameraSuspendTask)this.create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
         case 3:
            return ((CameraSuspendTask)this.create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
         case 4:
            return ((CameraSuspendTask)this.create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
         case 5:
            return ((CameraSuspendTask)this.create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
         case 6:
            return ((CameraSuspendTask)this.create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
         case 7:
            return ((CameraSuspendTask)this.create((Unit)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
         case 8:
            return ((CameraSuspendTask)this.create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
         case 9:
            return ((CameraSuspendTask)this.create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
         case 10:
            return ((CameraSuspendTask)this.create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
         case 11:
            return ((CameraSuspendTask)this.create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
         case 12:
            return ((CameraSuspendTask)this.create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
         case 13:
            return ((CameraSuspendTask)this.create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
         case 14:
            return ((CameraSuspendTask)this.create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
         case 15:
            return ((CameraSuspendTask)this.create((Unit)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
         case 16:
            return ((CameraSuspendTask)this.create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
         case 17:
            return ((CameraSuspendTask)this.create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
         case 18:
            return ((CameraSuspendTask)this.create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
         default:
            return ((CameraSuspendTask)this.create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
      }
   }

   @Override
   public final Object invokeSuspend(final Object result) {
      try {
         switch (this.taskId) {
            case 0: {
               ResultsKt.throwOnFailure(result);
               AudioFocusController controller = (AudioFocusController)this.pendingData;
               // When nothing is playing and the mixing mode has not changed since the last pass,
               // focus is released and the request dropped. The stored mode stays as it is.
               if (!AudioFocusController.isPlaybackActive() && AudioFocusController.currentMixingMode() == controller.audioMixingMode) {
                  AudioFocusRequest audioFocusRequest = controller.audioFocusRequest;
                  if (audioFocusRequest != null) {
                     ((AudioManager)controller.audioManager$delegate.getValue()).abandonAudioFocusRequest(audioFocusRequest);
                  }
                  controller.audioFocusRequest = null;
               } else {
                  AudioMixingMode newAudioMode = AudioFocusController.currentMixingMode();
                  // Focus is held only while playback is active and the mode is anything but
                  // MIX_WITH_OTHERS. For example, DUCK_OTHERS takes the first gain value below,
                  // and any other such mode takes the second.
                  if (newAudioMode != AudioMixingMode.MIX_WITH_OTHERS && AudioFocusController.isPlaybackActive()) {
                     int duckingType;
                     switch (newAudioMode) {
                        case DUCK_OTHERS:
                           // 3 is AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK and 1 is AUDIOFOCUS_GAIN. The
                           // choice uses the current mixing mode.
                           duckingType = 3;
                           break;
                        default:
                           duckingType = 1;
                           break;
                     }

                     AudioFocusRequest audioFocusRequest = controller.audioFocusRequest;
                     // A new request is built only when none exists or its gain differs from the
                     // one wanted. Repeated passes in the same mode keep the current request, and
                     // in that case the stored mode is not written. The controller is registered
                     // as its own focus change listener.
                     if (audioFocusRequest == null || audioFocusRequest.getFocusGain() != duckingType) {
                        AudioFocusRequest.Builder audioFocusRequestBuilder = new AudioFocusRequest.Builder(duckingType);
                        AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
                        audioAttributesBuilder.setUsage(1);
                        audioAttributesBuilder.setContentType(3);
                        audioFocusRequestBuilder.setOnAudioFocusChangeListener(controller);
                        AudioFocusRequest newFocusRequest = audioFocusRequestBuilder.setAudioAttributes(audioAttributesBuilder.build()).build();
                        // The request is stored before focus is requested, so a later pass can
                        // compare its gain or abandon it.
                        controller.audioFocusRequest = newFocusRequest;
                        ((AudioManager)controller.audioManager$delegate.getValue()).requestAudioFocus(newFocusRequest);
                        controller.audioMixingMode = newAudioMode;
                     }
                  } else {
                     // Reached when mixing with others or when nothing is playing after a mode
                     // change. Focus is released and the new mode recorded, so the next pass
                     // compares against it.
                     AudioFocusRequest audioFocusRequest = controller.audioFocusRequest;
                     if (audioFocusRequest != null) {
                        ((AudioManager)controller.audioManager$delegate.getValue()).abandonAudioFocusRequest(audioFocusRequest);
                     }
                     controller.audioFocusRequest = null;
                     controller.audioMixingMode = newAudioMode;
                  }
               }

               return Unit.INSTANCE;
            }
            // Only flags the held session as active, then completes with Unit.
            case 1:
               ResultsKt.throwOnFailure(result);
               ((ActiveSessionHolder)this.pendingData).setActive(true);
               return Unit.INSTANCE;
            case 2: {
               ResultsKt.throwOnFailure(result);
               // Closes the held resource when there is one. The field is left set afterwards.
               ClosableResource resource = ((SessionHolder)this.pendingData).resource;
               if (resource != null) {
                  resource.close();
               }

               return Unit.INSTANCE;
            }
            case 3: {
               ResultsKt.throwOnFailure(result);
               // Clears the screen flash if one is held. The debug line is written only when the
               // CXCP tag is loggable at the level passed.
               ScreenFlash screenFlash = ((ScreenFlashHolder)this.pendingData).screenFlash;
               if (screenFlash != null) {
                  screenFlash.clear();
               }

               if (Logger2.isLoggable(3, "CXCP")) {
                  Log.d("CXCP", "screenFlashPostCapture: ScreenFlash.clear() invoked");
               }

               return Unit.INSTANCE;
            }
            // Closes the state holder and completes with Unit.
            case 4:
               ResultsKt.throwOnFailure(result);
               ((StateHolder)this.pendingData).close();
               return Unit.INSTANCE;
            case 5: {
               ResultsKt.throwOnFailure(result);
               // Returns the bytes instead of Unit, so the caller receives the array as the
               // coroutine result. An exhausted source yields null rather than an empty array.
               // Otherwise the read takes exactly as many bytes as the buffer's size field
               // reports.
               ImageSource source = (ImageSource)this.pendingData;
               byte[] bytes;
               if (source.isExhausted()) {
                  bytes = null;
               } else {
                  ByteSource buffer = source.getBuffer();
                  bytes = buffer.readByteArray(buffer.size);
               }

               return bytes;
            }
            case 6: {
               ResultsKt.throwOnFailure(result);
               ProgressListener listener = (ProgressListener)this.pendingData;
               Context context = listener.context;
               ViewKind viewKind = listener.viewKind;
               TextClassificationManager textClassificationManager = context.getSystemService(TextClassificationManager.class);
               // Ordinal 0 maps to "edittext" and ordinal 1 to "textview". Any other ordinal goes
               // to throwNoMatch, and the null return after it is reached only if that call
               // returns.
               int ordinal = viewKind.ordinal();
               String widgetType;
               if (ordinal != 0) {
                  if (ordinal != 1) {
                     WhenBranches.throwNoMatch();
                     return null;
                  }

                  widgetType = "textview";
               } else {
                  widgetType = "edittext";
               }

               TextClassifierUtils.checkSupported();
               // The session context is built from the app's package name and the chosen widget
               // type. The new classifier is stored on the listener and also returned as the
               // coroutine result.
               TextClassifier textClassifier = textClassificationManager.createTextClassificationSession(TextClassifierUtils.contextBuilder(context.getPackageName(), widgetType).build());
               listener.textClassifier = textClassifier;
               return textClassifier;
            }
            // Drops the current config. This is one of the two tasks whose receiver is Unit.
            case 7:
               ResultsKt.throwOnFailure(result);
               ((ConfigHolder)this.pendingData).current = null;
               return Unit.INSTANCE;
            case 8: {
               // Runs the reaper with the config, store, directory and policy, plus the active
               // value read from launcherSupplier.
               ReaperHolder reaper = (ReaperHolder)this.pendingData;
               ResultsKt.throwOnFailure(result);

               // launcherSupplier is invoked inside the try, so its failure is handled the same
               // way as a failure of reap.
               try {
                  ReaperRunner.reap(reaper.config, reaper.store, reaper.directory, ((ReaperConfig)reaper.launcherSupplier.invoke()).getActive(), reaper.policy);
               } catch (CancellationException e) {
                  // Cancellation is rethrown so the coroutine still stops when cancelled.
                  throw e;
               } catch (Exception e) {
                  // Any other exception is logged with ErrorCode.Unknown and swallowed, so the
                  // task still completes with Unit.
                  reaper.logger.error("Could not run Reaper.", e, ErrorCode.Unknown, null);
               }

               return Unit.INSTANCE;
            }
            case 9: {
               ResultsKt.throwOnFailure(result);
               ViewFadeHolder holder = (ViewFadeHolder)this.pendingData;
               // Runs only while the holder is marked visible. visible becomes false even when the
               // reference is missing or the view has been collected.
               if (holder.visible) {
                  Reference viewRef = holder.viewRef;
                  if (viewRef != null) {
                     View view = (FadingView)viewRef.get();
                     if (view != null) {
                        FadeConfig fadeConfig = holder.fadeConfig;
                        if (fadeConfig != null && fadeConfig.animated) {
                           // The animated path fades to alpha 0 over 300 ms, and FadeEndAction
                           // receives the holder and the view. viewRef and the marker listener are
                           // left as they are at this point.
                           view.animate().alpha(0.0F).setDuration(300L).withEndAction(new FadeEndAction(holder, view, 21)).start();
                        } else {
                           // The non-animated path removes the view from its parent at once, when
                           // the parent is a ViewGroup. It then drops the reference and
                           // unregisters the ReactMarker listener.
                           final ViewParent parent = view.getParent();
                           ViewGroup group;
                           if (parent instanceof ViewGroup) {
                              group = (ViewGroup)parent;
                           } else {
                              group = null;
                           }

                           if (group != null) {
                              group.removeView(view);
                           }

                           holder.viewRef = null;
                           ReactMarker.removeListener(holder.markerListener);
                        }
                     }
                  }

                  holder.visible = false;
               }

               return Unit.INSTANCE;
            }
            // Shows the held fading view and completes with Unit.
            case 10:
               ResultsKt.throwOnFailure(result);
               FadingView.show((FadingView)this.pendingData);
               return Unit.INSTANCE;
            case 11: {
               ResultsKt.throwOnFailure(result);
               // The request carries the output directory, the captured bytes, the promise and the
               // options. response stays null on every failure path, so the final delivery step
               // below resolves nothing after a rejection.
               PhotoSaveRequest request = (PhotoSaveRequest)this.pendingData;
               File directory = (File)request.directory;
               byte[] data = (byte[])request.data;
               Promise2 promise = (Promise2)request.promise;
               PictureOptions pictureOptions = (PictureOptions)request.options;
               Bundle response = null;
               // ===== Photo capture processing pipeline =====
               // Handles: EXIF adding, orientation correction,
               // downscaling, base64 encoding, file saving, and promise resolution.
               if (pictureOptions.getSkipProcessing()) {
                  // The raw bytes are saved as-is under the image type's extension. Width and
                  // height come from the saved file's EXIF and default to -1 when a tag is
                  // missing.
                  try {
                     ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                     Bundle skippedResponse;
                     try {
                        outputStream.write(data);
                        String filepath = CameraHelper.saveToFile(directory, outputStream, pictureOptions.getImageType().toExtension());
                        Uri fileUri = Uri.fromFile(new File(filepath));
                        String uri = fileUri.toString();

                        ExifReader exif = new ExifReader(filepath);
                        skippedResponse = new Bundle();
                        skippedResponse.putString("uri", uri);
                        skippedResponse.putInt("width", exif.getIntAttribute(-1, "ImageWidth"));
                        skippedResponse.putInt("height", exif.getIntAttribute(-1, "ImageLength"));
                        if (pictureOptions.getExif()) {
                           skippedResponse.putBundle("exif", ExifBundles.toBundle(exif));
                        }

                        if (pictureOptions.getBase64()) {
                           // Encodes the original captured bytes, not a recompressed copy.
                           skippedResponse.putString("base64", Base64.encodeToString(data, 2));
                        }
                     } catch (Throwable t) {
                        // closeFinally closes the stream while keeping t as the primary throwable,
                        // then t is rethrown to the handlers below.
                        CloseUtil.closeFinally(outputStream, t);
                        throw t;
                     }

                     // response is assigned only after the stream closes without error.
                     outputStream.close();
                     response = skippedResponse;
                  } catch (IOException exception) {
                     // IOException gets the I/O message and any other Exception gets the generic
                     // one. Both use E_TAKING_PICTURE_FAILED, and both leave response null.
                     promise.reject("E_TAKING_PICTURE_FAILED", "An unknown I/O exception has occurred.", exception);
                     exception.printStackTrace();
                  } catch (Exception exception) {
                     promise.reject("E_TAKING_PICTURE_FAILED", "An unknown exception has occurred.", exception);
                     exception.printStackTrace();
                  }
               // ===== Photo capture with EXIF data processing =====
               // Reads the captured bytes, applies EXIF metadata and
               // orientation, and downsamples when decoding runs out of memory.
               } else {
                  try {
                     ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
                     Bundle successData;
                     boolean keepResponse;
                     try {
                        successData = new Bundle();
                        // EXIF is read from the in-memory bytes. The additional values are applied
                        // before Orientation is read, which defaults to 1 when the tag is absent.
                        ExifReader exif = new ExifReader(inputStream);
                        Map<String, Object> additionalExif = pictureOptions.getAdditionalExif();
                        if (additionalExif != null) {
                           ExifBundles.applyAdditionalExif(exif, additionalExif);
                        }

                        int exifOrientation = exif.getIntAttribute(1, "Orientation");
                        // Mirroring rewrites only the Orientation tag in exif. For example, 6
                        // becomes 5, and a value outside 1 to 8 becomes 0. The decode below still
                        // gets the unmirrored exifOrientation.
                        if (request.mirror) {
                           // Mirrored counterpart of each EXIF orientation value.
                           int mirroredOrientation;
                           switch (exifOrientation) {
                              case 1:
                                 mirroredOrientation = 2;
                                 break;
                              case 2:
                                 mirroredOrientation = 1;
                                 break;
                              case 3:
                                 mirroredOrientation = 4;
                                 break;
                              case 4:
                                 mirroredOrientation = 3;
                                 break;
                              case 5:
                                 mirroredOrientation = 6;
                                 break;
                              case 6:
                                 mirroredOrientation = 5;
                                 break;
                              case 7:
                                 mirroredOrientation = 8;
                                 break;
                              case 8:
                                 mirroredOrientation = 7;
                                 break;
                              default:
                                 mirroredOrientation = 0;
                                 break;
                           }

                           exif.setAttribute("Orientation", String.valueOf(mirroredOrientation));
                        }

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 1 decodes at full size. Each retry doubles it.
                        options.inSampleSize = 1;

                        // Halve the decoded size after each OutOfMemoryError until the limit is reached.
                        Bitmap bitmap;
                        OutOfMemoryError exception = null;
                        // With maxDownsampling 4, decoding tries sizes 1, 2 and 4. After a third
                        // OutOfMemoryError the size is 8, which exceeds 4, so bitmap is null and
                        // exception holds the last error. A limit below 1 means no attempt at all,
                        // and exception stays null.
                        while (true) {
                           if (options.inSampleSize > pictureOptions.getMaxDownsampling()) {
                              bitmap = null;
                              break;
                           }

                           try {
                              bitmap = request.decodeBitmap(data, exifOrientation, pictureOptions, options);
                           } catch (OutOfMemoryError e) {
                              exception = e;
                              options.inSampleSize *= 2;
                              continue;
                           }

                           break;
                        }

                        // The reported width and height are those of the decoded bitmap, which
                        // after downsampling can be smaller than the capture. The exif bundle
                        // includes any mirrored orientation.
                        if (bitmap != null) {
                           if (pictureOptions.getExif()) {
                              successData.putBundle("exif", ExifBundles.toBundle(exif));
                           }

                           successData.putInt("width", bitmap.getWidth());
                           successData.putInt("height", bitmap.getHeight());
                           if (pictureOptions.getPictureRef()) {
                              // In picture-ref mode the promise is resolved here with the bitmap
                              // and the owner, and nothing is saved. The delivery step below skips
                              // this case, so the promise is not resolved twice.
                              promise.resolve(new PictureRef(bitmap, (ImageStream)request.pictureOwner));
                           } else {
                              ByteArrayOutputStream os = new ByteArrayOutputStream();
                              try {
                                 // PNG is used only for PictureFormat.PNG; every other type
                                 // compresses as JPEG. Quality is scaled and truncated, so 0.85
                                 // gives 85 and 0.999 gives 99.
                                 bitmap.compress(pictureOptions.getImageType() == PictureFormat.PNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, (int)(pictureOptions.getQuality() * 100.0), os);
                                 String fileName = CameraHelper.saveToFile(directory, os, pictureOptions.getImageType().toExtension());
                                 // The bitmap is recycled only after compressing and saving, and
                                 // its size was read earlier, so nothing touches it afterwards.
                                 bitmap.recycle();
                                 if (pictureOptions.getExif()) {
                                    // Copy the known EXIF tags from the original image to the saved file.
                                    ExifReader savedExif = new ExifReader(fileName);
                                    // The loop reads exactly 134 rows of TAGS, with the tag name
                                    // at index 1. Tags with no value in the source are skipped,
                                    // and saveAttributes then writes the copied values into the
                                    // saved file.
                                    String[][] tags = ExifTags.TAGS;
                                    for (int i = 0; i < 134; i++) {
                                       String tag = tags[i][1];
                                       String value = exif.getAttribute(tag);
                                       if (value != null) {
                                          savedExif.setAttribute(tag, value);
                                       }
                                    }

                                    savedExif.saveAttributes();
                                 }

                                 Uri fileUri = Uri.fromFile(new File(fileName));
                                 String uri = fileUri.toString();
                                 successData.putString("uri", uri);
                                 successData.putString("format", pictureOptions.getImageType().toExtension());
                                 if (pictureOptions.getBase64()) {
                                    // Unlike the skip branch, this encodes the compressed output,
                                    // not the captured bytes.
                                    successData.putString("base64", Base64.encodeToString(os.toByteArray(), 2));
                                 }
                              } catch (Throwable t) {
                                 CloseUtil.closeFinally(os, t);
                                 throw t;
                              }

                              os.close();
                           }

                           // keepResponse separates success from the out-of-memory rejection. In
                           // both cases the input stream is closed before response is set.
                           keepResponse = true;
                        } else {
                           // The rejection carries the last OutOfMemoryError as its cause, or null
                           // when no decode was tried.
                           promise.reject("ERR_CAMERA_OUT_OF_MEMORY", "Cannot allocate enough space to process the taken picture.", exception);
                           keepResponse = false;
                        }
                     } catch (Throwable t) {
                        CloseUtil.closeFinally(inputStream, t);
                        throw t;
                     }

                     inputStream.close();
                     if (keepResponse) {
                        response = successData;
                     }
                  } catch (Exception exception) {
                     // Each exception type maps to its own message. A CameraException is rejected
                     // with its own code through rejectWith. The stack trace is printed after any
                     // rejection.
                     if (exception instanceof Resources.NotFoundException) {
                        promise.reject("E_TAKING_PICTURE_FAILED", "Documents directory of the app could not be found.", exception);
                     } else if (exception instanceof IOException) {
                        promise.reject("E_TAKING_PICTURE_FAILED", "An unknown I/O exception has occurred.", exception);
                     } else if (exception instanceof IllegalArgumentException) {
                        promise.reject("E_TAKING_PICTURE_FAILED", "An incompatible parameter has been passed in. ", exception);
                     } else if (exception instanceof CameraException) {
                        promise.rejectWith((CodedException)exception);
                     } else {
                        promise.reject("E_TAKING_PICTURE_FAILED", "An unknown exception has occurred.", exception);
                     }

                     exception.printStackTrace();
                  }
               }

               // Delivery happens only when a response was built and picture-ref mode did not
               // already resolve the promise.
               if (!pictureOptions.getPictureRef() && response != null) {
                  if (pictureOptions.getFastMode()) {
                     // Fast mode sends the response wrapped with its numeric id to the sink, and
                     // leaves the promise untouched here. For example, an id of 7.0 is stored as
                     // the int 7. A missing id fails the assertion.
                     Bundle fastResponse = new Bundle();
                     Number id = pictureOptions.getId();
                     if (id == null) {
                        Assertions2.fail("Required value was null.");
                        return null;
                     }

                     fastResponse.putInt("id", id.intValue());
                     fastResponse.putBundle("data", response);
                     ((FastModeSink)request.fastModeSink).deliver(fastResponse);
                  } else {
                     promise.resolve(response);
                  }
               }

               return Unit.INSTANCE;
            }
            case 12: {
               ResultsKt.throwOnFailure(result);
               // Releases the session's disposable, passing the session itself. Nothing is done
               // when the session or its disposable is null.
               CaptureSessionInfo session = (CaptureSessionInfo)this.pendingData;
               if (session != null) {
                  Disposable disposable = session.disposable;
                  if (disposable != null) {
                     disposable.release(session);
                  }
               }

               return Unit.INSTANCE;
            }
            case 13:
               ResultsKt.throwOnFailure(result);
               ((PreDrawRegistration)this.pendingData).action.run();
               return Unit.INSTANCE;
            case 14: {
               ResultsKt.throwOnFailure(result);
               boolean enabled = FeatureFlags.enabled;
               SplashScreenOptions splashOptions = (SplashScreenOptions)this.pendingData;
               // Copies the splash duration from the options into the static
               // FeatureFlags.duration.
               FeatureFlags.duration = splashOptions.getDuration();
               return Unit.INSTANCE;
            }
            case 15:
               ResultsKt.throwOnFailure(result);
               // Dismisses the splash screen through the helper. This task's receiver is Unit.
               SplashScreenHelper.dismiss((SplashScreenHelper)this.pendingData);
               return Unit.INSTANCE;
            case 16: {
               ResultsKt.throwOnFailure(result);
               FlowHolder flowHolder = (FlowHolder)this.pendingData;
               // The task is executed only when the current visible state is true.
               if ((Boolean)flowHolder.visibleState.getValue()) {
                  ExpoUtils.execute(flowHolder.task);
               }

               return Unit.INSTANCE;
            }
            case 17:
               ResultsKt.throwOnFailure(result);
               ((RunnableTask)this.pendingData).run();
               return Unit.INSTANCE;
            case 18: {
               Unit unit = null;
               ResultsKt.throwOnFailure(result);
               // Setup is skipped entirely when the controller was closed before this body ran.
               if (((CameraController)this.pendingData).closed.isSet()) {
                  if (Logger2.isLoggable(3, "CXCP")) {
                     Log.d("CXCP", "UseCaseCamera is closed before starting the CameraGraph, skipping setup.");
                  }
               } else {
                  // getGraph is called separately for the graph holder, the state holder and the
                  // start. The start and its listeners use this first value.
                  CameraGraph startingCameraGraph = ((CameraController)this.pendingData).graphProvider.getGraph();
                  GraphProvider graphProvider = ((CameraController)this.pendingData).graphProvider;
                  graphProvider.graphHolder.graph = graphProvider.getGraph();
                  GraphStateHolder stateHolder = graphProvider.stateHolder;
                  CameraGraph updatedCameraGraph = graphProvider.getGraph();
                  synchronized (stateHolder.lock) {
                     if (Logger2.isLoggable(3, "CXCP")) {
                        Log.d("CXCP", "Camera graph updated from " + stateHolder.graph + " to " + updatedCameraGraph);
                     }

                     GraphState currentState = stateHolder.state;
                     GraphState closedState = GraphState.CLOSED;
                     // A state that is not CLOSED is walked through CLOSING and then CLOSED, so
                     // listeners see both steps. The new graph is then recorded as CLOSED, all
                     // inside the state lock.
                     if (currentState != closedState) {
                        stateHolder.transition(GraphState.CLOSING, null);
                        stateHolder.transition(closedState, null);
                     }

                     stateHolder.graph = updatedCameraGraph;
                     stateHolder.state = closedState;
                  }

                  // A graph that is already closed is not started, and this path returns null
                  // rather than Unit.
                  if (startingCameraGraph.closed.isSet()) {
                     LogUtils.warn(startingCameraGraph, " after calling close()", "Cannot start ");
                     return unit;
                  }

                  // Listeners are told STARTING through the status flow and then one by one,
                  // before the controller starts under its own lock. The trace section spans both
                  // steps.
                  Trace.beginSection(startingCameraGraph + "#start");
                  Log.i("CXCP", "Starting " + startingCameraGraph);
                  GraphListenerHub listenerHub = startingCameraGraph.listenerHub;
                  Log.d("CXCP", listenerHub + " onGraphStarting");
                  listenerHub.statusFlow.update(GraphStatus.STARTING);
                  for (GraphListenerEntry entry : (List<GraphListenerEntry>)listenerHub.listeners) {
                     entry.listener.onStatusChanged(entry.target(), GraphStatus.STARTING);
                  }

                  GraphController graphController = startingCameraGraph.controller;
                  synchronized (graphController.lock) {
                     graphController.start();
                  }

                  Trace.endSection();
                  // The streams map is read here and passed to the surface setup block further
                  // down.
                  Map streams = (Map)((CameraController)this.pendingData).graphProvider.streamsMap.getValue();
                  CameraController controller = (CameraController)this.pendingData;
                  SessionConfigState configState = (SessionConfigState)controller.sessionConfigState.getValue();
                  CaptureSessionInfo sessionInfo;
                  // Session info is used only while the session config status is valid.
                  if (((SessionStatus)configState.status.getValue()).isValid()) {
                     sessionInfo = (CaptureSessionInfo)configState.sessionInfo.getValue();
                  } else {
                     sessionInfo = null;
                  }

                  if (sessionInfo != null) {
                     List usedSurfaces = Collections.unmodifiableList(sessionInfo.config.surfaces);
                     List deferrableSurfaces = sessionInfo.getDeferrableSurfaces();
                     Iterator iterator = ((Iterable)deferrableSurfaces).iterator();
                     // Find the first surface that is not already in use.
                     Object candidate;
                     // Takes the first deferrable surface not already listed in the config's
                     // surfaces. With deferrable [A, B, C] and used [A], the candidate is B. With
                     // none left, it is null.
                     do {
                        if (!iterator.hasNext()) {
                           candidate = null;
                           break;
                        }

                        candidate = iterator.next();
                     } while (usedSurfaces.contains((DeferrableSurface)candidate));

                     DeferrableSurface surface = (DeferrableSurface)candidate;
                     if (surface != null) {
                        // Looks up the stream surfaces for that one surface and takes the first
                        // result, or null.
                        StreamSurface streamSurface = (StreamSurface)CollectionUtils2.firstOrNull(controller.graphProvider.surfacesFor((Collection)CollectionsKt.listOf(surface)));
                     }
                  }

                  if (Logger2.isLoggable(3, "CXCP")) {
                     Log.d("CXCP", "Setting up Surfaces with UseCaseSurfaceManager");
                  }

                  // The status is read again here rather than reusing the earlier check.
                  if (((SessionStatus)((SessionConfigState)((CameraController)this.pendingData).sessionConfigState.getValue()).status.getValue()).isValid()) {
                     SurfaceManager surfaceManager = (SurfaceManager)((CameraController)this.pendingData).surfaceManager.getValue();
                     SessionConfigState stateValue = (SessionConfigState)((CameraController)this.pendingData).sessionConfigState.getValue();
                     DeferredResult setupResult;
                     // Under the manager's lock, setup is refused with IllegalStateException if it
                     // already ran, if surfaces were stopped, or if a close job exists. Storing
                     // setupJob below makes any second call fail the first of these checks.
                     synchronized (surfaceManager.lock) {
                        if (surfaceManager.setupJob != null) {
                           throw new IllegalStateException("Surfaces should only be set up once!");
                        }

                        if (surfaceManager.stopJob != null) {
                           throw new IllegalStateException("Surfaces being setup after stopped!");
                        }

                        if (surfaceManager.closeJob != null) {
                           throw new IllegalStateException("Check failed.");
                        }

                        List surfaces = (List)stateValue.surfaces.getValue();
                        setup: {
                           try {
                              // The callee may throw this without declaring it.
                              if (false) {
                                 throw (SurfaceClosedException)null;
                              }

                              // Increments the reference counts of all the config's surfaces
                              // before the async setup is launched.
                              SurfaceRefCounts.incrementAll(surfaces);
                           } catch (SurfaceClosedException e) {
                              if (Logger2.isLoggable(5, "CXCP")) {
                                 Log.w("CXCP", "Failed to increment DeferrableSurfaces: Surfaces closed");
                              }

                              // When the surfaces are already closed, a failure block is launched
                              // with the state and the exception. The result completes as false,
                              // and setupJob stays unset.
                              CoroutineBuilders.launch(surfaceManager.scopeHolder.scope, null, null, new SurfaceFailureBlock(stateValue, e, null, 15), 3);
                              setupResult = Deferreds.completed(Boolean.FALSE);
                              break setup;
                           }

                           // The async setup receives the state, the manager, the surfaces, the
                           // streams and the started graph. Its completion callback gets the same
                           // surface list.
                           AsyncJob setupJob = CoroutineBuilders.async(surfaceManager.scopeHolder.scope, null, null, new SurfaceSetupBlock(stateValue, surfaceManager, surfaces, streams, startingCameraGraph, null), 3);
                           setupResult = setupJob;
                           setupResult.invokeOnCompletion(new CompletionCallback(2, surfaces));
                           surfaceManager.setupJob = setupJob;
                        }
                     }

                     // The default completion handler is attached to either kind of result,
                     // outside the lock.
                     setupResult.invokeOnCompletion(CompletionHandlers.DEFAULT);
                  } else if (Logger2.isLoggable(6, "CXCP")) {
                     Log.e("CXCP", "Unable to create capture session due to conflicting configurations");
                  }
               }

               unit = Unit.INSTANCE;
               return unit;
            }
            default:
               // Invokes the callback held by the session starter and completes with Unit.
               ResultsKt.throwOnFailure(result);
               ((CameraSuspendTaskAction)((SessionStarter)this.pendingData).callback).invoke();
               return Unit.INSTANCE;
         }
      } catch (Throwable undeclared) {
         // Every throwable leaves unchanged, including the one from throwOnFailure, without any
         // checked wrapping.
         throw sneakyThrow(undeclared);
      }
   }

   // Rethrows checked exceptions from callees that do not declare them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The unchecked cast lets a checked throwable be thrown without declaring it. The
      // RuntimeException return type exists only so callers can write a throw statement; the
      // method never returns normally.
      throw (T)thrown;
   }
}
