/*
 * Holds the URL a queued task works on, shared by its subclasses.
 */
package com.lorvotor.elementary.utils.task_manager;

public class BaseTask {
    public String url = null;
}
