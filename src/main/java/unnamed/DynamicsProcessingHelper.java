/*
 * Static wrappers around Android platform calls: building a DynamicsProcessing configuration and
 * EQ bands, creating and enabling or disabling a DynamicsProcessing effect on an audio session,
 * constructing a RemoteUserInfo, and letting a window lay out into short-edge display cutouts.
 */
package unnamed;

import android.media.audiofx.DynamicsProcessing;
import android.media.session.MediaSessionManager;
import android.view.WindowManager;

public abstract class DynamicsProcessingHelper {
  public static void noOp(){}
  public static DynamicsProcessing.Config.Builder createConfigBuilder(){
    // Arguments follow the platform Builder order: variant 0, one channel, pre-EQ in use with 10
    // bands, multiband compressor off with 0 bands, post-EQ off with 0 bands, limiter off.
    return new DynamicsProcessing.Config.Builder(
      0, 
      1, 
      true, 
      10,
      false, 
      0, 
      false, 
      0, 
      false);
  }
  public static DynamicsProcessing.EqBand createEqBand(float frequency){
    // Arguments are enabled, cutoff frequency and gain, so this band is enabled and gives 0 dB
    // gain at the given frequency.
    return new DynamicsProcessing.EqBand(
      true,
      frequency,
      0.0F);
  }
  public static DynamicsProcessing.EqBand createEqBandWithGain(float frequency,float gain){
    return new DynamicsProcessing.EqBand(
      true, 
      frequency,
      gain);
  }
  public static DynamicsProcessing createDynamicsProcessing(int audioSessionId,
    DynamicsProcessing.Config config2){
    // The first argument is the effect priority, here 0; the second ties the effect to the given
    // audio session.
    return new DynamicsProcessing(
        0,
        audioSessionId, 
        config2);
  }
  public static void doNothing(){}
  public static void createUserInfo(int pid,int uid,String callingPackageName){
    new MediaSessionManager.RemoteUserInfo(
            callingPackageName,
            pid,
            uid);
  }
  public static void disable(DynamicsProcessing p){
    p.setEnabled(false);
  }
  public static void setProcessingEnabled(DynamicsProcessing processing,boolean enabled){
    processing.setEnabled(enabled);
  }
  public static void enableCutoutMode(WindowManager.LayoutParams params){
    params.layoutInDisplayCutoutMode =
      WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;    
    return;
  }
}
