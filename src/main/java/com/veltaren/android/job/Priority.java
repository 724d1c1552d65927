package com.veltaren.android.job;

/** Job priorities, highest first. */
public enum Priority {
    /**
     * Order matters: JobExecuter turns a lower ordinal into a higher queue priority.
     */
    USER_FACING,
    SYNC
}
