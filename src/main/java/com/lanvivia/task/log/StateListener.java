/*
 * Listener with four lifecycle callbacks: start, pause, resume and stop.
 */
package com.lanvivia.task.log;

public interface StateListener {

    void onStart();

    void onPause();

    void onResume();

    void onStop();

}
