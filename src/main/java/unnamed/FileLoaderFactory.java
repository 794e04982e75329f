/*
 * Builds a loader for the configured data class by asking the registry for a File-based and a
 * Uri-based loader producing that class, then combining both, with the context, in a
 * CompositeFileLoader.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public final class FileLoaderFactory implements ModelLoaderFactory {
    public final Context context;
    public final Class dataClass;

    public FileLoaderFactory(Context context, Class cls) {
        this.context = context;
        this.dataClass = cls;
    }

    @Override
    public final ModelLoader build(LoaderRegistry loaderRegistry) {
        Class<File> cls = File.class;
        Class cls2 = this.dataClass;
        ModelLoader fileLoader = loaderRegistry.build(cls, cls2);
        ModelLoader uriLoader = loaderRegistry.build(Uri.class, cls2);
        Context context = this.context;
        return new CompositeFileLoader(context, fileLoader, uriLoader, cls2);
    }
}
