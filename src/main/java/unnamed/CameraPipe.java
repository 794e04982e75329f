/*
 * Hands out camera state, camera controls and new camera graphs, all from one dependency
 * component. Each instance takes a numeric id, which appears in its string form. The two accessors
 * check the closed flag under the shared lock and throw IllegalStateException once it is set.
 * createGraph builds a new graph component on every call, inside a system trace section.
 */
package unnamed;

import android.os.Trace;

public final class CameraPipe {
    public final PipeComponent config;
    public final int id;
    public final Object lock;
    public boolean closed;

    public CameraPipe(PipeComponent component) {
        this.config = component;
        // Each instance takes the next id from a counter shared by all instances.
        AtomicCounter counter = CameraPipeIds.counter;
        this.id = AtomicCounter.updater.incrementAndGet(counter);
        this.lock = new Object();
    }

    public final CameraStates getCameraState() {
        CameraStates cameraStates;
        // The closed check and the provider read both happen under lock, so a writer that sets
        // closed while holding lock cannot run between them.
        synchronized (this.lock) {
            if (this.closed) {
                throw new IllegalStateException("Check failed.");
            }
            cameraStates = (CameraStates) this.config.cameraStateProvider.get();
        }
        return cameraStates;
    }

    public final CameraControls getCameraControls() {
        CameraControls cameraControls;
        synchronized (this.lock) {
            if (this.closed) {
                throw new IllegalStateException("Check failed.");
            }
            cameraControls = (CameraControls) this.config.cameraControlsProvider.get();
        }
        return cameraControls;
    }

    public final GraphHandle createGraph(GraphConfig graphConfig, GraphListener graphListener) {
        String section = "CXCP#CameraGraph-" + CameraIds.describe(graphConfig.camera);
        try {
            Trace.beginSection(section);
            return (GraphHandle) new GraphComponent(this.config.root, new GraphModule(graphConfig, graphListener)).graphProvider.get();
        } finally {
            // This runs in finally, so the trace section is closed even when building the graph
            // throws.
            Trace.endSection();
        }
    }

    @Override
    public final String toString() {
        return "CameraPipe-" + this.id;
    }
}
