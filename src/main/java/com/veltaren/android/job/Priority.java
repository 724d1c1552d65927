package com.veltaren.android.job;

/** Job priorities; a higher value runs first, so USER_FACING runs ahead of SYNC. */
public enum Priority {
    USER_FACING(2),
    SYNC(1);

    final int value;

    Priority(int value) {
        this.value = value;
    }
}
