/*
 * Single-method callback whose implementers put their work in execute, which takes and returns
 * nothing.
 */
package com.renrerel.devkit.schedule.util;

public interface Task {
    void execute();
}
