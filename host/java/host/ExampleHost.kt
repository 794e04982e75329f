// The example host (the JavaScript side of the app): starts MainApplication and MainActivity under
// Robolectric, then reads calls from the file named by -Dcalls (or standard input for "-"), one a line:
//   Module.function [json args]      wait <ms>      tap <text>      remove-media <file name>      # comment
// With -Dmedia=FOLDER the device's media store holds that folder's files (see DeviceHost).
// and prints `result <call> <json>` or `error <call> <code> <message>` for each call and
// `event <Module> <name> <json>` for each event that a module sends, and `callback <Object>.<listener> <json args>`
// for each call of a JS function handed to a Nitro hybrid object. `$last` in a call's arguments stands for the
// previous call's result, as JS would keep it in a variable. With -Ddata=FOLDER the app's data folder
// (preferences, databases, files) is kept in FOLDER from one run to the next, as a phone keeps it across restarts.
package host

import com.telrerio.MainActivity
import com.telrerio.MainApplication
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
class ExampleHost {
  @Test
  fun run() {
    val app = RuntimeEnvironment.getApplication() as MainApplication
    val kept = System.getProperty("data").orEmpty().ifEmpty { null }?.let(::File)
    kept?.takeIf { it.isDirectory }?.copyRecursively(app.dataDir, overwrite = true)
    AudioOutputs.install(app)
    app.expoModules.eventListener = { module, name, body -> out("event $module $name ${Json.write(body)}") }
    Network.onWifi(app)
    val media = System.getProperty("media")?.takeIf { it.isNotEmpty() }?.let(::File)
    DeviceHost.install(app, media)
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
    val host = HostCalls(app)
    host.callbackListener = { call, args -> out("callback $call ${Json.write(args)}") }
    val source = System.getProperty("calls", "-")
    var last = "null"
    val lines = if (source == "-") generateSequence(::readLine).toList() else File(source).readLines()
    for (raw in lines) {
      val line = raw.trim()
      if (line.isEmpty() || line.startsWith("#")) continue
      // The device's user deletes a file of the media store's folder.
      if (line.startsWith("remove-media ")) {
        media?.let { File(it, line.removePrefix("remove-media ").trim()).delete() }
        continue
      }
      if (line.startsWith("wait ")) {
        DeviceHost.runDueWork(app)
        host.pass(line.removePrefix("wait ").trim().toLong())
        continue
      }
      if (line.startsWith("tap ")) {
        runCatching { host.tap(line.removePrefix("tap ").trim()) }.onFailure { out("error tap ERR_TAP ${it.message}") }
        continue
      }
      val call = line.substringBefore(' ')
      val args = line.substringAfter(' ', "[]").trim().ifEmpty { "[]" }.replace("\$last", last)
      val parsed = runCatching { Json.parse(args) as List<*> }.getOrNull()
      if (parsed == null) {
        out("error $call ERR_INVALID_ARGS arguments are not a JSON array: $args")
        continue
      }
      when (val outcome = host.call(call, parsed)) {
        is Outcome.Result -> out("result $call ${Json.write(outcome.value).also { last = it }}")
        is Outcome.Error -> out("error $call ${outcome.code} ${outcome.message}")
      }
      DeviceHost.runDueWork(app)
    }
    activity.pause().stop().destroy()
    app.expoModules.destroy()
    kept?.let { it.deleteRecursively(); app.dataDir.copyRecursively(it) }
  }

  private fun out(line: String) = synchronized(System.out) {
    println(line)
    System.out.flush()
  }

  companion object {
    @JvmStatic
    fun main(args: Array<String>) {
      args.firstOrNull()?.let { System.setProperty("calls", it) }
      val result = JUnitCore().run(ExampleHost::class.java)
      result.failures.forEach { System.err.println(it.trace) }
      exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
  }
}
