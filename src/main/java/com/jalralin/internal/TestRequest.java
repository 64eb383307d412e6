package com.jalralin.internal;

/**
 * What asked for a NetworkTest; handed to the test when it starts.
 */
class TestRequest {
}
