// Stand-in for androidx.mediarouter's MediaRouteChooserDialog (not served here): the dialog that lists the
// routes matching its selector; tapping one selects it and closes the dialog.
package androidx.mediarouter.app

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter

class MediaRouteChooserDialog(context: Context) : Dialog(context) {
  var routeSelector: MediaRouteSelector? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setTitle("Cast to")
    val selector = routeSelector
    val routes = MediaRouter.getInstance(context).routes.filter { !it.isDefault && selector != null && it.matchesSelector(selector) }
    setContentView(ListView(context).apply {
      adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, routes.map { it.name })
      setOnItemClickListener { _, _, position, _ ->
        routes[position].select()
        dismiss()
      }
    })
  }
}
