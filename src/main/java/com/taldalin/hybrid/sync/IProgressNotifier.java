package com.taldalin.hybrid.sync;

/**
 * Told by SyncDBAndPagesTask when an update starts, how far it is, and how it ended.
 */
public interface IProgressNotifier {
    void prelude();

    void notifyProgress(int progress);

    void notifyDone(boolean done);
}
