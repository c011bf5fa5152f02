/*
 * run creates a single-use selector whose only working method is select(), and every other
 * selector operation throws. AbstractSelector.begin() installs an interrupt hook that calls
 * wakeup(), and here wakeup() forwards to handleInterruptedException.
 */
package com.torlanex.corelibs.tcpip;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.spi.AbstractSelectableChannel;
import java.nio.channels.spi.AbstractSelector;
import java.util.Set;

/**
 * Runs native code inside a selector's begin/end block, so that interrupting the calling thread
 * invokes {@link Selector#wakeup()}, which lets the native code handle the interruption.
 */
class NativeRunner {
    public static void run(NativeRunnable nativeRunnable) {
        new RunningSelector(nativeRunnable).select();
    }

    private static class RunningSelector extends AbstractSelector {
        private NativeRunnable nativeRunnable;

        RunningSelector(NativeRunnable nativeRunnable) {
            // Passes a null provider, since this selector never registers channels.
            super(null);
            this.nativeRunnable = nativeRunnable;
        }

        @Override public int select() {
            // If the thread is already interrupted, begin() calls wakeup() at once, so
            // handleInterruptedException can run before runNative starts.
            begin();
            try {
                nativeRunnable.runNative();
            } finally {
                // In finally, so the interrupt hook is removed even when runNative throws.
                end();
            }
            // There are never any selected keys, so the count is always 0.
            return 0;
        }

        @Override protected void implCloseSelector() throws IOException {
            throw new UnsupportedOperationException();
        }

        @Override protected SelectionKey register(AbstractSelectableChannel ctl, int ops, Object att) {
            throw new UnsupportedOperationException();
        }

        @Override public Set<SelectionKey> keys() {
            throw new UnsupportedOperationException();
        }

        @Override public Set<SelectionKey> selectedKeys() {
            throw new UnsupportedOperationException();
        }

        @Override public int selectNow() throws IOException {
            throw new UnsupportedOperationException();
        }

        @Override public int select(long timeout) throws IOException {
            throw new UnsupportedOperationException();
        }

        /**
         * Invoked by the thread that calls interrupt(), so handleInterruptedException may run at
         * the same time as runNative on another thread.
         */
        @Override public Selector wakeup() {
            nativeRunnable.handleInterruptedException();
            return this;
        }
    }

    interface NativeRunnable {

        void runNative();

        void handleInterruptedException();
    }
}
