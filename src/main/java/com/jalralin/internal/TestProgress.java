package com.jalralin.internal;

/**
 * The phases a NetworkTest passes through.
 */
class TestProgress {
    enum Phase {
        Start,
        Run,
        End
    }
}
