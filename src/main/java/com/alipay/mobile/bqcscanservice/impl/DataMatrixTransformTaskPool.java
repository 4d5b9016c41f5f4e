/*
 * Keeps one reusable transform task and one result slot for each of the three types. The
 * constructor wires each task's listener to store its output in the matching slot. A caller loads
 * a task with setData, runs the returned Runnable, polls isRunning for that type, and then reads
 * the slot, optionally taking and clearing it so a result is consumed once. Each later run of the
 * same type overwrites its slot, with null when that task's input was invalid.
 */
package com.alipay.mobile.bqcscanservice.impl;

import android.graphics.Rect;

public class DataMatrixTransformTaskPool {

    /**
     * Written by a listener on whatever thread ran the task and read from other threads, hence
     * volatile.
     */
    private volatile byte[] mDataMatrixTransformData_0;
    private volatile byte[] mDataMatrixTransformData_1;
    private volatile byte[] mDataMatrixTransformData_2;

    /**
     * Array positions equal the Type values, which isRunning and setData use as indexes.
     */
    private BQCDataMatrixTransformTask[] mDataMatrixTransformTasks = {
            new BQCDataMatrixTransformTask(BQCDataMatrixTransformTask.Type.type_0),
            new BQCDataMatrixTransformTask(BQCDataMatrixTransformTask.Type.type_1),
            new BQCDataMatrixTransformTask(BQCDataMatrixTransformTask.Type.type_2)
    };

    public DataMatrixTransformTaskPool() {
        setListener();
    }

    /**
     * With shouldClear the slot is read and then nulled, so later calls return null until the next
     * run of that type.
     */
    public byte[] getDataMatrixTransformData_0(boolean shouldClear) {
        if (shouldClear) {
            byte[] result = mDataMatrixTransformData_0;
            mDataMatrixTransformData_0 = null;
            return result;
        } else return mDataMatrixTransformData_0;
    }

    public byte[] getDataMatrixTransformData_1(boolean shouldClear) {
        if (shouldClear) {
            byte[] result = mDataMatrixTransformData_1;
            mDataMatrixTransformData_1 = null;
            return result;
        } else return mDataMatrixTransformData_1;
    }

    public byte[] getDataMatrixTransformData_2(boolean shouldClear) {
        if (shouldClear) {
            byte[] result = mDataMatrixTransformData_2;
            mDataMatrixTransformData_2 = null;
            return result;
        } else return mDataMatrixTransformData_2;
    }

    /**
     * An unknown type reports true, the same as a busy task.
     */
    public boolean isRunning(@BQCDataMatrixTransformTask.Type int type) {
        if (type == BQCDataMatrixTransformTask.Type.type_0) {
            return mDataMatrixTransformTasks[BQCDataMatrixTransformTask.Type.type_0].isRunning();
        } else if (type == BQCDataMatrixTransformTask.Type.type_1) {
            return mDataMatrixTransformTasks[BQCDataMatrixTransformTask.Type.type_1].isRunning();
        } else if (type == BQCDataMatrixTransformTask.Type.type_2) {
            return mDataMatrixTransformTasks[BQCDataMatrixTransformTask.Type.type_2].isRunning();
        }
        return true;
    }

    /**
     * The constructor already calls this; calling it again installs new listeners that write the
     * same slots.
     */
    public void setListener() {
        mDataMatrixTransformTasks[BQCDataMatrixTransformTask.Type.type_0].setListener(new BQCDataMatrixTransformTask.Listener() {
            @Override
            public void onResult(byte[] data) {
                mDataMatrixTransformData_0 = data;
            }
        });

        mDataMatrixTransformTasks[BQCDataMatrixTransformTask.Type.type_1].setListener(new BQCDataMatrixTransformTask.Listener() {
            @Override
            public void onResult(byte[] data) {
                mDataMatrixTransformData_1 = data;
            }
        });

        mDataMatrixTransformTasks[BQCDataMatrixTransformTask.Type.type_2].setListener(new BQCDataMatrixTransformTask.Listener() {
            @Override
            public void onResult(byte[] data) {
                mDataMatrixTransformData_2 = data;
            }
        });
    }

    /**
     * Only loads the task and returns it for the caller to run. An unknown type loads nothing and
     * returns null.
     */
    public BQCDataMatrixTransformTask setData(@BQCDataMatrixTransformTask.Type int type, byte[] data, int width, int height, Rect rect) {
        if (type == BQCDataMatrixTransformTask.Type.type_0) {
            mDataMatrixTransformTasks[BQCDataMatrixTransformTask.Type.type_0].setData(data, width, height, rect);
            return mDataMatrixTransformTasks[BQCDataMatrixTransformTask.Type.type_0];
        } else if (type == BQCDataMatrixTransformTask.Type.type_1) {
            mDataMatrixTransformTasks[BQCDataMatrixTransformTask.Type.type_1].setData(data, width, height, rect);
            return mDataMatrixTransformTasks[BQCDataMatrixTransformTask.Type.type_1];
        } else if (type == BQCDataMatrixTransformTask.Type.type_2) {
            mDataMatrixTransformTasks[BQCDataMatrixTransformTask.Type.type_2].setData(data, width, height, rect);
            return mDataMatrixTransformTasks[BQCDataMatrixTransformTask.Type.type_2];
        }
        return null;
    }
}
