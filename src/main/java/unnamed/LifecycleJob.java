/*
 * Ties a launched job to a lifecycle. It registers itself as an observer on construction, launches
 * a new job through the launcher on ON_START and cancels the running job on ON_STOP. On ON_DESTROY
 * it unregisters, leaves the registry and cancels the job.
 */
package unnamed;

public final class LifecycleJob implements StateChangeObserver, CancelableHandle {
    public LaunchedJob currentJob;
    public final Launcher launcher;
    public final ObservedLifecycle lifecycle;
    public final JobRegistry registry;

    public LifecycleJob(Launcher launcher, ObservedLifecycle lifecycle, JobRegistry registry) {
        this.launcher = launcher;
        this.lifecycle = lifecycle;
        this.registry = registry;
        lifecycle.addObserver(this);
    }

    @Override
    public final void cancel() {
        this.lifecycle.removeObserver(this);
        JobRegistry jobRegistry = this.registry;
        jobRegistry.jobs.remove(this);
        LaunchedJob launchedJob = this.currentJob;
        if (launchedJob != null) {
            launchedJob.cancel();
        }
        // Cleared so that a repeated cancel call finds no job to cancel a second time.
        this.currentJob = null;
    }

    @Override
    public final void onStateChanged(LifecycleSource source, LifecycleEvent event) {
        if (event == LifecycleEvent.ON_START) {
            this.currentJob = this.launcher.launch(this.registry);
            return;
        }
        if (event == LifecycleEvent.ON_STOP) {
            // The reference is kept after cancelling; a later ON_START simply replaces it with a
            // new launch.
            LaunchedJob launchedJob = this.currentJob;
            if (launchedJob != null) {
                launchedJob.cancel();
                return;
            }
            return;
        }
        if (event == LifecycleEvent.ON_DESTROY) {
            cancel();
        }
    }
}
