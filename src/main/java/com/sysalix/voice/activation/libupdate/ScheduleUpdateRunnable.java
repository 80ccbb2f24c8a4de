/*
 * Runnable that schedules the lib update job with the global context from ActivationServices; run
 * never reads the service field it holds.
 */
package com.sysalix.voice.activation.libupdate;

import engine.ActivationServices;

public class ScheduleUpdateRunnable implements Runnable {
    public final LibUpdateJobService service;

    public ScheduleUpdateRunnable(LibUpdateJobService service) {
        this.service = service;
    }

    @Override // java.lang.Runnable
    public void run() {
        LibUpdateJobService.scheduleJob(ActivationServices.getContext());
    }
}
