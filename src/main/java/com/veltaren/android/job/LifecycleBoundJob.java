package com.veltaren.android.job;

public abstract class LifecycleBoundJob extends UdemyBaseJob {

    /**
     * Static, so one lock is shared by every subclass and every instance.
     */
    private static final Object DB_LOCK = new Object();

    protected LifecycleBoundJob(boolean requiresNetwork, String groupId) {
        super(requiresNetwork, groupId);
    }

    @Override
    public void onRun() throws Throwable {
        onSafeRun();
    }

    protected abstract void onSafeRun() throws Exception;

    /** Runs the block now, one such block at a time across jobs. */
    protected void runSyncDbBlock(Runnable block) {
        synchronized (DB_LOCK) {
            block.run();
        }
    }
}
