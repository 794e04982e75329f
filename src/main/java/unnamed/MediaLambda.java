/*
 * One Function1 class for three media factories, chosen by kind. Kind 0 resolves the Uri in the
 * first argument slot, kind 1 builds an Album for the id string in the first slot, and any other
 * kind builds a Query and ignores its argument.
 */
package unnamed;

import android.net.Uri;

import expo.modules.medialibrary.next.objects.album.Album;
import expo.modules.medialibrary.next.objects.query.Query;

import java.util.Objects;

import kotlin.jvm.functions.Function1;

public final class MediaLambda implements Function1 {
    public final int kind;
    public final MediaStoreModule module;

    public MediaLambda(MediaStoreModule mediaStoreModule, int i) {
        this.kind = i;
        this.module = mediaStoreModule;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                Object[] it = (Object[]) obj;
                return this.module.resolver().resolve((Uri) it[0]);
            case 1:
                Object[] it2 = (Object[]) obj;
                // Both lazy values are read here, when the lambda runs, not when it is created.
                return new Album((String) it2[0], this.module.loader(), this.module.resolver(), (AssetLoader) this.module.lazyLoader.getValue(), this.module.context());
            default:
                // requireNonNull throws NullPointerException if the context returns no content
                // resolver.
                return new Query(this.module.resolver(), (AssetInfoMappersKt) this.module.lazyQuery.getValue(), Objects.requireNonNull(this.module.context().getContentResolver()));
        }
    }
}
