/* Stand-in for the C++ half of NitroPlayer (libNitroPlayer.so), which can't run here: an empty native library,
   so that NitroPlayerOnLoad's System.loadLibrary("NitroPlayer") succeeds. The hybrid objects are created from
   Kotlin by com.jalderix.nitro.core.HybridObjectRegistry. */
int nitro_player_stand_in = 1;
